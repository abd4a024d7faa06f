package net.valvaren.lib.android.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateManager {

    /**
     * The default date format to use.
     */
    private static final String DATE_FORMAT = "yyyy MMM dd HH:mm";


    /**
     * Converts a time that is relevant to the local time zone into a UTC time.
     * The date processed will be considered relevant to the local time zone.
     *
     * @param localDate Local date.
     * @return The UTC date.
     */
    public static Date convertLocalToUtc(Date localDate) {
        // The local zone is whatever the device default is at call time, so results change if the
        // user changes zones between calls.
        TimeZone tzLocal = Calendar.getInstance().getTimeZone();
        TimeZone tzUtc = TimeZone.getTimeZone("GMT");

        // Try to remove the GMT offset
        int rawOffset = tzLocal.getRawOffset();
        Calendar calLocal = new GregorianCalendar(tzLocal);
        calLocal.setTime(localDate);
        int daylightOffset = tzLocal.inDaylightTime(localDate) ? tzLocal.getDSTSavings() : 0;

        long pastMidnight = calLocal.getTime().getTime();
        // Subtracts the DST saving only on dates inside daylight time; for a zone at +1h with a 1h
        // saving, 12:00 local becomes 10:00 in summer and 11:00 in winter.
        pastMidnight -= rawOffset;
        pastMidnight -= daylightOffset;
        // The calendar only wraps the shifted instant; a Date carries no zone, so getTime returns
        // exactly the millisecond value computed above.
        Calendar calUTC = new GregorianCalendar(tzUtc);
        calUTC.setTime(new Date(pastMidnight));
        return calUTC.getTime();
    }

    /**
     * Converts a UTC time into a relevant local date time respective to the
     * local time zone. The date processed will be considered relevant to the
     * UTC time zone.
     *
     * @param utcDate UTC date.
     * @return The local date.
     */
    public static Date convertUtcToLocal(Date utcDate) {
        TimeZone tzLocal = Calendar.getInstance().getTimeZone();
        TimeZone tzUtc = TimeZone.getTimeZone("GMT");

        // Try to add the GMT offset
        int rawOffset = tzLocal.getRawOffset();
        Calendar calUtc = new GregorianCalendar(tzUtc);
        calUtc.setTime(utcDate);
        int daylightOffset = tzLocal.inDaylightTime(utcDate) ? tzLocal.getDSTSavings() : 0;

        long pastMidnight = calUtc.getTime().getTime();
        // Mirror of convertLocalToUtc: adds the raw offset plus the DST saving on dates inside
        // daylight time.
        pastMidnight += rawOffset;
        pastMidnight += daylightOffset;
        Calendar calLocal = new GregorianCalendar(tzLocal);
        calLocal.setTime(new Date(pastMidnight));
        return calLocal.getTime();
    }

    /**
     * Converts a String to a Date.
     * This method uses the default Date Format as defined by {@link #DATE_FORMAT}.
     *
     * @param strTime The string representation of the time.
     * @return The parsed Date. In case of a parse error, the epoch date is returned.
     */
    public static Date getDateFromString(String strTime) {
        // Epoch is the fallback for unparsable text; callers cannot tell a failed parse from a
        // real 1970-01-01 00:00 UTC value.
        Date date = new Date(0);
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe and these
            // methods are static; month names follow the default locale, e.g. "2014 Jan 05 13:45"
            // parses only where "Jan" is the local short name.
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            date = formatter.parse(strTime);
        } catch (ParseException ex) {
        }
        return date;
    }

    /**
     * Converts a String to a Date.
     *
     * @param strTime The string representation of the time.
     * @param format The Date Format to use.
     * @return The parsed Date. In case of a parse error, the epoch date is returned.
     */
    public static Date getDateFromString(String strTime, String format) {
        Date date = new Date(0);
        try {
            // An invalid pattern throws IllegalArgumentException, which is not caught here; a null
            // strTime throws as well.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            date = formatter.parse(strTime);
        } catch (ParseException ex) {
        }
        return date;
    }

    /**
     * Converts a Date to a String.
     * This method uses the default Date Format as defined by {@link #DATE_FORMAT}.
     *
     * @param date The date to be converted to String.
     * @return The String representation of the date.
     */
    public static String formatDate(Date date) {
        return formatDate(date, DATE_FORMAT);
    }

    /**
     * Converts a Date to a String.
     *
     * @param date The date to be converted to String.
     * @param format The Date Format to use.
     * @return The String representation of the date.
     */
    public static String formatDate(Date date, String format) {
        // Formats in the default time zone and locale; a null date throws.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

}
