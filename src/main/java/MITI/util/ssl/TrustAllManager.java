package MITI.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Keeps the server certificate it is shown, and trusts every chain while trustAll is set;
 * otherwise the default trust manager decides.
 */
public class TrustAllManager implements X509TrustManager {

    private final X509TrustManager defaultTm;
    private X509Certificate serverCert;
    /**
     * This is package-private, so only code in MITI.util.ssl can switch trusting every chain on.
     */
    boolean trustAll = false;

    public TrustAllManager(X509TrustManager defaultTm) {
        this.defaultTm = defaultTm;
    }

    /**
     * The first certificate of the last server chain checked, or null.
     */
    public X509Certificate getServerCert() {
        return serverCert;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers come from the default manager even while trustAll is set.
        return defaultTm.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        if (!trustAll) {
            defaultTm.checkClientTrusted(certificates, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        // The first certificate is the peer's own. It is kept before the check, so it is there
        // even when the default manager throws.
        serverCert = certificates[0];
        if (!trustAll) {
            defaultTm.checkServerTrusted(certificates, authType);
        }
    }
}
