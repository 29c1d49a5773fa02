package android.support.v4.media.session;

import androidx.room.TypeConverter;

import enums.EnumIntConverter;

import java.util.Date;

/**
 * Room type converters of the exam tables: dates are stored as epoch milliseconds, and the exam
 * status as its stored ordinal (see enums.EnumIntConverter for the other direction).
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Date to epoch milliseconds; null stays null.
     */
    @TypeConverter
    public static Long y(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Epoch milliseconds to Date; null stays null.
     */
    @TypeConverter
    public static Date E(Long value) {
        return value == null ? null : new Date(value);
    }

    /**
     * Stored exam_status ordinal to the status value the code uses (1 active stored -> 2).
     */
    @TypeConverter
    public static int q0(int ordinal) {
        return EnumIntConverter.fromInt(ordinal);
    }
}
