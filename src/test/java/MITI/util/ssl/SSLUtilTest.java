package MITI.util.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.util.net.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SSLUtilTest {

    /**
     * Store password, matching the -storepass given to keytool.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    @TempDir
    static File dir;

    private static HttpsServer server;
    /**
     * Kept so tests can look it up in the stores SSLUtil builds.
     */
    private static X509Certificate serverCert;
    /**
     * Valid for one day starting ten days back, so it has already expired.
     */
    private static X509Certificate expiredCert;

    /**
     * Makes a self-signed key pair with the JDK's keytool in a key store of its own.
     */
    private static KeyStore keyStore(String name, String... options) throws Exception {
        File file = new File(dir, name + ".p12");
        String[] command = {new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
            "-alias", name, "-dname", "CN=" + name, "-keyalg", "RSA", "-validity", "1", "-storetype", "PKCS12",
            "-keystore", file.getPath(), "-storepass", "changeit"};
        // Extra options go after the fixed ones, as -startdate -10d does for the expired
        // certificate.
        String[] all = new String[command.length + options.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(options, 0, all, command.length, options.length);
        // keytool must exit with 0; its output goes to the test's own console.
        assertEquals(0, new ProcessBuilder(all).inheritIO().start().waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    @BeforeAll
    public static void start() throws Exception {
        // The name is not the host's, so only TrustLocalhostVerifier lets localhost connections pass
        KeyStore ks = keyStore("test");
        serverCert = (X509Certificate) ks.getCertificate("test");
        expiredCert = (X509Certificate) keyStore("old", "-startdate", "-10d").getCertificate("old");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // No trust managers are given; the server only presents its own key.
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", exchange -> {
            byte[] body = "secure".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    public static void stop() {
        server.stop(0);
    }

    private static URL url(String host) throws Exception {
        return new URL("https://" + host + ":" + server.getAddress().getPort() + "/data");
    }

    @Test
    public void trustsLocalhostOnly() throws Exception {
        // HttpUtil's connection reaches the self-signed localhost server with no trust setup in
        // the test.
        assertEquals("secure", HttpUtil.get(HttpUtil.openConnection(url("localhost")), HttpUtil.Method.GET, null));

        assertThrows(SSLHandshakeException.class, () -> SSLUtil.getSslContext(url("127.0.0.1"), true, true));
        assertNotNull(SSLUtil.getSslContext(url("localhost"), true, true));
    }

    @Test
    public void storesTheCertificateOfTheLocation() throws Exception {
        // Both values of the second flag give a store holding the server's certificate.
        assertNotNull(SSLUtil.getKeyStore(url("127.0.0.1"), true, false).getCertificateAlias(serverCert));
        assertNotNull(SSLUtil.getKeyStore(url("127.0.0.1"), false, false).getCertificateAlias(serverCert));
    }

    /**
     * Copies bytes from one socket to the other until end of stream or an error such as the other
     * side closing; the proxy runs one copy per direction at once.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            byte[] data = new byte[8192];
            for (int n; (n = from.getInputStream().read(data)) > 0; ) {
                to.getOutputStream().write(data, 0, n);
            }
        } catch (IOException e) {
            // One side closed
        }
    }

    @Test
    public void probesThroughAnHttpProxy() throws Exception {
        StringBuilder request = new StringBuilder();
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread tunnel = new Thread(() -> {
                try (Socket client = proxy.accept(); Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                    // Bounds each read to five seconds so a silent client cannot hang the thread.
                    client.setSoTimeout(5000);
                    InputStream in = client.getInputStream();
                    // Reads byte by byte up to the blank line that ends the request headers, so no
                    // TLS bytes are consumed here.
                    for (int c; request.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
                        request.append((char) c);
                    }
                    // After this answer the client starts TLS through the tunnel.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                    // Server-to-client copying runs on its own thread while this thread copies
                    // client-to-server.
                    new Thread(() -> pipe(target, client)).start();
                    pipe(client, target);
                } catch (IOException e) {
                    // The test fails on what the proxy saw
                }
            });
            tunnel.start();
            assertNotNull(SSLUtil.getSslContext(url("localhost"), new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()), true, true));
            // Waits at most ten seconds so a stuck tunnel cannot block the run.
            tunnel.join(10000);
        }
        // The proxy must have seen a CONNECT for the host name and the server's port.
        assertTrue(request.toString().startsWith("CONNECT localhost:" + server.getAddress().getPort() + " "), request.toString());
    }

    @Test
    public void relaxesAsSslAllowSays() throws Exception {
        String[] values = {"valid", "SelfSigned", "invalid", "unknown"};
        // Matching ignores case, as "SelfSigned" shows, and an unknown value falls back to VALID.
        TrustType[] types = {TrustType.VALID, TrustType.SELF_SIGNED, TrustType.INVALID, TrustType.VALID};
        try {
            for (int i = 0; i < values.length; i++) {
                System.setProperty(TrustType.SSL_SYSTEM_PROPERTY, values[i]);
                assertEquals(types[i], TrustType.get());
            }
        } finally {
            // Cleared in finally so the property does not leak into other tests.
            System.clearProperty(TrustType.SSL_SYSTEM_PROPERTY);
        }

        // VALID rejects even localhost, SELF_SIGNED accepts localhost in any letter case but no
        // other host, and INVALID accepts any host; the session is null in all these calls.
        assertFalse(new RelaxedHostnameVerifier(TrustType.VALID).verify("localhost", null));
        assertTrue(new RelaxedHostnameVerifier(TrustType.SELF_SIGNED).verify("LocalHost", null));
        assertFalse(new RelaxedHostnameVerifier(TrustType.SELF_SIGNED).verify("example.org", null));
        assertTrue(new RelaxedHostnameVerifier(TrustType.INVALID).verify("example.org", null));

        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the JDK's default trusted certificates.
        tmFactory.init((KeyStore) null);
        X509TrustManager tm = (X509TrustManager) tmFactory.getTrustManagers()[0];
        X509Certificate[] valid = {serverCert};
        X509Certificate[] expired = {expiredCert};
        // The default manager does not know the self-signed certificate, so VALID passes its
        // rejection on.
        assertThrows(CertificateException.class, () -> new RelaxedTrustManager(tm, TrustType.VALID).checkServerTrusted(valid, "RSA"));
        new RelaxedTrustManager(tm, TrustType.SELF_SIGNED).checkServerTrusted(valid, "RSA");
        // SELF_SIGNED still rejects an expired certificate, here on the client check; only INVALID
        // lets it through.
        assertThrows(CertificateException.class, () -> new RelaxedTrustManager(tm, TrustType.SELF_SIGNED).checkClientTrusted(expired, "RSA"));
        new RelaxedTrustManager(tm, TrustType.INVALID).checkServerTrusted(expired, "RSA");
    }
}
