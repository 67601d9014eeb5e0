package oracle.apps.xdo.servlet.data.bind;

import oracle.apps.xdo.servlet.data.DataException;

/**
 * This is an Exception thrown when data binding fails.
 *
 *
 * @see DataException
 */
public class DataBindingException extends DataException
{
}
