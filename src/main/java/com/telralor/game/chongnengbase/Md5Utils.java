/*
 * Computes MD5 digests and renders them as lowercase hex.
 */
package com.telralor.game.chongnengbase;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Hashes the UTF-8 bytes of the string and returns the 32-character hex digest; an encoding
     * failure yields an empty string.
     */
    public static String md5String(String content) {
        byte[] buff;
        try {
            buff = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
            return "";
        }
        return toHexString(buff);
    }

    public static byte[] md5(byte[] buffer) {
        return md5(buffer, 0, buffer.length);
    }

    public static byte[] md5(byte[] buffer, int offset, int length) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // A range covering the whole array uses the single-argument update; any other range
            // hashes only length bytes starting at offset.
            if (offset == 0 && length == buffer.length) {
                md5.update(buffer);
            } else {
                md5.update(buffer, offset, length);
            }

            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Can not get MD5 message digest!!!", e);
        }
    }

    /**
     * Hashes buffer with MD5 and hex-encodes the 16-byte digest, not buffer itself, giving 32
     * characters.
     */
    public static String toHexString(byte[] buffer) {
        byte[] digest = md5(buffer);
        if (null == digest) {
            return "";
        }
        StringBuilder builder = new StringBuilder(2 * digest.length);
        for (int i = 0; i < digest.length; i++) {
            int digBits = digest[i] & 0xff;
            // Integer.toHexString drops leading zeros, so byte 0x0a alone would print as a; the
            // padding keeps two characters per byte, giving 0a.
            if (digBits < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(digBits));
        }
        return builder.toString();
    }
}
