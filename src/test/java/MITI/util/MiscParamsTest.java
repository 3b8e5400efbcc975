/*
 * Checks that MiscParams splits a parameter line into keyed values, keeps quoted text with spaces
 * as one value, and maps repeated key=value options. It also checks that toString writes text that
 * parses back to the same keys and values.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class MiscParamsTest {

    @Test
    public void parsesAndWritesBackParameters() {
        // Everything after -j is taken as the Java parameters, even words that start with a dash,
        // such as -Xmx1g.
        MiscParams params = MiscParams.parse("-m 2G -jre \"/opt/my java\" -v A=\"b c\" -v D -x -j -Xmx1g -Dx=y");
        assertEquals("2G", params.getValue(MiscParams.JAVA_MEMORY));
        assertEquals("/opt/my java", params.getValue(MiscParams.JAVA_EXE));
        assertEquals("-Xmx1g -Dx=y", params.getValue(MiscParams.JAVA_PARAMS));
        // -x is given without a value, so getValue gives null for it.
        assertEquals(null, params.getValue("-x"));
        // A -j at the end with nothing after it gives an empty string, not null.
        assertEquals("", MiscParams.parse("-m 2G -j").getValue(MiscParams.JAVA_PARAMS));
        Map<String, String> mapped = new LinkedHashMap<>();
        mapped.put("A", "b c");
        // -v D has no =value, so D maps to an empty string.
        mapped.put("D", "");
        assertEquals(mapped, params.getMappedValues(MiscParams.ENV_VARIABLE));

        MiscParams again = MiscParams.parse(params.toString());
        assertEquals(params.getKeys(), again.getKeys());
        assertEquals(mapped, again.getMappedValues(MiscParams.ENV_VARIABLE));
        assertEquals("/opt/my java", again.getValue(MiscParams.JAVA_EXE));
        assertEquals("-Xmx1g -Dx=y", again.getValue(MiscParams.JAVA_PARAMS));
    }

    @Test
    public void validateListsOnlyUnparsedText() {
        Map<String, Collection<String>> junk = MiscParams.validate("-m 2G junk");
        assertEquals(Arrays.asList("2G"), junk.get(MiscParams.JAVA_MEMORY));
        // validate files text that no key claims under "#"; in the second call -j claims the words
        // after it, so no "#" entry appears.
        assertEquals(Arrays.asList("junk"), junk.get("#"));

        Map<String, Collection<String>> java = MiscParams.validate("-m 2G -j -Xmx1g -Dx=y");
        assertEquals(Collections.singletonList("-Xmx1g -Dx=y"), java.get(MiscParams.JAVA_PARAMS));
        assertFalse(java.containsKey("#"));
    }
}
