/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

public interface DataSet extends DataObject, DataObjectList
{
}
