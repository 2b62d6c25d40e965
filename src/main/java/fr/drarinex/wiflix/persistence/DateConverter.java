package fr.drarinex.wiflix.persistence;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Lets Room store Date fields as millisecond timestamps; null stays null both ways.
 */
public class DateConverter {
    /** converts a numeric timestamp into a Date
     *
     * @param value timestamp in milliseconds, or null
     * @return the matching Date, or null
     */
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    /** converts a Date into a numeric timestamp
     *
     * @param date the Date, or null
     * @return the timestamp in milliseconds, or null
     */
    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
