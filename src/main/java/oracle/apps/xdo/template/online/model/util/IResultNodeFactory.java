/*
 * Node factory contract that returns XDOElement result nodes. Its logger constant is implicitly
 * public static final, so every implementing class shares the same package logger.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.INodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

public interface IResultNodeFactory extends INodeFactory
{          
  static final Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

  XDOElement createElement(String name);
}
