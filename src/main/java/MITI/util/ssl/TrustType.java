/*
 * Names how far certificate checks are relaxed, chosen from the "ssl.allow" system property.
 */
package MITI.util.ssl;

public enum TrustType {

    VALID("valid"),
    SELF_SIGNED("selfsigned"),
    INVALID("invalid");

    private String value;

    TrustType(String value) {
        this.value = value;
    }

    /**
     * Certificate trust system property key
     */
    public static final String SSL_SYSTEM_PROPERTY = "ssl.allow";

    /**
     * Gets certificate trust type
     *
     * @return trust type
     */
    public static TrustType get() {
        // An unset property defaults to "valid". Matching against each value string ignores case,
        // so "SelfSigned" gives SELF_SIGNED, and any unrecognised text falls back to VALID.
        String property = System.getProperty(SSL_SYSTEM_PROPERTY, VALID.value);
        for (TrustType type : values()) {
            if (type.value.equalsIgnoreCase(property)) {
                return type;
            }
        }
        return VALID;
    }
}
