package MITI.util;

/**
 * XML versions, with their declarations.
 */
public enum XmlVersion {

    XML_10("1.0"),
    XML_11("1.1");

    private String version;

    XmlVersion(String version) {
        this.version = version;
    }

    /**
     * The XML declaration, e.g. {@code <?xml version="1.1" encoding="UTF-8"?>}.
     */
    public String getDecl(String encoding) {
        // The encoding goes in unescaped, e.g. XML_10 with "UTF-8" gives version="1.0"
        // encoding="UTF-8".
        return "<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>";
    }
}
