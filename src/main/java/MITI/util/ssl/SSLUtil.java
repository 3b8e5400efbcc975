package MITI.util.ssl;

import MITI.util.CollectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

    /**
     * Store password passed when loading the JDK CA file below.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * Pairs the key store with the context built from it, so callers can take either one.
     */
    private static class TrustContext {
        public KeyStore ks;
        public SSLContext ctx;
    }

    /**
     * Gets default SSL context.
     *
     * @return ssl context
     */
    public static SSLContext getDefaultContext() throws GeneralSecurityException {
        return SSLContext.getDefault();
    }

    /**
     * Gets SSL context for trusting the SSL certificates of the given location.
     *
     * @param url         url to trust
     * @param loadCACerts should load standard CA certificates
     * @param strictMode  should enable strict mode
     * @return ssl context
     */
    public static SSLContext getSslContext(URL url, boolean loadCACerts, boolean strictMode) throws SSLHandshakeException, IOException, GeneralSecurityException {
        // Non-https locations get no probe and a null context.
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            return getTrustContext(url, null, loadCACerts, strictMode).ctx;
        }
        return null;
    }

    /**
     * Gets SSL context for trusting the SSL certificates of the given location.
     *
     * @param url         url to trust
     * @param proxy       proxy
     * @param loadCACerts should load standard CA certificates
     * @param strictMode  should enable strict mode
     * @return ssl context
     */
    public static SSLContext getSslContext(URL url, Proxy proxy, boolean loadCACerts, boolean strictMode) throws SSLHandshakeException, IOException, GeneralSecurityException {
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            return getTrustContext(url, proxy, loadCACerts, strictMode).ctx;
        }
        return null;
    }

    /**
     * Gets keystore with SSL certificates of the given location.
     *
     * @param url         url to trust
     * @param loadCACerts should load standard CA certificates
     * @param strictMode  should enable strict mode
     * @return keystore
     */
    public static KeyStore getKeyStore(URL url, boolean loadCACerts, boolean strictMode) throws SSLHandshakeException, IOException, GeneralSecurityException {
        // Unlike getSslContext, this probes whatever protocol the URL has, on port 443 unless the
        // URL names one.
        return getTrustContext(url, null, loadCACerts, strictMode).ks;
    }

    private static TrustContext getTrustContext(URL url, Proxy proxy, boolean loadCACerts, boolean strictMode) throws SSLHandshakeException, IOException, GeneralSecurityException {
        TrustContext context = new TrustContext();

        context.ctx = SSLContext.getInstance("TLS");
        context.ks = KeyStore.getInstance(KeyStore.getDefaultType());

        if (loadCACerts) {
            // jssecacerts takes precedence over cacerts when it exists as a regular file.
            final File securityDir = new File(System.getProperty("java.home"), "lib/security");
            File certFile = new File(securityDir, "jssecacerts");
            if (!certFile.exists() || !certFile.isFile()) {
                certFile = new File(securityDir, "cacerts");
            }
            try (FileInputStream stream = new FileInputStream(certFile)) {
                context.ks.load(stream, PASSWORD);
            } catch (IOException e) {
                // Out of strict mode an unreadable CA file leaves an empty key store instead of
                // failing.
                if (strictMode) {
                    throw e;
                }
                context.ks.load(null);
            }
        } else {
            context.ks.load(null);
        }

        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmFactory.init(context.ks);
        // Only the first trust manager of the factory is wrapped for the probe.
        X509TrustManager defaultTm = (X509TrustManager) tmFactory.getTrustManagers()[0];
        TrustAllManager trustAllManager = new TrustAllManager(defaultTm);
        // Apart from localhost, the probe trusts only what the key store trusts, so that an
        // untrusted certificate of this location fails the handshake and, out of strict mode, is
        // added to the key store below.
        if ("localhost".equalsIgnoreCase(url.getHost())) {
            trustAllManager.trustAll = true;
        }
        context.ctx.init(null, new TrustManager[]{trustAllManager}, null);

        // With no proxy given, the default ProxySelector chooses for this URL; a URL that is not a
        // valid URI leaves proxy null and connects directly.
        if (proxy == null) {
            try {
                proxy = CollectionUtil.first(ProxySelector.getDefault().select(url.toURI()));
            } catch (URISyntaxException ignore) {
            }
        }

        try (SSLSocket socket = (SSLSocket) createSocket(context.ctx.getSocketFactory(), url, proxy)) {
            // Each read during the handshake waits at most 10 seconds.
            socket.setSoTimeout(10000);
            socket.startHandshake();
        } catch (SSLException e) {
            // Without CA certificates the probe fails with an SSLException, not a handshake one.
            if (!strictMode && trustAllManager.getServerCert() != null) {
                final X509Certificate cert = trustAllManager.getServerCert();
                // The subject name is the alias, so a later certificate with the same subject
                // replaces this entry. The factory is re-initialised from the grown store and the
                // context rebuilt, so the returned context no longer uses the probe manager.
                context.ks.setCertificateEntry(cert.getSubjectDN().getName(), cert);
                tmFactory.init(context.ks);
                context.ctx.init(null, tmFactory.getTrustManagers(), null);
            } else {
                throw e;
            }
        } catch (IOException e) {
            // Other I/O failures such as refused connections or timeouts: only without CA
            // certificates and out of strict mode does the returned context keep the probe
            // manager, now switched to trustAll.
            if (!loadCACerts && !strictMode) {
                trustAllManager.trustAll = true;
            } else {
                throw e;
            }
        }
        return context;
    }

    private static Socket createSocket(SSLSocketFactory factory, URL url, Proxy proxy) throws IOException {
        // A URL without an explicit port reports -1 and gets 443.
        int port = url.getPort() == -1 ? 443 : url.getPort();
        if (proxy != null) {
            // Only proxies with a socket address are tunnelled through; a proxy without one falls
            // through to a direct connection.
            if (proxy.address() instanceof InetSocketAddress) {
                // The proxy socket asks an HTTP proxy for a tunnel (or does the SOCKS handshake)
                // to the location before the TLS handshake.
                Socket socket = new Socket(proxy);
                try {
                    // The unresolved address leaves name resolution to the proxy.
                    socket.connect(InetSocketAddress.createUnresolved(url.getHost(), port));
                    // autoClose is true, so closing the TLS socket also closes the tunnel socket.
                    return factory.createSocket(socket, url.getHost(), port, true);
                } catch (IOException e) {
                    // On failure the plain socket is closed and a direct connection is tried
                    // instead.
                    socket.close();
                }
            }
        }
        return factory.createSocket(url.getHost(), port);
    }

    /**
     * Gets SSL context relaxed based on "ssl.allow" system property.
     *
     * @return ssl context
     */
    public static SSLContext getSslContext() {
        return RELAXED_SSL_CONTEXT;
    }

    /**
     * Ignore hostname verification based on "ssl.allow" system property.
     *
     * @return host name verifier
     */
    public static HostnameVerifier getHostnameVerifier() {
        return RELAXED_HOST_VERIFIER;
    }

    private static HostnameVerifier RELAXED_HOST_VERIFIER = null;

    private static SSLContext RELAXED_SSL_CONTEXT = null;

    static {
        // The type is read once at class load; later changes to ssl.allow have no effect on either
        // field.
        TrustType type = TrustType.get();
        RELAXED_HOST_VERIFIER = new RelaxedHostnameVerifier(type);
        try {
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init((KeyStore) null);
            // Only the first X509 manager is wrapped. If none exists or setup throws,
            // RELAXED_SSL_CONTEXT stays null and getSslContext() returns null.
            for (TrustManager manager : tmFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    X509TrustManager defaultTm = (X509TrustManager) manager;
                    X509TrustManager relaxedTrustManager = new RelaxedTrustManager(defaultTm, type);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{relaxedTrustManager}, null);
                    RELAXED_SSL_CONTEXT = sslContext;
                    break;
                }
            }
        } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException ignore) { // NOSONAR
        }
    }
}
