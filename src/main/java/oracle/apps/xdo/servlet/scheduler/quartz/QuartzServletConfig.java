package oracle.apps.xdo.servlet.scheduler.quartz;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * This class is a wraper of original ServletConfig with additional initialization
 * parameters specific to Quartz servlet (QuartzInitializerServlet).
 * This class overrides the <b>getInitParameter</b> method and returns the
 * additional initialization parameter if it exists. Otherwise, it delegates
 * the call to the original ServletConfig object and return the result.
 *
 *
 */
public class QuartzServletConfig implements ServletConfig
{
    // Original ServletConfig
    private ServletConfig mConfig;

    // Properties to be added to the ServletConfig
    private Properties mProp;

    /**
     * Constructor.
     */
    public QuartzServletConfig(ServletConfig pConfig)
    {
        // pConfig is wrapped, not copied. The servlet name, the context and every parameter not
        // shadowed by mProp are always read from it.
        mConfig = pConfig;
        mProp = new Properties();
    }

    /**
     * Returns the value of servlet name in the internal ServletConfig.
     *
     */
    public String getServletName()
    {
        return mConfig.getServletName();
    }

    /**
     * Returns the value of servlet context in the internal ServletConfig.
     *
     *
     */
    public ServletContext getServletContext()
    {
        return mConfig.getServletContext();
    }

    /**
     * Returns configuration values. The return value of this method may vary based
     * on the parameter value and the internal data set in this object.
     * <P>
     * If a value for a given parameter exists in the local properties object,
     * then the method returns the value of the property. Otherwise, it delegates
     * the call to the original ServletConfig.
     * </P>
     */
    public String getInitParameter(String name)
    {
        // A value in mProp shadows a wrapped init parameter of the same name. An empty string
        // still counts as present.
        if (mProp.getProperty(name) != null)
            return mProp.getProperty(name);
        else
            return mConfig.getInitParameter(name);
    }

    /**
     * This method delegates the call to the internal ServletConfig, so the
     * additional local properties are not listed.
     *
     */
    public Enumeration getInitParameterNames()
    {
        return mConfig.getInitParameterNames();
    }

    /**
     * Returns local properties object which stores configuration values.
     */
    Properties getAdditionalProperties()
    {
        // The live object is returned, so values set through it take effect in getInitParameter at
        // once. They must be set before the config is handed to init.
        return mProp;
    }
}
