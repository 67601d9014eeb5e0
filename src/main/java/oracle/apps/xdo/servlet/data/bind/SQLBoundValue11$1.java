/*
 * Declares an empty package-private class with no fields or methods.
 */
package oracle.apps.xdo.servlet.data.bind;

class SQLBoundValue11$1 {}
