/*
 * Reads Build.VERSION.SDK_INT once, when the class is first used, and keeps the result in
 * sdkVersion.
 */
package platform;

/** The Android SDK level read by reflection, as Kotlin's platform code reads it; null off Android. */
public final class PlatformInfo {
    public static final Integer sdkVersion = readSdkVersion();

    private PlatformInfo() {
    }

    private static Integer readSdkVersion() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
