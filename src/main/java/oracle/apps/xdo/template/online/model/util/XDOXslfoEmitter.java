package oracle.apps.xdo.template.online.model.util;

/**
 * Interface for classes to interact with XDOVisitor.
 */
public interface XDOXslfoEmitter {

  /**
   * Polymorphic dispatch to concrete classes
   * @param visitor the visitor to apply
   */
  public void applyEmitter(XDOVisitor visitor);

}
