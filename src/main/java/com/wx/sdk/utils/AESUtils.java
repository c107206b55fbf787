/*
 * Static helpers that AES-encrypt a string into Base64 text and reverse it, using ECB mode with
 * PKCS7 padding from the BC provider. The key string's bytes are used directly as the raw AES key,
 * so they must total 16, 24 or 32 bytes, or cipher setup throws and the catch block takes over.
 */
package com.wx.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *<p>* AES加密工具类，加密解密
 * 用到了BouncyCastle方式，需要添加依赖
 */
public class AESUtils {
    //使用加密的算法
    private static final String ALGORITHM = "AES";
    //使用加密的算法模式、填充方式
    private static final String ALGORITHM_MODE_PADDING = "AES/ECB/PKCS7Padding";

    /**
     * <p>* AES加密的方法
     *
     * @param data 需要加密的内容
     * @param key  加密密码
     * @return 加密后经BASE64编码的字符串，失败时返回空串
     */
    public static String encryptData(String data, String key) {

        // PKCS7 always adds padding, so a 5-byte input becomes one 16-byte block and a 16-byte
        // input becomes two blocks before Base64 encoding.
        try {

            //使用BouncyCastle方式加密
            Cipher cipher = Cipher.getInstance(ALGORITHM_MODE_PADDING, "BC");
            // key.getBytes() and data.getBytes() use the platform default charset, so both ends
            // must encode the same text to the same bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    key.getBytes(), ALGORITHM);
            //设置为加密的模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            //返回编码成String类型的byte[]
            return new String(BASE64Util.encodeBase64(
                    cipher.doFinal(data.getBytes())
            ));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>* AES解密的方法
     *
     * @param data 需要解密的内容
     * @param key  加密密码
     * @return 解密后的字符串，失败时返回空串
     */
    public static String decryptData(String data, String key) {

        // Reverses encryptData: Base64-decode, decrypt, then build the text with the platform
        // default charset; an empty plaintext also comes back as an empty string, so that value
        // alone does not show whether decryption succeeded.
        try {

            //使用BouncyCastle方式解密
            Cipher cipher = Cipher.getInstance(ALGORITHM_MODE_PADDING, "BC");
            // Must be the same key bytes used for encryption; a different key normally fails the
            // padding check and lands in the catch block.
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    key.getBytes(), ALGORITHM);
            //设置为解密的模式
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            //返回解码成String类型的byte[]
            return new String(cipher.doFinal(
                    BASE64Util.decodeBase64(data)
            ));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
