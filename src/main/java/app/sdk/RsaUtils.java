/*
 * RSA helpers built on the standard Java security APIs. generateKeyPair makes a 1024-bit key pair.
 * sign produces a Base64 MD5withRSA signature from a Base64 PKCS#8 private key. encrypt applies
 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key. Key strings are decoded through
 * FileUtils.decodeBase64, and encrypt splits long input because one RSA operation accepts at most
 * MAX_ENCRYPT_BLOCK bytes.
 */
package app.sdk;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA工具类，用于加解密数据
 */

public class RsaUtils {
    /**
     * 指定加密算法为RSA
     */
    public static final String ALGORITHM = "RSA";
    /**
     * 指定公钥存储key
     */
    public static final String PUBLIC_KEY_TYPE = "RSAPublicKey";
    /**
     * 指定私钥存储key
     */
    public static final String PRIVATE_KEY_TYPE = "RSAPrivateKey";
    /**
     * 指定key的字节大小
     */
    public static final int KEY_SIZE_BYTES = 128;
    /**
     * RSA最大加密明文大小
     */
    public static final int MAX_ENCRYPT_BLOCK = KEY_SIZE_BYTES - 11;
    /**
     * 指定数字签名加密算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";



    public static Map<String, Object> generateKeyPair() throws Exception {
        //获取密钥对生成器
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        //设置密钥大小
        keyPairGen.initialize(1024);
        //生成密钥对
        KeyPair keyPair = keyPairGen.generateKeyPair();
        //公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        //私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // The map holds the key objects, not strings, under the PUBLIC_KEY_TYPE and
        // PRIVATE_KEY_TYPE names.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY_TYPE, publicKey);
        keyMap.put(PRIVATE_KEY_TYPE, privateKey);
        return keyMap;
    }

    /**
     * 签名
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = FileUtils.decodeBase64(privateKey);
        // privateKey must be Base64 of a PKCS#8 key; any other encoding makes generatePrivate
        // throw.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateK);
        signature.update(data);
        // The signature is Base64 encoded in DEFAULT mode, so the text can contain line breaks.
        return FileUtils.encodeBase64(signature.sign());
    }

    /**
     * 公钥加密
     */
    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        //获得密钥
        byte[] keyBytes = FileUtils.decodeBase64(publicKey);
        // publicKey must be Base64 of an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        //对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);

        //如果明文长度大于模长-11则要分组加密
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // Input is encrypted in blocks of at most 117 bytes (128 minus 11 bytes of PKCS#1
        // padding), and each block's modulus-length output is appended. For example, 300 bytes
        // splits into 117 + 117 + 66, which gives three 128-byte blocks (384 bytes) under a
        // 1024-bit key. Empty input skips the loop and returns an empty array.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count, so block i starts at i * 117.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();

        return encryptedData;
    }


}
