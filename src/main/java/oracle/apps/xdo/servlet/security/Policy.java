package oracle.apps.xdo.servlet.security;

/**
 * Exposes a policy's subjects and actions as arrays.
 */
public interface Policy {

    public Subject[] getSubjects();

    public Action[] getActions();
}
