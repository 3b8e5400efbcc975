/*
 * Formats epoch milliseconds to date strings and parses such strings back to Date, either in UTC
 * or in the JVM default time zone. The public methods pick one of the fixed patterns held as
 * constants, or build one from a pattern string, and pass it to a pair of private methods that
 * work through Instant and ZonedDateTime. Text that does not match a pattern does not throw: the
 * newer parse methods return the epoch, and the deprecated one returns the current time.
 */
package MITI.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * The default zone is fixed into the formatters below when the class loads.
     */
    private static final TimeZone LOCALE = TimeZone.getDefault();

    private static final DateTimeFormatter SIMPLE_LOCALE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(LOCALE.toZoneId());
    private static final DateTimeFormatter SIMPLE_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(UTC.toZoneId());
    /**
     * The 'G' is a literal letter in the output; these local patterns differ from the UTC ones
     * only in that letter and the zone applied.
     */
    private static final DateTimeFormatter ISO_LOCALE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'G'").withZone(LOCALE.toZoneId());
    private static final DateTimeFormatter ISO_LOCALE_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'G'").withZone(LOCALE.toZoneId());
    private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(UTC.toZoneId());
    private static final DateTimeFormatter ISO_UTC_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(UTC.toZoneId());
    
    public static TimeZone getUtcTimeZone() {
        return UTC;
    }
    
    public static Calendar getUtcCalendar() {
        return Calendar.getInstance(UTC);
    }
    
    /**
     * A new instance is built on each call because SimpleDateFormat keeps mutable state and is not
     * thread-safe.
     */
    public static SimpleDateFormat getIsoUtcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(UTC);
        return format;
    }
    
    @Deprecated
    public static String formatDate(long date, SimpleDateFormat format) {
        // The caller's format is locked while in use, since SimpleDateFormat is not thread-safe
        // and the instance may be shared.
        synchronized(format) {
            return format.format(new Date(date));
        }
    }
    
    @Deprecated
    public static Date parseDate(String date, SimpleDateFormat format) {
        try {
            synchronized(format) {
                return format.parse(date);
            }
        } catch (ParseException x) {
            // Unparseable text yields the current time, whereas the newer parse methods yield the
            // epoch.
            return new Date();
        }
    }

    public static String formatDate(long date, String format, boolean toUtc) {
        // The pattern is compiled on every call, and the chosen zone decides which wall-clock time
        // the instant is shown in.
        return formatDate(date, DateTimeFormatter.ofPattern(format).withZone((toUtc ? UTC : LOCALE).toZoneId()));
    }
    public static String formatSimpleDate(long date, boolean utc) {
        return formatDate(date, utc ? SIMPLE_UTC : SIMPLE_LOCALE);
    }
    public static String formatLocaleDate(long date) {
        return formatDate(date, ISO_LOCALE);
    }
    public static String formatLocaleDate(long date, boolean millis) {
        return formatDate(date, (millis ? ISO_LOCALE_MILLIS : ISO_LOCALE));
    }
    public static String formatUtcDate(long date) {
        return formatDate(date, ISO_UTC);
    }
    public static String formatUtcDate(long date, boolean millis) {
        return formatDate(date, millis ? ISO_UTC_MILLIS : ISO_UTC);
    }
    private static String formatDate(long date, DateTimeFormatter format) {
        return format.format(Instant.ofEpochMilli(date));
    }

    public static Date parseDate(String date, String format, boolean fromUtc) {
        return parseDate(date, DateTimeFormatter.ofPattern(format).withZone((fromUtc ? UTC : LOCALE).toZoneId()));
    }
    public static Date parseSimpleDate(String date, boolean utc) {
        return parseDate(date, utc ? SIMPLE_UTC : SIMPLE_LOCALE);
    }
    public static Date parseLocaleDate(String date) {
        // The seconds-only form is exactly 20 characters long (19 for date and time plus the
        // trailing letter) and the millisecond form is 24, so any longer string is parsed with
        // milliseconds.
        return parseDate(date, date.length() > 20 ? ISO_LOCALE_MILLIS : ISO_LOCALE);
    }
    public static Date parseUtcDate(String date) {
        return parseDate(date, date.length() > 20 ? ISO_UTC_MILLIS : ISO_UTC);
    }

    public static Date parseIso8601Date(String date) {
        TemporalAccessor t = null;
        try {
            // parseBest tries a zoned result first and falls back to a local one, so text with an
            // offset keeps it and text without one is read as UTC below. A parse error leaves t
            // null, and the method returns the epoch.
            t = DateTimeFormatter.ISO_DATE_TIME.parseBest(date, ZonedDateTime::from, LocalDateTime::from);
        } catch (DateTimeParseException x) {
        }
        if (t instanceof ZonedDateTime) {
            return Date.from(((ZonedDateTime)t).toInstant());
        } else if (t instanceof LocalDateTime) {
            return Date.from(((LocalDateTime)t).toInstant(ZoneOffset.UTC));
        }
        return new Date(0);
    }

    private static Date parseDate(String date, DateTimeFormatter format) {
        try {
            // ZonedDateTime.parse succeeds on these zone-less patterns because the formatter's own
            // zone is applied to the parsed fields.
            return Date.from(ZonedDateTime.parse(date, format).toInstant());
        } catch (DateTimeParseException x) {
            return new Date(0);
        }
    }
    
    public static String getDate(String date) {
        // Keeps the first 10 characters, the yyyy-MM-dd part of the patterns above; shorter
        // strings are returned unchanged.
        return date.length() > 10 ? date.substring(0, 10) : date;
    }
    
    public static String getTime(String date) {
        int len = date.length();
        // Characters 11 to 18 hold HH:mm:ss after the separator at index 10. A string of 11
        // characters or fewer is returned whole, and one of 12 to 19 characters is cut from index
        // 11 to its end.
        if (len > 11) {
            return len > 19 ? date.substring(11, 19) : date.substring(11);
        }
        return date;
    }
}
