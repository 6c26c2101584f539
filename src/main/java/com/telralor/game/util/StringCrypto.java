/*
 * Encrypts short text with AES under the class's fixed key and carries the ciphertext as
 * single-line Base64; decrypt reverses encrypt. Null and empty text pass through both methods
 * unchanged.
 */
package com.telralor.game.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 敏感字段(账号, 密码, 手机, QQ, 微信等)的可逆加密: AES + Base64
public class StringCrypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "tlr@esports#2015".getBytes(UTF8);

    public static String encrypt(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] data = cipher.doFinal(text.getBytes(UTF8));
            // NO_WRAP keeps the output on one line, and decrypt must decode it with the same flag.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    // 解密失败时原样返回
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] data = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, UTF8);
        } catch (Exception e) {
            // Returning the input on any failure means text that was never encrypted comes back as
            // it is, so callers cannot tell it apart from a successful decrypt.
            return text;
        }
    }
}
