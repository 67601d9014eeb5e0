package oracle.apps.xdo.servlet.data.server;

/**
 * ValueSet represents a read-only set of label-value pairs, where
 * getLabels()[index] belongs to getValues()[index].
 */
public interface ValueSet {

    /**
     * Gets array of values that represent the label field of the set.
     */
    public String[] getLabels();

    /**
     * Gets array of values that represent the value field of the set.
     */
    public String[] getValues();

}
