package com.jalrarix.wopensdk.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具类，以表单方式POST参数。
 *
 */
public class WPosHttpUtil {

    /**
     * 请求地址。
     */
    private String url;

    /**
     * 请求参数。
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    public WPosHttpUtil(String url) {
        this.url = url;
    }

    /**
     * 设置请求参数。
     * @param parameters 请求参数。
     */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * 以UTF-8表单POST参数。
     * @return 响应内容。
     * @throws IOException 传输过程中I/O异常。
     */
    public String getResponse() throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
        CloseableHttpClient httpclient = HttpClients.createDefault();
        try {
            return EntityUtils.toString(httpclient.execute(httpPost).getEntity(), "utf-8");
        } finally {
            httpclient.close();
        }
    }
}
