package oracle.apps.xdo.servlet.scheduler.quartz;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.quartz.ee.servlet.QuartzInitializerServlet;

/**
 * This class loads some of application-specific configuration properties for Quartz initialization
 * and also read the Quartz configuration properties file and pass it over to the QuartzInitializerServlet.
 * <P>
 * In addition to delegating the actual initialization operation to the QuartzInitializarServlet,
 * this class performs the following operations:
 * <UL>
 *   <LI> Read the properties file from the configuration repository</LI>
 *   <LI> Decrypt the Quartz database password</LI>
 *   <LI> Filter the properties, such as changing the datasource ID for the CMT job store
 *        and removing the irrelevant properties</LI>
 *   <LI> Store the properties in a temporary file in the local filesystem and pass
 *        its path to the QuartzInitializerServlet.</LI>
 * </UL>
 * </P>
 *
 */
public class ExtendedQuartzInitializerServlet extends QuartzInitializerServlet
{
    /**
     * Default Constructor.
     */
    public ExtendedQuartzInitializerServlet()
    {
        super();
    }

    /**
     * Read the properties file from the configuration repository and
     * run the initialization code to initialze Quartz instance.
     *
     *  @param pConfig ServletConfig
     * @throws ServletException servletException
     */
    public void init(ServletConfig pConfig) throws ServletException
    {
        // These are declared outside the try so the finally block can release whichever of them
        // was opened before a failure.
        InputStream in = null;
        OutputStream out = null;
        File tmpfile = null;
        Properties pr = new Properties();
        try
        {
            in = GlobalContext.getConfigProvider().getConfigInputStream("Scheduler/quartz-config.properties");

            // read the properties file
            pr.load(in);
            Logger.log("Quartz configuration file has been loaded from the repository : " +
                    "Scheduler/quartz-config.properties", 1);

            // Filter the config properties
            filterConfig(pr);

            // Decrypt the Database password
            decryptPassword(pr);

            // Output the configuration properties to the log for debugging purpose.
            Logger.log("Configuration properties for Quartz initialization : ", 1);
            // Logging runs after filtering and decryption, so it shows exactly the properties
            // Quartz will receive.
            String key = null;
            Enumeration enu = pr.keys();
            while (enu.hasMoreElements())
            {
                key = (String)enu.nextElement();
                // Any key containing "password", such as org.quartz.dataSource.myDS.password, now
                // holds the decrypted value. It is masked unless UNLIMITED_DEBUG_MODE is set.
                if ((key.indexOf("password") != -1) &&
                    GlobalContext.getProperty("UNLIMITED_DEBUG_MODE") == null)
                    Logger.log("[" + key + "]=[**********]", 1);
                else
                    Logger.log("[" + key + "]=[" + pr.getProperty(key) + "]", 1);
            }

            // Store the properties to a temp file on the local filesystem so that
            // its path can be passed to the QuartzInitializerServlet.
            tmpfile = TemporaryStorage.getFile();
            // The file must be written, flushed and closed before isConfigured reads it back and
            // before Quartz opens it by path.
            out = new BufferedOutputStream(new FileOutputStream(tmpfile));
            pr.store(out, "Quartz configuration properties");
            out.flush();
            out.close();
            // Clearing out tells the finally block there is nothing left to close.
            out = null;
            Logger.log("Quartz configuration was saved to the temp file in the local filesystem : " +
                    tmpfile, 1);

            // check if the configuration is done or not.
            boolean isConfigured = isConfigured(tmpfile);

            // Create a ServletConfig for QuartzInitializerServlet
            QuartzServletConfig config = new QuartzServletConfig(pConfig);

            // If the configuration has been done, set the configuration
            // file property
            if (isConfigured)
            {
                Logger.log("Quartz configuration has not been setup yet. " +
                        "Using the Quartz's default config file to boot Quartz. ", 1);
                // The temp file's path reaches Quartz only through this "config-file" entry, which
                // QuartzServletConfig.getInitParameter returns ahead of the wrapped config's own
                // parameters.
                config.getAdditionalProperties().
                       setProperty("config-file",
                                   tmpfile.getAbsolutePath());
            }

            // Start the QuartzInitializerServlet
            super.init(config);

            // Delete the temp file from the filesystem
            TemporaryStorage.close(tmpfile);
            // The temp file is only needed during super.init. Nulling it keeps the finally block
            // from closing it a second time.
            tmpfile = null;
        }
        catch (ResourceNotFoundException e)
        {
            // A missing repository entry, an I/O failure or a ProcessingException from
            // decryptPassword all surface as ServletException, so the servlet fails to start.
            throw new ServletException(e);
        }
        catch (IOException e)
        {
            throw new ServletException(e);
        }
        catch (ProcessingException e)
        {
            throw new ServletException(e);
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an exception already leaving the
            // try block.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
            // The file is still set here only when something failed after it was created, so it is
            // removed on error paths too.
            if (tmpfile != null)
            {
                try
                {
                    TemporaryStorage.close(tmpfile);
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
            out = null;
            in = null;
            tmpfile = null;
        }
    }

    /**
     * Returns false if the quartz configuration file is still the
     * unconfigured template or cannot be read.
     *
     * @param configFile Quartz configuration file
     * @return true if configuration is done
     */
    private static boolean isConfigured(File configFile)
    {
        // This starts as true. Only the template marker line or a read failure turns it false.
        boolean isConfigured = true;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(configFile));

            // Read each line and search for the sentence looks like
            // org.quartz.dataSource.myDS.user=(USERNAME). If we find the string
            // then we assume the configuration is not done, which means the
            // properties file is just a template.
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // The file was written by Properties.store, which writes key=value with no spaces
                // around "=", so an unfilled template line matches this exact text.
                if (line.indexOf("org.quartz.dataSource.myDS.user=(USERNAME)") != -1)
                {
                    isConfigured = false;
                    break;
                }
            }
            // Closing and nulling the reader here lets the finally block skip a second close.
            reader.close();
            reader = null;
        }
        catch (Exception e)
        {
            // ignore any exception and continue the process
            isConfigured = false;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
            reader = null;
        }
        return isConfigured;
    }

    /**
     * Filter the properties based on the store type, such as removing the irrelevant
     * properties.
     *
     * @param pr configuration properties
     * @return configuration properties
     */
    private static Properties filterConfig(Properties pr)
    {
        String name = null;
        // JobStoreCMT gets two data sources: myDS2 as its main data source and myDS for
        // non-managed transactions.
        if ("org.quartz.impl.jdbcjobstore.JobStoreCMT".equals(pr.getProperty("org.quartz.jobStore.class")))
        {
            pr.setProperty("org.quartz.jobStore.dataSource", "myDS2");
            pr.setProperty("org.quartz.jobStore.nonManagedTXDataSource", "myDS");
        }
        else
        {
            // Other store types have no use for the second data source, so its entries are
            // dropped.
            pr.remove("org.quartz.jobStore.nonManagedTXDataSource");
            pr.remove("org.quartz.dataSource.myDS2.jndiURL");

            if ("org.quartz.simpl.RAMJobStore".equals(pr.getProperty("org.quartz.jobStore.class")))
            {
                Enumeration e = pr.keys();
                while (e.hasMoreElements())
                {
                    name = (String)e.nextElement();
                    // For RAMJobStore every jobStore key except class and misfireThreshold is
                    // removed. Every key starting with org.quartz.dataSource.myDS is removed too,
                    // and that prefix also matches myDS2.
                    if ((name.startsWith("org.quartz.jobStore") &&
                         !name.equals("org.quartz.jobStore.class") &&
                         !name.equals("org.quartz.jobStore.misfireThreshold")) ||
                        name.startsWith("org.quartz.dataSource.myDS"))
                    {
                        pr.remove(name);

                    }
                }
            }
            else if ("org.quartz.impl.jdbcjobstore.JobStoreTX".equals(pr.getProperty("org.quartz.jobStore.class")))
            {
                // JobStoreTX uses myDS directly. Any other store class keeps its settings apart
                // from the two removals above.
                pr.setProperty("org.quartz.jobStore.dataSource", "myDS");
            }
        }
        // This is the same object that was passed in. The caller relies on the in-place change and
        // ignores the return value.
        return pr;
    }

    /**
     * Decrypts the encrypted password (org.quartz.dataSource.myDS.encryptedPassword) in the
     * Quartz configuration properties.
     *
     *
     * @param pr configuration properties
     * @return configuration properties
     * @throws ProcessingException processingException
     */
    private static Properties decryptPassword(Properties pr) throws ProcessingException
    {
        String password = null;
        // With no encryptedPassword entry nothing changes, and any plain password entry is used as
        // it is.
        if (pr.getProperty("org.quartz.dataSource.myDS.encryptedPassword") != null)
        {
            password  =
                    SecurityHandler.getHandler().decrypt(pr.getProperty("org.quartz.dataSource.myDS.encryptedPassword"));

            // A null from decrypt does not stop startup. It is logged at level 4 when no plain
            // password exists and at level 1 when the plain one will be used.
            if (password == null)
            {
                if (pr.getProperty("org.quartz.dataSource.myDS.password") == null)
                    Logger.log("Failed to decrypt password in the quartz config file. " +
                            "Quartz connection will fail because no password available. ",
                            4);
                else
                    Logger.log("Failed to decrypt password in the quartz config file. " +
                            "Using plain password for the quartz connection. ",
                            1);
            }
            else
                pr.setProperty("org.quartz.dataSource.myDS.password", password);

            // The encrypted entry is removed in every case, so it never reaches the temp file or
            // Quartz.
            pr.remove("org.quartz.dataSource.myDS.encryptedPassword");
        }
        return pr;
    }
}
