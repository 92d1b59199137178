package com.jalrarix.wopensdk.model;

import com.jalrarix.wopensdk.tools.WPosOpenRequest;

/**
 * 开放平台请求的返回结果。
 *
 */
public class ReturnData {

    /**
     * 状态码，0为成功。
     */
    private int status;

    /**
     * 提示信息。
     */
    private String info;

    /**
     * 返回数据的JSON字符串。
     */
    private String data;

    public ReturnData(int status, String info, String data) {
        this.status = status;
        this.info = info;
        this.data = data;
    }

    /**
     * 请求过程中发生异常时的结果。
     * @param e 发生的异常。
     */
    public ReturnData(Exception e) {
        this(WPosOpenRequest.REQUEST_FAILED, e.getMessage(), "");
    }

    /**
     * 获取状态码。
     * @return 状态码。
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取提示信息。
     * @return 提示信息。
     */
    public String getInfo() {
        return info;
    }

    /**
     * 获取返回数据。
     * @return 返回数据的JSON字符串。
     */
    public String getData() {
        return data;
    }
}
