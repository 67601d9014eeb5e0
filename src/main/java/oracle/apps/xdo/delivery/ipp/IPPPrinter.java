package oracle.apps.xdo.delivery.ipp;

/**
 * A printer as a CUPS server lists it.
 */
public class IPPPrinter
{
  String mName, mUri, mModel, mLocation, mInformation;

  public String getName() { return mName; }

  /** The printer's ipp:// URI. */
  public String getUri() { return mUri; }

  public String getModel() { return mModel; }

  public String getLocation() { return mLocation; }

  public String getInformation() { return mInformation; }
}
