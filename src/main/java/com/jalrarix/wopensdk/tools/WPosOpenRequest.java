/*
 * Client for the open-platform gateway that keeps one cached access token and uses it to call
 * gateway services and upload resources. getAccessToken reuses the cached token until it expires.
 * Otherwise it posts appid and secret to the token URL and stores the new token. The constructor
 * calls it once, so an instance starts with a token. requestOpenApi and postResourceServ fetch the
 * token before each attempt and parse the JSON reply into ReturnData. On status
 * STATUS_ACCESS_EXPIRED they drop the cached token and retry, up to three attempts. All URLs are
 * read from WPosConstant's static fields, so any change to them has to happen before an instance
 * is built, since the constructor already contacts the token URL.
 */
package com.jalrarix.wopensdk.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarix.wopensdk.exception.WOpenRequestFailException;
import com.jalrarix.wopensdk.model.AccessToken;
import com.jalrarix.wopensdk.model.ReturnData;
import com.jalrarix.wopensdk.util.DevSignatureUtil;
import com.jalrarix.wopensdk.util.WPosConstant;
import com.jalrarix.wopensdk.util.WPosHttpUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 基于开放平台的请求接口。
 *
 */
public class WPosOpenRequest {

    /**
     * Gateway status meaning success; getAccessToken throws on any other value.
     */
    public static final int REQUEST_OK = 0;
    public static final int REQUEST_FAILED = -1;

    /**
     * 开放平台appId
     */
    private String appId;
    /**
     * 开放平台secret
     */
    private String secret;

    /**
     * 签名字符串。
     */
    private String token;

    /**
     * 访问令牌。
     */
    private AccessToken accessToken;

    /**
     * Fetches a token immediately, so construction fails with a RuntimeException wrapping the
     * cause if the token request or its parsing fails.
     */
    public WPosOpenRequest(String appId, String secret, String token) {
        this.appId = appId;
        this.secret = secret;
        this.token = token;
        try {
            this.getAccessToken();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取平台访问令牌。
     *
     * @return 访问令牌；缓存的令牌失效时会重新请求服务端。
     * @throws WOpenRequestFailException 请求服务端失败将抛出此异常。
     * @throws IOException               文成传输过程中I/O异常。
     */
    public AccessToken getAccessToken() throws Exception {
        // isExpired decides reuse; a null or expired token falls through to a fresh request whose
        // result replaces the cached one.
        if (accessToken != null && !accessToken.isExpired()) {
            return accessToken;
        }

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("appid", appId);
        paramMap.put("secret", secret);

        WPosHttpUtil wPosHttpUtil = new WPosHttpUtil(WPosConstant.getUrlGetAccessToken());
        wPosHttpUtil.setParameters(paramMap);
        String ret = wPosHttpUtil.getResponse();

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(ret);

        // A reply without status, data, access_token or expire_time makes get return null, and the
        // call throws NullPointerException, which propagates to the caller.
        int status = rootNode.get("status").asInt();
        if (status != REQUEST_OK) {
            throw new WOpenRequestFailException(rootNode.get("info").asText());
        }
        JsonNode data = rootNode.get("data");
        String token = data.get("access_token").asText();
        // expire_time is passed to AccessToken unchanged, and that class interprets it.
        long expire = data.get("expire_time").asLong();
        this.accessToken = new AccessToken(token, expire);

        return accessToken;
    }

    /**
     * 通过解析访问的API，serviceKey和请求参数paramMap，请求API。
     *
     * @param serviceKey 访问的API的serviceKey。
     * @param paramMap   请求的参数。
     * @return ReturnData
     */
    public ReturnData requestOpenApi(String serviceKey, Map<String, Object> paramMap) {
        ReturnData returnData = null;
        // A null paramMap is replaced so the puts below work. A non-null map belongs to the caller
        // and gets access_token and service added to it, overwriting any existing entries of those
        // names.
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        // Bounds the attempts: each parsed reply decrements it, and the loop repeats only on
        // status 101 while it is positive. Three 101 replies in a row take it from 3 to 2 to 1 to
        // 0, and the third reply is returned.
        int callCount = 3;  //三次调用机会
        ObjectMapper objectMapper = new ObjectMapper();
        do {
            try {
                accessToken = getAccessToken();
                paramMap.put("access_token", accessToken.getAccessToken());
                paramMap.put("service", serviceKey);
                // Runs after access_token and service are inserted, so both are in the map it
                // receives together with the token field.
                DevSignatureUtil.getSignatureParams(paramMap, token);


                WPosHttpUtil wPosHttpUtil = new WPosHttpUtil(WPosConstant.getUrlEntry());
                wPosHttpUtil.setParameters(paramMap);
                String ret = wPosHttpUtil.getResponse();


                JsonNode rootNode = objectMapper.readTree(ret);
                int status = rootNode.get("status").asInt();
                String data = "";
                if (rootNode.has("data")) {
                    // data is re-serialized to a JSON string so ReturnData holds it as text; an
                    // absent data or info becomes an empty string.
                    data = objectMapper.writer().writeValueAsString(rootNode.get("data"));
                }
                String info = "";
                if (rootNode.has("info")) {
                    info = rootNode.get("info").asText();
                }
                returnData = new ReturnData(status, info, data);
                callCount--;

                // Clearing the cache forces the next getAccessToken to request a new token instead
                // of returning the one the server just rejected.
                if(status == WPosConstant.STATUS_ACCESS_EXPIRED)
                    accessToken = null;

            } catch (Exception e) {
                // Any exception, including a failed token request, ends the loop at once without a
                // retry and is returned wrapped in ReturnData.
                e.printStackTrace();
                returnData = new ReturnData(e);
                return returnData;
            }
        } while (returnData.getStatus() == WPosConstant.STATUS_ACCESS_EXPIRED && callCount > 0);  //若accessToken失效了，重新获取后重发请求。
        return returnData;
    }

    /**
     * Uploads byteArr as a multipart fileData part, with the access token as an accessToken text
     * part. It retries on token expiry the same way as requestOpenApi. Failures are returned
     * wrapped in ReturnData rather than thrown.
     */
    public ReturnData postResourceServ(byte[] byteArr) {
        ReturnData returnData = null;
        CloseableHttpClient httpclient = null;
        int callCount = 3;  //三次调用机会
        try {
            // One client serves every attempt and is closed in the finally block; an IOException
            // from close is only printed.
            httpclient = HttpClients.createDefault();

            do {
                Map<String, Object> params = new HashMap<String, Object>();

                HttpPost httpPost = new HttpPost(WPosConstant.getRESOURCEUPLOAD());
                MultipartEntityBuilder meBuilder = MultipartEntityBuilder.create();
                accessToken = getAccessToken();
                params.put("accessToken", accessToken.getAccessToken());
                //文件以外的内容都是文件描述信息。
                for (String key : params.keySet()) {
                    meBuilder.addPart(key, new StringBody(params.get(key).toString(), Charset.forName("utf-8")));
                }

                //文件内容
                if (byteArr != null) {
                    // The second argument sets the part's file name to fileData.
                    ByteArrayBody bytesBody = new ByteArrayBody(byteArr, "fileData");
                    meBuilder.addPart("fileData", bytesBody);
                    // With a null byteArr no entity is set, so the POST is sent with no body.
                    httpPost.setEntity(meBuilder.build());
                }

                //执行
                HttpResponse res = httpclient.execute(httpPost);
                HttpEntity entity = res.getEntity();
                // The reply body is read as UTF-8 before JSON parsing; a missing status field
                // throws and is caught below.
                String ret = EntityUtils.toString(entity, "utf-8");

                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode rootNode = objectMapper.readTree(ret);
                int status = rootNode.get("status").asInt();
                String data = "";
                if (rootNode.has("data")) {
                    data = objectMapper.writer().writeValueAsString(rootNode.get("data"));
                }
                String info = "";
                if (rootNode.has("info")) {
                    info = rootNode.get("info").asText();
                }
                returnData = new ReturnData(status, info, data);
                if(status == WPosConstant.STATUS_ACCESS_EXPIRED)
                    accessToken = null;
                callCount--;

                if (status == WPosConstant.STATUS_ACCESS_EXPIRED)
                    accessToken = null;
            } while (returnData.getStatus() == WPosConstant.STATUS_ACCESS_EXPIRED && callCount > 0);

        } catch (Exception e) {
            e.printStackTrace();
            returnData = new ReturnData(e);
        } finally {
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return returnData;
    }
}
