package oracle.apps.xdo.batch.bursting;

/**
 * The outcome of one burst document: status is "success" or "failed", log says why, outputFile
 * is the generated document, key its delivery key and deliveryType where it was sent.
 */
public class DocumentStatus
{
  public String status;
  public String log;
  public String outputFile;
  public String key;
  public String deliveryType;
}
