/*
 * Static converters that Room calls to turn Date fields into INTEGER columns and back. The two
 * methods are inverses, so new Date(0) is stored as 0 and read back as the epoch.
 */
package converters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room type converters of the exam tables: dates are stored as epoch milliseconds (the exam status
 * goes through enums.EnumIntConverter).
 */
public final class DateConverter {
    /**
     * The private constructor means the class is never instantiated; Room calls the methods
     * statically.
     */
    private DateConverter() {
    }

    /**
     * Date to epoch milliseconds; null stays null.
     */
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Epoch milliseconds to Date; null stays null.
     */
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
