/*
 * Computes MD5 digests and renders them as lowercase hexadecimal strings, from either text encoded
 * as UTF-8 or raw bytes. Both methods share the same conversion loop. Each digest byte is lifted
 * into 0 to 255, zero-padded to two hex digits and appended, giving a 32-character result for
 * MD5's 16-byte digest. If the algorithm is unavailable, the stack trace is printed and an empty
 * string is returned.
 */
package com.jalrarix.wopensdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密方式工具类。
 *
 */
public class MD5 {

    /**
     * AlgorithmName 算法名称。
     */
    private static final String ALGORITHM_NAME = "MD5";
    /**
     * UTF-8 编码字符集。
     */
    private static final String CHARSET_UTF_8 = "utf-8";
    /**
     * 常数值。
     */
    private static final int ZERO_PARAM = 0;
    private static final String ZERO_PARAM_STR = "0";
    private static final int SIXTEEN_PARAM = 16;
    /**
     * Added to negative byte values to recover their unsigned value.
     */
    private static final int BYTE_SIZE_PARAM = 256;

    /**
     * 构造函数。
     */
    private MD5() {}

    /**
     * 将String进行MD5加密。
     *
     * @param plainText 需要加密的字符串。
     * @return 返回string类型的加密结果。
     */
    public static String sign(String plainText) {
        StringBuilder encryptStr = new StringBuilder();
        try {
            MessageDigest mdObj = MessageDigest.getInstance(ALGORITHM_NAME);
            // A null plainText throws NullPointerException here, and it is not caught.
            mdObj.update(plainText.getBytes(Charset.forName(CHARSET_UTF_8)));
            byte encryptArr[] = mdObj.digest();
            for (byte element : encryptArr) {
                int value = element;
                // Java bytes are signed, so byte -1 becomes 255 and prints as ff. Byte 10 is below
                // 16 and gets the leading zero, giving 0a.
                if (value < ZERO_PARAM) {
                    value += BYTE_SIZE_PARAM;
                }
                if (value < SIXTEEN_PARAM) {
                    encryptStr.append(ZERO_PARAM_STR);
                }
                encryptStr.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptStr.toString();
    }

    /**
     * md5Encrypt 执行MD5加密算法。
     *
     * @param content 需要加密的内容。
     * @return 加密后的值。
     */
    public static String md5Encrypt(byte[] content){
        StringBuilder encryptStr = new StringBuilder();
        try {
            MessageDigest mdObj = MessageDigest.getInstance(ALGORITHM_NAME);
            // Digests the bytes as given, with no charset step, so md5Encrypt of a string's UTF-8
            // bytes equals sign of that string.
            mdObj.update(content);
            byte encryptArr[] = mdObj.digest();
            for (byte element : encryptArr) {
                int value = element;
                if (value < ZERO_PARAM) {
                    value += BYTE_SIZE_PARAM;
                }
                if (value < SIXTEEN_PARAM) {
                    encryptStr.append(ZERO_PARAM_STR);
                }
                encryptStr.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptStr.toString();
    }
}
