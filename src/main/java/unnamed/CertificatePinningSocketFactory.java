/*
 * Builds an SSL socket factory whose trust decision pins server certificates to a supplied key
 * store. The constructor installs one custom X509TrustManager into the inherited sslContext.
 * During the handshake, its server check validates the chain's shape and the leaf key's algorithm,
 * then hands the leaf certificate to verifyPeerCertificate. That method accepts the certificate
 * only if some stored certificate carries identical signature bytes.
 */
package unnamed;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.obtarel.sakasho.core.SakashoSystem;

public class CertificatePinningSocketFactory extends BaseSslSocketFactory {
    private static final String logTag = CertificatePinningSocketFactory.class.getSimpleName();

    public CertificatePinningSocketFactory(final KeyStore keystore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keystore);
        // The keystore parameter is captured by this anonymous class, so the same store object is
        // consulted on every handshake.
        X509TrustManager tm = new X509TrustManager() {
            @Override // javax.net.ssl.X509TrustManager
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override // javax.net.ssl.X509TrustManager
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate chain is null");
                }
                if (chain.length <= 0) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate chain is empty");
                } else if (authType == null || !"RSA".equalsIgnoreCase(chain[0].getPublicKey().getAlgorithm())) {
                    // Reached when authType is null or the leaf's public key is not RSA; only
                    // authType's presence is checked, so an EC leaf key, whose algorithm name is
                    // "EC", is rejected whatever authType says.
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                } else {
                    CertificatePinningSocketFactory.verifyPeerCertificate(chain[0], keystore);
                }
            }

            @Override // javax.net.ssl.X509TrustManager
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // Null key managers and a null random source let the context use its defaults; only the
        // trust manager is replaced.
        this.sslContext.init(null, new TrustManager[]{tm}, null);
    }

    // Compares the peer certificate's signature with every certificate stored in the key store
    static void verifyPeerCertificate(X509Certificate peerCert, KeyStore keyStore) throws CertificateException {
        try {
            Enumeration<String> e = keyStore.aliases();
            boolean matched = false;
            // Every alias is visited even after a match has been found; an empty store leaves
            // matched false, and the certificate is rejected.
            while (e.hasMoreElements()) {
                Certificate cert = keyStore.getCertificate(e.nextElement());
                X509Certificate presetCert = (X509Certificate) cert;
                byte[] presetKey = presetCert.getSignature();
                byte[] peerKey = peerCert.getSignature();
                if (Arrays.equals(presetKey, peerKey)) {
                    SakashoSystem.getLogger();
                    matched = true;
                } else {
                    SakashoSystem.getLogger();
                    SakashoSystem.getLogger();
                    new StringBuilder("  our cert=").append(new BigInteger(1, presetKey).toString(16));
                    SakashoSystem.getLogger();
                    new StringBuilder("their cert=").append(new BigInteger(1, peerKey).toString(16));
                }
            }
            if (!matched) {
                throw new CertificateException("No peer certificate");
            }
        } catch (Exception ex) {
            // Anything thrown above, including the no-match CertificateException and a cast
            // failure on a non-X509 entry, is rewrapped here, so callers see a
            // CertificateException whose cause holds the detail.
            throw new CertificateException("Exception occured", ex);
        }
    }
}
