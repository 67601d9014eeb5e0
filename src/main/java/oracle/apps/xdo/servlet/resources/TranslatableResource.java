package oracle.apps.xdo.servlet.resources;

/**
 * Extends the <code>Resource</code> to link it to its translation (the xliff).
 *
 * @see Resource
 *
 */
public interface  TranslatableResource
    extends Resource
{
    /**
     * returns the associated translation, e.g. the xliff
     * to this report resource.
     *
     * @return Resource
     */
    public Resource getTranslation();

    /**
     * sets the associated translation, e.g. the xliff
     * to this report resource.
     *
     * @param xliff
     */
    public void setTranslation(Resource xliff);
  }
