/*
 * Wraps an X509 trust manager and, when it rejects a certificate chain, uses the trust type to
 * decide whether that rejection stands. Under VALID the wrapped manager's exception is rethrown.
 * Under SELF_SIGNED the chain passes if each certificate is within its validity dates. Under
 * INVALID any rejected chain passes. Client and server checks follow the same steps.
 */
package MITI.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class RelaxedTrustManager implements X509TrustManager {

    private final X509TrustManager tm;
    private TrustType type;
    /**
     * Always empty, so getAcceptedIssuers names no issuer.
     */
    private X509Certificate[] issuers;

    RelaxedTrustManager(X509TrustManager tm, TrustType type) {
        this.tm = tm;
        this.type = type;
        this.issuers = new X509Certificate[0];
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return issuers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        try {
            tm.checkClientTrusted(certificates, authType);
        } catch (CertificateException e) {
            switch (type) {
                case VALID:
                    throw e;
                // checkValidity throws a CertificateException for an expired or not-yet-valid
                // certificate, and that exception replaces the wrapped manager's as the method's
                // failure.
                case SELF_SIGNED:
                    for (X509Certificate certificate : certificates) {
                        certificate.checkValidity();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        try {
            tm.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            switch (type) {
                case VALID:
                    throw e;
                case SELF_SIGNED:
                    for (X509Certificate certificate : certificates) {
                        certificate.checkValidity();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
