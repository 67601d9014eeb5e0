package oracle.apps.xdo.service.util;

import java.util.LinkedList;

/**
 * A pool of idle service objects holding at most MAX_SERVICES of them. A request on an empty pool
 * creates a new service; a service released into a full pool is unregistered and dropped.
 */
public abstract class ServicePool
{
  private final int mMaxServices;
  private final LinkedList mIdle = new LinkedList();

  public ServicePool(int maxServices)
  {
    mMaxServices = maxServices;
  }

  public Object getObjectFromPool()
  {
    synchronized (mIdle)
    {
      if (!mIdle.isEmpty())
        return mIdle.removeFirst();
    }
    return createNewServiceInstance();
  }

  public void release(Object service)
  {
    if (service == null)
      return;
    synchronized (mIdle)
    {
      if (mIdle.size() < mMaxServices)
      {
        mIdle.addLast(service);
        return;
      }
    }
    unregisterServiceInstance(service);
  }

  public abstract Object createNewServiceInstance();

  public abstract void unregisterServiceInstance(Object service);
}
