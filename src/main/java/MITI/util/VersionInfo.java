package MITI.util;

/**
 * Version information of a MITI jar, read from its manifest.
 */
public class VersionInfo {

    private String versionString;

    private VersionInfo(String versionString) {
        this.versionString = versionString;
    }

    /**
     * Reads the Implementation-Version of the jar that holds the class.
     */
    public static VersionInfo loadMitiJar(Class<?> c) {
        // getPackage may give null when the class loader defines no package; the version is then
        // null as well.
        Package p = c.getPackage();
        return new VersionInfo(p != null ? p.getImplementationVersion() : null);
    }

    /**
     * The version, e.g. "1.0.0", or null if the class was not loaded from a jar that gives one.
     */
    public String getVersionString() {
        return versionString;
    }
}
