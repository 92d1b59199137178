/*
 * Holds the gateway and resource-service URLs in static fields that WPosOpenRequest reads on every
 * request. Constructing an instance replaces the defaults by rewriting the shared statics for the
 * whole JVM; no per-instance state is kept. The context URL is joined by plain concatenation, so
 * it needs its trailing slash: a context of base/ gives base/api/entry, while base gives
 * baseapi/entry.
 */
package com.jalrarix.wopensdk.util;

/**
 * 基本访问的地址常量类。内含开放平台的接口地址。如:获取访问令牌的接口，请求入口的接口。
 *
 */
public class WPosConstant {
    /**
     * 开发平台accessToken获取页面URL。
     */
    private static String URL_GET_ACCESS_TOKEN = "https://open.gateway.example/wopengateway/api/accesstoken/get";
    /**
     * 开放平台网关入口URL。
     */
    private static String URL_ENTRY = "https://open.gateway.example/wopengateway/api/entry";

    /**
     * 资源服务上传资源的接口。
     */
    private static String URL_RESOURCE_UPLOAD = "https://resource.gateway.example/resourceserv/resource/upload";

    /**
     * 课访问令牌失效的状态码。
     */
    public static final int STATUS_ACCESS_EXPIRED = 101;

    /**
     * Leaves the resource upload URL at its current value.
     */
    public WPosConstant(String gateContextUrl) {
        URL_GET_ACCESS_TOKEN = gateContextUrl + "api/accesstoken/get";
        URL_ENTRY = gateContextUrl + "api/entry";
    }

    /**
     * 同时设置网关地址与资源服务地址。
     * @param gateContextUrl 网关上下文地址。
     * @param resourceContextUrl 资源服务上下文地址。
     */
    public WPosConstant(String gateContextUrl, String resourceContextUrl) {
        this(gateContextUrl);
        URL_RESOURCE_UPLOAD = resourceContextUrl + "resource/upload";
    }

    /**
     * 开发平台accessToken获取页面URL。
     * @return 创新平台accessToken获取页面URL的地址字符串。
     */
    public static String getUrlGetAccessToken() {
        return URL_GET_ACCESS_TOKEN;
    }

    /**
     * 开放平台网关入口URL。
     * @return 开放平台网关入口URL的地址字符串。
     */
    public static String getUrlEntry() {
        return URL_ENTRY;
    }

    /**
     * 获取资源服务上传资源的URL。
     * @return 资源服务上传资源URL的地址字符串。
     */
    public static String getRESOURCEUPLOAD() {
        return URL_RESOURCE_UPLOAD;
    }
}
