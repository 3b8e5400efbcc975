/*
 * Tests DatePeriod's text form, conversion between units, comparisons and sort order, using
 * periods of each unit built from one fixed instant.
 */
package MITI.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class DatePeriodTest {

    /** 2020-08-19T10:00:00Z, in the third week of August. */
    private static final long TIME = 1597831200000L;

    private final DatePeriod year = new DatePeriod(TIME, DatePeriod.Unit.YEAR);
    private final DatePeriod quarter = new DatePeriod(TIME, DatePeriod.Unit.QUARTER);
    private final DatePeriod month = new DatePeriod(TIME, DatePeriod.Unit.MONTH);
    private final DatePeriod week = new DatePeriod(TIME, DatePeriod.Unit.WEEK);
    private final DatePeriod day = new DatePeriod(TIME, DatePeriod.Unit.DAY);

    @Test
    public void writesAndReadsPeriods() {
        // Weeks are written with their number within the month, as W3, and quarters as Q3.
        List<String> texts = Arrays.asList("2020", "2020-Q3", "2020-08", "2020-08-W3", "2020-08-19");
        List<DatePeriod> periods = Arrays.asList(year, quarter, month, week, day);
        for (int i = 0; i < texts.size(); i++) {
            assertEquals(texts.get(i), periods.get(i).toString());
            assertEquals(periods.get(i), DatePeriod.fromString(texts.get(i)));
        }
        // A month number past 12 gives null rather than an exception.
        assertNull(DatePeriod.fromString("2020-13"));
        // 1597838400000 is TIME plus 7200000 ms, so a day's timestamp lies two hours after TIME
        // and is not the instant it was built from.
        assertEquals(1597838400000L, day.getTimestamp());
        // Converting to MONTH moves 1555200000 ms, that is 18 days of 86400000 ms, earlier while
        // keeping the same time of day.
        assertEquals(1596283200000L, week.convert(DatePeriod.Unit.MONTH).getTimestamp());
    }

    @Test
    public void convertsToCoarserUnitsOnly() {
        assertEquals(week, day.convert(DatePeriod.Unit.WEEK));
        assertEquals(quarter, day.convert(DatePeriod.Unit.QUARTER));
        assertEquals(year, month.convert(DatePeriod.Unit.YEAR));
        // Converting to a finer unit returns the period unchanged.
        assertEquals(quarter, quarter.convert(DatePeriod.Unit.DAY));
    }

    @Test
    public void comparesPeriods() {
        assertTrue(day.isWithin(quarter));
        assertFalse(day.isWithin(DatePeriod.fromString("2020-Q2")));
        assertTrue(day.isBefore(DatePeriod.fromString("2020-Q4")));
        assertTrue(day.isAfter(DatePeriod.fromString("2020-07")));
        // A quarter that contains the day is not before it.
        assertFalse(quarter.isBefore(day));

        TreeSet<DatePeriod> sorted = new TreeSet<>(Arrays.asList(day, week, DatePeriod.fromString("2019-12-31"), month, quarter, year));
        // Earlier periods come first, and among periods that contain the same day the coarser one
        // comes first.
        assertEquals("[2019-12-31, 2020, 2020-Q3, 2020-08, 2020-08-W3, 2020-08-19]", sorted.toString());
    }
}
