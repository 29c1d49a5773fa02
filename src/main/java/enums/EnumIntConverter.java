/*
 * Shifts by one between the 1-based values the code works with and the 0-based stored ordinals.
 * The two methods are exact inverses, so fromInt(toInt(v)) == v for every v.
 */
package enums;

/**
 * Converts the exam status and the image side between the values the code uses (1, 2, 3: the
 * position in the list of values, counted from 1) and the integers stored in the database (the
 * ordinal, counted from 0).
 */
public final class EnumIntConverter {
    private EnumIntConverter() {
    }

    /**
     * Code value to stored ordinal.
     */
    public static int toInt(int value) {
        // Example: code value 2 is stored as 1. There is no range check, so 0 gives -1.
        return value - 1;
    }

    /**
     * Stored ordinal to code value.
     */
    public static int fromInt(int ordinal) {
        return ordinal + 1;
    }
}
