package oracle.apps.xdo.delivery.filter;

import java.util.Map;

import oracle.apps.xdo.delivery.DeliveryException;

/**
 * A document filter named by a server's FILTER property: it reads inFile and writes outFile
 * before the document is sent to a printer or fax.
 */
public interface DeliveryFilter
{
  void filter(String inFile, String outFile, Map requestProps) throws DeliveryException;
}
