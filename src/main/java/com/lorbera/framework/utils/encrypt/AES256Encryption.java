/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding under a fixed built-in key. It returns
 * Base64 text with no line breaks, or null on any failure.
 */
package com.lorbera.framework.utils.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 加密，密码以密文发给服务器，服务器用同一密钥解密
 */
public class AES256Encryption {

    private static final String KEY = "lorbera-app-password-aes256-key!";

    public static String appEncrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of KEY. Its 32 ASCII characters give 32 bytes, which
            // selects AES-256.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(Charset.forName("UTF-8")), "AES"));
            byte[] bytes = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // A null plain also ends here, through the caught exception.
            return null;
        }
    }
}
