package oracle.apps.xdo.template.online.model.util;

import java.io.FileWriter;

import oracle.apps.xdo.template.online.model.api.IModelStateManager;

/**
 * Base of the visitors that walk the model. Keeps the state manager, the writer of the debug
 * output and the indentation depth of that output.
 */
public abstract class XDOVisitor
{
  protected IModelStateManager mModelStateManager;
  protected FileWriter mFileWriter;
  protected int mLevel = 0;
  protected int mIndent = 0;

  protected XDOVisitor()
  {
  }

  protected XDOVisitor(IModelStateManager model)
  {
    mModelStateManager = model;
  }

  public abstract void visit(XDONodeInterface node);

  public void setIndent(int indent)
  {
    mIndent = indent;
  }

  // mLevel x mIndent spaces, then the tag
  protected String indentation(String tag)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = mLevel * mIndent; i > 0; i--)
      sb.append(' ');
    return sb.append(tag).toString();
  }
}
