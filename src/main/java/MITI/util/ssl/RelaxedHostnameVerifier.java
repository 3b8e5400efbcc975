/*
 * Accepts or rejects a host name by the trust type given at construction: no name under VALID or
 * any other type, only "localhost" in any case under SELF_SIGNED, and every name under INVALID.
 */
package MITI.util.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class RelaxedHostnameVerifier implements HostnameVerifier {

    private TrustType type;

    RelaxedHostnameVerifier(TrustType type) {
        this.type = type;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        switch (type) {
            case VALID:
                return false;
            case SELF_SIGNED:
                return "localhost".equalsIgnoreCase(hostname);
            case INVALID:
                return true;
            default:
                return false;
        }
    }
}
