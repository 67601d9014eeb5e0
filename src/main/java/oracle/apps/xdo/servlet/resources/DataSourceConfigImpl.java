/*
 * Keeps data sources in three maps chosen by the type each source reports, plus one map of
 * security filters keyed by the same id. The secured getters pass each name through securityCheck,
 * which asks that filter whether the current user from GlobalUser may read. A name with no filter
 * is always denied. Every public method is synchronized on the instance, so each lookup or change
 * sees a consistent set of maps. Name arrays are sorted, and array getters follow that sorted
 * order. The config streams are left to subclasses.
 */
package oracle.apps.xdo.servlet.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.security.ActionImpl;
import oracle.apps.xdo.servlet.security.DataSourceSecurityFilter;
import oracle.apps.xdo.servlet.security.PolicyImpl;
import oracle.apps.xdo.servlet.security.RoleSubject;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * XMLP DataSourceConfig implementation
 */
public abstract class DataSourceConfigImpl implements DataSourceConfig
{
  /**
   * Holds sources whose type is neither "file" nor "olap", keyed by name.
   */
  protected HashMap m_dataSources = new HashMap(20);
  protected HashMap m_fileDataSources;
  /**
   * Id to DataSourceSecurityFilter, shared by all three maps. Ids without an entry here are hidden
   * by the secured getters.
   */
  protected HashMap m_securityFilters = new HashMap(20);
  protected HashMap m_olapDataSources;

  public DataSourceConfigImpl()
  {
    m_fileDataSources = new HashMap(10);
    m_olapDataSources = new HashMap(10);
  }

  /**
   * Unsecured lookup. It returns null for an unknown name.
   */
  public synchronized DataSource getDataSource( String dataSourceName )
  {
    DataSource ds = (DataSource)m_dataSources.get(dataSourceName);
    return ds;
  }

  public synchronized DataSource getFileDataSource( String dataSourceName )
  {
    DataSource ds = (DataSource)m_fileDataSources.get(dataSourceName);
    return ds;
  }

  public synchronized DataSource getOlapDataSource( String dataSourceName )
  {
    DataSource ds = (DataSource)m_olapDataSources.get(dataSourceName);
    return ds;
  }


  /**
   * Returns null both when the user is denied and when the name is unknown, so callers cannot tell
   * the two apart.
   */
  public synchronized DataSource getSecuredDataSource( String dataSourceName )
  {
    if( securityCheck(dataSourceName) )
    {
      DataSource ds = (DataSource)m_dataSources.get(dataSourceName);
      return ds;
    }
    else
    {
      return null;
    }
  }

  public synchronized DataSource getSecuredFileDataSource( String dataSourceName )
  {
    if( securityCheck(dataSourceName) )
    {
      DataSource ds = (DataSource)m_fileDataSources.get(dataSourceName);
      return ds;
    }
    else
    {
      return null;
    }
  }

  public synchronized DataSource getSecuredOlapDataSource( String dataSourceName )
  {
    if( securityCheck(dataSourceName) )
    {
      DataSource ds = (DataSource)m_olapDataSources.get(dataSourceName);
      return ds;
    }
    else
    {
      return null;
    }
  }


  /**
   * Looks up each name from getDataSourceNames, so the result is in sorted name order.
   */
  public synchronized DataSource[] getDataSources()
  {
    String[] names = getDataSourceNames();
    DataSource[] dataSources = new DataSource[names.length];
    for( int j = 0; j < dataSources.length; j ++ )
    {
      dataSources[j] = (DataSource)m_dataSources.get(names[j]);
    }
    return dataSources;
  }

  public synchronized DataSource[] getOlapDataSources()
  {
    String[] names = getOlapDataSourceNames();
    DataSource[] dataSources = new DataSource[names.length];
    for( int j = 0; j < dataSources.length; j ++ )
    {
      dataSources[j] = (DataSource)m_olapDataSources.get(names[j]);
    }
    return dataSources;
  }

  /**
   * Keeps only names that pass securityCheck, and the result stays in sorted order.
   */
  public synchronized DataSource[] getSecuredDataSources()
  {
    String[] names = getDataSourceNames();
    ArrayList dataSources = new ArrayList(names.length);
    for( int j = 0; j < names.length; j ++ )
    {
      if( securityCheck(names[j] ))
      {
        dataSources.add((DataSource)m_dataSources.get(names[j]));
      }
    }
    return (DataSource[])dataSources.toArray(new DataSource[0]);
  }


  /**
   * Names come from the secured, sorted file name list, and only readable file sources are
   * returned.
   */
  public synchronized DataSource[] getSecuredFileDataSources()
  {
    String[] names = getSecuredFileDataSourceNames();
    ArrayList dataSources = new ArrayList(names.length);
    for( int j = 0; j < names.length; j ++ )
    {
      if( securityCheck(names[j] ))
      {
        dataSources.add((DataSource)m_fileDataSources.get(names[j]));
      }
    }
    return (DataSource[])dataSources.toArray(new DataSource[0]);
  }

  public synchronized DataSource[] getSecuredOlapDataSources()
  {
    String[] names = getSecuredOlapDataSourceNames();
    ArrayList dataSources = new ArrayList(names.length);
    for( int j = 0; j < names.length; j ++ )
    {
      if( securityCheck(names[j] ))
      {
        dataSources.add((DataSource)m_olapDataSources.get(names[j]));
      }
    }
    return (DataSource[])dataSources.toArray(new DataSource[0]);
  }

  /**
   * Copies the keys and sorts them with String's natural order, which compares character values.
   * For example {"b","A","a"} becomes ["A","a","b"].
   */
  public synchronized String[] getDataSourceNames()
  {
    Iterator iter = m_dataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_dataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      names.add(name);
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }

  /**
   * Same as getDataSourceNames, but each name must pass securityCheck.
   */
  public synchronized String[] getSecuredDataSourceNames()
  {
    Iterator iter = m_dataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_dataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      if( securityCheck( name ))
      {
        names.add(name);
      }
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }


  public synchronized String[] getFileDataSourceNames()
  {
    Iterator iter = m_fileDataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_fileDataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      names.add(name);
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }

  public synchronized String[] getSecuredFileDataSourceNames()
  {
    Iterator iter = m_fileDataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_fileDataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      if( securityCheck( name ))
      {
        names.add(name);
      }
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }

  public synchronized String[] getOlapDataSourceNames()
  {
    Iterator iter = m_olapDataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_olapDataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      names.add(name);
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }

  public synchronized String[] getSecuredOlapDataSourceNames()
  {
    Iterator iter = m_olapDataSources.keySet().iterator();
    ArrayList names = new ArrayList(m_olapDataSources.size());
    while( iter.hasNext() )
    {
      String name = (String)iter.next();
      if( securityCheck( name ))
      {
        names.add(name);
      }
    }
    String[] dsNames = (String[])names.toArray(new String[0]);
    Arrays.sort( dsNames );

    return dsNames;
  }


  /**
   * A type of "file" goes to the file map, "olap" goes to the OLAP map, and anything else,
   * including a null type, goes to the general map. Putting the literal first in the comparison
   * avoids dereferencing a null type. A null name or source is silently ignored, and an existing
   * entry with the same name in the chosen map is replaced. No filter is stored, so secured
   * getters deny this source unless a filter already exists for the name.
   */
  public synchronized void addDataSource( String name, DataSource ds )
  {
    if( name == null || ds == null )
    {
      // do nothing
    }
    else
    {
      if( "file".equals(ds.getType()) )
        m_fileDataSources.put( name, ds );
      else if( "olap".equals(ds.getType()) )
         m_olapDataSources.put( name, ds );
      else
        m_dataSources.put( name, ds );
    }
  }

  public synchronized void addDataSource( String id,
                                          DataSource ds,
                                          DataSourceSecurityFilter filter )
  {
    if( id == null || ds == null )
    {
      // do nothing
    }
    else
    {
      if( "file".equals(ds.getType()) )
        m_fileDataSources.put( id, ds );
      else if( "olap".equals(ds.getType()) )
        m_olapDataSources.put( id, ds );
      else
        m_dataSources.put( id, ds );

      // When no filter is given, any filter already stored under this id stays in effect.
      if( filter != null )
      {
       m_securityFilters.put( id, filter );
      }
    }
  }

  public synchronized void addDataSource( String id,
                                          DataSource ds,
                                          String[] rolenames )
  {
    if( id == null || ds == null )
    {
      // do nothing
    }
    else
    {
      // Each role becomes a RoleSubject, and a granted "read" action is added. With null rolenames
      // the policy gets no subjects or actions, yet a filter wrapping it is still stored,
      // replacing any earlier one.
      PolicyImpl policy = new PolicyImpl();
      if( rolenames != null )
      {
        for( int i = 0; i < rolenames.length; i ++ )
        {
          policy.addSubject( new RoleSubject(rolenames[i]));
        }
        policy.addAction( new ActionImpl("read", true) );
      }

      if( "file".equals(ds.getType()) )
        m_fileDataSources.put( id, ds );
      else if( "olap".equals(ds.getType()) )
        m_olapDataSources.put( id, ds );
      else
        m_dataSources.put( id, ds );

      ArrayList list = new ArrayList(1);
      list.add(policy);
      DataSourceSecurityFilter filter = new DataSourceSecurityFilter(list);
      m_securityFilters.put( id, filter );

    }
  }


  /**
   * Removes the id from all three maps and from the filters, so callers need not know the source's
   * type.
   */
  public synchronized void removeDataSource( String id )
  {
    if( id != null )
    {
      m_dataSources.remove( id );
      m_fileDataSources.remove( id );
      m_olapDataSources.remove( id );
      m_securityFilters.remove( id );
    }
  }



  /**
   * Returns false when no filter exists. Otherwise it casts GlobalUser.get() to XDOPrincipal and
   * returns the filter's canRead answer for that user.
   */
  private boolean securityCheck( String name )
  {
    Object obj = m_securityFilters.get(name);
    if( obj != null )
    {
      DataSourceSecurityFilter filter = (DataSourceSecurityFilter)obj;
      XDOPrincipal user = (XDOPrincipal)(GlobalUser.get());
      return filter.canRead(user);
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns null when dsName has no filter.
   */
  public synchronized String[] getReadAllowedRoles( String dsName )
  {
    String[] roles = null;

    Object obj = m_securityFilters.get(dsName);
    if( obj != null )
    {
      DataSourceSecurityFilter filter = (DataSourceSecurityFilter)obj;
      roles = filter.getReadAllowedRoles();
    }

    return roles;
  }

  /**
   * Does nothing when dsName has no filter. No new filter is created here.
   */
  public synchronized void setRoleReadAllowed(String dsName, String roleName, boolean allowed)
  {
    Object obj = m_securityFilters.get(dsName);
    if(obj != null)
    {
      DataSourceSecurityFilter filter = (DataSourceSecurityFilter)obj;
      filter.setRoleRead(roleName, allowed);
    }
  }

}
