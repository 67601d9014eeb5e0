/* Stand-in for outside code that can't be had: a component of the shared registry of another vendor's suite (kept by the in-memory Registry). */
package com.hyperion.hit.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A registry entry: its type, name, properties, enabled flag and children. */
public class Component {
    private final ComponentType type;
    private final List<Component> children = new ArrayList<Component>();
    private final Map<String, String> properties = new HashMap<String, String>();
    private String name;
    private boolean enabled = true;

    Component(ComponentType type) {
        this.type = type;
    }

    public Component newChild(ComponentType childType) {
        Component child = new Component(childType);
        children.add(child);
        return child;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPropertyValue(String key, String value) {
        properties.put(key, value);
    }

    public String getPropertyValue(String key) {
        return properties.get(key);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ComponentType getComponentType() {
        return type;
    }
}
