/*
 * Turns strings into lowercase hex digests of their UTF-8 bytes, using MD5 or SHA-1. md5UpperHex
 * upper-cases that result, and signParams first builds a canonical string from a key-sorted map
 * before hashing it.
 */
package com.melrivel.wallpager.user;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * 登录用到的摘要和签名
 */
public class HashUtil {

    private static String hex(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0..255, so byte -1 becomes "ff"; each byte always yields two
                // digits, making an MD5 result 32 characters and a SHA-1 result 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1 are required on every Java platform, so the checked exception is
            // rethrown unchecked instead of being declared by the callers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 大写十六进制的 MD5，用于密码
     */
    public static String md5UpperHex(String s) {
        return hex("MD5", s).toUpperCase();
    }

    /**
     * 短信接口的 CheckSum：SHA1(appSecret + nonce + curTime)
     */
    public static String sha1(String appSecret, String nonce, String curTime) {
        return hex("SHA-1", appSecret + nonce + curTime);
    }

    /**
     * 易盾接口签名：参数名排序后拼接 名+值，最后拼上 secretKey，取 MD5
     */
    public static String signParams(String secretKey, Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        // Keys sort in String natural order, which is case-sensitive, so uppercase names come
        // before lowercase ones.
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // For {b=2, a=1} and secret k the hashed text is "a1b2k"; a null value would append
            // the text null.
            sb.append(key).append(params.get(key));
        }
        sb.append(secretKey);
        return hex("MD5", sb.toString());
    }
}
