/*
 * Joins strings for path building without adding a separator, so first must already end in "/".
 */
package app.util;

/**
 * String helpers of the root check.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Joins a directory path that ends in "/" and a file name into the full path.
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
