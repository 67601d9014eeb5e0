package oracle.apps.xdo.service.server;

/**
 * Callable is a base interface for any class that the Service Gateway can
 * call directly.
 *
 */
public interface Callable
{
    /**
     * Call a method on this instance of callable.
     * @param methodName      the name of the method to call.
     * @param parameters      the parameters to use in pushing to the method.
     * @param contextID       the context in which the commands are to be executed.
     * @return                the result of the call.
     * @throws Exception      if any error occurs.
     */
    public Object call(String methodName, String[] parameters, String contextID)
        throws Exception;
}
