/*
 * Contract for anything that exposes a permission name.
 */
package oracle.apps.xdo.servlet.security;

public interface Permission {
    public String getName();
}
