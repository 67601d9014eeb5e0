/* Stand-in for outside code that can't be had: the shared registry of another vendor's suite, kept in memory while this server runs (its root SYSTEM9 component and what it is given to store, link and remove). */
package com.hyperion.hit.registry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.hyperion.hit.registry.exceptions.RegistryException;

/** The suite's shared registry: components stored, found by type or name, linked and removed. */
public class Registry {
    private static final Registry INSTANCE = new Registry();
    private final List<Component> components = new ArrayList<Component>();
    private final List<Component[]> links = new ArrayList<Component[]>();

    private Registry() {
        components.add(new Component(ComponentType.SYSTEM9));
    }

    public static Registry getInstance() throws RegistryException {
        return INSTANCE;
    }

    public synchronized Component lookupComponent(ComponentType type) throws RegistryException, SQLException {
        List found = lookupComponents(type);
        if (found.isEmpty())
            throw new RegistryException("The registry holds no " + type + " component");
        return (Component) found.get(0);
    }

    public synchronized List lookupComponents(ComponentType type) throws RegistryException, SQLException {
        List<Component> found = new ArrayList<Component>();
        for (Component c : components)
            if (c.getComponentType() == type)
                found.add(c);
        return found;
    }

    public synchronized List lookupComponentsByName(String name) throws RegistryException, SQLException {
        List<Component> found = new ArrayList<Component>();
        for (Component c : components)
            if (name.equals(c.getName()))
                found.add(c);
        return found;
    }

    public synchronized void setLink(Component from, Component to) throws RegistryException, SQLException {
        links.add(new Component[] {from, to});
    }

    public synchronized void storeComponent(Component component) throws RegistryException, SQLException {
        if (!components.contains(component))
            components.add(component);
    }

    public synchronized void removeComponent(Component component) throws RegistryException, SQLException {
        components.remove(component);
        links.removeIf(link -> link[0] == component || link[1] == component);
    }
}
