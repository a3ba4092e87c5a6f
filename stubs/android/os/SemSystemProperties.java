/*
 * Stand-in for the vendor framework's SemSystemProperties, which this host does not have: it reads
 * the system properties through android.os.SystemProperties.
 */
package android.os;

public class SemSystemProperties {

    private SemSystemProperties() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** The device's sales code, or "" where the property is not set. */
    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code");
    }
}
