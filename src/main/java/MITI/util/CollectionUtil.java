/*
 * Static helpers that pick the first or last element of any collection and convert between int
 * arrays, object arrays, lists and sets. Each method returns null for null input instead of
 * throwing.
 */
package MITI.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CollectionUtil {

    /**
     * Returns null both for a null or empty collection and for a first element that is itself
     * null. Lists use index 0 and sorted sets their own first(); any other collection gives its
     * iterator's first element, which for an unordered set follows that set's iteration order.
     */
    public static<T> T first(Collection<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            if (collection instanceof List) {
                return ((List<T>)collection).get(0);
            }
            if (collection instanceof SortedSet) {
                return ((SortedSet<T>)collection).first();
            }
            return collection.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Lists and sorted sets jump straight to the end; any other collection is walked to its last
     * element, so the cost grows with its size.
     */
    public static<T> T last(Collection<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            if (collection instanceof List) {
                return ((List<T>)collection).get(collection.size()-1);
            }
            if (collection instanceof SortedSet) {
                return ((SortedSet<T>)collection).last();
            }
            T last = null;
            Iterator<T> it = collection.iterator();
            while (it.hasNext()) {
                last = it.next();
            }
            return last;
        } else {
            return null;
        }
    }

    public static int[] toArray(Collection<Integer> collection) {
        int[] array = null;
        if (collection != null) {
            array = new int[collection.size()];
            int i = 0;
            for (Integer o : collection) {
                // A null element becomes 0, so [3, null, 5] gives {3, 0, 5}.
                array[i++] = (o != null ? o : 0);
            }
        }
        return array;
    }

    public static<T> List<T> listOf(T[] array) {
        if (array != null) {
            // Arrays.asList gives a fixed-size list backed by the array, so writes through either
            // one show in the other.
            return Arrays.asList(array);
        }
        return null;
    }

    public static Set<Integer> setOf(int[] array) {
        Set<Integer> set = null;
        if (array != null) {
            // TreeSet sorts and drops duplicates, so {3, 1, 3} gives [1, 3].
            set = new TreeSet<>();
            for (int x : array) {
                set.add(x);
            }
        }
        return set;
    }

    public static<T extends Comparable<?>> Set<T> setOf(T... array) {
        Set<T> set = null;
        if (array != null) {
            set = new TreeSet<>();
            for (T x : array) {
                set.add(x);
            }
        }
        return set;
    }

    public static<T extends Comparable<?>> Set<T> setOf(Collection<T> o) {
        Set<T> set = null;
        if (o != null) {
            if (o instanceof Set) {
                // An existing Set is returned as the same instance with its own order; only other
                // collections are copied into a sorted TreeSet without duplicates.
                set = (Set<T>)o;
            } else {
                set = new TreeSet<>(o);
            }
        }
        return set;
    }
}
