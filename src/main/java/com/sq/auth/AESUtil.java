/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding, and turns any failure into a null
 * result.
 */
package com.sq.auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密工具（ECB模式，PKCS5填充，Base64密文）
 */
public class AESUtil {

    /**
     * @param data Base64编码的密文
     * @param key  16位密钥
     * @return 解密后的UTF-8明文，失败时返回null
     */
    public static String decryptString(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes become the AES key, so the key must be 16, 24 or 32 bytes
            // long; any other length throws here, and the method then returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
