/*
 * Checks DateUtil round trips in the UTC, simple and locale forms, ISO 8601 text with and without
 * an offset, and the fallback to epoch zero for text that cannot be parsed.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class DateUtilTest {

    /**
     * TIME carries 123 milliseconds, and SECONDS is the same instant cut to whole seconds; SECONDS
     * is expected wherever the format drops milliseconds.
     */
    private static final long TIME = 1600000000123L;
    private static final long SECONDS = 1600000000000L;

    @Test
    public void formatsAndParsesBack() {
        assertEquals("2020-09-13T12:26:40Z", DateUtil.formatUtcDate(TIME));
        assertEquals("2020-09-13T12:26:40.123Z", DateUtil.formatUtcDate(TIME, true));
        assertEquals(TIME, DateUtil.parseUtcDate("2020-09-13T12:26:40.123Z").getTime());
        assertEquals(SECONDS, DateUtil.parseUtcDate("2020-09-13T12:26:40Z").getTime());
        assertEquals("2020-09-13 12:26:40", DateUtil.formatSimpleDate(TIME, true));
        assertEquals(SECONDS, DateUtil.parseSimpleDate("2020-09-13 12:26:40", true).getTime());

        assertEquals(TIME, DateUtil.parseLocaleDate(DateUtil.formatLocaleDate(TIME, true)).getTime());
        assertEquals(SECONDS, DateUtil.parseLocaleDate(DateUtil.formatLocaleDate(TIME)).getTime());
        assertEquals(SECONDS, DateUtil.parseSimpleDate(DateUtil.formatSimpleDate(TIME, false), false).getTime());
    }

    @Test
    public void parsesIso8601WithAndWithoutOffset() {
        // The +02:00 offset is taken off, so a local hour two above the UTC hour still gives TIME;
        // text without an offset is read as UTC.
        assertEquals(TIME, DateUtil.parseIso8601Date("2020-09-13T14:26:40.123+02:00").getTime());
        assertEquals(TIME, DateUtil.parseIso8601Date("2020-09-13T12:26:40.123").getTime());
    }

    @Test
    public void unparseableTextGivesTheEpoch() {
        assertEquals(0, DateUtil.parseIso8601Date("junk").getTime());
        // parseUtcDate does not accept a space in place of T, so this text also gives 0.
        assertEquals(0, DateUtil.parseUtcDate("2020-09-13 12:26:40").getTime());
    }
}
