/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.hit.registry;

import java.sql.SQLException;
import java.util.List;

import com.hyperion.hit.registry.exceptions.RegistryException;

/** The suite's shared registry database; none can be reached here, so getInstance fails. */
public class Registry {
    private Registry() {
    }

    private static RegistryException unavailable() {
        return new RegistryException("The shared registry is not available on this server");
    }

    public static Registry getInstance() throws RegistryException {
        throw unavailable();
    }

    public Component lookupComponent(ComponentType type) throws RegistryException, SQLException {
        throw unavailable();
    }

    public List lookupComponents(ComponentType type) throws RegistryException, SQLException {
        throw unavailable();
    }

    public List lookupComponentsByName(String name) throws RegistryException, SQLException {
        throw unavailable();
    }

    public void setLink(Component from, Component to) throws RegistryException, SQLException {
        throw unavailable();
    }

    public void storeComponent(Component component) throws RegistryException, SQLException {
        throw unavailable();
    }

    public void removeComponent(Component component) throws RegistryException, SQLException {
        throw unavailable();
    }
}
