/*
 * Checks CollectionUtil by example: first and last follow each collection's own iteration order,
 * and the array and set helpers convert, sort and drop duplicates.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class CollectionUtilTest {

    @Test
    public void firstAndLast() {
        assertEquals("a", CollectionUtil.first(Arrays.asList("a", "b", "c")));
        assertEquals("c", CollectionUtil.last(Arrays.asList("a", "b", "c")));
        // A TreeSet iterates in sorted order, so first gives "a" although "c" was added first; the
        // ArrayDeque below keeps insertion order instead.
        assertEquals("a", CollectionUtil.first(new TreeSet<>(Arrays.asList("c", "a", "b"))));
        assertEquals("c", CollectionUtil.last(new TreeSet<>(Arrays.asList("c", "a", "b"))));
        assertEquals("c", CollectionUtil.first(new ArrayDeque<>(Arrays.asList("c", "a", "b"))));
        assertEquals("b", CollectionUtil.last(new ArrayDeque<>(Arrays.asList("c", "a", "b"))));
        // Empty and null collections both give null rather than an exception.
        assertNull(CollectionUtil.first(Collections.emptyList()));
        assertNull(CollectionUtil.last(null));
    }

    @Test
    public void arraysAndSets() {
        // A null element becomes 0 in the int array.
        assertArrayEquals(new int[]{1, 0, 3}, CollectionUtil.toArray(Arrays.asList(1, null, 3)));
        // Duplicates are dropped and the result comes out sorted, so 3, 1, 3 becomes 1, 3.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(CollectionUtil.setOf(new int[]{3, 1, 3}).toArray()));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(CollectionUtil.setOf("b", "a", "b").toArray()));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(CollectionUtil.setOf(Arrays.asList("b", "a")).toArray()));
        Set<String> set = new HashSet<>();
        // A collection that is already a Set comes back as the same instance.
        assertSame(set, CollectionUtil.setOf(set));
    }
}
