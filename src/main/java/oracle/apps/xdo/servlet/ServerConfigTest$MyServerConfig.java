/*
 * Makes the protected parsePath public so it can be called directly.
 */
package oracle.apps.xdo.servlet;

class MyServerConfig extends ServerConfig {

    public String parsePath(String path) {
        return super.parsePath(path);
    }
}
