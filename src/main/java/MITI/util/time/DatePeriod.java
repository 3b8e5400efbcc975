/*
 * Represents a UTC calendar year, quarter, month, week of a month or day, stored as year, month
 * and day numbers whose meaning depends on the unit. A period is built from epoch milliseconds or
 * parsed from the text that toString writes, such as 2020, 2020-Q3, 2020-07, 2020-07-W3 or
 * 2020-07-15. convert coarsens a period. isBefore, isAfter and isWithin convert this period to the
 * argument's unit before comparing fields. compareTo orders periods by their first day, and when
 * two start on the same day the coarser one comes first.
 */
package MITI.util.time;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatePeriod implements Comparable<DatePeriod> {

    public enum Unit {
        YEAR, QUARTER, MONTH, WEEK, DAY
    }

    private int year;
    /**
     * Month 1-12, except that it holds the quarter number 1-4 under QUARTER and 0 under YEAR.
     */
    private int month;
    /**
     * Day of month 1-31, except that it holds the week of the month 1-5 under WEEK and 0 under
     * YEAR, QUARTER and MONTH.
     */
    private int day;
    private Unit unit;

    public DatePeriod(long millis, Unit unit) {
        final ZonedDateTime time = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
        year = time.get(ChronoField.YEAR);
        if (unit == Unit.QUARTER) {
            month = time.get(IsoFields.QUARTER_OF_YEAR);
        } else if (unit != Unit.YEAR) {
            month = time.get(ChronoField.MONTH_OF_YEAR);
            if (unit == Unit.WEEK) {
                // Aligned weeks count in blocks of seven days from the first of the month, so days
                // 1-7 are week 1 and days 29-31 are week 5.
                day = time.get(ChronoField.ALIGNED_WEEK_OF_MONTH);
            } else if (unit == Unit.DAY) {
                day = time.get(ChronoField.DAY_OF_MONTH);
            }
        }
        this.unit = unit;
    }

    private DatePeriod(final DatePeriod period) {
        this.year = period.year;
        this.month = period.month;
        this.day = period.day;
        this.unit = period.unit;
    }

    public long getTimestamp() {
        // Gives noon UTC on the period's first day. For example, 2020-Q3 maps to month (3 - 1) * 3
        // + 1 = 7, and 2020-07-W3 maps to day (3 - 1) * 7 + 1 = 15.
        return ZonedDateTime.of(
                year,
                unit == Unit.QUARTER ? (month - 1) * 3 + 1 : month == 0 ? 1 : month,
                unit == Unit.WEEK ? (day - 1) * 7 + 1 : day == 0 ? 1 : day,
                12, 0, 0, 0, ZoneOffset.UTC).
                toInstant().
                toEpochMilli();
    }

    public DatePeriod convert(Unit unit) {
        final DatePeriod copy = new DatePeriod(this);
        // Only a coarser target changes anything, since enum order runs from YEAR to DAY. A same
        // or finer target returns an unchanged copy still in this unit, which isBefore, isAfter
        // and isWithin then treat as no match.
        if (unit.compareTo(this.unit) < 0) {
            if (unit == Unit.WEEK) {
                // Reached only from DAY, so day 15 becomes week (15 - 1) / 7 + 1 = 3.
                copy.day = (day - 1) / 7 + 1;
            } else {
                copy.day = 0;
                if (unit == Unit.QUARTER) {
                    // Month 8 becomes quarter (8 - 1) / 3 + 1 = 3.
                    copy.month = (month - 1) / 3 + 1;
                } else if (unit == Unit.YEAR) {
                    copy.month = 0;
                }
            }
            copy.unit = unit;
        }
        return copy;
    }

    @Override
    public int compareTo(DatePeriod period) {
        int i = year - period.year;
        if (i == 0) {
            // Quarters compare by their first month, and weeks compare below by their first day.
            // So 2020-Q3 and 2020-07 tie and fall through to unit order, where QUARTER comes
            // first. A MONTH period, with day 0, sorts before that month's first day.
            i = (unit == Unit.QUARTER ? (month - 1) * 3 + 1 : month) - (period.unit == Unit.QUARTER ? (period.month - 1) * 3 + 1 : period.month);
            if (i == 0) {
                i = (unit == Unit.WEEK ? (day - 1) * 7 + 1 : day) - (period.unit == Unit.WEEK ? (period.day - 1) * 7 + 1 : period.day);
                if (i == 0) {
                    i = unit.compareTo(period.unit);
                }
            }
        }
        return i;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DatePeriod) {
            final DatePeriod period = (DatePeriod) o;
            return year == period.year &&
                    month == period.month &&
                    day == period.day &&
                    unit == period.unit;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Unit is left out, so periods such as 2020-Q1 and 2020-01 share a hash while staying
        // unequal.
        return ((year * 100 + month) * 100 + day);
    }

    public boolean isBefore(final DatePeriod period) {

        if (period != null) {
            // For example, 2020-07-15 converted to QUARTER becomes 2020-Q3, so against 2020-Q3
            // isBefore and isAfter return false while isWithin returns true.
            final DatePeriod copy = convert(period.unit);
            if (copy.unit == period.unit) {
                return copy.year < period.year ||
                        copy.year == period.year && (
                                copy.month < period.month ||
                                        copy.month == period.month && copy.day < period.day);
            }
        }

        return false;
    }

    public boolean isAfter(final DatePeriod period) {

        if (period != null) {
            final DatePeriod copy = convert(period.unit);
            if (copy.unit == period.unit) {
                return copy.year > period.year ||
                        copy.year == period.year && (
                                copy.month > period.month ||
                                        copy.month == period.month && copy.day > period.day);
            }
        }

        return false;
    }

    public boolean isWithin(final DatePeriod period) {

        if (period != null) {
            final DatePeriod copy = convert(period.unit);
            if (copy.unit == period.unit) {
                return copy.year == period.year &&
                        copy.month == period.month &&
                        copy.day == period.day;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(String.valueOf(year));
        if (unit != Unit.YEAR) {
            builder.append("-");
            if (unit == Unit.QUARTER) {
                builder.append("Q").append(String.valueOf(month));
            } else {
                // Months and days are padded to two digits so that fromString's pattern accepts
                // the result.
                builder.append(String.format("%02d", month));
                if (unit != Unit.MONTH) {
                    builder.append("-");
                    if (unit == Unit.WEEK) {
                        builder.append("W").append(String.valueOf(day));
                    } else {
                        builder.append(String.format("%02d", day));
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Group 1 is the year, group 3 is a month or Q with a quarter digit, and group 5 is a day or W
     * with a week digit. Groups 2 and 4 hold the optional dash-led parts.
     */
    private static final Pattern DATE = Pattern.compile("([0-9]{4})(-(0[1-9]|1[0-2]|Q[1-4])(-(0[1-9]|[1-2][0-9]|3[0-1]|W[1-5]))?)?");

    public static DatePeriod fromString(String s) {

        DatePeriod period = null;
        final Matcher m = DATE.matcher(s);
        if (m.matches()) {

            // Starting from a YEAR period leaves month and day at zero until a matched group sets
            // them. The 1970 year that epoch zero gives is overwritten next.
            period = new DatePeriod(0, Unit.YEAR);

            // Year
            period.year = Integer.parseInt(m.group(1));

            if (m.group(2) == null) {
                // Year
                period.unit = Unit.YEAR;
            } else {

                if (m.group(3).charAt(0) == 'Q') {
                    // Quarter
                    period.month = m.group(3).charAt(1) - '0';
                    period.unit = Unit.QUARTER;
                } else {
                    // Month
                    period.month = Integer.parseInt(m.group(3));

                    if (m.group(4) == null) {
                        period.unit = Unit.MONTH;
                    } else {
                        if (m.group(5).charAt(0) == 'W') {
                            // Week
                            period.day = m.group(5).charAt(1) - '0';
                            period.unit = Unit.WEEK;
                        } else {
                            // Day
                            period.day = Integer.parseInt(m.group(5));
                            period.unit = Unit.DAY;
                        }
                    }
                }
            }
        }

        // Null when the text does not match the whole pattern.
        return period;
    }
}
