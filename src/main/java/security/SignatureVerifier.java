/*
 * Checks a Google Play purchase signature: the base64 X.509 RSA public key of the app, the signed
 * purchase JSON and its base64 SHA1withRSA signature. Any empty input or bad key or signature gives
 * false.
 */
package security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stateless: verify is static and builds a new KeyFactory and Signature on each call, so calls
 * share nothing.
 */
public class SignatureVerifier {
    private static final String TAG = "ZaldeNia";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only when the signature verifies over signedData under the decoded key; every
     * other path logs under the SDK tag and returns false instead of throwing.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into false.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signed bytes are the UTF-8 encoding of signedData, so the string must be exactly
            // the text that was signed.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Signature verification error: " + e);
            return false;
        }
    }
}
