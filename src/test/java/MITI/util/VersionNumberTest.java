/*
 * Checks that VersionNumber parses dotted numbers and compares them part by part as numbers.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class VersionNumberTest {

    @Test
    public void parsesVersions() {
        assertEquals(new VersionNumber(1, 2, 3), VersionNumber.parse("1.2.3"));
        // A missing part counts as 0 and a suffix after the digits is ignored, while a leading
        // letter or empty text gives null.
        assertEquals(new VersionNumber(2, 1, 0), VersionNumber.parse("2.1-beta"));
        assertNull(VersionNumber.parse("v1.2"));
        assertNull(VersionNumber.parse(""));
    }

    @Test
    public void comparesVersions() {
        // The parts compare as numbers, not as text, so 3 is below 10.
        assertTrue(VersionNumber.parse("1.2.3").compareTo(VersionNumber.parse("1.2.10")) < 0);
        assertTrue(VersionNumber.parse("1.3").compareTo(VersionNumber.parse("1.2.9")) > 0);
        assertTrue(VersionNumber.parse("2").compareTo(VersionNumber.parse("1.9.9")) > 0);
        // With false, 1.2.9 and 1.2.3 compare as equal, so the third part is not weighed.
        assertEquals(0, VersionNumber.parse("1.2.9").compare(VersionNumber.parse("1.2.3"), false));
    }
}
