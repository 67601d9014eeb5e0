/* Stand-in for outside code that can't be had: the web-service client library's XML Schema complex type. */
package oracle.webservices.mdds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A complex type: its child elements (parts) in order, its attributes, and whether it has simple
 * text content.
 */
public class ComplexPrototype extends Prototype
{
  private final List mParts = new ArrayList();
  private final List mAtts = new ArrayList();
  private boolean mSimpleContent = false;

  private static class Member
  {
    QName name;
    Prototype prototype;
    boolean required;
    boolean nillable;
  }

  public void addPart(QName name, Prototype prototype, boolean required, boolean nillable)
  {
    mParts.add(member(name, prototype, required, nillable));
  }

  public void addAtt(String name, Prototype prototype, boolean required)
  {
    mAtts.add(member(new QName(name), prototype, required, false));
  }

  public void addAll(ComplexPrototype base)
  {
    mParts.addAll(base.mParts);
    mAtts.addAll(base.mAtts);
    mSimpleContent |= base.mSimpleContent;
  }

  private static Member member(QName name, Prototype prototype, boolean required, boolean nillable)
  {
    Member m = new Member();
    m.name = name;
    m.prototype = prototype;
    m.required = required;
    m.nillable = nillable;
    return m;
  }

  public int getNumParts()
  {
    return mParts.size();
  }

  public Prototype getPartPrototype(int i)
  {
    return ((Member) mParts.get(i)).prototype;
  }

  public String getPartName(int i)
  {
    return ((Member) mParts.get(i)).name.getLocalPart();
  }

  /** The element name of the part with its namespace ("" when unqualified). */
  public QName getPartQName(int i)
  {
    return ((Member) mParts.get(i)).name;
  }

  public boolean isPartRequired(int i)
  {
    return ((Member) mParts.get(i)).required;
  }

  public boolean isPartNillable(int i)
  {
    return ((Member) mParts.get(i)).nillable;
  }

  public int getNumAtts()
  {
    return mAtts.size();
  }

  public Prototype getAttPrototype(int i)
  {
    return ((Member) mAtts.get(i)).prototype;
  }

  public String getAttName(int i)
  {
    return ((Member) mAtts.get(i)).name.getLocalPart();
  }

  public boolean isAttRequired(int i)
  {
    return ((Member) mAtts.get(i)).required;
  }

  public boolean hasSimpleContent()
  {
    return mSimpleContent;
  }

  public void setSimpleContent(boolean simpleContent)
  {
    mSimpleContent = simpleContent;
  }
}
