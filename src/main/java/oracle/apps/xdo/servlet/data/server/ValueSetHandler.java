/*
 * Contract for returning a label/value list from a parameter map.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.HashMap;

import oracle.apps.xdo.servlet.data.DataException;

public interface ValueSetHandler {
    public ValueSet get(HashMap parameters) throws DataException;
}
