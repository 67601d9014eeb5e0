package oracle.apps.xdo.service.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.server.Callable;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FolderNavigationService extends ServiceBase implements Callable
{
	/**
	 * Constructor.
	 */
	public FolderNavigationService() throws Exception
	{
		super();
	}


	/**
	 * Generates the xml string for the passed in navigation data.
	 *
	 * @param navigationData given string buffer for appending xml string
	 * @param objectType type of resource
	 * @param name display name
	 * @param absPath absolute path
	 * @param title title
	 * @param description description
	 * @param creationTime creation time
	 * @param lastModifiedTime last modified time
	 * @param owner owner
	 */
	public void appendResourceXML( StringBuffer navigationData,
			String objectType, String name, String absPath,
			String title, String description,
			String creationTime, String lastModifiedTime,
			String owner )
	{
		navigationData.append( "  <resource>\n" );
		navigationData.append( "    <type>" ).append( objectType ).append( "</type>\n" );
		navigationData.append( "    <name>" ).append( XMLUtils.escapeXML( name ) ).append( "</name>\n" );
		if ( absPath != null && !absPath.equals( "" ) )
		{
			navigationData.append( "    <absolutePath>" )
			.append( XMLUtils.escapeXML( absPath ) )
			.append( "</absolutePath>\n" );
		}
		else
		{
			navigationData.append( "    <absolutePath/>" );
		}

		if ( title != null && !title.equals( "" ) )
		{
			navigationData.append( "    <title>" )
			.append( XMLUtils.escapeXML( title ) )
			.append( "</title>\n" );
		}
		else
		{
			navigationData.append( "    <title/>" );
		}

		if ( description != null && !description.equals( "" ) )
		{
			navigationData.append( "    <description>" )
			.append( XMLUtils.escapeXML( description ) )
			.append( "</description>\n" );
		}
		else
		{
			navigationData.append( "    <description/>" );
		}

		if ( creationTime != null && !creationTime.equals( "" ) )
		{
			navigationData.append( "    <created>" )
			.append( creationTime )
			.append( "</created>\n" );
		}
		else
		{
			navigationData.append( "    <created/>" );
		}

		if ( lastModifiedTime != null && !lastModifiedTime.equals( "" ) )
		{
			navigationData.append( "    <lastModified>" )
			.append( lastModifiedTime )
			.append( "</lastModified>\n" );
		}
		else
		{
			navigationData.append( "    <lastModified/>" );
		}

		if ( owner != null && !owner.equals( "" ) )
		{
			navigationData.append( "    <owner>" )
			.append( XMLUtils.escapeXML( owner ) )
			.append( "</owner>\n" );
		}
		else
		{
			navigationData.append( "    <owner/>" );
		}
		navigationData.append( "  </resource>\n" );
	}


	/**
	 * Gets the child nodes of a folder path, specified by the parentPath. Initially,
	 * the parentPath is root.
	 *
	 * @param parentPath parent folder path
	 * @param userName user name for access control
	 * @param passwd password for access control
	 *
	 * @return child nodes in the folder, in ReportResource array.
	 */
	public ReportResource[] getFolderChildren(String parentPath, String userName, String passwd) throws Exception
	{
		 Logger.log("FolderNavigationService: getFolderChildren called...", 1);

		ResourceProvider resourceProvider = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
		}

		Vector reportResources = new Vector();

		// the types of resources returned, folders and reports only
		short[] types = new short[2];
		types[0] = 1;
		types[1] = 2;

		//get children resources
		Resource [] children = resourceProvider.getChildren(parentPath, types);
		Logger.log("FolderNavigationService: children count is: " + children.length, 1);

		for (int i = 0; i < children.length; i++)
		{
			Resource resource = children[i];
			String title = "";
			String description = "";

			ReportResource rr = new ReportResource();
			if (resource.isFolder())
			{
				rr.setType("folder");
			}
			else
			{
				rr.setType("report");

				//GetReport Metadata from the repository
				oracle.apps.xdo.servlet.metadata.ReportMetaData rmd =
					MetaDataStore.getReportMetaData(resource.getAbsolutePath());

				if ( rmd != null)
				{
					if (rmd.title != null) title = rmd.title;
					if (rmd.description != null) description = rmd.description;
				}
			}

			rr.setDisplayName(resource.getDisplayName());
			rr.setTitle(title);
			rr.setDescription(description);
			rr.setCreationDate(new Date(resource.getCreationDate()));
			rr.setLastModifiedDate(new Date(resource.lastModified()));
			rr.setOwner(resource.getOwner());

			reportResources.addElement(rr);
		}

		ReportResource [] rrs = new ReportResource[reportResources.size()];
		for (int i = 0; i < rrs.length; i++)
		{
			rrs[i] = (ReportResource) reportResources.elementAt(i);
		}

		return rrs;
	}


	/**
	 * Gets the child nodes of a folder path, specified by the parentPath. Initially,
	 * the parentPath is root. The returned is in XML String.
	 *
	 * @param parentPath parent folder path
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param compressXML "true" if to use compression of the returning xml file (default
	 *                 no compression)
	 *
	 * @return child nodes in xml string
	 */
	public String getFolderChildrenXML(String parentPath, String userName, String passwd, String compressXML) throws Exception
	{
		Logger.log("FolderNavigationService: getFolderChildren called...", 1);

		ResourceProvider resourceProvider = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
		}

		//beginning XML header
		String xmlHeader =
			"<?xml version='1.0' encoding='UTF-8'?>\n";
		StringBuffer navigationData = new StringBuffer(xmlHeader);

		// the types of resources returned, folders and reports only
		short[] types = new short[2];
		types[0] = 1;
		types[1] = 2;

		//get children resources
		Resource [] children = resourceProvider.getChildren(parentPath, types);
		Logger.log("FolderNavigationService: children count is: " + children.length, 1);

		navigationData.append( "<resources>\n" );

		for (int i = 0; i < children.length; i++)
		{
			Resource resource = children[i];
			String title = "";
			String description = "";
			String objectType = "";

			if (resource.isFolder())
			{
				objectType = "folder";
			}
			else
			{
				objectType = "report";
				//GetReport Metadata from the repository
				oracle.apps.xdo.servlet.metadata.ReportMetaData rmd =
					MetaDataStore.getReportMetaData(resource.getAbsolutePath());
				if ( rmd != null)
				{
					if (rmd.title != null) title = rmd.title;
					if (rmd.description != null) description = rmd.description;
				}
			}

			appendResourceXML( navigationData, objectType,
				resource.getDisplayName(),
				resource.getAbsolutePath(),
				title,  description,
				String.valueOf( resource.getCreationDate()),
				String.valueOf(resource.lastModified()),
				resource.getOwner() );
		}

		navigationData.append( "</resources>\n" );

		if ( compressXML != null && compressXML.equals("true"))
		{
			String compressedData =  XMLUtil.compressXML( navigationData );
			return compressedData;
		}
		else
		{
			String data = navigationData.toString();
			Logger.log("Report Service: unencoded size = " + data.length(), 1);
			return data;
		}
	}


	/**
	 * Gets all folders as an array of Strings.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 *
	 * @return all folders.
	 */
	public String[] getAllFolderPaths(String userName, String passwd) throws Exception
	{
		 Logger.log("FolderNavigationService: getAllFolders called...", 1);

		ResourceProvider resourceProvider = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
		}

		//get all pathes for folder
		String [] allFolders = resourceProvider.getAllFolderPathes();
		Logger.log("FolderNavigationService: allFolders count is: " + allFolders.length, 1);

		return allFolders;
	}


	/**
	 * Replaces the layout template of an existing template entry of a report
	 * with the content specified.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param templateName the template label in the report xml
	 * @param reportPath report path
	 * @param encodedTemplateContents encoded template content
	 *
	 * @return true if resource was uploaded successfully. False otherwise.
	 */
	public String uploadReportTemplateDataXML(String userName, String passwd,
		String templateName,
		String reportPath,
		String encodedTemplateContents) throws Exception
	{
		Logger.log("FolderNavigationService: uploadReportTemplateDataXML called...",
				1);
		Logger.log("report path: " + reportPath, 1);
		Logger.log("template name: " + templateName, 1);

		ResourceProvider resourceProvider = null;
		Report report = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}

			resourceProvider = GlobalContext.getResourceProvider();
			report = ReportRepository.getReport(reportPath);
		}

		String templateFileName =
			report.getReportContext().getTemplate( templateName).getFileName();
		Logger.log("template file name: " + templateFileName, 1);

		Resource templateResource = resourceProvider.getLayoutTemplate(
			reportPath, templateFileName);
		String templatePath = templateResource.getAbsolutePath();
		InputStream templateStream =
			XMLUtil.uncompressXMLStream( encodedTemplateContents );

		Logger.log("layout template path is: " + templatePath, 1);
		boolean result =
			resourceProvider.writeResource(templatePath, templateStream);
		templateStream.close();

		return String.valueOf(result);
	}

	/**
	 * Uploads a new layout template for a report and registers it in the
	 * report's xdo file. The encoded content is decoded before it is written.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param reportPath report path
	 * @param templateName the template label in the report xml
	 * @param templateFileName the actual file name for the token
	 * @param templateFormat the template format: rtf, xsl, xsl-fo, ...
	 * @param templateOutputFormats the output formats
	 * @param encodedTemplateContents encoded template content
	 *
	 * @return true if resource was uploaded successfully. False otherwise.
	 */
	public String uploadNewReportTemplateDataXML(String userName, String passwd,
		String reportPath,
		String templateName,
		String templateFileName,
		String templateFormat,
		String templateOutputFormats,
		String encodedTemplateContents) throws Exception
	{
		Logger.log("FolderNavigationService: uploadNewReportTemplateDataXML called...",
			1);
		Logger.log("report path: " + reportPath, 1);
		Logger.log("new template name: " + templateName, 1);
		Logger.log("template format: " + templateFormat, 1);
		Logger.log("template output format: " + templateOutputFormats, 1);

		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
		}

		InputStream templateStream =
			XMLUtil.uncompressXMLStream( encodedTemplateContents );

		String result = "false";
		try
		{
			result = saveNewTemplateDataXML( reportPath,
			    templateName, templateFileName,
			    templateFormat, templateOutputFormats, templateStream,
			    false);
		}
		catch( Exception ioException )
		{
			throw ioException;
		}
		finally
		{
			templateStream.close();
		}

		return result;
	}


	/**
	 * Saves the new template information to xdo file..
	 *
	 * @param reportPath report path
	 * @param templateName the template label in the report xml
	 * @param templateFileName the actual file name for the token
	 * @param templateFormat the template format: rtf, xsl, xsl-fo, ...
	 * @param templateOutputFormats the output formats
	 * @param templateStream template data
	 * @param overwrite true if the new file can overwrite the existing file
	 * @return "true" if both the xdo file and the template were written
	 * @throws XMLParseException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XSLException
	 */
    public static String saveNewTemplateDataXML(
            String reportPath, String templateName,
            String templateFileName, String templateFormat,
            String templateOutputFormats, InputStream templateStream,
            boolean overwrite)
		throws XMLParseException, SAXException, IOException, XSLException
	{
        ResourceProvider resourceProvider =
            GlobalContext.getResourceProvider();

        int index = 1;

        checkFileName( templateFileName );
        String templatePath =
            reportPath.substring( 0, reportPath.lastIndexOf("/")+1 ) + templateFileName ;
        Resource xdoTemplateResource =
            resourceProvider.getResource( templatePath );

        //Search for a file name that has not been used yet
        String newFileName = templateFileName;
        if( !overwrite )
        {
            while (xdoTemplateResource != null )
            {
                int lastIndexOfDot = templateFileName.lastIndexOf( "." );
                if ( lastIndexOfDot != -1)
                {
                    newFileName = templateFileName.substring( 0, lastIndexOfDot ) +
                        "-" + index +  templateFileName.substring( lastIndexOfDot );
                }
                else
                {
                    newFileName = templateFileName + "-" + index;
                }

                templatePath = reportPath.substring( 0, reportPath.lastIndexOf("/") + 1) +
                    newFileName;
                xdoTemplateResource = resourceProvider.getResource( templatePath );
                index ++;
            }
        }

        templateFileName = newFileName;
        Logger.log("new template file name is: " + templateFileName, 1);
        Logger.log("new template path is: " + templatePath, 1);

        Resource xdoFileResource =
            resourceProvider.getResource( reportPath );
        InputStream xdoFileInStream =
            xdoFileResource.getInputStream();

        DOMParser domParser = new DOMParser();
        try
        {
            domParser.parse( xdoFileInStream );
        }
        finally
        {
            xdoFileInStream.close();
        }
        XMLDocument xdoDoc = domParser.getDocument();
        NSResolver xdoNSResolver =
            XMLUtil.createNSResolver();
        XMLElement templatesElement =
            (XMLElement)xdoDoc.selectSingleNode(
                "/xdoreport:report/xdoreport:templates", xdoNSResolver);
        if ( templatesElement == null )
        {
            Logger.log("Templates element does not exist, creating new one...", 1);
            XMLElement reportElement =
                (XMLElement)xdoDoc.selectSingleNode(
                "/xdoreport:report", xdoNSResolver);
            templatesElement = (XMLElement)xdoDoc.createElementNS(
                "http://xmlns.oracle.com/oxp/xmlp",
                "templates");
            reportElement.appendChild( templatesElement );
        }

        XMLElement newTemplateElement = (XMLElement)xdoDoc.createElementNS(
                "http://xmlns.oracle.com/oxp/xmlp",
                "template");

        newTemplateElement.setAttribute("url", templateFileName);
        newTemplateElement.setAttribute("label", templateName);
        newTemplateElement.setAttribute("type", templateFormat);
        if ( templateOutputFormats != null && !templateOutputFormats.equals("") &&
            !templateOutputFormats.equals("all") )
        {
             newTemplateElement.setAttribute("outputFormat", templateOutputFormats);
        }

        //Replace existing if any
        XMLElement existingTemplateElement =
            findTemplateElement( templatesElement, templateName, xdoNSResolver );

        if (existingTemplateElement != null )
        {
            templatesElement.replaceChild(newTemplateElement,
                existingTemplateElement );
        }
        else
        {
            templatesElement.appendChild( newTemplateElement );
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        xdoDoc.print( baos );
        baos.flush();
        baos.close();
        ByteArrayInputStream bais = new ByteArrayInputStream(
            baos.toByteArray() );

        //now write the contents of xdo file into repository
        boolean result =
            resourceProvider.writeResource( reportPath, bais);
        bais.close();

        if ( result != true )
        {
            Logger.log("Result is false after writing new xdo file???", 1);
            return String.valueOf(result);
        }
        else
        {
            //Write the layout template
            result = resourceProvider.writeResource( templatePath, templateStream);
            return String.valueOf(result);
        }
	}


    /**
     * Ensures that a file name refers to an entry of the report folder itself.
     */
    private static void checkFileName( String fileName )
    {
        if ( fileName != null && ( fileName.indexOf( '/' ) != -1 ||
            fileName.indexOf( '\\' ) != -1 ||
            fileName.equals( "." ) || fileName.equals( ".." ) ) )
        {
            throw new IllegalArgumentException( "Invalid file name: " + fileName );
        }
    }


    /**
     * Finds the template element with the given label, comparing the label
     * attribute directly instead of building it into the XPath expression.
     */
    private static XMLElement findTemplateElement( XMLElement templatesElement,
            String templateName, NSResolver xdoNSResolver ) throws XSLException
    {
        NodeList templateNodes =
            templatesElement.selectNodes( "./xdoreport:template", xdoNSResolver );
        for (int i = 0; i < templateNodes.getLength(); i++)
        {
            XMLElement templateElement = (XMLElement)templateNodes.item(i);
            if ( String.valueOf( templateName ).equals( templateElement.getAttribute( "label" ) ) )
            {
                return templateElement;
            }
        }
        return null;
    }


    public static String deleteTemplate( String reportPath,
            String templateName, String templateFile ) throws IOException, XMLParseException, SAXException, XSLException
    {
        StringBuffer path = new StringBuffer();
        path.append( reportPath.substring(0, reportPath.lastIndexOf( '/' )) );
        path.append( "/" );
        path.append( templateFile );

        String absPath = path.toString();

        //Delete the actual resource
        ResourceProvider provider = GlobalContext.getResourceProvider();
        provider.deleteResource( absPath );


        //delete the reference from xdo file
        ResourceProvider resourceProvider = GlobalContext.getResourceProvider();
        Resource xdoFileResource =
            resourceProvider.getResource( reportPath );
        InputStream xdoFileInStream = xdoFileResource.getInputStream();

        try
        {
            DOMParser domParser = new DOMParser();
            domParser.parse( xdoFileInStream);
            XMLDocument xdoDoc = domParser.getDocument();
            xdoFileInStream.close();

            NSResolver xdoNSResolver = XMLUtil.createNSResolver();
            XMLElement templatesElement = (XMLElement)xdoDoc.selectSingleNode(
                "/xdoreport:report/xdoreport:templates", xdoNSResolver);
            XMLElement existingTemplateElement = templatesElement == null ? null :
                findTemplateElement( templatesElement, templateName, xdoNSResolver );
            if (existingTemplateElement != null )
            {
                //remove the entry
                existingTemplateElement.getParentNode().removeChild(existingTemplateElement);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            xdoDoc.print(baos);
            baos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(
                baos.toByteArray() );

            resourceProvider.writeResource( reportPath, bais );
            bais.close();
        }
        catch (SAXException e)
        {
            throw e;
        }
        catch (XSLException e)
        {
            throw e;
        }
        finally
        {
            try
            {
                xdoFileInStream.close(); // In case it is still open
            }
            catch (Exception e) {}
        }


        return "true";
    }


	/**
	 * Replaces the resource at a path with the resource specified. The
	 * resource is placed in the same folder as the report. The encoded
	 * content is decoded before it is written.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param reportPath report path
	 * @param resourceFileName resource file name
	 * @param encodedResourceContents encoded resource content
	 *
	 * @return true if resource was uploaded successfully. False otherwise.
	 */
	public String uploadNewResourceXML(String userName, String passwd,
		String reportPath,
		String resourceFileName,
		String encodedResourceContents) throws Exception
	{
		Logger.log("FolderNavigationService: uploadNewResourceXML called...",
				1);
		Logger.log("report path: " + reportPath, 1);
		Logger.log("resource file name: " + resourceFileName, 1);

		ResourceProvider resourceProvider = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
		}

		boolean result = false;
		checkFileName( resourceFileName );
		String resourcePath =
			reportPath.substring(0, reportPath.lastIndexOf("/") + 1) + resourceFileName;

		Logger.log("new resource path is: " + resourcePath, 1);
		InputStream resourceStream =
			XMLUtil.uncompressXMLStream( encodedResourceContents );

		result = resourceProvider.writeResource(resourcePath, resourceStream);

		resourceStream.close();
		return String.valueOf(result);
	}

	/**
	 * Gets the report template data XML file given name. It will retrieve template
	 * information from the report provided and then get template data.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param templateName the template label in the report xml
	 * @param reportPath report path
	 * @param compressXML if compression is desired
	 *
	 * @return xml file if resource was retrieved successfully.
	 */
	public String getReportTemplateXML(String userName, String passwd,
		String templateName,
		String reportPath,
		String compressXML)
		throws Exception
	{
		Logger.log("FolderNavigationService: getReportTemplateXML called...",
				1);
		Logger.log("report path: " + reportPath, 1);
		Logger.log("template name: " + templateName, 1);

		ResourceProvider resourceProvider = null;
		Report report = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
			report = ReportRepository.getReport(reportPath);
		}

		String templateFileName =
			report.getReportContext().getTemplate( templateName).getFileName();
		Logger.log("template file name: " + templateFileName, 1);

		Resource templateResource = resourceProvider.getLayoutTemplate(
			reportPath, templateFileName);
		InputStream templateStream = templateResource.getInputStream();

		// read the InputStream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int bytesRead = -1;
		try
		{
			bytesRead = templateStream.read(data);
			while (bytesRead != -1)
			{
				baos.write(data, 0, bytesRead);
				bytesRead = templateStream.read(data);
			}
		}
		finally
		{
			templateStream.close();
		}
		baos.flush();
		baos.close();

		if ( compressXML != null && compressXML.equals("true"))
		{
			//compressed data, return in String data
			String compressedData = XMLUtil.compressXML( baos.toByteArray() );
			return compressedData;
		}
		else
		{
			String utf8Encoded = baos.toString("utf-8");
			Logger.log("Report Service: unencoded size = " + utf8Encoded.length(), 1);
			return utf8Encoded;
		}
	}


	/**
	 * Gets all folders as a xml string.
	 *
	 * @param userName user name for access control
	 * @param passwd password for access control
	 * @param compressXML "true" to use compression
	 *
	 * @return all folders.
	 */
	public String getAllFoldersXML(String userName, String passwd, String compressXML) throws Exception
	{
		Logger.log("FolderNavigationService: getAllFolders called...", 1);

		ResourceProvider resourceProvider = null;
		synchronized (sSecurityHandler)
		{
			try
			{
				XDOPrincipal user = this.getXDOPrincipal(userName, passwd);
				GlobalUser.set(user);
			}
			catch (Exception e)
			{
				GlobalUser.set(null);
				throw new RuntimeException("Invalid User Name or Password!");
			}
			resourceProvider = GlobalContext.getResourceProvider();
		}

		//beginning XML header
		String xmlHeader =
			"<?xml version='1.0' encoding='UTF-8'?>\n";
		StringBuffer navigationData = new StringBuffer(xmlHeader);

		//get all pathes for folder
		String [] allFolders = resourceProvider.getAllFolderPathes();
		Logger.log("FolderNavigationService: allFolders count is: " + allFolders.length, 1);

		navigationData.append( "<resources>\n" );

		for (int i = 0; i < allFolders.length; i++)
		{
			String folder = allFolders[i];

			appendResourceXML( navigationData, "folder", folder, null,
				folder,  "",
				"", "",
				"" );
		}

		navigationData.append( "</resources>\n" );

		if ( compressXML != null && compressXML.equals("true"))
		{
			//compressed data, return in String data
			String compressedData = XMLUtil.compressXML( navigationData );
			return compressedData;
		}
		else
		{
			String data = navigationData.toString();
			Logger.log("Report Service: unencoded size = " + data.length(), 1);
			return data;
		}
	}


	/**
	 * Dispatches a named method call to the matching service method.
	 *
	 * @param method Method to be called.
	 * @param args Arguments to be passed to the Method.
	 * @param contextID identify the user context
	 *
	 * @return the result of the called method, or null if the method is unknown
	 */
	public Object call( String method, String[] args, String contextID )
		throws Exception
	{
		if (method.equals("getFolderChildren"))
		{
			return getFolderChildrenXML(args[0], args[1], args[2], args[3]);
		}
		else if (method.equals("getAllFolders"))
		{
			return getAllFoldersXML(args[0], args[1], args[2]);
		}
		else if (method.equals("getReportTemplate"))
		{
			return getReportTemplateXML(args[0], args[1],
				args[2], args[3], args[4] );
		}
		else if (method.equals("uploadReportTemplateData"))
		{
			return uploadReportTemplateDataXML(args[0], args[1],
				args[2], args[3], args[4] );
		}
		else if ( method.equals("uploadNewReportTemplateData") )
		{
			return uploadNewReportTemplateDataXML( args[0], args[1],
				args[2], args[3], args[4], args[5], args[6], args[7] );
		}
		else if ( method.equals("uploadNewResource") )
		{
			return uploadNewResourceXML( args[0], args[1],
				args[2], args[3], args[4] );
		}
		else
		{
			//unknown method
			return null;
		}
	}
}
