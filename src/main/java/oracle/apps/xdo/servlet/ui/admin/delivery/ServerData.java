/*
 * Adapts one delivery server to a table renderer's key lookup. selectValue maps each column key to
 * a value: the name, host/port/uri from the server properties, or URLs and icon paths built from
 * the context path. A server flagged as default gets an OK icon, a disabled delete icon, no delete
 * URL and disabled selection. compareTo puts default servers before the others, and equals matches
 * servers by name only.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

// Represents a single delivery server row in a table.
class ServerData implements DataObject, Comparable {

    private String m_name;
    private String m_type;
    private boolean m_isDefault;
    /**
     * Source of the host, port and uri columns.
     */
    private Properties m_serverProps;
    private String m_contextPath;
    /**
     * Only stored and returned by its accessors; selectValue does not use it.
     */
    private String m_newServerName;

    public ServerData(String name, String type, boolean isDefault,
                      Properties props, String contextPath) {
        m_name = name;
        m_type = type;
        m_isDefault = isDefault;
        m_serverProps = props;
        m_contextPath = contextPath;
    }

    /**
     * An unknown key returns null. Example: context "/xdo", type "ftp" and name "My Server" give
     * "/xdo/servlet/adm/delivery/updateserver?type=ftp&mode=UPDATE&name=My+Server"; URLEncoder
     * turns the space into "+", and the type is not encoded.
     */
    public Object selectValue(RenderingContext rc, Object key) {
        if ("name".equals(key))
            return m_name;
        if ("updateURL".equals(key)) {
            String destination = null;
            try {
                destination =
                        m_contextPath + "/servlet/adm/delivery/updateserver?type=" +
                        m_type + "&mode=UPDATE&name=" +
                        URLEncoder.encode(m_name, "UTF-8");
            } catch (UnsupportedEncodingException ue) {
                // UTF-8 is always supported by Java, so this branch is not reached in practice; if
                // it were, the URL would stay null.
                Logger.log(ue, 4);
            }
            return destination;
        }
        if ("host".equals(key))
            return m_serverProps.getProperty("host");
        if ("port".equals(key))
            return m_serverProps.getProperty("port");
        // The column key "URI" is uppercase, but the property it reads is lowercase "uri".
        if ("URI".equals(key))
            return m_serverProps.getProperty("uri");
        if("defaultIcon".equals(key)) {
            if(m_isDefault)
                return m_contextPath + "/xdo/images/okind_status.gif";
            return null;
        }
        // Marks the default server's row as not selectable.
        if("disableSelection".equals(key)){
            if(m_isDefault)
                return Boolean.TRUE;
            return Boolean.FALSE;
        }
        if("deleteIcon".equals(key)){
            if(m_isDefault)
                return m_contextPath + "/xdo/images/deleteicon_disabled.gif";
            else
                return m_contextPath + "/xdo/images/deleteicon_enabled.gif";
        }
        if("deleteURL".equals(key)){
            String destination = null;
            // The default server gets a null delete URL, which matches the disabled delete icon
            // above.
            if(!m_isDefault)
            {
                try {
                    destination = m_contextPath +
                                "/servlet/adm/delivery/serverhome?" +
                                "deleteServer=Y&type=" +
                                m_type + "&name=" +
                                URLEncoder.encode(m_name, "UTF-8");
                } catch (UnsupportedEncodingException ue) {
                    Logger.log(ue, 4);
                }
            }
            return destination;
        }
        return null;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public String getName() {
        return m_name;
    }

    public void setType(String m_type) {
        this.m_type = m_type;
    }

    public String getType() {
        return m_type;
    }

    public void setIsDefault(boolean isDefault) {
        m_isDefault = isDefault;
    }

    public boolean isDefault() {
        return m_isDefault;
    }

    public void setServerProps(Properties m_serverProps) {
        this.m_serverProps = m_serverProps;
    }

    public Properties getServerProps() {
        return m_serverProps;
    }

    public void setNewServerName(String newServerName) {
        m_newServerName = newServerName;
    }

    public String getNewServerName() {
        return m_newServerName;
    }
    
    /**
     * Casting means a non-ServerData argument throws ClassCastException. A default server ranks
     * before a non-default one (-1/1). Two defaults, or two non-defaults, compare as 0, so a
     * stable sort keeps their existing order.
     */
    public int compareTo(Object o) {
        if(this == o){
            return 0;
        }
        if(!m_isDefault &&
            ((ServerData)o).m_isDefault){
            return 1;
        }
        if(m_isDefault &&
           !((ServerData)o).m_isDefault){
            return -1;
        }
        
        return 0;
    }
    
    @Override
    public boolean equals(Object o) { 
        if(o instanceof ServerData) {
            return m_name.equals(((ServerData)o).getName());
        }
        return false;
    }
}
