/* Stand-in for outside code that can't be had: the persistence library's unit of work. Registered objects are written in one transaction at commit. */
package oracle.toplink.sessions;

public interface UnitOfWork extends Session
{
  /** Returns the object itself; its state now is what commit compares against. */
  Object registerObject(Object object);

  Object deleteObject(Object object);

  /** Runs the statement at once on a connection of the session's pool. */
  void executeNonSelectingSQL(String sql);

  /** Inserts new objects and the new objects their collections reach (ids written back), updates changed columns of the others, deletes the deleted ones. */
  void commit();

  void release();
}
