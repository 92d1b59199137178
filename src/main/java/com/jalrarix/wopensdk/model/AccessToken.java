package com.jalrarix.wopensdk.model;

/**
 * 开放平台访问令牌。
 *
 */
public class AccessToken {

    /**
     * 令牌字符串。
     */
    private String accessToken;

    /**
     * 令牌失效的时刻，毫秒时间戳。
     */
    private long expireTime;

    public AccessToken(String accessToken, long expireTime) {
        this.accessToken = accessToken;
        this.expireTime = expireTime;
    }

    /**
     * 获取令牌字符串。
     * @return 令牌字符串。
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 令牌是否已失效。
     * @return 当前时间已到失效时刻时返回true。
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }
}
