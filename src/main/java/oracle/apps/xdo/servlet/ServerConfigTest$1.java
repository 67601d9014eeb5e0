/*
 * Declares an empty package-private class with no members.
 */
package oracle.apps.xdo.servlet;

class ServerConfigTest$1 {
}
