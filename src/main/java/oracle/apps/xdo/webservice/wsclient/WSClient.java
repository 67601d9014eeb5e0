/*
 * Builds sample SOAP requests from a WSDL description and sends SOAP calls to the service it
 * describes. Each public entry point takes a WSDL URL and reuses the cached parsed model while
 * that URL stays the same. Those that need a service pick one by local name, falling back to the
 * first, then take a port and an operation. generateNewRequest walks the input message prototype
 * through setParams to fill a data tree with placeholders and default values, serializes it, and
 * passes the text to printNode, which swaps defaults for labels and records each label in elemMap
 * or attrMap, with both passes sharing the counters index_num and attr_num.
 * invokeWebServiceWithRequest posts a caller-built envelope to the port's SOAP address and returns
 * the response body, and WS-Security UsernameToken headers can be added to generated or given
 * requests.
 */
package oracle.apps.xdo.webservice.wsclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.wsdl.WSDLException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import oracle.apps.xdo.common.log.Logger;
import oracle.j2ee.ws.mdds.AnyPrototype;
import oracle.j2ee.ws.mdds.WriterEnvelopeBuilder;
import oracle.j2ee.ws.mdds.adt.ADTEnvelopeSerializer;
import oracle.j2ee.ws.saaj.client.p2p.HttpSOAPConnection;
import oracle.webservices.mdds.ArrayPrototype;
import oracle.webservices.mdds.AtomicPrototype;
import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MddsModelFactory;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.Prototype;
import oracle.webservices.mdds.adt.ArrayNode;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.DataTreeFactory;
import oracle.webservices.mdds.adt.MessageNode;
import oracle.webservices.model.Model;
import oracle.webservices.model.Operation;
import oracle.webservices.model.Port;
import oracle.webservices.model.Service;
import oracle.webservices.model.soap.SoapOperation;
import oracle.webservices.model.soap.SoapPort;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every call reads and writes the instance fields (cached model, label counters, label maps), so
 * concurrent calls on one instance would mix their state.
 */
public class WSClient {

  /**
   * URL the cached model was built from; a call with a different URL drops model so that it is
   * rebuilt.
   */
  private String wsdlURL = null;
  /**
   * Parsed WSDL model, built by the first call that needs it and reused by later calls with the
   * same URL.
   */
  private Model model = null;
  
  /**
   * When true, setParams also fills optional and nillable parts; when false, only required,
   * non-nillable elements and all attributes are generated.
   */
  private boolean bCreateOptional = false;
  /**
   * When true, generateNewRequest returns its template with a WS-Security UsernameToken header
   * built from wssuser and wsspwd.
   */
  private boolean bAddSecurityHeader = false;
  /**
   * Chooses the 2002/07 secext namespace for the security header instead of the OASIS 1.0 secext
   * namespace.
   */
  private boolean bUseWSS2002 = false;
  /**
   * Credentials written into the UsernameToken; the password is sent as PasswordText, in clear.
   */
  private String wssuser = null;
  private String wsspwd = null;
  
  public void setCreateOptionalFlag(boolean createOptional){
    bCreateOptional = createOptional;
  }
  
  public boolean getCreateOptionalFlag(){
    return bCreateOptional;
  }
  
  public void setAddSecurityHeaderFlag(boolean bflag){
    bAddSecurityHeader = bflag;
  }
  
  public boolean getAddSecurityHeaderFlag(){
    return bAddSecurityHeader;
  }

  public void setUseWSS2002Flag(boolean bUse){
    bUseWSS2002 = bUse;
  }
  
  public boolean getUseWSS2002Flag(){
    return bUseWSS2002;
  }
  
  public void setWSSUserName(String username){
    wssuser = username;
  }
  
  public String getWSSUserName(){
    return wssuser;
  }

  public void setWSSUserPassword(String pwd){
    wsspwd = pwd;
  }
  
  public String getWSSUserPassword(){
    return wsspwd;
  }
  
  /**
   * Number of sample entries setParams creates for each array part.
   */
  public int getArrayLength() {
    return arrayLength;
  }
  
  /**
   * Maps each label in the last generated template to an ElemType holding its parent element name
   * and type; null until a template containing text nodes has been produced.
   */
  public HashMap getElementNameLabelMap() {
    return elemMap;
  }
  
  /**
   * Same as the element map but for attribute labels, with names written as element.attribute.
   */
  public HashMap getAttributeNameLabelMap() {
    return attrMap;
  }
    
  /**
   * Returns the local names of the WSDL's services in model order, or null for an empty URL or a
   * model with no services. Parse and I/O errors are wrapped in WSClientException.
   */
  public String[] getListOfWebservices(String wsdlURL) throws WSClientException{

    // An empty URL returns null before any state changes; a different URL invalidates the cached
    // model, while the same URL reuses it without reparsing.
    if (wsdlURL == null || wsdlURL.equals(""))
      return null;
    else if (this.wsdlURL != null && this.wsdlURL.equals(wsdlURL) == false)
        model = null;      

    this.wsdlURL = wsdlURL;
    String[] serviceNms = null;

    try {
      if (model == null) {
          MddsModelFactory modelFactory = MddsModelFactory.newInstance();
          model = modelFactory.createModelFromWSDL(wsdlURL);
          // A freshly built model restarts label numbering from zero.
          index_num = 0;
          attr_num = 0;
      }
        

      if (model != null) { /* Getting the Services */
          Service[] services = model.getServices();
          if (services != null && services.length != 0) {
              serviceNms = new String[services.length];
              for (int i = 0; i < services.length; i++)
                  serviceNms[i] = services[i].getName().getLocalPart();
          }
      }
    }
    catch (IOException ioe) {
        throw new WSClientException(ioe);
    } catch (WSDLException wsdle) {
      throw new WSClientException(wsdle);
      } catch (MddsException mddse) {
      throw new WSClientException(mddse);
      }
    
    return serviceNms;
  }

  /**
   * Like the one-argument form, but chooses the service by local name, falling back to the first
   * service when none matches.
   */
  public String[] getListOfWebserviceMethods(String wsdlURL, String serviceName) throws WSClientException {
    return extractListOfWebserviceMethods(wsdlURL, serviceName);
  }
  
  /**
   * With no service name, the ports of the first service are listed.
   */
  public String[] getListOfWebserviceEndPointURL(String wsdlURL) throws WSClientException {
    return extractListOfWebserviceEndPointURL(wsdlURL, null);
  }
  
  public String[] getListOfWebserviceEndPointURL(String wsdlURL, String webserviceName) throws WSClientException {
    return extractListOfWebserviceEndPointURL(wsdlURL, webserviceName);
  }
  
  /**
   * Returns one URL per port of the chosen service, in port order, with an empty string for a port
   * that has no SOAP address extension. A null webserviceName never matches, so the first service
   * is used.
   */
  private String[] extractListOfWebserviceEndPointURL(String wsdlURL, String webserviceName) throws WSClientException{

    if (wsdlURL == null || wsdlURL.equals(""))
      return null;
    else if (this.wsdlURL != null && this.wsdlURL.equals(wsdlURL) == false)
        model = null;      

    this.wsdlURL = wsdlURL;
    String[] portURLs = null;

    try {
        if (model == null) {
            MddsModelFactory modelFactory = MddsModelFactory.newInstance();
            model = modelFactory.createModelFromWSDL(wsdlURL);
            index_num = 0;
            attr_num = 0;
        }
        Service service0 = null;
        Service targetService = null;
      if (model != null) { /* Getting the Services */
          Service[] services = model.getServices();
          if (services != null && services.length != 0) {
              // The first service is kept as fallback while scanning for a local-name match; for
              // services A and B, the name "B" picks B and the name "C" picks A.
              for (int i=0; i<services.length; i++) {
                  if (i == 0)
                      service0 = services[i];
                  if (services[i].getName().getLocalPart().equals(webserviceName)) {
                      targetService = services[i];
                      break;
                  }
                }
              if (targetService == null)
                    targetService = service0;
              Port[] ports = targetService.getPorts();
              portURLs = new String[ports.length];
              Port genPort = null;
              SoapPort soapPort = null;
              for (int j = 0; j < ports.length; j++) { /* Getting target Port */
                  genPort = ports[j];
                  soapPort = (SoapPort)genPort
                      .getExtension(SoapPort.EXTENSION_TYPE);
                  portURLs[j] = (soapPort != null) ? soapPort.getAddressUrl() : "";
              }
          }
      }
    }
    catch (IOException ioe) {
        throw new WSClientException(ioe);
    } catch (WSDLException wsdle) {
      throw new WSClientException(wsdle);
      } catch (MddsException mddse) {
      throw new WSClientException(mddse);
      }
    
    return portURLs;
  }
  

  /**
   * Lists the operations of the first service.
   */
  public String[] getListOfWebserviceMethods(String wsdlURL) throws WSClientException {
    return extractListOfWebserviceMethods(wsdlURL, null);
  }
  
  /**
   * Returns the operation names of the first port of the chosen service, in port order, or null
   * when the URL is empty or the model has no services.
   */
  private String[] extractListOfWebserviceMethods(String wsdlURL, String serviceName) throws WSClientException{

    if (wsdlURL == null || wsdlURL.equals(""))
      return null;
    else if (this.wsdlURL != null && this.wsdlURL.equals(wsdlURL) == false)
        model = null;      

    this.wsdlURL = wsdlURL;
    String[] operNms = null;

    try {
        if (model == null) {
            MddsModelFactory modelFactory = MddsModelFactory.newInstance();
            model = modelFactory.createModelFromWSDL(wsdlURL);
            index_num = 0;
            attr_num = 0;
        }
      Port targetPort = null;
      Service service0 = null;
      Service targetService = null;

      if (model != null) { /* Getting the Services */
          Service[] services = model.getServices();
          for (int i = 0; i < services.length; i++) {
              Service service = services[i];
              if (i == 0)
                  service0 = service;
              if (services[i].getName().getLocalPart().equals(serviceName)) {
                  targetService = services[i];
                  break;
              }
          }
          if (targetService == null)
                targetService = service0;
          if (targetService != null) {
              Port[] ports = targetService.getPorts(); /* Getting the Ports of the target Service */
              // Only the first port of the service is inspected.
              targetPort = ports[0];
          }
      }

      int count = 0;
      Operation[] opers = null;

      if (targetPort != null) {
          Logger.log ("Target Port = " + targetPort.getName() + ", binding name = " + targetPort.getBindingName(), 1);
          opers = targetPort.getOperations();
      }

      if (opers != null) {
          count = opers.length;
          operNms = new String[count];
          for (int k = 0; k < count; k++) {
              operNms[k] = targetPort.getOperations()[k].getOperationName();
              Logger.log ("operation[" + k + "] = " + operNms[k], 1);
          }
      }
    }
    catch (IOException ioe) {
        throw new WSClientException(ioe);
    } catch (WSDLException wsdle) {
      throw new WSClientException(wsdle);
      } catch (MddsException mddse) {
      throw new WSClientException(mddse);
      }
    
    return operNms;
  }

  /**
   * Element-label map, rebuilt by printNode for each generated template.
   */
  private HashMap elemMap = null;
  /**
   * Running counter for element labels; setParams and then printNode both advance it, so every
   * label in one template gets its own number.
   */
  private int index_num = 0;
  /**
   * Entries generated per array; at 1, an array part yields a single sample element.
   */
  private int arrayLength = 1;
  /**
   * Marker word in element placeholders; printNode records any text containing it as a string
   * field.
   */
  private static String STRING_LABEL = "LABEL";
  /**
   * Running counter for attribute labels, shared between the two passes in the same way as
   * index_num.
   */
  private int attr_num = 0;
  private HashMap attrMap = null;
  /**
   * Marker word in attribute placeholders; printNode records any attribute value containing it as
   * a string field.
   */
  private static String ATTRIBUTE_LABEL = "ATTRIBUTE";
  /**
   * Defaults that setParams writes for non-string atomic leaves; printNode finds them in the
   * serialized text and swaps each for a new label that records the type. The dateTime default is
   * matched only as a prefix.
   */
  private String intVal = "1";
  private String booleanVal = "true";
  private String decimalVal = "1.0";
  private String datetimeVal = "2000-12-30T00:00:00";
  /**
   * Type names compared with AtomicPrototype.getType(); an atomic leaf of any other type gets a
   * null value.
   */
  public static String stringType = "string";
  public static String intType = "integer";
  public static String booleanType = "boolean";
  public static String decimalType = "decimal";
  public static String datetimeType = "dateTime";

  /**
   * Returns a SOAP request template for the named operation. It returns null when the URL or
   * operation is empty, the operation is not on the chosen port, the input message has no
   * prototype, or the labelled text is empty. String leaves carry %LABEL_n% or %ATTRIBUTE_n%
   * placeholders, other typed leaves carry LABELn or ATTRIBUTEn, and the label maps record what
   * each stands for.
   */
  public String generateNewRequest(String wsdlURL, String operation, String webserviceName) throws WSClientException{

      if (wsdlURL == null || wsdlURL.equals("")
          || operation == null || operation.equals("")) {
        return null;
      } else if (this.wsdlURL != null && this.wsdlURL.equals(wsdlURL) == false) {
          model = null;      
      }

    this.wsdlURL = wsdlURL;
    // Labels restart from zero for every template, and the maps of the previous template are
    // emptied.
    index_num = 0;
    attr_num = 0;
    if (elemMap != null)
        elemMap.clear();
    if (attrMap != null)
        attrMap.clear();

    if (model == null) {
        MddsModelFactory modelFactory = MddsModelFactory.newInstance();
        try {
            model = modelFactory.createModelFromWSDL(wsdlURL);
        }
        catch (MddsException mddsexcp) {
            throw new WSClientException(mddsexcp);
        } catch (IOException ioe) {
            throw new WSClientException(ioe);
        } catch (WSDLException wsdlexcp) {
            throw new WSClientException(wsdlexcp);
        }
    }

      
      Port targetPort = null;
      Operation targetOper = null;
      Service service0 = null;
      Service targetService = null;
      String operationNm = null;

      if (model != null) { /* Getting the Services */
          Service[] services = model.getServices();
          // Service chosen by local name, with the first service as fallback; a null name always
          // picks the first.
          for (int i = 0; i < services.length; i++) { /* Getting the target Service */
              Service service = services[i];
              if (i == 0)
                  service0 = service;
              if (services[i].getName().getLocalPart().equals(webserviceName)) {
                  targetService = services[i];
                  Logger.log("WSClient::generateNewRequest: Found target service --- " + webserviceName + ", actual name = " + services[i].getName(), 1);
                  break;
              }
          }
          
          if (targetService == null)
              targetService = service0;
          if (targetService != null) {
              Port[] ports = targetService.getPorts(); 
              // The first port with a non-empty name becomes the target.
              for (int p = 0; p < ports.length; p++) { /* Getting target Port */
                  if (ports[p].getName() != null && !ports[p].getName().equals("")) {
                      targetPort = ports[p];
                      break;
                  }
              }
          }
      }

      if (targetPort != null)
          System.out.println("WSClient::generateNewRequest: Target Port = " + targetPort.getName() + ", binding name = " + targetPort.getBindingName());
      int count = 0;
      Operation[] opers = null;
      
      if (targetPort == null) {
          System.out.println("targetPort == null");
          Port[] ports = targetService.getPorts();
          for (int p = 0; p < ports.length; p++) { /* Getting target Port */
              if (ports[p].getName() != null && !ports[p].getName().equals("")) {
                  targetPort = ports[p];
                  break;
              }
          }
      }
      else {
          System.out.println("targetPort != null");
          Logger.log("WSClient::generateNewRequest: Target Port = " + targetPort.getName() + ", binding name = " + targetPort.getBindingName(), 1);
          opers = targetPort.getOperations();
      }
      
      // The operation is matched by exact name on the target port; the first match wins.
      if (opers != null) {
          count = opers.length;
          for (int k = 0; k < count; k++) {
              if (targetPort.getOperations()[k].getOperationName()
                  .equals(operation)) {
                  targetOper = targetPort.getOperations()[k];
                  break;
              }
          }
      }

      if ( targetOper != null ) {

          operationNm = targetOper.getOperationName();
          SoapOperation soapOper = (SoapOperation)targetOper
              .getExtension(SoapOperation.EXTENSION_TYPE);
          if (soapOper != null) {
              operationNm = soapOper.getSoapAction();
              Logger.log("WSClient::generateNewRequest: Operation Name =" + operationNm, 1);
          }
          Logger.log("WSClient::generateNewRequest: Found target operation = " + targetOper.getOperationName(), 1);

          // Get the request
          MessagePrototype prototype = (MessagePrototype)targetOper
                  .getInputMessage().getExtension(MessagePrototype.EXTENSION_TYPE);
          // Build the DataTree
          if (prototype == null)
              return null;

          // The writer builder collects the serialized envelope as text in sw.
          StringWriter sw = new StringWriter();
          WriterEnvelopeBuilder web = new WriterEnvelopeBuilder(sw);
          ADTEnvelopeSerializer aes = new ADTEnvelopeSerializer();
          DataTreeFactory dataTreeFactory = DataTreeFactory.newInstance();

          MessageNode messageNode = dataTreeFactory.createMessageNode();

          // Each input part goes through the filtering setParams overload with its own required
          // and nillable flags. parentName starts as operation + "_part_" and grows as complex and
          // array levels nest.
          int numParts = prototype.getNumParts();
          for (int i = 0; i < numParts; i++) {
              Prototype protPart = prototype.getPartPrototype(i);
              String parentName = operation + "_part_";
              setParams(protPart, messageNode, prototype.getPartName(i), parentName, new ArrayList(), prototype.isPartRequired(i), prototype.isPartNillable(i), false, prototype.isDocLitWrapped());
          }

          String serializedMessage = null;

          try {
              // Serializes the filled tree against the prototype into a SOAP envelope string.
              aes.serialize(prototype, messageNode, web);
              serializedMessage = sw.toString();
              Logger.log("WSClient::generateNewRequest: Gnerating Msg = " + serializedMessage, 1);
          }
          catch (MddsException mde) {
                throw new WSClientException(mde);                
          }

          String bipParamsMsg = null;
          
          if (serializedMessage != null && !serializedMessage.equals("")) {
              // printNode reparses the envelope, swaps default values for labels and fills elemMap
              // and attrMap.
              bipParamsMsg = printNode(serializedMessage); 
          }
          
          if (bipParamsMsg != null && !bipParamsMsg.equals("")) {
              // Without the security flag, the labelled text is returned as is.
              if (bAddSecurityHeader == false) {
                  return bipParamsMsg;
              }
              else {
                //add wsse security headers in the parsed new request.
                String requestStr = null;
                try {
                  MessageFactory factory = MessageFactory.newInstance();
                  MimeHeaders mimeHeaders = new MimeHeaders();
                  String contentType = "text/xml";
                  mimeHeaders.addHeader("Content-Type", contentType);
                  
                  // The labelled template is reparsed as a text/xml SOAP message so SAAJ can add
                  // the header; the envelope's string form is returned.
                  SOAPMessage request = factory.createMessage(mimeHeaders, new java.io.ByteArrayInputStream(bipParamsMsg.getBytes("UTF-8")));
                  insertSecurityHeaders(request, getWSSUserName(), getWSSUserPassword());
                  requestStr = request.getSOAPPart().getEnvelope().toString();
                    return requestStr;
                  
                } catch (SOAPException soape) {
                    soape.printStackTrace();
                    throw new WSClientException(soape);
                } catch(IOException ioe) {
                  ioe.printStackTrace();
                  throw new WSClientException(ioe);
                }
              }//end - else for bAddSecurityHeader.
          }
          else
              return null;
      }

      return null;
  }

  /**
   * Uses the first service of the WSDL.
   */
  public String generateNewRequest(String wsdlURL, String operation) throws WSClientException{
    
    return generateNewRequest(wsdlURL, operation, null);
  }

  /**
   * Decides whether a part is emitted. It is emitted when bCreateOptional is set or the part is
   * required and not nillable; otherwise only attributes still go through. With bCreateOptional
   * false, a required but nillable element is skipped, while an optional attribute is still
   * generated.
   */
  private void setParams(Prototype prototype, ComplexNode complexNode, 
                        String partName, String parentName, ArrayList recursionList, 
                        boolean required, 
                        boolean nillable, 
                        boolean asAttribute, 
                        boolean isWrapperElement) throws WSClientException {
                               
      //Exit out if the param is not required OR for that matter
      //if the min occurs is 0.
      if (bCreateOptional || (required && !nillable)) {
          setParams(prototype, parentName, partName, complexNode, recursionList, asAttribute, isWrapperElement);
      } else {
          if (isWrapperElement) {
              recursionList = new ArrayList();
          }
          if (asAttribute) {
              setParams(prototype, parentName, partName, complexNode, recursionList, asAttribute, isWrapperElement);
          }
      }

  }

    /**
     * Adds one value for the part to complexNode according to the prototype kind. Strings and
     * anyType get placeholders, other atomic types get fixed defaults, complex types get nested
     * nodes, and anything else is handled as an array. Message, complex and array element parts
     * recurse through the filtering overload.
     */
    private void setParams(Prototype prototype, String parentName, String partName, ComplexNode complexNode, 
                            ArrayList recursionList, boolean asAttribute, boolean isWrapperElement) 
        throws WSClientException {
        
        // anyType elements are handled like strings: they get %LABEL_n% and advance index_num. As
        // attributes they are left empty and use no number.
        if (prototype instanceof AnyPrototype) /* anyType ? */ {
            String parameter = "%" + STRING_LABEL + "_" + index_num + "%";
            if (asAttribute) { 
                complexNode.setAtt(partName, "");
            } else { 
                index_num++;
                complexNode.setPart(partName, parameter);
            }
        } else if (prototype instanceof AtomicPrototype) {
            String type = ((AtomicPrototype)prototype).getType();
        
            /* Attribute */
            if (asAttribute) { 
                // With attr_num at 0, a string attribute gets %ATTRIBUTE_0% and the counter moves
                // to 1; other types keep their defaults and are numbered later by printNode.
                String attribute = "%" + ATTRIBUTE_LABEL + "_" + attr_num + "%";
                if (stringType.equals(type)) {
                    attr_num++;
                    complexNode.setAtt (partName, attribute);
                } else if (booleanType.equals(type)) {
                    complexNode.setAtt (partName, new Boolean (true));
                } else if (intType.equals(type)) {
                    complexNode.setAtt (partName, new Integer ("1"));
                } else if (decimalType.equals(type)) {
                    complexNode.setAtt (partName, new Double(decimalVal));
                } else if (datetimeType.equals(type)) {
                    // The fixed date is passed to the serializer as a Date parsed in the JVM's
                    // default time zone; printNode later looks for its serialized form by the
                    // datetimeVal prefix.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        complexNode.setAtt (partName, sdf.parseObject("2000-12-30 00:00:00"));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                } else {
                    // Atomic attributes of an unlisted type get a null value.
                    complexNode.setAtt(partName, null);
                }
            } else {
                // The placeholder is built before the type is known, but index_num advances only
                // when it is used for a string.
                String parameter = "%" + STRING_LABEL + "_" + index_num + "%";

                if (stringType.equals(type)) {
                    index_num++;
                    complexNode.setPart(partName, parameter);
                } else if (booleanType.equals(type)) {
                    // Non-string elements get plain defaults ("true", "1", 1.0 or the fixed date),
                    // which printNode later replaces with LABELn.
                    complexNode.setPart (partName, booleanVal);
                } else if (intType.equals(type)) {
                    complexNode.setPart (partName, intVal);
                } else if (decimalType.equals(type)) {
                    complexNode.setPart (partName, new Double(decimalVal));
                } else if (datetimeType.equals(type)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        complexNode.setPart (partName, sdf.parseObject("2000-12-30 00:00:00"));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                } else {
                    complexNode.setPart(partName, null);
                }
            }
        } else if (prototype instanceof MessagePrototype) { 
            // A nested message expands each of its parts into the same complexNode, passing on the
            // attribute flag and the message's wrapped setting.
            MessagePrototype messagePrototype = (MessagePrototype)prototype;
            int numParts = messagePrototype.getNumParts();
            for (int i = 0; i < numParts; i++) {
                setParams(messagePrototype.getPartPrototype(i), complexNode, messagePrototype.getPartName(i), parentName, recursionList, messagePrototype.isPartRequired(i), messagePrototype.isPartNillable(i), asAttribute, messagePrototype.isDocLitWrapped());
            }
        } else if (prototype instanceof ComplexPrototype) { 
            ComplexPrototype complexPrototype = (ComplexPrototype)prototype;
            // parentName grows one level per complex type; for a part named addr under op_part_,
            // it becomes op_part_addr_part_.
            String newParentName = parentName + partName + "_part_";
            ComplexNode subComplexNode = DataTreeFactory.newInstance().createComplexNode();
            // The sub-node's content is labelled %LABELn%, without an underscore, and takes its
            // number before its children. At index_num 3, the complex node gets %LABEL3% and its
            // first string child gets %LABEL_4%.
            subComplexNode.setContent("%LABEL" + index_num + "%");
            complexNode.setPart(partName, subComplexNode);
            index_num ++;
            int numParts = complexPrototype.getNumParts();
            for (int i = 0; i < numParts; i++) {
                if (isWrapperElement) {
                    recursionList = new ArrayList();
                }
                Prototype partPrototype = complexPrototype.getPartPrototype(i);
                    // Child elements go through the filtering overload, so optional children
                    // follow bCreateOptional; they are never treated as wrapper elements.
                    setParams(partPrototype, subComplexNode, complexPrototype.getPartName(i), newParentName, recursionList, complexPrototype.isPartRequired(i), complexPrototype.isPartNillable(i), asAttribute, false);
            }
            int numAtts = complexPrototype.getNumAtts();
            newParentName = parentName + partName + "_att_";
            for (int j = 0; j < numAtts; j++) {
                Prototype partPrototype = complexPrototype.getAttPrototype(j);
                // Attributes are passed as non-nillable with asAttribute true, so the filtering
                // overload emits them whether or not they are required.
                setParams(partPrototype, subComplexNode, complexPrototype.getAttName(j), newParentName, recursionList, complexPrototype.isAttRequired(j), false, true, false);
            }
        } else { /* Array */
            // Any prototype not matched above is cast to ArrayPrototype. Each of the arrayLength
            // entries gets a placeholder for an atomic base type, or a new complex node filled
            // like the complex branch with the entry index added to parentName.
            ArrayPrototype arrayPrototype = (ArrayPrototype)prototype;

            Object[] values = new Object[arrayLength];
            Prototype baseProt = arrayPrototype.getPrototype();
            DataTreeFactory dataTreeFactory = DataTreeFactory.newInstance();
            ArrayNode arrayNode = dataTreeFactory.createArrayNode(arrayLength);
            try {
                for (int i = 0; i < arrayLength; i++) {
                    // Entries whose base type is neither atomic nor complex stay null in values.
                    if (baseProt instanceof AtomicPrototype) {
                        // Atomic entries always get a string placeholder, whatever their declared
                        // type.
                        values[i] = "%" + STRING_LABEL + "_" + index_num + "%";
                        index_num++;
                    } else if(baseProt instanceof ComplexPrototype) {
                        String newParentName = parentName + partName + i + "_part_";
                        ComplexNode childComplexNode = dataTreeFactory.createComplexNode();
                        ComplexPrototype complexPrototype = (ComplexPrototype)baseProt;
                        int numParts = complexPrototype.getNumParts();
                        for (int j = 0; j < numParts; j++) {
                            Prototype partPrototype = complexPrototype.getPartPrototype(j);
                            setParams(partPrototype, childComplexNode, complexPrototype.getPartName(j), newParentName, recursionList,
                                complexPrototype.isPartRequired(j), complexPrototype.isPartNillable(j), false, false);
                        }
                        int numAtts = complexPrototype.getNumAtts();
                        newParentName = parentName + partName + i + "_att_";
                        for (int j = 0; j < numAtts; j++) {
                            Prototype partPrototype = complexPrototype.getAttPrototype(j);
                            setParams(partPrototype, childComplexNode, complexPrototype.getAttName(j), newParentName, recursionList,
                                complexPrototype.isAttRequired(j), false, true, false);
                        }
                        values[i] = childComplexNode;
                    }
                }
			}catch (Exception e) {
				// Any exception raised while building entries, checked or unchecked, is wrapped in
				// WSClientException.
				throw new WSClientException(e);
			}
            arrayNode.setValues(values);
            complexNode.setPart(partName, arrayNode);
        }
    }

  /**
   * Posts xmlString unchanged to the SOAP address of the chosen port and returns only the element
   * children of the response body, as text. SOAPAction is the operation's SOAP action when its
   * SOAP extension exists and the operation name otherwise; it is left out when the operation is
   * not found. Empty inputs return null without a call.
   */
  public String invokeWebServiceWithRequest(String wsdlURL, String operation, String xmlString, String webserviceName) throws WSClientException{

      if (xmlString == null || xmlString.equals("")
          || wsdlURL == null || wsdlURL.equals("") 
          || operation == null || operation.equals("")) {
        return null;
      } else if (this.wsdlURL != null && this.wsdlURL.equals(wsdlURL) == false) {
          model = null;      
      }
    
    this.wsdlURL = wsdlURL;
    String soapEndpointURL = null;
    String contentType = "text/xml";
    String operationNm = null;
    String responseMessage = null;
    try {
      // Get Port, Operation, SoapAction, and SOAP endpoint
      Port targetPort = null;
      Operation targetOper = null;
      if (model == null) {
          MddsModelFactory modelFactory = MddsModelFactory.newInstance();
          model = modelFactory.createModelFromWSDL(wsdlURL);
      }
      Service service0 = null;
      Service targetService = null;    
      if (model != null) { /* Getting the Services */
          Service[] services = model.getServices(); 
          if (services != null && services.length != 0) {
              for (int i=0; i<services.length; i++) {
                  if (i == 0)
                      service0 = services[i];
                  if (services[i].getName().getLocalPart().equals(webserviceName)) {
                      targetService = services[i];
                      Logger.log("WSClient::invokeWebServiceWithRequest: Found target service --- " + webserviceName + ", actual name = " + services[i].getName(), 1);
                      break;
                  }
              }
          
              // Falls back to the first service; the first named port supplies both the operation
              // lookup and the endpoint.
              if (targetService == null)
                    targetService = service0;
              Port[] ports = targetService.getPorts(); 
              for (int p = 0; p < ports.length; p++) { /* Getting target Port */
                  if (ports[p].getName() != null && !ports[p].getName().equals("")) {
                      targetPort = ports[p];
                      break;
                  }
              }
          }
          int count = 0;
          Operation[] opers = null;
          if (targetPort != null) {
              Logger.log("WSClient::invokeWebServiceWithRequest: Target Port = " + targetPort.getName() + ", binding name = " + targetPort.getBindingName(), 1);
              opers = targetPort.getOperations();

              SoapPort soapPort = (SoapPort)targetPort
                  .getExtension(SoapPort.EXTENSION_TYPE);
              // soapEndpointURL stays null when the port has no SOAP address extension.
              if (soapPort != null)
                  soapEndpointURL =
                      soapPort.getAddressUrl(); /* Getting target Endpoint URL */
          }
          if (opers != null) {
              count = opers.length;
              for (int k = 0; k < count; k++) {
                  if (targetPort.getOperations()[k].getOperationName()
                      .equals(operation)) {/* Getting target Operation */
                      targetOper = targetPort.getOperations()[k];
                      break;
                  }
              }
          }
          if ( targetOper != null ) {
              operationNm = targetOper.getOperationName();

              SoapOperation soapOper = (SoapOperation)targetOper
                  .getExtension(SoapOperation.EXTENSION_TYPE);
              if (soapOper != null) { /* Getting SoapAction */
                  operationNm = soapOper.getSoapAction();
                  Logger.log("WSClient::invokeWebServiceWithRequest: Operation Name =" + operationNm, 1);
              }
              Logger.log("WSClient::invokeWebServiceWithRequest: Found target operation = " + targetOper.getOperationName(), 1);
          } 
      }

      // Sending SOAP message
       responseMessage =
          sendMessage(xmlString, soapEndpointURL, contentType, operationNm, true);

      Logger.log("WSClient::invokeWebServiceWithRequest: Response Msg Payload = " + responseMessage, 1);
    }
    catch (IOException ioe) {
        throw new WSClientException(ioe);
    } catch (WSDLException wsdle) {
      throw new WSClientException(wsdle);
      }
      catch (MddsException mddse) {
      throw new WSClientException(mddse);
      }

    /* Return Response */
    return responseMessage;
  }
  
  /**
   * Any failure is thrown as a WSClientException carrying its cause. With bSOAPBodyOnly, only the
   * element children of the response body are written, one after another, without the envelope.
   */
  private String sendMessage(String message, String url, String contentType,
                             String soapAction, boolean bSOAPBodyOnly) throws WSClientException {
    String result = null;
    HttpSOAPConnection soapConnection = null;
    try {
      MessageFactory factory = MessageFactory.newInstance();
      MimeHeaders mimeHeaders = new MimeHeaders();
      mimeHeaders.addHeader("Content-Type", contentType);
      // The action is sent in double quotes: an action of urn:getQuote becomes the header value
      // "urn:getQuote".
      if (soapAction != null)
          mimeHeaders.addHeader("SOAPAction", "\"" + soapAction + "\"");
      // The request is parsed from the UTF-8 bytes of message, so message must already be a
      // complete SOAP envelope.
      SOAPMessage request = factory.createMessage(mimeHeaders, new java.io.ByteArrayInputStream(message.getBytes("UTF-8")));
      SOAPConnectionFactory soapConnectionFactory =
        SOAPConnectionFactory.newInstance();
        // The cast expects the factory to yield HttpSOAPConnection. Any other implementation
        // raises a ClassCastException, which the generic catch throws on as a WSClientException.
        soapConnection =
            (HttpSOAPConnection) soapConnectionFactory.createConnection();
        SOAPMessage response;
        // The call waits for the response to the request.
        response = soapConnection.call(request, url);
      if (response != null) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          if (bSOAPBodyOnly) {
              try {
                  // Body children are printed as DOM nodes, copied into a plain DOM document
                  // first. Any failure here is passed on, so no partial payload is returned.
                  javax.xml.transform.Transformer printer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
                  // Leaving out the XML declaration lets several body children be concatenated
                  // into one fragment.
                  printer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
                  Document plain = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                  Iterator children = response.getSOAPBody().getChildElements();
                  while (children.hasNext()) {
                      Node n = (Node)children.next();
                      if (n instanceof org.w3c.dom.Element) {
                          // importNode copies each child into the plain document before printing;
                          // non-element children, such as whitespace text, are skipped.
                          printer.transform(new javax.xml.transform.dom.DOMSource(plain.importNode(n, true)), new javax.xml.transform.stream.StreamResult(baos));
                      }
                  }
              } catch (Exception e) {
                  throw new SOAPException(e.getMessage(), e);
              }
          } else {
              response.writeTo(baos);
          }
          if (baos != null) {
              // The collected bytes are decoded as UTF-8.
              result = new String(baos.toByteArray(), "UTF-8");
          }
      }
    } catch (Exception e) {
      throw new WSClientException(e);
    } finally {
      if (soapConnection != null) {
        try {
          // Errors while closing are ignored, so they never replace the result or an exception
          // already thrown.
          soapConnection.close();
        } catch (SOAPException ce) {
        }
      }
    }
    return result;
  }
  

    /**
     * Describes what a label stands for: the element name, or element.attribute for an attribute,
     * plus the type name printNode assigned.
     */
    public class ElemType{
        
        private String name = null;
        private String type = null;
        
        public ElemType(String name, String type){
            this.name = name;
            this.type = type;
        }
        
        public String getName(){
            return name;    
        }
        
        public String getType(){
            return type;    
        }
        
        public String toString(){
            return "[name=" + name + "], [type=" + type + "]";
        }
    }
  

  /**
   * Parses the serialized envelope, writes it back as text through the recursive printNode and
   * returns that text. Both maps are reset to null first, so they hold only this envelope's
   * labels; each stays null when no text node or attribute occurs.
   */
  private String printNode(String xmlString) throws WSClientException{
      
      elemMap = null;
      attrMap = null;
    DOMParser parser = new DOMParser();
    InputSource is = new InputSource();
    is.setByteStream(new java.io.ByteArrayInputStream(xmlString.getBytes()));
    Document doc = null;
    
    try {
    parser.parse(is);
    doc = parser.getDocument();
        
    }
    catch (IOException ioe) {
      throw new WSClientException(ioe);
     } catch (SAXException saxe) {
      throw new WSClientException(saxe);
     }

    StringWriter w = new StringWriter();
    printNode(doc, "", w);
      
      //Adding the debugging information.
      Logger.log("WSClient::printNode: Element Map = " + elemMap, 1); 
      Logger.log("WSClient::printNode: Attribute Map = " + attrMap, 1); 
      Logger.log("WSClient::printNode: Generating new request = " + w.getBuffer(), 1); 
      

      return (w.getBuffer() != null) ? w.getBuffer().toString() : null;

  }

  /**
   * Writes node back as XML text while relabelling values. Elements are written with their
   * attributes and children, text nodes with their value, and the document node by recursing into
   * its children; any other node type produces no output. indent grows by two spaces per level but
   * is written only before start tags.
   */
  private void printNode(Node node, String indent, StringWriter w) {
    switch (node.getNodeType()) {
    case Node.ELEMENT_NODE:
      // Output element name
      String name = node.getNodeName();
      
      w.write(indent + "<" + name);
      NamedNodeMap attributes = node.getAttributes();
        
      //Get the Number of attributes if its there.
      for (int i = 0; i < attributes.getLength(); i++) {
        Node current = attributes.item(i);
          
          // Every attribute, including namespace declarations, goes through this matching; only
          // the matching ones are recorded.
          if (attrMap == null)
              attrMap = new HashMap();
        // A value that already carries the ATTRIBUTE marker is a string placeholder from setParams
        // and is mapped unchanged.
        if (current.getNodeValue() != null &&
                  current.getNodeValue().contains(ATTRIBUTE_LABEL)) { /*At -> <attribute>*/
            attrMap.put(current.getNodeValue(), new ElemType(name+"."+current.getNodeName(), "string"));
         }//generate the marker mapping
         else if (intVal.equals(current.getNodeValue())) {
          current.setNodeValue(ATTRIBUTE_LABEL + attr_num); 
          attr_num++;
            attrMap.put(current.getNodeValue(), new ElemType(name+"."+current.getNodeName(), "integer"));
         }//generate the marker mapping
         else if (booleanVal.equals(current.getNodeValue())) {
          current.setNodeValue(ATTRIBUTE_LABEL + attr_num); 
          attr_num++;
            attrMap.put(current.getNodeValue(), new ElemType(name+"."+current.getNodeName(), booleanType));
         }//generate the marker mapping
         else if (decimalVal.equals(current.getNodeValue())) {
          current.setNodeValue(ATTRIBUTE_LABEL + attr_num); 
          attr_num++;
            attrMap.put(current.getNodeValue(), new ElemType(name+"."+current.getNodeName(), decimalType));
         }//generate the marker mapping
         else if (current.getNodeValue() != null &&
                  current.getNodeValue().startsWith(datetimeVal)) {
          current.setNodeValue(ATTRIBUTE_LABEL + attr_num); 
          attr_num++;
            attrMap.put(current.getNodeValue(), new ElemType(name+"."+current.getNodeName(), datetimeType));
         }//generate the marker mapping
        
         w.write(" " + current.getNodeName() + "=\"" + current.getNodeValue()+ "\"");
      }
      w.write(">");

      // Get child nodes
      NodeList children = node.getChildNodes();
      if (children != null) {
        for (int i = 0; i < children.getLength(); i++) {
        // Children are written one indent level deeper, in document order.
        printNode(children.item(i), indent + "  ", w);
        }
       }

        w.write("</" + name + ">");
        break;
    case Node.TEXT_NODE:
          node.setNodeValue("%" + node.getParentNode().getNodeName() + "%" + node.getNodeValue() != null ? node.getNodeValue() : "");
        //Now I have the node value, now I need
        //to generate the new node value for this element
        if (elemMap == null)
          elemMap = new HashMap();
        // Text containing the LABEL marker is recorded as a string field of its parent element.
        if (node.hasChildNodes() == false)//Its not an elem only if it a terminal node
          if (node.getNodeValue() != null &&
                  node.getNodeValue().contains(STRING_LABEL)) /*A-Z -> <literal>*/
            elemMap.put(node.getNodeValue(), new ElemType(node.getParentNode().getNodeName(), "string"));
          else if (intVal.equals(node.getNodeValue())) {
            node.setNodeValue(STRING_LABEL + index_num);
            index_num++;
            elemMap.put(node.getNodeValue(), new ElemType(node.getParentNode().getNodeName(), "integer"));
          }//generate the marker mapping
          else if (booleanVal.equals(node.getNodeValue())) {
          node.setNodeValue(STRING_LABEL + index_num);
          index_num++;
            elemMap.put(node.getNodeValue(), new ElemType(node.getParentNode().getNodeName(), "boolean"));
         }//generate the marker mapping
          else if (decimalVal.equals(node.getNodeValue())) {
          node.setNodeValue(STRING_LABEL + index_num);
          index_num++;
            elemMap.put(node.getNodeValue(), new ElemType(node.getParentNode().getNodeName(), decimalType));
         }//generate the marker mapping
          else if (node.getNodeValue() != null &&
                  node.getNodeValue().startsWith(datetimeVal)) {
          node.setNodeValue(STRING_LABEL + index_num);
          index_num++;
            elemMap.put(node.getNodeValue(), new ElemType(node.getParentNode().getNodeName(), datetimeType));
         }//generate the marker mapping
          // The text is written even when nothing matched, for example whitespace between
          // elements.
          w.write(node.getNodeValue());
            break;
    // The document node only recurses, so indentation restarts at the root element.
    case Node.DOCUMENT_NODE:
        // Recurse on child nodes
        NodeList nodes = node.getChildNodes();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                printNode(nodes.item(i), "", w);
            }
        }
        break;
    }       
    }
  
  /**
   * Runs the client end to end against a local WSDL file. It lists endpoints and services, enables
   * optional parts, builds a template and prints its label maps, then sends a prepared envelope to
   * another operation.
   */
  public static void main (String[] args) throws Exception{

      String xmlString = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://siebel.com/CustomUI\"><soapenv:Header><wsse:Security xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/07/secext\" mustUnderstand=\"1\"><wsse:UsernameToken><wsse:Username>SADMIN</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">PASSWORD_PLACEHOLDER</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header><soapenv:Body><WC_Account_BSQueryPage_Input><ListOfWc_Account_Io pagesize=\"100\" startrownum=\"0\"><Account> <Name>LIKE 'AA*'</Name> </Account> </ListOfWc_Account_Io><LOVLanguageMode>LIC</LOVLanguageMode></WC_Account_BSQueryPage_Input></soapenv:Body></soapenv:Envelope>";

    String wsdl = "file:///C:\\WeatherForecast.WSDL";
     WSClient test = new WSClient();
      System.out.println(test.getListOfWebserviceEndPointURL(wsdl)[0]);
     test.getListOfWebservices(wsdl);
      test.setCreateOptionalFlag(true);

  String req = test.generateNewRequest(wsdl, "GetWeatherByPlaceName");
      
      System.out.println(req);
      System.out.println(test.getElementNameLabelMap());
      System.out.println(test.getAttributeNameLabelMap());
      String soapResp = test.invokeWebServiceWithRequest(wsdl, "WC_Account_BSQueryPage", xmlString, "WC_Account_BS");
      System.out.println("SOAP Response = " + soapResp);

  }

  /**
   * Public form of the header insertion: parses bipParamsMsg as a text/xml SOAP message, adds the
   * UsernameToken with the given credentials and returns the envelope's string form. The instance
   * flag bUseWSS2002 still chooses the namespace.
   */
  public String insertSecurityHeaders(String bipParamsMsg, String usernameStr, String passwordStr) throws WSClientException{
    String requestStr = null;
    try {
        MessageFactory factory = MessageFactory.newInstance();
        MimeHeaders mimeHeaders = new MimeHeaders();
        String contentType = "text/xml";
        mimeHeaders.addHeader("Content-Type", contentType);
        
        SOAPMessage request = factory.createMessage(mimeHeaders, new java.io.ByteArrayInputStream(bipParamsMsg.getBytes("UTF-8")));
        insertSecurityHeaders(request, usernameStr, passwordStr);
        requestStr = request.getSOAPPart().getEnvelope().toString();
          return requestStr;
        
    }catch (SOAPException soape) {
        soape.printStackTrace();
        throw new WSClientException(soape);
    } catch(IOException ioe) {
        ioe.printStackTrace();
        throw new WSClientException(ioe);
    }
  }
  
  /**
    Method to insert <code>wsse:Security</code> header and 
    <code>wsse:UsernameToken</code> in SOAP message envelope.
    
     The following shows a typical <code>wsse:Security</code> SOAP 
     header block in a SOAP message envelope, where <code>usernameStr</code>
     is "Bob" and <code>passwordStr</code> is "TopSecret" :

     <pre>
       <S:Header>
         <wsse:Security 
           xmlns:wsse="http://schemas.xmlsoap.org/ws/2002/07/secext" mustUnderstand="1">
             <wsse:UsernameToken>
               <wsse:Username>Bob</wsse:Username>
               <wsse:Password Type="...#PasswordText">TopSecret</wsse:Password>
             </wsse:UsernameToken>
         </wsse:Security>
       </S:Header>
       ...
     </pre>
   
     @param message SOAPMessage object containing the soap message envelope
     @param usernameStr Username to be included in the <code>wsse:Username</code>
     @param passwordStr Password to be included in the <code>wsse:Password</code>
    */
  private void insertSecurityHeaders(SOAPMessage message, String usernameStr, String passwordStr) throws SOAPException {
      
      if (usernameStr != null && usernameStr.length() == 0){
      }
      
      
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

    Name security = null;
    // All four names take the same namespace, chosen by bUseWSS2002, so the token elements always
    // match their Security element.
    if (bUseWSS2002)
      security = envelope.createName("Security", "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext");
    else
      security = envelope.createName("Security", "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
    // mustUnderstand is created without a namespace, so it is written as a plain attribute on
    // Security.
    Name mustUnderstand = envelope.createName("mustUnderstand");
    Name userNameToken = null;
    if (bUseWSS2002)
      userNameToken = envelope.createName("UsernameToken", "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext");
    else
      userNameToken = envelope.createName("UsernameToken", "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
    Name userName = null;
    if (bUseWSS2002)
      userName = envelope.createName("Username", "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext");
    else
      userName = envelope.createName("Username", "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
    Name password = null;
    if (bUseWSS2002)
      password = envelope.createName("Password", "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext");
    else
      password = envelope.createName("Password", "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");

    SOAPHeader soapHeader = message.getSOAPHeader();
    SOAPElement child = null;

    // A header is created when the envelope has none.
    if (soapHeader == null) {
      soapHeader = envelope.addHeader();
    }

    // Each call appends a new Security block, so two calls on one message give two blocks.
    child = soapHeader.addChildElement(security);
    child.addAttribute(mustUnderstand, "1");
    child = child.addChildElement(userNameToken);

    SOAPElement userNameEl = child.addChildElement(userName);
    SOAPElement passwordEl = child.addChildElement(password);
    userNameEl.addTextNode(usernameStr);
      // The PasswordText type marks the password as sent in clear rather than as a digest.
      passwordEl.setAttribute("Type", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
      passwordEl.addTextNode(passwordStr);
  }

      
}
