/*
 * Checks whether a Base64 signature over a string verifies with SHA1withRSA against a Base64,
 * X.509-encoded RSA public key.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    /**
     * Returns false at once when any of the three strings is null or empty. Because of the
     * short-circuit order, the key is parsed only after all three pass. A malformed key makes
     * toPublicKey throw IllegalArgumentException out of this method, whereas a malformed signature
     * yields false.
     */
    public static boolean isValidSignature(String publicKey, String signedData, String signature) {
        return !TextUtils.isEmpty(signedData)
                && !TextUtils.isEmpty(publicKey)
                && !TextUtils.isEmpty(signature)
                && verifySignature(toPublicKey(publicKey), signedData, signature);
    }

    /**
     * Base64 decode errors and bad key encodings become IllegalArgumentException. A missing RSA
     * KeyFactory becomes RuntimeException.
     */
    private static PublicKey toPublicKey(String publicKeyInBase64) {
        try {
            byte[] decodedKey = Base64Decoder.decode(publicKeyInBase64);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IllegalArgumentException(e2);
        } catch (DecodeException e3) {
            throw new IllegalArgumentException(e3);
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset, so non-ASCII data verifies only if the
            // signer encoded it the same way.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(Base64Decoder.decode(signature));
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (InvalidKeyException e2) {
            return false;
        } catch (SignatureException e3) {
            return false;
        } catch (DecodeException e4) {
            return false;
        }
    }
}
