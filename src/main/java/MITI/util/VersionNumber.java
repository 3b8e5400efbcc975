/*
 * Represents a version as major, minor and release integers. It can be parsed from the leading
 * digits of a string, is ordered part by part, and is equal to another only when all three parts
 * match.
 */
package MITI.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionNumber implements Comparable<VersionNumber> {
    
    private int major = 0;
    private int minor = 0;
    private int release = 0;
    
    public VersionNumber(int major, int minor, int release) {
        this.major = major;
        this.minor = minor;
        this.release = release;
    }
    
    @Override
    public int compareTo(VersionNumber v) {
        return compare(v, true);
    }
    
    /**
     * Compares major, then minor, then release only when qualified is true, so with false 1.2.3
     * and 1.2.9 compare as equal. compareTo always passes true.
     */
    public int compare(VersionNumber v, boolean qualified) {
        if (this.major > v.major) {
            return 1;
        }
        if (this.major < v.major) {
            return -1;
        }
        if (this.minor > v.minor) {
            return 1;
        }
        if (this.minor < v.minor) {
            return -1;
        }
        if (qualified) {
            if (this.release > v.release) {
                return 1;
            }
            if (this.release < v.release) {
                return -1;
            }
        }
        return 0;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRelease() {
        return release;
    }
    
    @Override
    public String toString() {
        return String.valueOf(major)+"."+String.valueOf(minor)+"."+String.valueOf(release);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VersionNumber) {
            VersionNumber v = (VersionNumber)o;
            if (major == v.major && minor == v.minor && release == v.release) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 1.2.3 gives (1*100+2)*100+3 = 10203; equal versions always share a hash, matching
        // equals.
        return (major * 100 + minor)*100 + release;
    }

    /**
     * The pattern is anchored at the start but not at the end, so trailing text is ignored:
     * "10.2.3-beta" gives 10.2.3 and "7" gives 7.0.0, while "v1" does not match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");
    
    public static VersionNumber parse(String value) {
        int major = 0;
        int minor = 0;
        int release = 0;
        if (value != null && !value.isEmpty()) {
            Matcher m = VERSION_PATTERN.matcher(value);
            if (m.find()) {
                major = Integer.parseInt(m.group(1));
                if (m.group(2) != null) {
                    minor = Integer.parseInt(m.group(2));
                    if (m.group(3) != null) {
                        release = Integer.parseInt(m.group(3));
                    }
                }
                // Missing parts stay 0. A digit run beyond int range makes Integer.parseInt throw
                // NumberFormatException.
                return new VersionNumber(major, minor, release);
            }
        }
        // Reached for null, empty, or text that does not start with a digit.
        return null; //invalid version
    }
}
