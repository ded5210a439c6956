/*
 * Serializes a Gson JsonObject to JSON text, encrypts the bytes with the embedded RSA public key
 * through RsaUtils.encrypt, and returns the ciphertext as Base64.
 */
package app.sdk;

import com.google.gson.JsonObject;

public final class JsonSigner {
    public static final String TAG = "DataUtils";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMoyqxhCcXDxzQUMnPxqjAY+R8\n7SROkzCnbE42cW7fmFHieYLr292xIAArOlOvkYIA/H2SJ1S7igwCRTaj7Iwv/yC0\nPmKMlEuluWHp/meIdI6JAM4zbnnIpG0R0oDLbO+rNbXlj5dbratlFFknbdotUquQ\nHeb7vYNLYDiirNc7XwIDAQAB";

    public static String encryptJson(JsonObject jsonObject) throws Exception {
        // getBytes uses the platform default charset.
        byte[] data = jsonObject.toString().getBytes();
        byte[] encodedData = RsaUtils.encrypt(data, PUBLIC_KEY);
        return FileUtils.encodeBase64(encodedData);
    }
}
