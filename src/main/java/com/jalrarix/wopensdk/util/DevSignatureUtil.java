package com.jalrarix.wopensdk.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名工具类。
 *
 */
public class DevSignatureUtil {

    private DevSignatureUtil() {}

    /**
     * 对请求参数签名：除sign外的参数按键排序，以key=value用&连接，末尾加签名字符串，取MD5放入sign。
     *
     * @param paramMap 请求的参数。
     * @param token    签名字符串。
     * @return 加入sign后的参数。
     */
    public static Map<String, Object> getSignatureParams(Map<String, Object> paramMap, String token) {
        paramMap.remove("sign");
        StringBuilder plainText = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(paramMap).entrySet()) {
            if (plainText.length() > 0) {
                plainText.append("&");
            }
            plainText.append(entry.getKey()).append("=").append(entry.getValue());
        }
        paramMap.put("sign", MD5.sign(plainText.append(token).toString()));
        return paramMap;
    }
}
