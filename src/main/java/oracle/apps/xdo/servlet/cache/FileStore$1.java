/*
 * Declares an empty package-private class with no fields or methods.
 */
package oracle.apps.xdo.servlet.cache;

class FileStore$1 {

}
