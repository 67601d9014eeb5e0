/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

public interface UIConstants
{
  AttributeKey CHECKED_ATTR = AttributeKey.getAttributeKey("checked");
  AttributeKey DESTINATION_ATTR = AttributeKey.getAttributeKey("destination");
  AttributeKey DISABLED_ATTR = AttributeKey.getAttributeKey("disabled");
  AttributeKey HEIGHT_ATTR = AttributeKey.getAttributeKey("height");
  AttributeKey H_ALIGN_ATTR = AttributeKey.getAttributeKey("hAlign");
  AttributeKey NAME_ATTR = AttributeKey.getAttributeKey("name");
  AttributeKey PROMPT_ATTR = AttributeKey.getAttributeKey("prompt");
  AttributeKey PROXY_ATTR = AttributeKey.getAttributeKey("proxy");
  AttributeKey READ_ONLY_ATTR = AttributeKey.getAttributeKey("readOnly");
  AttributeKey RENDERED_ATTR = AttributeKey.getAttributeKey("rendered");
  AttributeKey SELECTED_VALUE_ATTR = AttributeKey.getAttributeKey("selectedValue");
  AttributeKey SHORT_DESC_ATTR = AttributeKey.getAttributeKey("shortDesc");
  AttributeKey TEXT_ATTR = AttributeKey.getAttributeKey("text");
  AttributeKey VALUE_ATTR = AttributeKey.getAttributeKey("value");
}
