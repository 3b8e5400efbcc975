package MITI.util.ssl;

/**
 * Accepts the host name "localhost", in any case, and no other: the self-signed rule of
 * {@link RelaxedHostnameVerifier}.
 */
public class TrustLocalhostVerifier extends RelaxedHostnameVerifier {

    public TrustLocalhostVerifier() {
        // All host name logic for this type lives in RelaxedHostnameVerifier.
        super(TrustType.SELF_SIGNED);
    }
}
