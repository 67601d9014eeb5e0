/*
 * Holds the title, description and online flag parsed from one report descriptor.
 */
package oracle.apps.xdo.servlet.metadata;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ReportMetaData implements Serializable {
    public String title = null;
    public String description = "";
    public boolean online;
}
