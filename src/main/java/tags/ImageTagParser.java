/*
 * toTag and fromTag carry the side through the IMAGE_TAG extra. tagFor, encode, formatTag and
 * parseTag only delegate to them, and the last three methods are plain string builders.
 */
package tags;

/**
 * The image side as it travels in the IMAGE_TAG extra: side 1 (right eye) is "R", side 2 (left eye)
 * is "L". Also holds the string joins the build outlined here.
 */
public final class ImageTagParser {
    public static final int RIGHT = 1;
    public static final int LEFT = 2;
    private static final String RIGHT_TAG = "R";
    private static final String LEFT_TAG = "L";

    private ImageTagParser() {
    }

    public static String toTag(int side) {
        // Any side other than 2 gives R, so 0 or 3 also map to the right eye.
        return side == LEFT ? LEFT_TAG : RIGHT_TAG;
    }

    public static int fromTag(String tag) {
        // Only an exact L gives 2; null or any other text gives 1, so fromTag followed by toTag
        // returns R for anything but L.
        return LEFT_TAG.equals(tag) ? LEFT : RIGHT;
    }

    public static String tagFor(int side) {
        return toTag(side);
    }

    public static String encode(int side) {
        return toTag(side);
    }

    public static String formatTag(int side) {
        return toTag(side);
    }

    public static int parseTag(String tag) {
        return fromTag(tag);
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder startMessage(String prefix, String suffix, int value) {
        // Appends in the order prefix, value, suffix: startMessage("Side ", "!", 2) gives "Side
        // 2!".
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
