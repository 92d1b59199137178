package com.jalrarix.wopensdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrarix.wopensdk.exception.WOpenRequestFailException;
import com.jalrarix.wopensdk.model.AccessToken;
import com.jalrarix.wopensdk.model.ReturnData;
import com.jalrarix.wopensdk.util.WPosConstant;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStub;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WPosOpenRequest 对网关替身的测试。
 */
public class WPosOpenRequestTest {

    private static HttpServer gateway;
    /** 同一应用的另一网关，令牌寿命1秒。 */
    private static HttpServer shortLived;

    @BeforeClass
    public static void startGateways() throws Exception {
        gateway = GatewayStub.start(0, "app", "secret", "token", 600000);
        shortLived = GatewayStub.start(0, "app", "secret", "token", 1000);
    }

    @AfterClass
    public static void stopGateways() {
        gateway.stop(0);
        shortLived.stop(0);
    }

    @Before
    public void pointAtGateway() {
        pointAt(gateway.getAddress().getPort());
    }

    private static void pointAt(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        new WPosConstant(base + "wopengateway/", base + "resourceserv/");
    }

    @Test
    public void accessTokenIsCachedUntilExpired() throws Exception {
        WPosOpenRequest request = new WPosOpenRequest("app", "secret", "token");
        assertSame(request.getAccessToken(), request.getAccessToken());

        pointAt(shortLived.getAddress().getPort());
        request = new WPosOpenRequest("app", "secret", "token");
        AccessToken first = request.getAccessToken();
        Thread.sleep(1100);
        assertNotEquals(first.getAccessToken(), request.getAccessToken().getAccessToken());
    }

    @Test
    public void wrongSecretFailsWithGatewayInfo() {
        try {
            new WPosOpenRequest("app", "wrong", "token");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof WOpenRequestFailException);
            assertEquals("appid or secret is wrong", e.getCause().getMessage());
        }
    }

    @Test
    public void requestOpenApiSendsSignedParameters() {
        WPosOpenRequest request = new WPosOpenRequest("app", "secret", "token");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("name", "中文 & =");
        paramMap.put("count", 3);
        ReturnData returnData = request.requestOpenApi("demo.echo", paramMap);
        assertEquals(0, returnData.getStatus());
        assertEquals("{\"count\":\"3\",\"name\":\"中文 & =\",\"service\":\"demo.echo\"}", returnData.getData());
        assertEquals("{\"service\":\"demo.echo\"}", request.requestOpenApi("demo.echo", null).getData());
    }

    @Test
    public void requestOpenApiReportsFailures() {
        ReturnData returnData = new WPosOpenRequest("app", "secret", "wrong").requestOpenApi("demo.echo", null);
        assertEquals(2, returnData.getStatus());
        assertEquals("sign is wrong", returnData.getInfo());

        WPosOpenRequest request = new WPosOpenRequest("app", "secret", "token");
        new WPosConstant("http://127.0.0.1:1/wopengateway/");
        assertEquals(WPosOpenRequest.REQUEST_FAILED, request.requestOpenApi("demo.echo", null).getStatus());
    }

    @Test
    public void unknownAccessTokenIsRenewedAndRetried() throws Exception {
        WPosOpenRequest request = new WPosOpenRequest("app", "secret", "token");
        AccessToken stale = request.getAccessToken();
        pointAt(shortLived.getAddress().getPort());
        assertEquals(0, request.requestOpenApi("demo.echo", null).getStatus());
        assertNotEquals(stale.getAccessToken(), request.getAccessToken().getAccessToken());
    }

    @Test
    public void postResourceServUploadsBytes() {
        ReturnData returnData = new WPosOpenRequest("app", "secret", "token").postResourceServ("hello".getBytes());
        assertEquals(0, returnData.getStatus());
        assertEquals("{\"md5\":\"5d41402abc4b2a76b9719d911017c592\",\"size\":5}", returnData.getData());

        String base = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
        WPosOpenRequest request = new WPosOpenRequest("app", "secret", "token");
        new WPosConstant(base + "wopengateway/", "http://127.0.0.1:1/resourceserv/");
        assertEquals(WPosOpenRequest.REQUEST_FAILED, request.postResourceServ("hello".getBytes()).getStatus());
    }
}
