/*
 * Builds the report scheduling page as a tree of UI beans and generates the inline JavaScript that
 * drives it in the browser. getScheduleUI assembles a POST form from job-property, notification,
 * run-time and delivery sections. The delivery section repeats five numbered destination areas,
 * each holding a method radio group and five hidden method panels whose element ids follow the
 * pattern prefix plus field plus area index, such as d_emaild_to2. The script generators
 * (hide/show, add, remove, rename, printer-list refresh, bursting) build exactly those ids and
 * repeat the count of five, so a renamed id or a changed area count must change in every generator
 * together. generateSchedulerOnloadScript refills the fields from the user's profile, read through
 * a per-thread profile service that it refreshes before reading.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.BurstingDefinition;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.IPGLocale;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.config.delivery.CUPSServerData;
import oracle.apps.xdo.servlet.resources.XdoProfileService;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.scheduler.Constants;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.Util;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.CalendarUtil;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.TimeZoneUtil;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.CheckBoxBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.DateFieldBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.RadioButtonBean;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.validate.DateValidater;

/**
 * Every field and method is static and the class holds no per-instance state; the only mutable
 * shared state is the thread-local profile service below.
 */
public class ScheduleUIUtil 
  implements Constants
{
  /**
   * One validator instance is shared by every date field on the page (run date and the weekly and
   * monthly start and end dates); being static, each page build attaches the same object.
   */
  static private DateValidater dv = new DateValidater(-1, 3);
  
  /**
   * Holds the profile service per request thread: loadUserProfileValues fills it from the factory
   * and getUserProfileValue reads it, loading it lazily if this thread has none yet. Because it is
   * static and thread-local, a value set on one pooled thread stays there for later requests on
   * that thread until it is set again.
   */
  static private ThreadLocal<XdoProfileService> m_xdoProfileService = new ThreadLocal<XdoProfileService>();

  /**
   * Asterisk marker shown beside mandatory fields; one static instance is added into many rows and
   * many page builds.
   */
  static final StyledTextBean REQUIRED = new StyledTextBean("*", "OraRequiredIcon");
  /**
   * Blank text in the same style as REQUIRED, placed in otherwise empty cells so hint rows and
   * checkbox rows keep their columns lined up with the labelled rows above them.
   */
  static final StyledTextBean OPTIONAL = new StyledTextBean(" ", "OraRequiredIcon");
  /**
   * Shared spacer instances, reused wherever a fixed gap is needed, in the same way as the markers
   * above.
   */
  static final SpacerBean SPACER10x10 = new SpacerBean(10, 10);
  static final SpacerBean SPACER3x1 = new SpacerBean(3, 1);  
  
  /**
   * Wraps a label in a one-row table: a 10-wide cell holding the asterisk, then a cell holding the
   * node, so required labels carry the marker on their left. The caller adds the returned table in
   * place of the bare node.
   */
  private static UINode addRequiredSymbol(UINode node){
    TableLayoutBean tableLayout = new TableLayoutBean();
    RowLayoutBean rowLayout = new RowLayoutBean();
    CellFormatBean cellFormat = new CellFormatBean();
    cellFormat.setStyleClass("OraFieldText");
    cellFormat.setWidth("10");    
    cellFormat.addIndexedChild(REQUIRED);
    rowLayout.addIndexedChild(cellFormat);
    cellFormat = new CellFormatBean();
    cellFormat.addIndexedChild(node);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
    
    return tableLayout;
  }  

  /**
   * Builds the fax panel for destination area id: a hidden div d_fax<id> holding a server picker
   * d_faxd_server<id> and a number input d_faxd_number<id>. The panel becomes visible only when
   * the fax radio of the same area runs generateDeliveryHideShowScript, and the onload script
   * restores both fields by these exact ids.
   */
  private static HTMLWebBean getFaxDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;
    // Starts hidden; for id "2" the div id is d_fax2, the same id the hide/show and delete scripts
    // build from the prefix and the area number.
    HTMLWebBean faxContainer = new HTMLWebBean("div");
    faxContainer.setHTMLAttributeValue("id", "d_fax" + id);
    faxContainer.setHTMLAttributeValue("style", "display : none;");

    StackLayoutBean faxContainerContent = new StackLayoutBean();
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);
    tableLayout.setCellSpacing(2);
    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();
    
    StyledTextBean messageText = null;

    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "IPP_FAX_SERVER", "Fax Server"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);
    cellFormat = new CellFormatBean();

    // Without a delivery service no picker is added and the cell beside the label stays empty; the
    // fax radio is not offered in that case either.
    if(SchedulerServlet.getDeliveryService()!=null)
       cellFormat.addIndexedChild(getServerPickerUIBean("d_faxd_server"+id, SchedulerServlet.getDeliveryService().getFaxServerNames()));
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
    
    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "FAX_NUMBER", "Fax Number"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    // Name and id are both set, so the value posts as d_faxd_number<id> and scripts can reach the
    // input through getElementById.
    TextInputBean text = new TextInputBean("d_faxd_number" + id);
    text.setID("d_faxd_number" + id);
    cellFormat.addIndexedChild(text);
    
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);  

    faxContainerContent.addIndexedChild(tableLayout);
    faxContainer.addIndexedChild(faxContainerContent);

    return faxContainer;
  }

  /**
   * Builds the email panel d_email<id>: a two-column layout with To, CC, BCC, Reply-To and Subject
   * inputs plus a hint on the left and a multi-line body on the right. Field ids take the form
   * d_emaild_<field><id>, the same strings generateSchedulerOnloadScript rebuilds as "d_email" +
   * "d_to" + i when it restores saved values.
   */
  private static HTMLWebBean getEmailDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean outtableLayout = null;
    RowLayoutBean outrowLayout = null;
    
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;    
    TextInputBean text = null;
    StyledTextBean messageText = null;
    HTMLWebBean emailContainer = new HTMLWebBean("div");

    emailContainer.setHTMLAttributeValue("id", "d_email" + id);
    emailContainer.setHTMLAttributeValue("style", "display : none;");

    // The outer one-row table places the address block, a spacer, the body block and a trailing
    // spacer side by side; the row is attached before it is filled, which works because beans are
    // held by reference.
    outtableLayout = new TableLayoutBean();
    outrowLayout = new RowLayoutBean();
    outtableLayout.addIndexedChild(outrowLayout);
    
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
    tableLayout.setCellSpacing(2);   
    rowLayout = new RowLayoutBean();

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_TO", "To"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    // The sender is posted as the hidden field d_emaild_from<id>, read from the EMAIL_FROM_ADDRESS
    // property and replaced by a fixed default address when the property is unset, so this field
    // is never built from null.
    String addr = GlobalContext.getProperty("EMAIL_FROM_ADDRESS");
    if(addr==null) addr="noreply@mailer.example";
    cellFormat.addIndexedChild(new FormValueBean("d_emaild_from" + id, addr));
    rowLayout.addIndexedChild(cellFormat);
    cellFormat = new CellFormatBean();

    // Each address input is 30 columns by one row and accepts at most 100 characters; the limit
    // covers the whole comma-separated list typed into one field.
    text = new TextInputBean("d_emaild_to"+id, "", 30, 1);
    text.setID("d_emaild_to"+id);
    text.setMaximumLength(100);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
    
    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_CC", "CC"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_emaild_cc"+id, "", 30, 1);
    text.setID("d_emaild_cc"+id);
    text.setMaximumLength(100);
    cellFormat.addIndexedChild(text);

    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);  
    
    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_BCC", "BCC"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_emaild_bcc"+id, "", 30, 1);
    text.setID("d_emaild_bcc"+id);
    text.setMaximumLength(100);
    cellFormat.addIndexedChild(text);

    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);  

    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_REPLY_TO", "Reply-To"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_emaild_replyto"+id, "", 30, 1);
    text.setID("d_emaild_replyto"+id);
    text.setMaximumLength(100);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);   

    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_SUBJECT", "Subject"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_emaild_subject"+id, "", 30, 1);
    text.setID("d_emaild_subject"+id);
    text.setMaximumLength(100);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);   

    // Hint row: OPTIONAL fills the label column so the hint text lands in the input column beneath
    // the fields.
    rowLayout = new RowLayoutBean();   
    cellFormat = new CellFormatBean();
    cellFormat.addIndexedChild(OPTIONAL);    
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");  
    messageText = new StyledTextBean(NLSUtils.getString(req, "EMAIL_SEPARATE_ADDRESS_MSG", "Separate multiple email addresses with commas."), "OraInlineInfoText");        
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
            
    tableLayout.addIndexedChild(rowLayout);   
    
    cellFormat = new CellFormatBean();
    cellFormat.addIndexedChild(tableLayout);
    cellFormat.setVAlign("top");
    outrowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();  
    cellFormat.addIndexedChild(SPACER10x10);  
    outrowLayout.addIndexedChild(cellFormat);
    
    // Second block of the outer row: the Body label, pushed down by a 2x4 spacer and top-aligned,
    // next to its input.
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
    tableLayout.setCellSpacing(2);
    
    rowLayout = new RowLayoutBean();     
    cellFormat = new CellFormatBean();  
    StackLayoutBean cf = new StackLayoutBean();
    
    cf.addIndexedChild(new SpacerBean(2, 4));    
    cf.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "EMAIL_BODY", "Body"), "OraFieldText"));
    
    cellFormat.addIndexedChild(cf);
    cellFormat.setVAlign("top");
      
    rowLayout.addIndexedChild(cellFormat);   
    cellFormat = new CellFormatBean();  
    // Body is the only multi-line input in this panel, 35 columns by 7 rows, and unlike the
    // address fields it gets no maximum length.
    text = new TextInputBean("d_emaild_body"+id, "", 35, 7);
    text.setID("d_emaild_body"+id);
    cellFormat.addIndexedChild(text);  
    cellFormat.setVAlign("top");
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout); 
    
    cellFormat = new CellFormatBean();
    cellFormat.setVAlign("top");
    cellFormat.addIndexedChild(tableLayout);
    outrowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();  
    cellFormat.addIndexedChild(SPACER10x10);  
    outrowLayout.addIndexedChild(cellFormat);
    
    emailContainer.addIndexedChild(outtableLayout);
        
    return emailContainer;
  }
  
  /**
   * Builds a hidden div d_local<id> with one required input d_locald_to<id> for a full file path
   * on the server and a hint row beneath it, following the same id scheme as the other delivery
   * panels.
   */
  private static HTMLWebBean getLocalDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;    
    TextInputBean text = null;
    StyledTextBean messageText = null;
    HTMLWebBean localContainer = new HTMLWebBean("div");

    localContainer.setHTMLAttributeValue("id", "d_local" + id);
    localContainer.setHTMLAttributeValue("style", "display : none;");
    
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
    tableLayout.setCellSpacing(2);   
    
    rowLayout = new RowLayoutBean();  
    cellFormat = new CellFormatBean(); 
    
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "LOCAL_FILENAME", "Local Filename"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_locald_to"+id, "", 30, 1);
    text.setID("d_locald_to"+id);    
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
      
    rowLayout = new RowLayoutBean(); 
    cellFormat = new CellFormatBean(); 
    
    cellFormat.addIndexedChild(OPTIONAL);    
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");  
      messageText = new StyledTextBean(NLSUtils.getString(req, "LOCAL_FILENAME_HINT", "Enter the full path to the file on the local server. (Example: /home/user/mydoc.pdf )"), "OraInlineInfoText");        
      cellFormat.addIndexedChild(messageText);
      rowLayout.addIndexedChild(cellFormat);
        
      tableLayout.addIndexedChild(rowLayout);   
    
    localContainer.addIndexedChild(tableLayout);

    return localContainer;
  }

  /**
   * Builds the printer panel d_printer<id> as rows of two label/field pairs split by a 12x1 spacer
   * column: printer group and printer, copies and side, tray and pages, then a hint row. The group
   * picker's change script rebuilds the printer list, and the printer list's own change script
   * enables or disables copies, side, tray and pages; generateSchedulerOnloadScript disables those
   * four at load unless the compatibility property is on.
   */
  private static HTMLWebBean getPrinterDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;
    SpacerBean spacer = new SpacerBean(12,1);
    StyledTextBean messageText = null;
    HTMLWebBean printerContainer = new HTMLWebBean("div");
    printerContainer.setHTMLAttributeValue("id", "d_printer" + id);
    printerContainer.setHTMLAttributeValue("style", "display : none;");
    
    // Both ids are built once here and passed to the group picker so its onchange script addresses
    // the printer list of this same area.
    String printerListId = "d_printerd_p_name" + id; // ChoiceBean that contains list of printers
    String serverListId  = "d_printerd_p_gname" + id; // ChoiceBean that contains list of servers
    
    StackLayoutBean printerContainerContent = new StackLayoutBean();
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);
    tableLayout.setCellSpacing(2);
    
    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();
    
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "IPP_PRINTER_GROUP", "Printer Group"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      // The group picker lists "direct" plus every CUPS server name; choosing one runs
      // generateRefreshPrinterListScript with both ids.
      cellFormat.addIndexedChild(getPrinterServerPickerUIBean(req, serverListId, printerListId, id));
    rowLayout.addIndexedChild(cellFormat);
    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(spacer);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "IPP_PRINTER", "Printer"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    // Initial options are the direct printers. Because printerListId contains d_printerd_p_name,
    // getServerPickerUIBean also attaches the property refresh script to this list.
    if(SchedulerServlet.getDeliveryService()!=null)
      cellFormat.addIndexedChild(getServerPickerUIBean(printerListId,
        SchedulerServlet.getDeliveryService().getPrinterNames()));
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
    
    rowLayout = new RowLayoutBean(); 
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "PRINTER_NUMBER_OF_COPIES", "Number of Copies"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    
    // Copies defaults to "1" in a 3-column input; the direct branch of the group refresh script
    // writes "1" back when it resets the field.
    TextInputBean tb_numOfCopies = new TextInputBean("d_printerd_copy"+id, "1", 3, 1);
    tb_numOfCopies.setID("d_printerd_copy"+id);
    cellFormat.addIndexedChild(tb_numOfCopies);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(spacer);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      messageText = new StyledTextBean(NLSUtils.getString(req, "PRINTER_SIDES_TO_PRINT", "Side"), "OraFieldText");
      cellFormat.setHAlign("end");
      cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    cellFormat = new CellFormatBean();
      // Side and tray pickers show localized labels but post fixed codes such as d_single_sided or
      // t1.
      cellFormat.addIndexedChild(getPrinterSidePickerUIBean(req, "d_printerd_side"+id));
    rowLayout.addIndexedChild(cellFormat);

    tableLayout.addIndexedChild(rowLayout);
    
    
    rowLayout = new RowLayoutBean(); 
    cellFormat = new CellFormatBean();
      cellFormat.setHAlign("end");
      messageText = new StyledTextBean(NLSUtils.getString(req, "PPINTER_TRAY", "Tray"), "OraFieldText");
      cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();      
      cellFormat.addIndexedChild(getPrinterTrayPickerUIBean(req, "d_printerd_tray"+id));
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(spacer);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "PPINTER_PAGES", "Pages"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    
    cellFormat = new CellFormatBean();
    // The copies variable is reused for the page-range input d_printerd_pranges<id>; the hint
    // below gives the accepted form, e.g. 1,3,5-14.
    tb_numOfCopies = new TextInputBean("d_printerd_pranges"+id, "", 15, 1);
    tb_numOfCopies.setID("d_printerd_pranges"+id);
    cellFormat.addIndexedChild(tb_numOfCopies);
    rowLayout.addIndexedChild(cellFormat);    
    tableLayout.addIndexedChild(rowLayout);   
    
    // Hint row: three OPTIONAL cells and the spacer push the hint into the last column, under the
    // pages input.
    rowLayout = new RowLayoutBean(); 
    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(OPTIONAL);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(OPTIONAL);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(spacer);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      cellFormat.addIndexedChild(OPTIONAL);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
      messageText = new StyledTextBean(NLSUtils.getString(req, "PAGES_MSG", "Enter page numbers and/or page ranges separated by commas. For example, 1,3,5-14"), "OraInlineInfoText");
      cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
      
    printerContainerContent.addIndexedChild(tableLayout);
    
    printerContainer.addIndexedChild(printerContainerContent);
    
    return printerContainer;
  }
  
  /**
   * Builds the FTP panel d_ftp<id>: server picker, username, masked password and remote path, all
   * marked required, then a hint and a Use Secure FTP checkbox. The onload script restores server,
   * username, password and path by the ids set here.
   */
  private static HTMLWebBean getFTPDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;
    TextInputBean text = null;
    HTMLWebBean ftpContainer = new HTMLWebBean("div");
    ftpContainer.setHTMLAttributeValue("id", "d_ftp" + id);
    ftpContainer.setHTMLAttributeValue("style", "display : none;");
    
    StackLayoutBean ftpContainerContent = new StackLayoutBean();

    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);
    tableLayout.setCellSpacing(2);
    rowLayout = new RowLayoutBean();

    cellFormat = new CellFormatBean();
    StyledTextBean messageText = null;
    messageText = new StyledTextBean(NLSUtils.getString(req, "FTP_SERVER", "FTP Server"), "OraFieldText");
    cellFormat.setHAlign("end");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    if(SchedulerServlet.getDeliveryService()!=null)
      cellFormat.addIndexedChild(getServerPickerUIBean("d_ftpd_server"+id, SchedulerServlet.getDeliveryService().getFTPServerNames()));

    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout); 

    rowLayout = new RowLayoutBean();     
    cellFormat = new CellFormatBean();
    messageText = new StyledTextBean(NLSUtils.getString(req, "USER_NAME", "Username"), "OraFieldText");
    cellFormat.setHAlign("end");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_ftpd_username"+id);
    text.setID("d_ftpd_username"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);

    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();
    messageText = new StyledTextBean(NLSUtils.getString(req, "PASSWORD", "Password"), "OraFieldText");
    cellFormat.setHAlign("end");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_ftpd_password"+id);
    // Renders as a password input, so the typed characters are masked on screen.
    text.setSecret(true);
    text.setID("d_ftpd_password"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);

    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();
    messageText = new StyledTextBean(NLSUtils.getString(req, "REMOTE_FILENAME", "Remote Filename"), "OraFieldText");   
    cellFormat.setHAlign("end");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_ftpd_to"+id);
    text.setID("d_ftpd_to"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout); 
    
    rowLayout = new RowLayoutBean();     
    cellFormat = new CellFormatBean(); 
    cellFormat.addIndexedChild(OPTIONAL);    
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    
    messageText = new StyledTextBean(NLSUtils.getString(req, "FTP_REMOTE_FILENAME_HINT", "Enter the full path to the file on the remote server. (Example: /home/user/mydoc.pdf )"), "OraInlineInfoText");        
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);

    tableLayout.addIndexedChild(rowLayout);    
    

    rowLayout = new RowLayoutBean(); 
    cellFormat = new CellFormatBean();  
    cellFormat.setHAlign("end"); 
    // Only a name is set, so the box posts as d_ftpsftp<id> when checked; no script in this class
    // addresses it by id.
    CheckBoxBean cbx = new CheckBoxBean("d_ftpsftp"+id);
    cellFormat.addIndexedChild(cbx);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();     
    messageText = new StyledTextBean(NLSUtils.getString(req, "USE_SFTP", "Use Secure FTP"), "OraFieldText");
    cellFormat.addIndexedChild(messageText); 
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
           
    ftpContainerContent.addIndexedChild(tableLayout);

    ftpContainer.addIndexedChild(ftpContainerContent);

    return ftpContainer;
  }

  /**
   * Builds the web-folder panel d_webdav<id>; unlike the FTP panel only server and remote filename
   * carry the required marker, while username and password are plain inputs. The onload script
   * writes username and password back only when the profile holds values for them.
   */
  private static HTMLWebBean getWebDAVDeliveryUIContainer(HttpServletRequest req, String id)
  {
    TableLayoutBean tableLayout = null;
    RowLayoutBean rowLayout = null;
    CellFormatBean cellFormat = null;
    TextInputBean text = null;
    HTMLWebBean ftpContainer = new HTMLWebBean("div");
    ftpContainer.setHTMLAttributeValue("id", "d_webdav" + id);
    ftpContainer.setHTMLAttributeValue("style", "display : none;");

    StackLayoutBean home = new StackLayoutBean();
  
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);
    tableLayout.setCellSpacing(2);
    rowLayout = new RowLayoutBean();
    StyledTextBean messageText = null;

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "WEB_FOLDER_SERVER", "Web Folder Server"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    if(SchedulerServlet.getDeliveryService()!=null)
      cellFormat.addIndexedChild(getServerPickerUIBean("d_webdavd_server"+id, SchedulerServlet.getDeliveryService().getWebDAVServerNames()));

    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout); 
    rowLayout = new RowLayoutBean();     
    
    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "USER_NAME", "Username"), "OraFieldText");
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_webdavd_username"+id);
    text.setID("d_webdavd_username"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);

    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();
    messageText = new StyledTextBean(NLSUtils.getString(req, "PASSWORD", "Password"), "OraFieldText"); 
    cellFormat.setHAlign("end");  
    cellFormat.addIndexedChild(messageText);    
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_webdavd_password"+id);
    text.setSecret(true);
    text.setID("d_webdavd_password"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);

    rowLayout = new RowLayoutBean();
    cellFormat = new CellFormatBean();  
    cellFormat.setHAlign("end");
    messageText = new StyledTextBean(NLSUtils.getString(req, "REMOTE_FILENAME", "Remote Filename"), "OraFieldText");
    cellFormat.addIndexedChild(addRequiredSymbol(messageText));    
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    text = new TextInputBean("d_webdavd_to"+id);
    text.setID("d_webdavd_to"+id);
    cellFormat.addIndexedChild(text);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
      
    rowLayout = new RowLayoutBean();     
    cellFormat = new CellFormatBean();         
    cellFormat.addIndexedChild(OPTIONAL);
    rowLayout.addIndexedChild(cellFormat);

    cellFormat = new CellFormatBean();
    cellFormat.setHAlign("end");  
    messageText = new StyledTextBean(NLSUtils.getString(req, "WEBDAV_REMOTE_FILENAME_HINT", "Enter the full path to the file on the remote server. (Example: /public/mydoc.pdf )"), "OraInlineInfoText");        
    cellFormat.addIndexedChild(messageText);
    rowLayout.addIndexedChild(cellFormat);
    tableLayout.addIndexedChild(rowLayout);
       
    home.addIndexedChild(tableLayout);
    ftpContainer.addIndexedChild(home);
    return ftpContainer;
  }
  
  /*
   * Simple Scheduling UIs start.
   */
  private static HTMLWebBean getRunImmediateUIContainer() {
    // An empty div simple_immediate with no hidden style, so it is the visible schedule panel at
    // load, matching the preselected Run Immediately radio.
    HTMLWebBean runImmediateContainer = new HTMLWebBean("div");
    runImmediateContainer.setHTMLAttributeValue("id", "simple_immediate");
    
    StackLayoutBean runImmediateContainerContent = new StackLayoutBean();
    runImmediateContainer.addIndexedChild(runImmediateContainerContent);

    return runImmediateContainer;
  }
  
  /**
   * Builds the hidden run-once panel simple_run_at: a date field prefilled with the current server
   * date and an hour:minute picker whose hour defaults to the next hour. Both pickers post
   * two-digit values, so 7 a.m. posts as hour "07".
   */
  private static HTMLWebBean getRunAtUIContainer(HttpServletRequest req) 
  {
    HTMLWebBean runAtContainer = new HTMLWebBean("div");
    runAtContainer.setHTMLAttributeValue("id", "simple_run_at");
    runAtContainer.setHTMLAttributeValue("style", "display : none;");
    TableLayoutBean tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
    tableLayout.setCellSpacing(2);
    RowLayoutBean firstRow = new RowLayoutBean();
    RowLayoutBean secondRow = new RowLayoutBean();
    
    CellFormatBean cell = new CellFormatBean(); 
    cell.setHAlign("end");  
    StyledTextBean msg = new StyledTextBean(NLSUtils.getString(req, "JOB_RUN_DATE", "Run Date"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    firstRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    DateFieldBean runAtDate = new DateFieldBean("simple_run_atdate");
    runAtDate.setOnSubmitValidater(dv);
    // Default the run date to today.
    Date currentDate = new Date();
    runAtDate.setValue(currentDate);       
    cell.addIndexedChild(runAtDate);    
    firstRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.setHAlign("end");  
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_RUN_TIME", "Run Time"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    secondRow.addIndexedChild(cell);
    
    cell = new CellFormatBean();
    FlowLayoutBean timePicker = new FlowLayoutBean();
    // true makes option values two-digit as well as labels, e.g. hour 5 posts "05" and minute 5
    // posts "05"; the repeating panels pass false and post "5".
    timePicker.addIndexedChild(getHourPickerUIBean("simple_run_athour", true));
    timePicker.addIndexedChild(":");
    timePicker.addIndexedChild(getMinPickerUIBean("simple_run_atmin", true));
    cell.addIndexedChild(timePicker);
    secondRow.addIndexedChild(cell);
    
    StackLayoutBean runAtContainerContent = new StackLayoutBean();

    tableLayout.addIndexedChild(firstRow);
    tableLayout.addIndexedChild(secondRow);
    runAtContainerContent.addIndexedChild(tableLayout);
    runAtContainer.addIndexedChild(runAtContainerContent); 

    return runAtContainer;
  }
  
  /**
   * Builds the hidden repeating_weekly panel: a grid of seven day checkboxes, a 40x40 spacer, then
   * run time and the active start and end dates. Day boxes post as repeating_weekly<DAY> and start
   * unchecked, unlike the monthly boxes.
   */
  private static HTMLWebBean getRunWeeklyUIContainer(HttpServletRequest req) {
    HTMLWebBean runWeeklyContainer = new HTMLWebBean("div");
    runWeeklyContainer.setHTMLAttributeValue("id", "repeating_weekly");    
    runWeeklyContainer.setHTMLAttributeValue("style", "display : none;");
        
    TableLayoutBean runWeeklyContainerContent = new TableLayoutBean();
    RowLayoutBean runWeeklyContainerContentRow = new RowLayoutBean();
    runWeeklyContainerContentRow.setVAlign("top");
    runWeeklyContainerContent.addIndexedChild(runWeeklyContainerContentRow);
    
    TableLayoutBean tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
	  tableLayout.setCellSpacing(2);
    RowLayoutBean firstRow = new RowLayoutBean();
    RowLayoutBean secondRow = new RowLayoutBean();
    RowLayoutBean thridRow = new RowLayoutBean();
    RowLayoutBean fourthRow = new RowLayoutBean();

    // The grid has four rows; the first column holds the label in row one and empty cells in rows
    // two to four, so the days fill the remaining columns.
    CellFormatBean cell = new CellFormatBean(); 
    StyledTextBean msg = new StyledTextBean(NLSUtils.getString(req, "DAY_OF_THE_WEEK", "Day of the week"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    firstRow.addIndexedChild(cell);
    cell = new CellFormatBean();    
    secondRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    thridRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    fourthRow.addIndexedChild(cell);
    
    CheckBoxBean cbox = null;    
    cell = new CellFormatBean();
	  // Days go in row by row: Sun and Thu in row one, Mon and Fri in row two, Tue and Sat in row
	  // three, Wed alone in row four, so each column read downwards gives Sun to Wed, then Thu to
	  // Sat.
	  cbox = new CheckBoxBean("repeating_weeklySUN", NLSUtils.getString(req, "SUNDAY_ABBREVIATED", "Sun"));
	  cell.addIndexedChild(cbox);
	  firstRow.addIndexedChild(cell);
    
    cell = new CellFormatBean();    
	  cbox = new CheckBoxBean("repeating_weeklyMON", NLSUtils.getString(req, "MONDAY_ABBREVIATED", "Mon"));
	  cell.addIndexedChild(cbox);
	  secondRow.addIndexedChild(cell);
    
    cell = new CellFormatBean();    
	  cbox = new CheckBoxBean("repeating_weeklyTUE", NLSUtils.getString(req, "TUESDAY_ABBREVIATED", "Tue"));
	  cell.addIndexedChild(cbox);
	  thridRow.addIndexedChild(cell);
    
	  cell = new CellFormatBean();	  
    cbox = new CheckBoxBean("repeating_weeklyWED", NLSUtils.getString(req, "WEDNESDAY_ABBREVIATED", "Wed"));
	  cell.addIndexedChild(cbox);
	  fourthRow.addIndexedChild(cell);
	  
	  cell = new CellFormatBean();
	  cbox = new CheckBoxBean("repeating_weeklyTHU", NLSUtils.getString(req, "THURSDAY_ABBREVIATED", "Thu"));
	  cell.addIndexedChild(cbox);
	  firstRow.addIndexedChild(cell);
	  
	  cell = new CellFormatBean();
	  cbox = new CheckBoxBean("repeating_weeklyFRI", NLSUtils.getString(req, "FRIDAY_ABBREVIATED", "Fri"));
	  cell.addIndexedChild(cbox);
	  secondRow.addIndexedChild(cell);	  
	  
    cell = new CellFormatBean();
	  cbox = new CheckBoxBean("repeating_weeklySAT", NLSUtils.getString(req, "SATURDAY_ABBREVIATED", "Sat"));
	  cell.addIndexedChild(cbox);
	  thridRow.addIndexedChild(cell);

    tableLayout.addIndexedChild(firstRow);	  
    tableLayout.addIndexedChild(secondRow);
    tableLayout.addIndexedChild(thridRow);
    tableLayout.addIndexedChild(fourthRow);
	  cell = new CellFormatBean();	 
	  cell.addIndexedChild(tableLayout);
	  runWeeklyContainerContentRow.addIndexedChild(cell);
      
	  // spacer
	  	
	  cell = new CellFormatBean(); 	  
    cell.addIndexedChild(new SpacerBean(40, 40));  
	  runWeeklyContainerContentRow.addIndexedChild(cell);
    
    // Second table of the panel: run time in row one, start date in row two, end date in row
    // three.
    tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);
    tableLayout.setCellSpacing(2);
    firstRow = new RowLayoutBean();
    secondRow = new RowLayoutBean();
    thridRow = new RowLayoutBean(); 
 
		//Run Time
		
    cell = new CellFormatBean();   
    cell.setHAlign("end");   
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_RUN_TIME", "Run Time"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    firstRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    FlowLayoutBean timePicker = new FlowLayoutBean();
    // Hours and minutes here post single-digit values such as "5"; only the run-once panel posts
    // padded values.
    timePicker.addIndexedChild(getHourPickerUIBean("repeating_weeklyhour", false));
    timePicker.addIndexedChild(":");
    timePicker.addIndexedChild(getMinPickerUIBean("repeating_weeklymin", false));
  	cell.addIndexedChild(timePicker);
    firstRow.addIndexedChild(cell);
    
    // Date field setting.
    cell = new CellFormatBean();
    cell.setHAlign("end");  
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_ACTIVE_START_DATE", "Active Start Date"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    secondRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    // The start date defaults to today; the end date has no default yet is still marked required.
    DateFieldBean startDate = new DateFieldBean("repeating_weeklystart_date", new Date());
    startDate.setOnSubmitValidater(dv);
    cell.addIndexedChild(startDate);
    secondRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.setHAlign("end");  
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_ACTIVE_END_DATE", "Active End Date"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    thridRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    DateFieldBean endDate = new DateFieldBean("repeating_weeklyend_date");
    endDate.setOnSubmitValidater(dv);
    cell.addIndexedChild(endDate);
    thridRow.addIndexedChild(cell);
   
    tableLayout.addIndexedChild(firstRow);
    tableLayout.addIndexedChild(secondRow);
    tableLayout.addIndexedChild(thridRow);
    cell = new CellFormatBean();    
    cell.addIndexedChild(tableLayout);        
    runWeeklyContainerContentRow.addIndexedChild(cell);	  
    runWeeklyContainer.addIndexedChild(runWeeklyContainerContent);
        
    return runWeeklyContainer;
  }
  
  /**
   * Builds the hidden repeating_monthly panel: twelve month checkboxes, a spacer, then day of
   * month, run time and the active date range. Every field name carries the repeating_monthly
   * prefix that the schedule type radio posts as its value.
   */
  private static HTMLWebBean getRunMonthlyUIContainer(HttpServletRequest req) {
    HTMLWebBean runMonthlyContainer = new HTMLWebBean("div");
    runMonthlyContainer.setHTMLAttributeValue("id", "repeating_monthly");    
    runMonthlyContainer.setHTMLAttributeValue("style", "display : none;");
        
    TableLayoutBean runMonthlyContainerContent = new TableLayoutBean();
    RowLayoutBean runMonthlyContainerContentRow = new RowLayoutBean();
    runMonthlyContainerContentRow.setVAlign("top");
    runMonthlyContainerContent.addIndexedChild(runMonthlyContainerContentRow);
    
    TableLayoutBean tableLayout = new TableLayoutBean();
    tableLayout.setCellPadding(2);   
	tableLayout.setCellSpacing(2);
    RowLayoutBean firstRow = new RowLayoutBean();
    RowLayoutBean secondRow = new RowLayoutBean();
    RowLayoutBean thridRow = new RowLayoutBean();
    RowLayoutBean fourthRow = new RowLayoutBean();
    
    CellFormatBean cell = new CellFormatBean(); 
    StyledTextBean msg = new StyledTextBean(NLSUtils.getString(req, "MONTH", "Month"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    firstRow.addIndexedChild(cell);
    cell = new CellFormatBean();    
    secondRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    thridRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    fourthRow.addIndexedChild(cell);
    
	cell = new CellFormatBean();
	// Months fill four rows the same way as weekdays: Jan, May, Sep in row one, Feb, Jun, Oct in
	// row two and so on, so each column reads in calendar order downwards; every month box starts
	// checked.
	CheckBoxBean cbox = new CheckBoxBean("repeating_monthlyJAN", NLSUtils.getString(req, "JANUARY_ABBREVIATED", "Jan"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	firstRow.addIndexedChild(cell);
    
    cell = new CellFormatBean();    
	cbox = new CheckBoxBean("repeating_monthlyFEB", NLSUtils.getString(req, "FEBRUARY_ABBREVIATED", "Feb"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	secondRow.addIndexedChild(cell);
    
    cell = new CellFormatBean();    
	cbox = new CheckBoxBean("repeating_monthlyMAR", NLSUtils.getString(req, "MARCH_ABBREVIATED", "Mar"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	thridRow.addIndexedChild(cell);
    
	cell = new CellFormatBean();	  
    cbox = new CheckBoxBean("repeating_monthlyAPR", NLSUtils.getString(req, "APRIL_ABBREVIATED", "Apr"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	fourthRow.addIndexedChild(cell);
	  
	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyMAY", NLSUtils.getString(req, "MAY_ABBREVIATED", "May"));
    cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	firstRow.addIndexedChild(cell);
	  
	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyJUN", NLSUtils.getString(req, "JUNE_ABBREVIATED", "Jun"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	secondRow.addIndexedChild(cell);	  
	  
	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyJUL", NLSUtils.getString(req, "JULY_ABBREVIATED", "Jul"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	thridRow.addIndexedChild(cell);

	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyAUG", NLSUtils.getString(req, "AUGUST_ABBREVIATED", "Aug"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	fourthRow.addIndexedChild(cell);

	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlySEP", NLSUtils.getString(req, "SEPTEMBER_ABBREVIATED", "Sep"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	firstRow.addIndexedChild(cell);
	  
	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyOCT", NLSUtils.getString(req, "OCTOBER_ABBREVIATED", "Oct"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	secondRow.addIndexedChild(cell);

	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyNOV", NLSUtils.getString(req, "NOVEMBER_ABBREVIATED", "Nov"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);
	thridRow.addIndexedChild(cell);
	  
	cell = new CellFormatBean();
	cbox = new CheckBoxBean("repeating_monthlyDEC", NLSUtils.getString(req, "DECEMBER_ABBREVIATED", "Dec"));
	cbox.setChecked(true);
	cell.addIndexedChild(cbox);	  
	fourthRow.addIndexedChild(cell);
    
    tableLayout.addIndexedChild(firstRow);	  
    tableLayout.addIndexedChild(secondRow);
    tableLayout.addIndexedChild(thridRow);
    tableLayout.addIndexedChild(fourthRow);
	cell = new CellFormatBean();	 
	cell.addIndexedChild(tableLayout);
	runMonthlyContainerContentRow.addIndexedChild(cell);
		  	  
	// spacer
		
	cell = new CellFormatBean(); 
	cell.addIndexedChild(new SpacerBean(40, 40));  
	runMonthlyContainerContentRow.addIndexedChild(cell);
    
    tableLayout = new TableLayoutBean();
    // This table uses padding and spacing 3 instead of the 2 used on the weekly panel, and holds
    // four rows: day, time, start and end.
    tableLayout.setCellPadding(3);
	  tableLayout.setCellSpacing(3);
    firstRow = new RowLayoutBean();
    secondRow = new RowLayoutBean();
  	thridRow = new RowLayoutBean(); 
    fourthRow = new RowLayoutBean();
  
    //Select Day
    cell = new CellFormatBean();
      cell.setHAlign("end");   
      msg = new StyledTextBean(NLSUtils.getString(req, "SELECT_JOB_RUN_DAY", "Select Day of Month"), "OraFieldText");
      cell.addIndexedChild(addRequiredSymbol(msg));
      firstRow.addIndexedChild(cell);
      cell = new CellFormatBean();
      FlowLayoutBean flow = new FlowLayoutBean();
      // Day of month is a two-column text input limited to two characters, e.g. 15.
      TextInputBean day= new TextInputBean("repeating_monthlyday","",2,1);
      day.setMaximumLength(2);
      // A hidden repeating_monthlyday_condition field posts "on" beside the day input on every
      // submission.
      FormValueBean day1 = new FormValueBean("repeating_monthlyday_condition", "on");
      flow.addIndexedChild(day);
      flow.addIndexedChild(day1);
      cell.addIndexedChild(flow);
      firstRow.addIndexedChild(cell);

	
	//Run Time
	
    cell = new CellFormatBean();   
    cell.setHAlign("end");   
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_RUN_TIME", "Run Time"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    secondRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    FlowLayoutBean timePicker = new FlowLayoutBean();
    timePicker.addIndexedChild(getHourPickerUIBean("repeating_monthlyhour", false));
    timePicker.addIndexedChild(":");
    timePicker.addIndexedChild(getMinPickerUIBean("repeating_monthlymin", false));
  	cell.addIndexedChild(timePicker);
    secondRow.addIndexedChild(cell);
    
    // Date field setting.
    cell = new CellFormatBean();
    cell.setHAlign("end");  
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_ACTIVE_START_DATE", "Active Start Date"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    thridRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    DateFieldBean startDate = new DateFieldBean("repeating_monthlystart_date", new Date());
    startDate.setOnSubmitValidater(dv);
    cell.addIndexedChild(startDate);
    thridRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.setHAlign("end");  
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_ACTIVE_END_DATE", "Active End Date"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    fourthRow.addIndexedChild(cell);
    cell = new CellFormatBean();
    DateFieldBean endDate = new DateFieldBean("repeating_monthlyend_date");
    endDate.setOnSubmitValidater(dv);
    cell.addIndexedChild(endDate);
    fourthRow.addIndexedChild(cell);
   
    tableLayout.addIndexedChild(firstRow);
    tableLayout.addIndexedChild(secondRow);
    tableLayout.addIndexedChild(thridRow);
    tableLayout.addIndexedChild(fourthRow);
    cell = new CellFormatBean();    
    cell.addIndexedChild(tableLayout);        
    runMonthlyContainerContentRow.addIndexedChild(cell);	  
    runMonthlyContainer.addIndexedChild(runMonthlyContainerContent); 
	
    return runMonthlyContainer;
  }
  
  /**
   * Builds a 24-option hour list labelled 00 to 09, then 10 to 23. The option for the hour after
   * the current server hour is preselected, e.g. at 14:40 option 15 is selected.
   */
  private static ChoiceBean getHourPickerUIBean(String id, boolean always2digit) {
    ChoiceBean c = new ChoiceBean(id);
    OptionBean[] hours = new OptionBean[24];
    // Calendar.getInstance() uses the JVM's default time zone, so the hour comes from the server
    // clock, not the browser's.
    int hr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    
    // set it not current but next hour
    hr += 1;
    
    for (int i = 0; i < 24; ++i) {
      // single-digit hours get a leading zero
      if (i < 10) {
        // Only labels below 10 are padded; always2digit decides whether the posted value is padded
        // too: with false, hour 7 shows "07" but posts "7".
        if (always2digit)
          hours[i] = new OptionBean("0" + i, "0" + i);
        else
          hours[i] = new OptionBean("0" + i, "" + i);
      } else {
        hours[i] = new OptionBean("" + i);
      }
      
      // At 23:xx hr becomes 24, which matches no option, so no hour is marked selected and the
      // list shows its first entry, 00.
      if (i == hr)
        hours[i].setSelected(true);
      
      c.addIndexedChild(hours[i]);
    }  
    
    return c;
  }

  /**
   * Builds a select named and identified by id, with one option per server name using the name as
   * both text and value. Options whose name appears in the delivery service's default server names
   * are preselected; with no delivery service the list stays empty.
   */
  private static ChoiceBean getServerPickerUIBean(String id, String[] servers) {
    ChoiceBean c = new ChoiceBean(id);
    c.setID(id);
    OptionBean op = null;
    if(SchedulerServlet.getDeliveryService()!=null){
      String defaultServers[] =
        SchedulerServlet.getDeliveryService().getDefaultServerNames();
      for (int i = 0; i < servers.length; i++) {
        op = new OptionBean(servers[i], servers[i]);
        // The inner loop stops at the first match; e.g. servers [a, b] with defaults [b]
        // preselects b only.
        for (int j =0; j<defaultServers.length; j++){
          if ((servers[i]).equals(defaultServers[j])){
            op.setSelected(true);
            break;
          }
        }
        c.addIndexedChild(op);
      }
    }
    // Only printer lists, whose ids contain d_printerd_p_name, get the onchange that enables or
    // disables copies, side, tray and pages for the chosen printer.
    if (id.indexOf("d_printerd_p_name") > -1){
      c.setOnChange(generateRefreshPrinterPropertyList(id));
    }
    
    return c;
  }
  /**
   * Three fixed side options; the first, single sided, is the one the group refresh script
   * restores by setting selectedIndex 0.
   */
  private static ChoiceBean getPrinterSidePickerUIBean(HttpServletRequest req, String id) {
    ChoiceBean c = new ChoiceBean(id);
    c.setID(id);
    OptionBean op = null;
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_SINGLE_SIDED", "Single sided"), "d_single_sided"); 
    c.addIndexedChild(op);
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_DOUBLE_SIDED_LONG_EDGE", "Double Sided Long Edge (Duplex)"), "d_double_sided_l");
    c.addIndexedChild(op);
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_DOUBLE_SIDED_SHORT_EDGE", "Double Sided Short Edge (Tumble)"), "d_double_sided_s");
    c.addIndexedChild(op);
    
    return c;
  }
  
  /**
   * Tray list with Default preselected at index 0 and three numbered trays; the direct-printer
   * reset restores index 0.
   */
  private static ChoiceBean getPrinterTrayPickerUIBean(HttpServletRequest req, String id) {
    ChoiceBean c = new ChoiceBean(id);
    c.setID(id);
    OptionBean op = null;
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_TRAY_DEFAULT", "Default"), "default");
    op.setSelected(true);
    c.addIndexedChild(op);
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_TRAY_1", "Tray 1"), "t1");
    c.addIndexedChild(op);
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_TRAY_2", "Tray 2"), "t2");
    c.addIndexedChild(op);
    op = new OptionBean(NLSUtils.getString(req, "PRINTER_TRAY_3", "Tray 3"), "t3");
    c.addIndexedChild(op);
    
    return c;
  }
  
  /**
   * Builds the printer-group select: a fixed "direct" entry first, then one entry per configured
   * CUPS server, named and valued by the server name. Its onchange script compares the selected
   * value with exactly these values, so option values and the script's comparisons must stay in
   * step.
   */
  private static ChoiceBean getPrinterServerPickerUIBean(HttpServletRequest req, String serverListId, String printerListId, String id) {
    ChoiceBean c = new ChoiceBean(serverListId);
    c.setID(serverListId);
    c.setOnChange(generateRefreshPrinterListScript(serverListId, printerListId, id));

    OptionBean op = null;
    
    op = new OptionBean(NLSUtils.getString(req, "DIRECT_PRINTERS", "Direct Printers"), "direct");
    c.addIndexedChild(op);
    
    // A null or empty server array leaves only the direct entry in the list.
    CUPSServerData[] servers = GlobalContext.getConfigProvider().getCUPSConfig().getServers();
    
    if (servers != null && servers.length > 0){
      for(int i=0;i<servers.length;++i){
        op = new OptionBean(servers[i].getName(), servers[i].getName());
        c.addIndexedChild(op);
      }
    }

    return c;
  }
  
  /**
   * Builds twelve minute options in steps of five, 00 to 55, with no preselection, so 00 shows at
   * load. As with hours, labels 00 and 05 are padded and always2digit decides whether their values
   * are "00"/"05" or "0"/"5".
   */
  private static ChoiceBean getMinPickerUIBean(String id, boolean always2digit) {
    ChoiceBean c = new ChoiceBean(id);
    OptionBean[] mins = new OptionBean[12];
    
    for (int i = 0; i < 12; ++i) {
      // i * 5 < 10 holds only for i = 0 and 1, i.e. minutes 0 and 5.
      if (i * 5 < 10) {
        if (always2digit)
          mins[i] = new OptionBean("0" + (i * 5), "0" + (i * 5));
        else
          mins[i] = new OptionBean("0" + (i * 5), "" + (i * 5));          
      } else {
        mins[i] = new OptionBean("" + (i * 5));
      }
      
      c.addIndexedChild(mins[i]);  
    } 
    
    return c;
  }
  
  /**
   * Builds the radio group for destination area id, one radio per delivery method that has at
   * least one server configured. All radios share the name d_method<id>, so one method per area
   * can be picked; each radio's value is the panel id it reveals, and its id
   * d_methodd_<method><id> is what the delete and enable/disable scripts look up.
   */
  private static UINode getDeliveryMethodPickerUIBean(HttpServletRequest req, int id) {
    StackLayoutBean body = new StackLayoutBean();
    RadioButtonBean bt = null;
    
    // Counts radios added so the fallback note appears when none are.
    int cnt = 0;
    if(SchedulerServlet.getDeliveryService()!=null){
      if(SchedulerServlet.getDeliveryService().getEmailServerNames().length>0){
        bt = new RadioButtonBean("d_method"+id, NLSUtils.getString(req, "SMTP_EMAIL", "Email"));
          bt.setValue("d_email"+id);
          bt.setID("d_methodd_email"+id);
          bt.setOnClick(generateDeliveryHideShowScript("d_email", id));
        body.addIndexedChild(bt);
        cnt++;
      }
      
      // Printer is offered when either direct printers or CUPS servers exist, since the group
      // picker serves both kinds.
      CUPSServerData[] servers = GlobalContext.getConfigProvider().getCUPSConfig().getServers();
      if(SchedulerServlet.getDeliveryService().getPrinterNames().length>0||
        (servers != null && servers.length > 0)){
        bt = new RadioButtonBean("d_method"+id, NLSUtils.getString(req, "IPP_PRINTER", "Printer"));
          bt.setValue("d_printer"+id);
          bt.setID("d_methodd_printer"+id);
          bt.setOnClick(generateDeliveryHideShowScript("d_printer", id));
        body.addIndexedChild(bt);
        cnt++;
      }
      
      if(SchedulerServlet.getDeliveryService().getFaxServerNames().length>0){
        bt = new RadioButtonBean("d_method"+id, NLSUtils.getString(req, "IPP_FAX", "Fax"));
          bt.setValue("d_fax"+id);
          bt.setID("d_methodd_fax"+id);
          bt.setOnClick(generateDeliveryHideShowScript("d_fax", id));
        body.addIndexedChild(bt);
        cnt++;
      }
      
      if(SchedulerServlet.getDeliveryService().getFTPServerNames().length>0){
        bt = new RadioButtonBean("d_method"+id, NLSUtils.getString(req, "FTP", "FTP"));
          bt.setValue("d_ftp"+id);
          bt.setID("d_methodd_ftp"+id);
          bt.setOnClick(generateDeliveryHideShowScript("d_ftp", id));
        body.addIndexedChild(bt);
        cnt++;
      }
      
      if(SchedulerServlet.getDeliveryService().getWebDAVServerNames().length>0){
        bt = new RadioButtonBean("d_method"+id, NLSUtils.getString(req, "WEB_FOLDER", "Web Folder"));
          bt.setValue("d_webdav"+id);
          bt.setID("d_methodd_webdav"+id);
          bt.setOnClick(generateDeliveryHideShowScript("d_webdav", id));
        body.addIndexedChild(bt);
        cnt++;
      }     

    }
    // cnt stays 0 both with no delivery service and with no servers of any offered kind; the area
    // then shows only the note.
    if(cnt==0){
      FlowLayoutBean f = new FlowLayoutBean();
      f.addIndexedChild(new SpacerBean(10,1));
      f.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "NO_SERVER_AVAILABLE", "No server available for delivery. "), "OraFieldText"));
      body.addIndexedChild(f);
    }
    
    return body;
  }
  
  /**
   * Returns onclick script that hides all five panels of area id, then shows target plus id. E.g.
   * target d_fax and id 1 hide d_email1, d_fax1, d_printer1, d_ftp1 and d_webdav1, then set d_fax1
   * to block. getScheduleUI renders all five panels for every area, so each lookup finds an
   * element even when its method has no radio.
   */
  private static String generateDeliveryHideShowScript(String target, int id) {
    StringBuffer buf = new StringBuffer();
    
    buf.append("document.getElementById('");
    buf.append("d_email").append(id);
    buf.append("').style.display='none';");

    buf.append("document.getElementById('");
    buf.append("d_fax").append(id);
    buf.append("').style.display='none';");
    
    buf.append("document.getElementById('");
    buf.append("d_printer").append(id);
    buf.append("').style.display='none';");

    buf.append("document.getElementById('");
    buf.append("d_ftp").append(id);
    buf.append("').style.display='none';");
    
    buf.append("document.getElementById('");
    buf.append("d_webdav").append(id);
    buf.append("').style.display='none';");
    
    // display target
    buf.append("document.getElementById('");
    buf.append(target).append(id);
    buf.append("').style.display='block';");
    
    return buf.toString();
  }
  
  /**
   * Returns onclick script that sets display block on the one schedule panel whose id equals id
   * and none on the other three. E.g. id repeating_weekly yields none, none, block, none for
   * simple_immediate, simple_run_at, repeating_weekly and repeating_monthly.
   */
  private static String generateScheduleHideShowScript(String id) {
    StringBuffer buf = new StringBuffer();
    
    buf.append("document.getElementById('");
    buf.append("simple_immediate");
    buf.append("').style.display='");
    if ("simple_immediate".equals(id))
      buf.append("block");
    else
      buf.append("none");
    buf.append("';");

    buf.append("document.getElementById('");
    buf.append("simple_run_at");
    buf.append("').style.display='");
    if ("simple_run_at".equals(id))
      buf.append("block");
    else
      buf.append("none");
    buf.append("';");
    
    buf.append("document.getElementById('");
    buf.append("repeating_weekly");
    buf.append("').style.display='");
    if ("repeating_weekly".equals(id))
      buf.append("block");
    else
      buf.append("none");
    buf.append("';");
    
    buf.append("document.getElementById('");
    buf.append("repeating_monthly");
    buf.append("').style.display='");
    if ("repeating_monthly".equals(id))
      buf.append("block");
    else
      buf.append("none");
    buf.append("';");
    
    return buf.toString();
  }

  /**
   * Add Destination script: walks areas 0 to 4, shows the first one whose display is none, then
   * renumbers the headers. When all five are already visible no area changes, and the rename step
   * hides the add button.
   */
  private static String generateAddDeliveryPickerScript(HttpServletRequest req) {
    StringBuffer buf = new StringBuffer();
    
    // first, find the method area that is currently not visible and make it visible.
    buf.append("var i=0;");
    // The 5 must equal the number of areas built in getScheduleUI; an index past the last area
    // makes getElementById return null and the script stops at that point.
    buf.append("for(i=0;i<");
    buf.append(5);
    buf.append(";i++){");
    buf.append(     "if (document.getElementById('");
    buf.append("d_method_area");
    buf.append("'+i).style.display=='none') {");
    buf.append(     "document.getElementById('");
    buf.append("d_method_area");
    buf.append("'+i).style.display='block';");
    buf.append(     "break;");
    buf.append(                  "}}");
    
    buf.append(generateRenameTitleText(req));
    // Returning false from the onclick handler cancels the browser's default action for the click.
    buf.append("return false;");

    return buf.toString();
  }

  /**
   * Shows the given area and renumbers headers; the bursting script calls it with 0 to bring back
   * the first area.
   */
  private static String generateAddDeliveryPickerScript(HttpServletRequest req, int target) {
    StringBuffer buf = new StringBuffer();
    
    // change area specified to visible area
    buf.append("document.getElementById('");
    buf.append("d_method_area").append(target);
    buf.append("').style.display='block';");
    
    buf.append(generateRenameTitleText(req));
    
    return buf.toString();
  }
  
  /**
   * Returns script that writes on or off into the value of element save_output; the checked state
   * is left untouched.
   */
  private static String generateChangeSaveOutputOptionScript(boolean b) {
    StringBuffer buf = new StringBuffer(); 
    buf.append("document.getElementById('");
    buf.append("save_output");
    buf.append("').value='");
    if (b)
      buf.append("on");
    else
      buf.append("off");
    buf.append("';");
    
    return buf.toString();
  }
  
  /**
   * Returns script run at page load that restores each of the five areas from the user's profile.
   * For every area it first disables copies, side, tray and pages unless COMPATIBLE_MODE_5_6_2 is
   * on, then reads d_method<i>; for a saved method it writes the saved field values into the
   * matching inputs, escaped for single-quoted strings. Areas with no method or d_none are skipped
   * after the disabling step.
   */
  public static String generateSchedulerOnloadScript(HttpServletRequest req){
    // Resets this thread's profile service from the factory before any read, so values come from
    // the instance current at this call and not from one left on the thread by an earlier request.
    loadUserProfileValues();
    
    StringBuffer buf = new StringBuffer();
    String method = null;
    
    for (int i =0; i<5; i++){
      // The property is read on every pass; absent or any value other than "on" both mean disable.
      if (GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2") == null ||
        !GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2").equals("on")) {	
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_copy").append(i);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_side").append(i);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_tray").append(i);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_pranges").append(i);
        buf.append("').disabled=true;");
      }
      
      // Values arrive URL-decoded from getUserProfileValue; null, empty or d_none all mean no
      // destination was saved for area i.
      method = getUserProfileValue("d_method"+i);
      if (method==null||method.length()==0||"d_none".equals(method))
        continue;
      // startsWith matches saved values such as d_email0, which carry the area index. The To field
      // id is built as "d_email" + "d_to" + i, i.e. d_emaild_to<i>, the id set in
      // getEmailDeliveryUIContainer.
      if (method.startsWith("d_email")) {
        buf.append("document.getElementById('");
        buf.append("d_email").append("d_to").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_to"+i))).append("';");
        // CC, BCC, Reply-To, subject and body are written only when the profile holds a value,
        // leaving the inputs empty otherwise.
        if(getUserProfileValue("d_emaild_cc"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_email").append("d_cc").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_cc"+i))).append("';");          
        }
        if(getUserProfileValue("d_emaild_bcc"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_email").append("d_bcc").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_bcc"+i))).append("';");          
        }        
        if(getUserProfileValue("d_emaild_replyto"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_email").append("d_replyto").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_replyto"+i))).append("';");          
        }
        
        if(getUserProfileValue("d_emaild_subject"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_email").append("d_subject").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_subject"+i))).append("';");
        }
        if(getUserProfileValue("d_emaild_body"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_email").append("d_body").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_emaild_body"+i))).append("';");
        }
        
      } else if (method.startsWith("d_fax")) {
        // Fax restores server and number; assigning a select's value selects the option carrying
        // that value.
        buf.append("document.getElementById('");
        buf.append("d_fax").append("d_server").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_faxd_server"+i))).append("';");
        buf.append("document.getElementById('");
        buf.append("d_fax").append("d_number").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_faxd_number"+i))).append("';");
      }else if (method.startsWith("d_printer")) {
        // The group is restored before the printer; assigning value from script does not fire
        // either list's onchange handler.
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_p_gname").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_printerd_p_gname"+i))).append("';");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_p_name").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_printerd_p_name"+i))).append("';");
      } else if (method.startsWith("d_ftp")) {
        // FTP restores server, username, password and path unconditionally, including the saved
        // password into the masked input.
        buf.append("document.getElementById('");
        buf.append("d_ftp").append("d_server").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_ftpd_server"+i))).append("';");
        buf.append("document.getElementById('");
        buf.append("d_ftp").append("d_username").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_ftpd_username"+i))).append("';");
        buf.append("document.getElementById('");
        buf.append("d_ftp").append("d_password").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_ftpd_password"+i))).append("';");
        buf.append("document.getElementById('");
        buf.append("d_ftp").append("d_to").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_ftpd_to"+i))).append("';");
      } else if (method.startsWith("d_webdav")) {
        // Web folder restores server and path unconditionally, and username and password only when
        // they were saved.
        buf.append("document.getElementById('");
        buf.append("d_webdav").append("d_server").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_webdavd_server"+i))).append("';");
        if(getUserProfileValue("d_webdavd_username"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_webdav").append("d_username").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_webdavd_username"+i))).append("';");
        }
        if(getUserProfileValue("d_webdavd_password"+i)!=null){
          buf.append("document.getElementById('");
          buf.append("d_webdav").append("d_password").append(i);
          buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_webdavd_password"+i))).append("';");
        }
        buf.append("document.getElementById('");
        buf.append("d_webdav").append("d_to").append(i);
        buf.append("').value='").append(escapeScriptString(getUserProfileValue("d_webdavd_to"+i))).append("';");
      }
    }
   
    return buf.toString();
  }

  // Escapes a value for use inside a single-quoted script string; null stays null.
  private static String escapeScriptString(String value) {
    if (value == null)
      return null;
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        // Each character that could end or break a single-quoted script literal is
        // backslash-escaped; e.g. O'Neil becomes O\'Neil and a line break becomes the two
        // characters \n.
        case '\\': out.append("\\\\"); break;
        case '\'': out.append("\\'"); break;
        case '"': out.append("\\\""); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        // '<' becomes \x3C, so a value containing </script> cannot close an enclosing script
        // element when the string is rendered inline.
        case '<': out.append("\\x3C"); break;
        default: out.append(ch);
      }
    }
    return out.toString();
  }
  
  /**
   * Stores the factory's current instance for this thread, replacing any earlier one.
   */
  private static void loadUserProfileValues() {  
    m_xdoProfileService.set(XdoProfileServiceFactory.getInstance());
  }
  
  /**
   * Returns the profile value for key, URL-decoded as UTF-8, or null when the key is absent or
   * decoding fails; loads the thread's service first if none is set.
   */
  private static String getUserProfileValue(String key) {
    String userProfileValue =  null;
  
    if (m_xdoProfileService.get() == null)
      loadUserProfileValues();
        
    try {
      // getValue is called twice, once to test and once to decode; decoding turns both %20 and +
      // into a space.
      if (m_xdoProfileService.get().getValue(key) != null)
        userProfileValue = URLDecoder.decode(m_xdoProfileService.get().getValue(key), "UTF-8");
    } catch (Exception e) {
      // Failures are logged and swallowed, so callers see null just as for a missing key.
      Logger.log(e.getMessage(), 4);
    }
    
    return userProfileValue;
  }

  // Rename title for delivery method section.
  private static String generateRenameTitleText(HttpServletRequest req) {
  
    StringBuffer buf = new StringBuffer();
    
    // A first pass counts areas with display block; a second pass titles them: with one visible
    // area its header reads just Destination, otherwise Destination 1, Destination 2 and so on in
    // area order. E.g. areas 0 and 3 visible give cnt 2 and the titles Destination 1 and
    // Destination 2.
    buf.append("var i=0; var cnt=0; var n=1;");
    buf.append("for(i=0;i<").append(5).append(";i++)");
    buf.append("{");
    buf.append("if (document.getElementById('");
    buf.append("d_method_area").append("'+i).style.display=='block') ");
    buf.append("{");
    buf.append("cnt++;");
    buf.append("}");
    buf.append("}");
    buf.append("for(i=0;i<").append(5).append(";i++)");
    buf.append("{");
    buf.append("if (document.getElementById('");
    buf.append("d_method_area").append("'+i).style.display=='block') ");
    buf.append("{");
    buf.append("if (cnt==1)");
    buf.append("{");
    buf.append("document.getElementById('");
    // The localized title is escaped because it goes inside a single-quoted literal that is
    // assigned to innerHTML.
    buf.append("d_header").append("'+i).innerHTML='"+escapeScriptString(NLSUtils.getString(req, "DELIVERY_DESTINATION_HEADER", "Destination"))+"'; ");
    buf.append("}");
    buf.append("else");
    buf.append("{");
    buf.append("document.getElementById('");
    buf.append("d_header").append("'+i).innerHTML='"+escapeScriptString(NLSUtils.getString(req, "DELIVERY_DESTINATION_HEADER", "Destination"))+" ' + n; ");
    buf.append("}");
    buf.append("n++;");
    buf.append("}");
    buf.append("}");
    // With all five areas shown the add button is hidden; any smaller count shows it again. This 5
    // must match the area count as well.
    buf.append("if (cnt==").append(5).append(")");
    buf.append("{");
    buf.append("document.getElementById('");
    buf.append("d_add_button").append("').style.display='none'; ");
    buf.append("}");
    buf.append("else ");
    buf.append("{");
    buf.append("document.getElementById('");
    buf.append("d_add_button").append("').style.display='block'; ");
    buf.append("}");

    return buf.toString();
  }
  /**
   * Returns onclick script for the is_bursting checkbox. Checked: removes every destination area,
   * hides the add button, shows the bnote text, hides the format element and shows hint, and
   * clears save_output and save_data. Unchecked: hides the note, shows the add button, restores
   * area 0 and swaps format and hint back.
   */
  private static String generateBurstingCheckboxScript(HttpServletRequest req) {
    StringBuffer buf = new StringBuffer();
    
    buf.append("if (document.getElementById('");
    buf.append("is_bursting").append("').checked==true) ");
      buf.append("{");
      // Deletes areas 0 to 4 in turn; each delete also unchecks that area's method radios and
      // hides its panels.
      for(int i=0;i<5;++i){
        buf.append(generateDeleteDeliveryPickerScript(req, i));
      }
      // Must come after the deletes: each delete ends with a rename that sets the add button to
      // block because fewer than five areas are visible, so hiding it earlier would be undone.
      buf.append("; document.getElementById('");
        buf.append("d_add_button").append("').style.display='none'; ");
      buf.append("; document.getElementById('");
        buf.append("bnote").append("').style.display='block'; ");
      buf.append("; document.getElementById('");
        buf.append("format").append("').style.display='none'; ");
        buf.append("; document.getElementById('");
          buf.append("hint").append("').style.display='block'; ");
      // Both the value and the checked state of save_output are cleared, along with the checked
      // state of save_data.
      buf.append("document.getElementById('");
      buf.append("save_output").append("').value = '").append("off").append("'; ");
      buf.append("document.getElementById('");
      buf.append("save_output").append("').checked = false; ");
      buf.append("document.getElementById('");
      buf.append("save_data").append("').checked = false; ");
      buf.append("}");
      buf.append("else");
      buf.append("{");
      buf.append("; document.getElementById('");
          buf.append("bnote").append("').style.display='none'; ");
        buf.append("; document.getElementById('");
          buf.append("d_add_button").append("').style.display='block'; ");
          // Restoring area 0 runs a rename, which also sets the add button's visibility from the
          // new count of one area.
          buf.append(generateAddDeliveryPickerScript(req, 0));
        buf.append("; document.getElementById('");
        buf.append("format").append("').style.display='block'; ");
        buf.append("; document.getElementById('");
          buf.append("hint").append("').style.display='none'; ");
        buf.append("}");
    return buf.toString();
  }
  
  /**
   * Returns script that copies the checked state of save_output_ui into the value of save_output
   * as on or off.
   */
  private static String generateSaveOutputCheckboxScript() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("if (document.getElementById('");
    buf.append("save_output_ui").append("').checked==true) ");
      buf.append("{");
        buf.append("document.getElementById('");
          buf.append("save_output").append("').value = '").append("on").append("'; ");
        buf.append("}");
      buf.append("else");
     buf.append("{");
        buf.append("document.getElementById('");
          buf.append("save_output").append("').value = '").append("off").append("'; ");
        buf.append("}");
    return buf.toString();
  }
  /**
   * Returns script that removes area target: hides it, renumbers the headers, then for each method
   * whose radio exists in that area unchecks the radio and hides its panel, so a later Add shows
   * the area with no method chosen and no panel open. Values already typed into the fields are
   * left in place.
   */
  private static String generateDeleteDeliveryPickerScript(HttpServletRequest req, int target) {
    StringBuffer buf = new StringBuffer();
    
    buf.append("document.getElementById('");
    buf.append("d_method_area").append(target);
    buf.append("').style.display='none';");
    
    buf.append(generateRenameTitleText(req));
  
    // The null test is needed because radios are only rendered for methods with configured
    // servers; without it the script would stop at the first absent radio.
    buf.append("if (document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_email").append(target);
    buf.append("')!= null)");
    buf.append('{');
    buf.append("document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_email").append(target);
    buf.append("').checked = false;");
    buf.append("document.getElementById('"+ "d_email" + target);
    buf.append("').style.display='none';");
    buf.append('}');

    buf.append("if (document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_fax").append(target);
    buf.append("')!= null)");
    buf.append('{');
    buf.append("document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_fax").append(target);
    buf.append("').checked = false;");
    buf.append("document.getElementById('"+ "d_fax" + target);
    buf.append("').style.display='none';");
    buf.append('}');
    
    buf.append("if (document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_ftp").append(target);
    buf.append("')!= null)");
    buf.append('{');
    buf.append("document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_ftp").append(target);
    buf.append("').checked = false;");
    buf.append("document.getElementById('"+ "d_ftp" + target);
    buf.append("').style.display='none';");
    buf.append('}');

    buf.append("if (document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_printer").append(target);
    buf.append("')!= null)");
    buf.append('{');
    buf.append("document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_printer").append(target);
    buf.append("').checked = false;");
    buf.append("document.getElementById('"+ "d_printer" + target);
    buf.append("').style.display='none';");
    buf.append('}');
    
    buf.append("if (document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_webdav").append(target);
    buf.append("')!= null)");
    buf.append('{');
    buf.append("document.getElementById('"); 
    buf.append("d_method"); 
    buf.append("d_webdav").append(target);
    buf.append("').checked = false;");
    buf.append("document.getElementById('"+ "d_webdav" + target);
    buf.append("').style.display='none';");
    buf.append('}'); 
    
    return buf.toString();
  }
  /**
   * Generate a script disabling the fax and printer delivery options.
   */
  public static String generateDisableFaxAndPrinterScript(){
    // Passes the text true, which is written unquoted into the script and so becomes a boolean
    // literal.
    return generateEnableDisableFaxAndPrinterScript("true");
  }
  /**
   * Generate a script enabling the fax and printer delivery options.
   */
  public static String generateEnableFaxAndPrinterScript(){
    return generateEnableDisableFaxAndPrinterScript("false");
  }

  /**
   * Writes disabled=<disabled> for the printer and fax radios of all five areas; the argument is
   * inserted as is, so it must be the script literal true or false.
   */
  static String generateEnableDisableFaxAndPrinterScript(String disabled){
    StringBuffer buf = new StringBuffer();
    for (int i =0; i<5; i++){
      buf.append("document.getElementById('");
        buf.append("d_method");
        buf.append("d_printer")
           .append(i);
      buf.append("').disabled=").append(disabled).append(";");
      buf.append("document.getElementById('");
        buf.append("d_method");
        buf.append("d_fax")
          .append(i);
      buf.append("').disabled=").append(disabled).append(";");
    }
    return buf.toString();
  }

  /**
   * Generate script used to refresh the printers listed in
   * "printers" ChoiceBeans.
   * @param serverListId ChoiceBean that lists servers
   * @param printerListId ChoiceBean that lists printers
   * @param id index of the delivery destination
   * @return the generated script
   */
  private static String generateRefreshPrinterListScript(String serverListId, String printerListId, String id){
    // Without a delivery service an empty string is returned, giving the group picker an onchange
    // that does nothing.
    if (SchedulerServlet.getDeliveryService() != null){
      StringBuffer buf = new StringBuffer();
      CUPSServerData[] servers =
        GlobalContext.getConfigProvider().getCUPSConfig().getServers();
      String[] directPrinters =
        SchedulerServlet.getDeliveryService().getPrinterNames();
      // Reads the selected group value at change time; choosen is then compared with "direct" and
      // with each CUPS server name in an if / else-if chain.
      buf.append("var choosen = document.getElementById('");
      buf.append(serverListId);
      buf.append("').options[document.getElementById('");
      buf.append(serverListId);
      buf.append("').selectedIndex].value;");
      buf.append("var plist = document.getElementById('");
      buf.append(printerListId);
      buf.append("'); ");
      buf.append("if (choosen == '"); buf.append("direct"); buf.append("') ");
      buf.append("{ ");
      // Setting options.length to 0 removes every current option before the branch adds new ones.
      buf.append("plist.options.length = 0; ");
      // Direct branch: each direct printer name is used as both the option text and its value.
      for (int i=0;i<directPrinters.length;i++){
        buf.append("plist.options[plist.options.length] = new Option('");
        buf.append(escapeScriptString(directPrinters[i])).append("', '");
        buf.append(escapeScriptString(directPrinters[i])).append("');");
      }
      // Unless compatibility mode is on, the direct branch resets copies to 1, side and tray to
      // their first option and pages to empty, then disables all four; disabled form fields are
      // not submitted.
      if (GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2") == null ||
        !GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2").equals("on")) {
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_copy").append(id);
        buf.append("').value='1';");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_copy").append(id);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_side").append(id);
        buf.append("').selectedIndex = 0;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_side").append(id);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_tray").append(id);
        buf.append("').selectedIndex = 0;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_tray").append(id);
        buf.append("').disabled=true;");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_pranges").append(id);
        buf.append("').value='';");
        buf.append("document.getElementById('");
          buf.append("d_printer").append("d_pranges").append(id);
        buf.append("').disabled=true;");
      }
      buf.append("} ");
      // One else-if per CUPS server; e.g. servers A and B produce if (choosen=='direct'){...} else
      // if (choosen=='A'){...} else if (choosen=='B'){...}. Each CUPS branch lists that server's
      // printers and, unless compatibility mode is on, re-enables the four property fields.
      for(int i=0;i<servers.length;++i){
        buf.append("else if (choosen == '");
        buf.append(escapeScriptString(servers[i].getName()));
        buf.append("') ");
        buf.append("{ ");
        buf.append("plist.options.length = 0; ");
        if (servers[i].getPrinters() != null){
          for(int j=0; j<servers[i].getPrinters().length; ++j) {
            buf.append("plist.options[plist.options.length] = new Option('");
            buf.append(escapeScriptString(servers[i].getPrinters()[j].getName())).append( "', '");
            // CUPS options show the printer name but carry its URI as the value, whereas direct
            // options carry the name.
            buf.append(escapeScriptString(servers[i].getPrinters()[j].getURI())).append("');");
          }
        }
        if (GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2") == null ||
          !GlobalContext.getProperty("COMPATIBLE_MODE_5_6_2").equals("on")) {
          buf.append("document.getElementById('");
            buf.append("d_printer").append("d_copy").append(id);
          buf.append("').disabled=false;");
          buf.append("document.getElementById('");
            buf.append("d_printer").append("d_side").append(id);
          buf.append("').disabled=false;");
          buf.append("document.getElementById('");
            buf.append("d_printer").append("d_tray").append(id);
          buf.append("').disabled=false;");
          buf.append("document.getElementById('");
            buf.append("d_printer").append("d_pranges").append(id);
          buf.append("').disabled=false;");
        }
        buf.append("} ");
      }
      return buf.toString();
    } else {
      return ("");
    }
  }
  
  /**
   * Builds the whole scheduling form, posted to <context>/servlet/scheduler. report_url is
   * required: when it is absent or empty the request is forwarded to /error.jsp and null is
   * returned, so callers must handle null. With needSchedule false the job, notification and time
   * sections are replaced by hidden defaults and stype simple_immediate; the five-destination
   * delivery section is built in both cases.
   */
  public static UINode getScheduleUI(HttpServletRequest req, 
                                     HttpServletResponse res,
                                     ServletConfig config, 
                                     ReportContext ctx, 
                                     HttpReportRequest rreq, 
                                     boolean needSchedule) 
  {
    // layout beans.
    TableLayoutBean table = null;
    RowLayoutBean row = null;
    CellFormatBean leftCell = null;
    CellFormatBean rightCell = null;
    StackLayoutBean leftCellContent = null;
    StackLayoutBean rightCellContent = null;
    HeaderBean hdr = null;

    // Name, id and bean name are all form1, and a constant submitted=true field is posted along
    // with the fields below.
    FormBean form = new FormBean("form1");
    form.setName("form1");
    form.setID("form1");
    form.setDestination(req.getContextPath() + "/servlet/scheduler");
    form.addIndexedChild(new FormValueBean("submitted", "true"));
    form.setMethod("POST");
 
    String reportUrl = null;    
    // A missing and an empty report_url both take the error path.
    if (req.getParameter("report_url") != null && req.getParameter("report_url").length() > 0 ) {
      reportUrl = req.getParameter("report_url");
    } else {
      try {
        req.setAttribute("errormsg", "Report URL is not specified.");
        RequestDispatcher dispatcher = req.getRequestDispatcher("/error.jsp");
        dispatcher.forward(req, res);
        return null;
      } catch (Exception e) {
        // If the forward itself throws, the failure is logged and null is still returned.
        Logger.log("Report URL not specified. Failed to redirect to error.jsp.", 4);
        return null;
      }
    }
    // report url
    form.addIndexedChild(new FormValueBean("report_url", reportUrl));

    // schedule URL
    form.addIndexedChild(new FormValueBean("_xschurl", req.getParameter("_xschurl")));
    // mode=schedule and _xmode=0 are posted as hidden fields on every submission, next to the
    // report URL and the passed-through _xschurl.
    form.addIndexedChild(new FormValueBean("mode", "schedule"));
    // schedule page mode
    form.addIndexedChild(new FormValueBean("_xmode", "0"));

    StackLayoutBean body = new StackLayoutBean();

    // Full mode adds the job properties and notification sections, with the job name defaulted
    // from the report name that JobInfo.getReportName derives from report_url.
    if (needSchedule) {
      // job properties
      hdr = new HeaderBean(NLSUtils.getString(req, "JOB_PROPERTIES", "Job Properties"));
      hdr.addIndexedChild(getGeneralInfoUIContainer(req, JobInfo.getReportName(req.getParameter("report_url"))));
      body.addIndexedChild(hdr);
      hdr = new HeaderBean(NLSUtils.getString(req, "NOTIFICATION", "Notification"));
      hdr.addIndexedChild(getNotificationUIContainer(req));
      body.addIndexedChild(hdr);
    } else {
      // this is for temporary schedRun.
      body.addIndexedChild(getHiddenGeneralInfoUIContainer(JobInfo.getReportName(req.getParameter("report_url")), req));
    }
    
    // schedule stype picker(immediate, run at, weekly, monthly).
    if (needSchedule) {
      hdr = new HeaderBean(NLSUtils.getString(req, "JOB_RUN_TIME_HEADER", "Time"));
      body.addIndexedChild(hdr);

      StackLayoutBean st = new StackLayoutBean();
      StyledTextBean msg = new StyledTextBean(NLSUtils.getString(req, "DATE_TIME_HINT", "Set the date/time based on the server's timezone."), "OraInlineInfoText");
      st.addIndexedChild(msg);
      // Renders the server's current time formatted for this request, next to the hint that dates
      // and times are read in the server's time zone.
      msg = new StyledTextBean(NLSUtils.getString(req, "PAGE_RENDERED", "This page was rendered at {0}", new String[]{UIUtil.getDateFormatter(req).format(new Date(), 30)}), "OraInlineInfoText");
      st.addIndexedChild(msg);
      
      table = new TableLayoutBean();
      hdr.addIndexedChild(table);
      table.setCellPadding(2);
      table.setCellSpacing(2);
      table.setWidth("90%");
      
      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.setColumnSpan(2);
      leftCell.addIndexedChild(st);
      row.addIndexedChild(leftCell);
      table.addIndexedChild(row);

      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.setWidth("30%");
      leftCell.setVAlign("TOP");
      rightCell = new CellFormatBean();
      rightCell.setWidth("70%");
      rightCell.setVAlign("TOP");

      leftCellContent = new StackLayoutBean();
      RadioButtonBean runImmediateButton = 
        new RadioButtonBean("stype", NLSUtils.getString(req, "RUN_JOB_IMMEDIATELY", "Run Immediately"));
      // Run Immediately is preselected, and its panel is the only one without a hidden style, so
      // radio and panel agree at load. All four radios share the name stype and post the id of the
      // panel they show.
      runImmediateButton.setSelected(true);
      runImmediateButton.setValue("simple_immediate");
      runImmediateButton.setOnClick(generateScheduleHideShowScript("simple_immediate"));
      RadioButtonBean runAtButton = 
        new RadioButtonBean("stype", NLSUtils.getString(req, "RUN_JOB_ONCE", "Run Once"));
      runAtButton.setValue("simple_run_at");
      runAtButton.setOnClick(generateScheduleHideShowScript("simple_run_at"));
      RadioButtonBean repeatingWeeklyButton =
        new RadioButtonBean("stype", NLSUtils.getString(req, "RUN_JOB_DAILY_WEEKLY", "Run Daily/Weekly"));
      repeatingWeeklyButton.setValue("repeating_weekly");
      repeatingWeeklyButton.setOnClick(generateScheduleHideShowScript("repeating_weekly"));
      RadioButtonBean repeatingMonthlyButton =
        new RadioButtonBean("stype", NLSUtils.getString(req, "RUN_JOB_MONTHLY", "Run Monthly"));
      repeatingMonthlyButton.setValue("repeating_monthly");
      repeatingMonthlyButton.setOnClick(generateScheduleHideShowScript("repeating_monthly"));
        leftCellContent.addIndexedChild(runImmediateButton);
      leftCellContent.addIndexedChild(runAtButton);
      leftCellContent.addIndexedChild(repeatingWeeklyButton);
      leftCellContent.addIndexedChild(repeatingMonthlyButton);
      
      rightCellContent = new StackLayoutBean();
     
        // All four panels are rendered and only their display is switched, so fields in hidden
        // panels are still submitted with the form.
        rightCellContent.addIndexedChild(getRunImmediateUIContainer());
        rightCellContent.addIndexedChild(getRunAtUIContainer(req));        
        rightCellContent.addIndexedChild(getRunWeeklyUIContainer(req));        
        rightCellContent.addIndexedChild(getRunMonthlyUIContainer(req));         

      leftCell.addIndexedChild(leftCellContent);
      rightCell.addIndexedChild(rightCellContent);
      row.addIndexedChild(leftCell);
      row.addIndexedChild(rightCell);
      table.addIndexedChild(row);
    } else {
      // this is for temporary schedule run
      body.addIndexedChild(new FormValueBean("stype", "simple_immediate"));
    }   

    //separate destinations
    TableLayoutBean intab=null;
    TableLayoutBean hdtab = null;
    RowLayoutBean hdrow = null;
    CellFormatBean hdcel = null;
    StackLayoutBean stack = null;
    StackLayoutBean hdrstack = null;
    HTMLWebBean header = null;
    ButtonBean bt=null;


    hdr = new HeaderBean(NLSUtils.getString(req, "JOB_DELIVERY_HEADER", "Delivery"));
    hdrstack = new StackLayoutBean();

    // Builds destination areas 0 to 4. The count of five is repeated in the add, rename, bursting,
    // onload and enable/disable scripts and must change with them.
    for (int i =0; i<5; i++) {
      stack = new StackLayoutBean();
      intab = new TableLayoutBean();
      intab.setWidth("100%");
      
      // Header table: a full-width bottom-aligned cell holding the title, a small spacer and the
      // Remove button.
      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.setWidth("100%");
      leftCell.setVAlign("bottom");
      row.addIndexedChild(leftCell);
      intab.addIndexedChild(row);

      hdtab = new TableLayoutBean();
      hdrow = new RowLayoutBean();
      hdrow.setVAlign("bottom");

      hdcel = new CellFormatBean();
      header = new HTMLWebBean("font");
      header.setHTMLAttributeValue("id", "d_header" + i);
      header.setHTMLAttributeValue("class", "OraHeaderSub");
      // Area 0 starts with the plain title and the others with a numbered one; the rename script
      // rewrites titles from visible order, e.g. area 3 reads Destination 4 at load but becomes
      // Destination 2 when it is the second visible area.
      if (i ==0 ){
        header.addIndexedChild(NLSUtils.getString(req, "DELIVERY_DESTINATION_HEADER", "Destination"));
      }else {
        header.addIndexedChild(NLSUtils.getString(req, "DELIVERY_DESTINATION_HEADER_WITH_TOKEN", "Destination {0}", new String[]{""+(i+1)}));
      }
      hdcel.addIndexedChild(header);
      hdrow.addIndexedChild(hdcel);
      
      hdcel = new CellFormatBean();
      hdcel.addIndexedChild(SPACER3x1);
      hdrow.addIndexedChild(hdcel);
      
      hdcel = new CellFormatBean();
      bt = new ButtonBean(NLSUtils.getString(req, "REMOVE_BUTTON", "Remove"));
      // Each Remove button carries the delete script for its own area index.
      bt.setOnClick(generateDeleteDeliveryPickerScript(req, i));
      hdcel.addIndexedChild(bt);
      hdrow.addIndexedChild(hdcel);
      
      hdtab.addIndexedChild(hdrow);
      leftCell.addIndexedChild(hdtab);
      
      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.addIndexedChild(SPACER3x1);
      row.addIndexedChild(leftCell);
      
      leftCell = new CellFormatBean();
      leftCell.setWidth("100%");
      row.addIndexedChild(leftCell);
      intab.addIndexedChild(row);
      
      // The spacer goes into the row's second cell after the row is attached; beans are held by
      // reference, so the late addition still renders.
      leftCell.addIndexedChild(SPACER3x1);
      // Separator row: a full-width cell in the accent style holding the t.gif image from the
      // context path.
      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.setWidth("100%");
      leftCell.setStyleClass("OraBGAccentDark");
      row.addIndexedChild(leftCell);
      intab.addIndexedChild(row);
      
      leftCell.addIndexedChild(new ImageBean(req.getContextPath() + "/cabo/images/t.gif"));

      stack.addIndexedChild(intab);
      
      intab = new TableLayoutBean();
      intab.setCellPadding(2);
      intab.setCellSpacing(2);
      intab.setWidth("100%");
      
      row = new RowLayoutBean();
      leftCell = new CellFormatBean();
      leftCell.setWidth("20%");
      leftCell.setVAlign("TOP");
      rightCell = new CellFormatBean();
      rightCell.setWidth("80%");
      rightCell.setVAlign("TOP");

      rightCellContent = new StackLayoutBean();
      leftCellContent = new StackLayoutBean();
      
      // Left column holds the method radios, right column all five method panels, each hidden
      // until its radio is clicked; radio scripts and panel ids both use the area index i.
      leftCellContent.addIndexedChild(getDeliveryMethodPickerUIBean(req, i));

      rightCellContent.addIndexedChild(getEmailDeliveryUIContainer(req, i + ""));
      rightCellContent.addIndexedChild(getFaxDeliveryUIContainer(req, i +""));
      rightCellContent.addIndexedChild(getPrinterDeliveryUIContainer(req, i + ""));
      rightCellContent.addIndexedChild(getFTPDeliveryUIContainer(req, i + ""));
      rightCellContent.addIndexedChild(getWebDAVDeliveryUIContainer(req, i + ""));

      leftCell.addIndexedChild(leftCellContent);

      rightCell.addIndexedChild(rightCellContent);
      row.addIndexedChild(leftCell);
      row.addIndexedChild(rightCell);
      intab.addIndexedChild(row);
      
      stack.addIndexedChild(intab);

      HTMLWebBean bean = new HTMLWebBean("div");
      bean.setHTMLAttributeValue("id", "d_method_area" + i);
      // Only area 0 is visible at load; areas 1 to 4 wait for Add Destination, which looks for the
      // first area whose display is none.
      if (i ==0 )
        bean.setHTMLAttributeValue("style", "display : block;");
      else
        bean.setHTMLAttributeValue("style", "display : none;");
      bean.addIndexedChild(stack);  
      hdrstack.addIndexedChild(bean);
    }

      // Add button table       
      table = new TableLayoutBean();
      table.setCellPadding(3);
      row = new RowLayoutBean();
      // Add Destination sits in a span with id d_add_button, the element the rename and bursting
      // scripts hide and show.
      HTMLWebBean bean = new HTMLWebBean("span");
      bean.setHTMLAttributeValue("id", "d_add_button");
      bean.setHTMLAttributeValue("style", "display : block;");
      bt = new ButtonBean(NLSUtils.getString(req, "ADD_DESTINATION_BUTTON", "Add Destination"));
      bt.setOnClick(generateAddDeliveryPickerScript(req));
      bean.addIndexedChild(bt);
      leftCell = new CellFormatBean();
      leftCell.addIndexedChild(bean);
      row.addIndexedChild(leftCell);
      table.addIndexedChild(row);
      
      hdrstack.addIndexedChild(table);
      
      // Hidden note bnote, shown by the bursting checkbox script in place of the destination
      // areas.
      bean = new HTMLWebBean("span");
      bean.setHTMLAttributeValue("id", "bnote");
      bean.setHTMLAttributeValue("style", "display : none;");
      StyledTextBean burstingNote = new StyledTextBean(NLSUtils.getString(req, "DELIVERY_NOTE_FOR_BURSTING", 
                        "Delivery definition should be defined " +
                        "in the bursting configuration if you burst the report."),
                        "OraFieldText");
      bean.addIndexedChild(burstingNote);
      hdrstack.addIndexedChild(bean);
      TableLayoutBean gtab = null;
      RowLayoutBean grow = null;
      CellFormatBean gcel = null;
      gtab = new TableLayoutBean();
      gtab.setWidth("90%");
      // The delivery content goes into a 90% wide one-cell table, the same width as the time
      // table, before being added under the Delivery header.
      grow = new RowLayoutBean();
      gcel = new CellFormatBean();
        gcel.addIndexedChild(hdrstack);
        grow.addIndexedChild(gcel);
      gtab.addIndexedChild(grow);
    hdr.addIndexedChild(gtab);
    body.addIndexedChild(hdr);
    
    form.addIndexedChild(body);

    return form;
  }

  /**
   * Returns a notice with a History link when the scheduling service already reports statuses for
   * this user and report, and a 1x1 spacer otherwise, so callers always receive a node to place.
   */
  public static UINode getMessage(HttpServletRequest req) {
    String username = SchedulerServlet.getUsername(req);
    String reportURL = req.getParameter("report_url");
    String jobgroup = null;
    
    UINode node = null;
    
    if (username != null && reportURL != null) {
      // The job group key is username|reportURL, e.g. user u1 and report /Sales/Q1.xdo give
      // "u1|/Sales/Q1.xdo".
      jobgroup = username + '|' + reportURL;
      
      List status = SchedulerServlet.getSchedulingService().getStatuses(null, jobgroup);
      if (status != null && status.size() > 0) {
        FlowLayoutBean f = new FlowLayoutBean();
        f.addIndexedChild(new StyledTextBean(
          NLSUtils.getString(req, "SCHEDULE_EXISTS_MSG", 
                        "This report has already been scheduled. "), 
          "OraFieldText"));
        // The report URL is encoded twice before it goes into the history link's r parameter.
        f.addIndexedChild(new LinkBean(NLSUtils.getString(req, "REPORT_HISTORY", "History"), req.getContextPath() + "/servlet/report?h=1&r=" + UIUtils.encodeTwice(reportURL)));
          node = f;
      }
    }
    
    if (node == null) {
      node = new SpacerBean(1, 1);
    }
    
    return node;
  }  

  /**
   * Builds the job_locale select from the available locales, each option posting its toString
   * form; the preselected value is the given session locale, or the JVM default locale when none
   * is given.
   */
  private static UINode getLocalePickerUIBean(HttpServletRequest req,
                                              String defaultLocale) {
    ChoiceBean localeBean = new ChoiceBean();
    localeBean.setName("job_locale");
   
    String selectedLocale = defaultLocale;
    
    if (selectedLocale == null)
      selectedLocale = Locale.getDefault().toString();
       
    localeBean.setSelectedValue(selectedLocale);
    
    IPGLocale[] locales = IPGLocale.getAvailableLocales(req);
    
    for(int j = 0; j < locales.length; j++) 
      localeBean.addOption(locales[j].getDisplayName(), locales[j].toString()); 
      
    return localeBean;
  }
  
  /**
   * Delegates to TimeZoneUtil; in this class defaultTimeZoneID comes from the session attribute
   * _xtz.
   */
  public static UINode getTimeZonePickerUIBean(HttpServletRequest req,
                                               String defaultTimeZoneID) {
    return TimeZoneUtil.getTimeZonePicker(req, defaultTimeZoneID);
  }
  
  /**
   * Reduced-mode hidden fields: report name as job name, empty description, bursting, public, save
   * data and save output off, UTF-8 on, confirmation page and sendmode true, and locale and time
   * zone from session attributes _xl and _xtz.
   */
  private static UINode getHiddenGeneralInfoUIContainer(String reportName, HttpServletRequest req) {
    StackLayoutBean body = new StackLayoutBean();
    body.addIndexedChild(new FormValueBean("ujobname", reportName));
    body.addIndexedChild(new FormValueBean("ujobdesc", ""));
    body.addIndexedChild(new FormValueBean("is_bursting", "off"));
    body.addIndexedChild(new FormValueBean("is_public", "off"));
    body.addIndexedChild(new FormValueBean("save_data", "off"));
    body.addIndexedChild(new FormValueBean("save_output", "off"));
    body.addIndexedChild(new FormValueBean("use_utf8", "on"));
    body.addIndexedChild(new FormValueBean("show_conf_page", "true"));
    body.addIndexedChild(new FormValueBean("sendmode", "true"));
    body.addIndexedChild(new FormValueBean("job_locale", (String)req.getSession().getAttribute("_xl")));
    body.addIndexedChild(new FormValueBean("job_tz", (String)req.getSession().getAttribute("_xtz")));
    
    return body;  
  }
  
  /**
   * Builds the job-properties section: a left table with job name (prefilled with the report
   * name), formatting locale, time zone and calendar defaulted from session attributes _xl, _xtz
   * and _xcal, and a right table of option checkboxes. The bursting checkbox appears only when the
   * report's bursting definition exists and is enabled.
   */
  private static UINode getGeneralInfoUIContainer(HttpServletRequest req, String reportName) {  
    // layout beans.
    TableLayoutBean outtable = null;
    TableLayoutBean table = null;
    RowLayoutBean outrow = null;
    RowLayoutBean row = null;
    CellFormatBean cell = null;
    StyledTextBean msg = null;
    CheckBoxBean cb = null;
    FormValueBean fb = null;
    
    outtable = new TableLayoutBean();
    outrow = new RowLayoutBean();
    outtable.setCellPadding(2);
    outtable.setCellSpacing(2);
    
    
    outrow = new RowLayoutBean();
    table = new TableLayoutBean();

    table.setCellPadding(2);
    table.setCellSpacing(2);
    
    /***  Left Table: Job name, locale, time zone, calendar ***/
    // Job Name
    row = new RowLayoutBean();
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "JOB_NAME", "Job Name"), "OraFieldText");
    cell.addIndexedChild(addRequiredSymbol(msg));
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(new TextInputBean("ujobname", reportName, 30, 1));
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    // User Locale
    row = new RowLayoutBean();
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_FORMATTING_LOCALE", "Report Formatting Locale"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(getLocalePickerUIBean(req, (String)req.getSession().getAttribute("_xl")));
    row.addIndexedChild(cell);
    table.addIndexedChild(row);
    
    // Time Zone
    row = new RowLayoutBean();
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_FORMATTING_TIME_ZONE", "Report Formatting Time Zone"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(getTimeZonePickerUIBean(req, (String)req.getSession().getAttribute("_xtz")));
    row.addIndexedChild(cell);
    table.addIndexedChild(row);
     
    // Calendar
    row = new RowLayoutBean();
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_FORMATTING_CALENDAR", "Report Formatting Calendar"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(CalendarUtil.getCalendarPicker(req,(String)req.getSession().getAttribute("_xcal")));
    row.addIndexedChild(cell);
    table.addIndexedChild(row);
      
    cell = new CellFormatBean();
    cell.setVAlign("top");
    cell.addIndexedChild(table);  
    outrow.addIndexedChild(cell);

    /*** Middle spacer ***/
    cell = new CellFormatBean();  
    cell.addIndexedChild(new SpacerBean(10, 10));  
    outrow.addIndexedChild(cell);

    /***  Right table: bursting, is_public, Save Data, Save Output, UTF-8 ***/
    table = new TableLayoutBean();
    table.setCellPadding(2);   
    table.setCellSpacing(2);   
    
    // The report is fetched while an admin user is set on GlobalUser; the signed-in user saved
    // here is restored in finally, so the thread's user is put back even when the lookup throws.
    XDOPrincipal signedInUser = (XDOPrincipal) GlobalUser.get();
    try {
      XDOPrincipal user = SecurityHandler.getHandler().createAdminUser(); 
      GlobalUser.set(user);

      Report report = ReportRepository.getReport(req.getParameter("report_url"));
      // With a null or disabled definition no bursting checkbox is rendered, so is_bursting is not
      // posted and the bursting script never runs.
      BurstingDefinition def = report.getReportContext().getBurstingDefinition();
      if (def != null && def.isBurstingEnabled()) {
        row = new RowLayoutBean();
        cell = new CellFormatBean();
        CheckBoxBean cbx = new CheckBoxBean("is_bursting"); 
        cbx.setID("is_bursting");
        cbx.setOnClick(generateBurstingCheckboxScript(req));
        cell.addIndexedChild(cbx);
        row.addIndexedChild(cell);
        cell = new CellFormatBean();
        msg = new StyledTextBean(NLSUtils.getString(req, "IS_BURSTING", "Burst Report"), "OraFieldText");
        cell.addIndexedChild(msg);
        row.addIndexedChild(cell);
        table.addIndexedChild(row);        
      }
    } catch(CreateException e) {
      // A CreateException is logged and the section continues without the bursting row; any other
      // exception propagates after finally has restored the user.
      Logger.log(e.getMessage(), Logger.EXCEPTION);
    } finally {
      GlobalUser.set(signedInUser);
    }

    
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(new CheckBoxBean("is_public"));
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "IS_PUBLIC", "Public"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    // save data for republish
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    // save_data and save_output start checked and carry ids so the bursting script can uncheck
    // them.
    cb = new CheckBoxBean("save_data");
    cb.setID("save_data");
    cb.setChecked(true);
    cell.addIndexedChild(cb);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "SAVE_DATA_FOR_REPUBLISH", "Save Data for Republish"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    // save output.
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cb = new CheckBoxBean("save_output");
    cb.setID("save_output");
    cb.setChecked(true);
    cell.addIndexedChild(cb);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "SAVE_OUTPUT", "Save Output"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    // Use UTF-8.
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    // use_utf8 starts checked and has a name but no id.
    cb = new CheckBoxBean("use_utf8");
    cb.setChecked(true);
    cell.addIndexedChild(cb);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "USE_UTF8", "Use Unicode (UTF8)"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    cell = new CellFormatBean();
    cell.setVAlign("top");
    cell.addIndexedChild(table);  
    outrow.addIndexedChild(cell);

    outtable.addIndexedChild(outrow);

    return outtable;
  }

    /**
     * Builds the notification section: three notify-when checkboxes, then email and HTTP channel
     * checkboxes. A channel checkbox is disabled when no server of its kind is configured;
     * otherwise its click toggles hidden divs holding the address input, or the server picker,
     * username and password.
     */
    private static UINode getNotificationUIContainer(HttpServletRequest req) {
    // layout beans.
    TableLayoutBean outtable = null;
    TableLayoutBean table = null;
    RowLayoutBean outrow = null;
    RowLayoutBean row = null;
    CellFormatBean cell = null;
    StyledTextBean msg = null;
    RadioButtonBean bt = null;
    
    outtable = new TableLayoutBean();
    outtable.setCellPadding(2);
    outtable.setCellSpacing(2);
    
    outrow = new RowLayoutBean();
    table = new TableLayoutBean();

    table.setCellPadding(2);
    table.setCellSpacing(2);
        
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "NOTIFY_WHEN", "Notify When"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);  
    cell = new CellFormatBean();
    // The three notify_when checkboxes post independently and start unchecked.
    cell.addIndexedChild(new CheckBoxBean("notify_when_success"));
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_COMPLETED", "Report completed"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);  
    table.addIndexedChild(row);

    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL);  
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(new CheckBoxBean("notify_when_warning"));
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_WARNING", "Report completed with warnings"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(new CheckBoxBean("notify_when_failed"));
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "REPORT_FAILED", "Report failed"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);

    cell = new CellFormatBean();
    cell.setVAlign("top");
    cell.addIndexedChild(table);
    outrow.addIndexedChild(cell);

    cell = new CellFormatBean();
    cell.addIndexedChild(new SpacerBean(10, 10));
    outrow.addIndexedChild(cell);

    cell = new CellFormatBean();
    cell.addIndexedChild(new SpacerBean(10, 10));
    outrow.addIndexedChild(cell);

    table = new TableLayoutBean();
    table.setCellPadding(2);
    table.setCellSpacing(2);

    // Notification Channels
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "NOTIFY_CHANNELS", "Notification Channels"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    //email
    cell = new CellFormatBean();
    CheckBoxBean email_box = new CheckBoxBean("email_notification");
    cell.addIndexedChild(email_box);  
    email_box.setID("email_notification");
    email_box.setChecked(false);
    // Email notification is clickable only when the delivery service exists and lists at least one
    // email server.
    if(SchedulerServlet.getDeliveryService() != null &&
       SchedulerServlet.getDeliveryService().getEmailServerNames().length>0){
      email_box.setOnClick(generateEmailNotificationScript());   
    }
    else
      email_box.setDisabled(true);
    row.addIndexedChild(cell);
   
    cell = new CellFormatBean();
    msg =  new StyledTextBean(NLSUtils.getString(req, "EMAIL", "EMAIL"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);

    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL);  
    
    // Title and input divs start hidden and are toggled together by
    // generateEmailNotificationScript through the ids email_address_title_bean and
    // email_address_bean.
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "EMAIL_ADDRESSES", "Email Addresses"), "OraFieldText");    
    HTMLWebBean bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "email_address_title_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    bean.addIndexedChild(msg);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "email_address_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    TextInputBean email_addrees_input = new TextInputBean("notify_to", "", 30, 1);
    bean.addIndexedChild(email_addrees_input);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);   
    table.addIndexedChild(row);

    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell); 
    row.addIndexedChild(cell);
    cell = new CellFormatBean("end", "middle");
    msg = new StyledTextBean(NLSUtils.getString(req, "NOTIFICATION_MSG", "Separate multiple email addresses with commas."), "OraInlineInfoText");        
    cell.addIndexedChild(msg);
    
    row.addIndexedChild(cell);
    
    
    table.addIndexedChild(row);
    //http
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    // http_servers is null when there is no delivery service; null and empty both disable the HTTP
    // checkbox.
    String[] http_servers = SchedulerServlet.getDeliveryService() != null ? SchedulerServlet.getDeliveryService().getHTTPServerNames() : null;
    CheckBoxBean http_box = new CheckBoxBean("http_notification");
    http_box.setID("http_notification");

    http_box.setChecked(false);
    if(http_servers != null&&http_servers.length>0){
      http_box.setOnClick(generateHttpNotificationScript(http_servers));
    }
    else
      http_box.setDisabled(true);
    cell.addIndexedChild(http_box);     
    row.addIndexedChild(cell);   

    cell = new CellFormatBean();
    msg = new StyledTextBean(NLSUtils.getString(req, "HTTP", "HTTP"), "OraFieldText");
    cell.addIndexedChild(msg);
    row.addIndexedChild(cell);
    
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL);
    
    cell = new CellFormatBean("end", "middle");
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_server_title_bean");
    bean.setHTMLAttributeValue("style", "display : none;");

    msg = new StyledTextBean(NLSUtils.getString(req, "Server", "Server"), "OraFieldText");
    bean.addIndexedChild(msg);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);

    cell = new CellFormatBean();
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_server_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    // The server picker is named http_notification_server; its onchange fills username and
    // password from the arrays built in generateHTTPUserIDPassword.
    if(SchedulerServlet.getDeliveryService()!=null){
      ChoiceBean c = getServerPickerUIBean("http_notification_server",http_servers);
      c.setOnChange(generateHTTPUserIDPassword(http_servers));
      bean.addIndexedChild(c);
    }

    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);

    table.addIndexedChild(row);
    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   

    cell = new CellFormatBean("end", "middle");
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_user_name_title_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    msg = new StyledTextBean(NLSUtils.getString(req, "USER_NAME", "Username"), "OraFieldText");
    bean.addIndexedChild(msg);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);

    cell = new CellFormatBean();
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_user_name_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    // notification_username and notification_password get explicit ids because the HTTP scripts
    // write into them.
    TextInputBean user_name = new TextInputBean("notification_username", "", 30, 1);
    user_name.setID("notification_username");
    bean.addIndexedChild(user_name);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);   
    table.addIndexedChild(row);

    row = new RowLayoutBean();
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean();
    cell.addIndexedChild(OPTIONAL); 
    row.addIndexedChild(cell);   
    cell = new CellFormatBean("end", "middle");
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_password_title_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    msg = new StyledTextBean(NLSUtils.getString(req, "PASSWORD", "Passowrd"), "OraFieldText");
    bean.addIndexedChild(msg);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);

    cell = new CellFormatBean();
    bean = new HTMLWebBean("div");
    bean.setHTMLAttributeValue("id", "http_password_bean");
    bean.setHTMLAttributeValue("style", "display : none;");
    TextInputBean passwd = new TextInputBean("notification_password", "", 30, 1);
    passwd.setID("notification_password");
    passwd.setSecret(true);
    bean.addIndexedChild(passwd);
    cell.addIndexedChild(bean);
    row.addIndexedChild(cell);
    table.addIndexedChild(row);   

    cell = new CellFormatBean();
    cell.setVAlign("top");
    cell.addIndexedChild(table);
    outrow.addIndexedChild(cell);

    outtable.addIndexedChild(outrow);
     
    // With no HTTP servers a hidden note div http_server_required_msg_bean is added, which stays
    // hidden until generateHttpServerRequiredScript's script shows it.
    if (http_servers == null||http_servers.length <=0){
      outrow = new RowLayoutBean();      
      cell = new CellFormatBean();
      bean = new HTMLWebBean("div");
      bean.setHTMLAttributeValue("id", "http_server_required_msg_bean");
      bean.setHTMLAttributeValue("style", "display : none;");
      msg = new StyledTextBean(NLSUtils.getString(req, "HTTP_SERVER_REQUIRED", "In order to use HTTP Notification,"+
        "you must register your HTTP server through Admin UI"), "OraInlineInfoText");
      bean.addIndexedChild(msg);
      cell.addIndexedChild(bean);
      outtable.addIndexedChild(cell);
    }
    return outtable;  
  }
  
  /**
   * Returns onchange script for a printer list. It takes the area index from the list id, builds a
   * lookup of direct printers that Util.isPDF2PSFilter accepts and, only while the group is
   * direct, enables copies, side and pages for such printers and disables all four fields for the
   * others. For CUPS groups the script changes nothing.
   */
  private static String generateRefreshPrinterPropertyList(String printerId){
    StringBuffer buf = new StringBuffer();
    // Strips the prefix to get the area index: d_printerd_p_name3 yields "3", used to rebuild
    // sibling ids such as d_printerd_copy3.
    String id = printerId.substring("d_printerd_p_name".length());
    String serverListId  = "d_printerd_p_gname" + id; // ChoiceBean that contains list of servers
    String[] directPrinters =
    SchedulerServlet.getDeliveryService().getPrinterNames();
    buf.append("var serverFilters = new Array(); ");
    // Only filter printers get an entry; a lookup for any other name yields undefined, which fails
    // the ==1 test.
    for(int i =0;i<directPrinters.length;i++){
      if(Util.isPDF2PSFilter(directPrinters[i]))
      buf.append("serverFilters['"+escapeScriptString(directPrinters[i])+"'] = 1;");
    }
    buf.append("var choosen = document.getElementById('");
    buf.append(printerId);
    buf.append("').options[document.getElementById('");
    buf.append(printerId);
    buf.append("').selectedIndex].value;");
    
    buf.append("var servername = document.getElementById('");
    buf.append(serverListId);
    buf.append("').options[document.getElementById('");
    buf.append(serverListId);
    buf.append("').selectedIndex].value;");
    buf.append(" if (servername=='direct')");
    buf.append(" { ");
    buf.append(" if (serverFilters[choosen]==1)");
    buf.append(" { ");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_copy").append(id);
      buf.append("').disabled=false;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_side").append(id);
      buf.append("').disabled=false;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_tray").append(id);
      // Tray stays disabled even for filter printers, while copies, side and pages are re-enabled.
      buf.append("').disabled=true;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_pranges").append(id);
      buf.append("').disabled=false;");
    buf.append(" } ");
    buf.append(" else ");
    buf.append(" { ");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_copy").append(id);
      buf.append("').disabled=true;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_side").append(id);
      buf.append("').disabled=true;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_tray").append(id);
      buf.append("').disabled=true;");
      buf.append("document.getElementById('");
        buf.append("d_printer").append("d_pranges").append(id);
      buf.append("').disabled=true;");
    buf.append(" } ");
    buf.append(" } ");
    return buf.toString();
    }
  /**
   * Returns script that builds three parallel arrays indexed by server position, reads the
   * selected http_notification_server value and copies the matching user and password into
   * notification_username and notification_password. With the blank entries written here, choosing
   * a server clears both inputs.
   */
  private static String generateHTTPUserIDPassword(String[] http_servers){
    StringBuffer buf = new StringBuffer();
    buf.append("var users = new Array(); ");
    buf.append("var passwds = new Array(); ");
    buf.append("var servers = new Array(); ");
    for (int i = 0; i < http_servers.length; i++){
      String server = http_servers[i];
      // the server's stored username and password stay on the server: left blank here, the job
      // takes them from the delivery configuration
      String userid   = "";
      String passwd   = "";
      buf.append("servers["+i+"] = "+"'" +escapeScriptString(server) +"';");
      buf.append("users["+i+"] = "+"'" +escapeScriptString(userid) +"';");
      buf.append("passwds["+i+"] = "+"'" +escapeScriptString(passwd) +"';");
    }

    buf.append("var http_server= document.getElementById('");
    buf.append("http_notification_server");
    buf.append("').options[document.getElementById('");
    buf.append("http_notification_server");
    buf.append("').selectedIndex].value;");
    buf.append(" var x;");
    // for...in walks the array indexes, comparing each stored name with the selected server.
    buf.append("for (x in servers) ");
    buf.append(" { ");
      buf.append(" if (servers[x]==http_server) {");
        buf.append(" var http_user=users[x];");
        buf.append(" var http_psswd=passwds[x];");
        buf.append("document.getElementById('notification_username').value="+"http_user;");
        buf.append("document.getElementById('notification_password').value=http_psswd;");
      buf.append(" }"+"}");
    return buf.toString();
  }
  /**
   * Returns onclick script for the HTTP checkbox that toggles six divs together, using
   * http_server_bean's display as the current state.
   */
  private static String generateHttpNotificationScript(String[] http_servers) {
    StringBuffer buf = new StringBuffer();
    buf.append("if (document.getElementById('http_server_bean').style.display=='none')");
    buf.append(" { ");
    buf.append("document.getElementById('http_server_bean').style.display='block';"); 
    buf.append("document.getElementById('http_server_title_bean').style.display='block';");
    buf.append("document.getElementById('http_user_name_bean').style.display='block';");
    buf.append("document.getElementById('http_user_name_title_bean').style.display='block';");
    buf.append("document.getElementById('http_password_title_bean').style.display='block';");
    buf.append("document.getElementById('http_password_bean').style.display='block';");
    // On showing the divs it also fills username and password for the server selected at that
    // moment.
    buf.append(generateHTTPUserIDPassword(http_servers));
    buf.append(" } ");
    buf.append(" else  { ");
    buf.append("document.getElementById('http_server_bean').style.display='none';"); 
    buf.append("document.getElementById('http_server_title_bean').style.display='none';");
    buf.append("document.getElementById('http_user_name_bean').style.display='none';");
    buf.append("document.getElementById('http_user_name_title_bean').style.display='none';");
    buf.append("document.getElementById('http_password_title_bean').style.display='none';");
    buf.append("document.getElementById('http_password_bean').style.display='none';");
    buf.append(" } ");
    return buf.toString();
  }

  /**
   * Same toggle for the email channel, keyed on the title div's display.
   */
  private static String generateEmailNotificationScript(){
    StringBuffer buf = new StringBuffer();
    buf.append("if (document.getElementById('email_address_title_bean').style.display=='none')");
    buf.append(" { ");
    buf.append("document.getElementById('email_address_title_bean').style.display='block';"); 
    buf.append("document.getElementById('email_address_bean').style.display='block';");
    buf.append(" } ");
    buf.append(" else  { ");
    buf.append("document.getElementById('email_address_title_bean').style.display='none';"); 
    buf.append("document.getElementById('email_address_bean').style.display='none';");
    buf.append(" } ");
    return buf.toString();
  }
  /**
   * Returns script that reveals the HTTP-server-required note added by getNotificationUIContainer.
   */
  private static String generateHttpServerRequiredScript() {
    StringBuffer buf = new StringBuffer();
    buf.append("document.getElementById('http_server_required_msg_bean').style.display='block';");
    return buf.toString();
  }
}
