package oracle.apps.xdo.servlet.data.server;

import java.io.Serializable;

/**
 * This is the interface that data set id should implement.
 */
public interface DataSetKey extends Serializable
{
}
