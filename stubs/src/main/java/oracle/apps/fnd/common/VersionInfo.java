/* Stand-in for outside code that can't be had: the class-version registry; it records the version id each class reports. */
package oracle.apps.fnd.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionInfo {
    private static final Map<String, String> RECORDED = new ConcurrentHashMap<String, String>();

    /** Records the version id under the package name; always succeeds. */
    public static boolean recordClassVersion(String rcsId, String packageName) {
        RECORDED.put(packageName + ":" + rcsId, rcsId);
        return true;
    }
}
