/*
 * Holds one CUPS printer's name, URI, model, location and description, and gives them to the UI
 * data-binding layer, which reads each field through selectValue by key. Printers are ordered by
 * name through compareTo, which lets CUPSServerData sort its printer array and find a printer by
 * binary search.
 */
package oracle.apps.xdo.servlet.config.delivery;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

public class CUPSPrinterData
  implements DataObject,Comparable
{


  protected String m_name;
  protected String m_uri;
  protected String m_model;
  protected String m_location;
  protected String m_information;


  /**
   * Only the name is set and the other fields stay null, which is enough for a search key because
   * compareTo compares names only.
   */
  public CUPSPrinterData(String name)
  {
    m_name = name;

  }


  public CUPSPrinterData(String name, String uri, String model, String location, String information)
  {
    m_name = name;
    m_uri = uri;
    m_model = model;
    m_location = location;
    m_information = information;
  }


  public void setName(String name)
  {
    m_name = name;
  }


  public String getName()
  {
    return m_name;
  }


  public void setURI(String uri)
  {
    m_uri = uri;
  }


  public String getURI()
  {
    return m_uri;
  }


  public void setModel(String model)
  {
    m_model = model;
  }


  public String getModel()
  {
    return m_model;
  }


  public void setLocation(String location)
  {
    m_location = location;
  }


  public String getLocation()
  {
    return m_location;
  }


  public void setInformation(String information)
  {
    m_information = information;
  }


  public String getInformation()
  {
    return m_information;
  }

  /**
   * Each key is matched to a field exactly and with case; an unknown or null key returns null.
   */
  public Object selectValue(
     RenderingContext renderingContext,
     Object key)
  {

    if("name".equals(key))
    {
      return m_name;
    }
    else if("uri".equals(key))
    {
      return m_uri;
    }
    else if("model".equals(key))
    {
      return m_model;
    }
    else if("location".equals(key))
    {
      return m_location;
    }
    else if("information".equals(key))
    {
      return m_information;
    }

    return null;
  }


  /**
   * Orders by name only, so two printers with the same name compare as 0; for any object that is
   * not a printer, 1 is returned, so that object sorts first.
   */
  public int compareTo(Object o)
  {
    if (this == o)
      return 0;
    if (o instanceof CUPSPrinterData)
      return m_name.compareTo(((CUPSPrinterData)o).getName());

    return 1;
  }



}
