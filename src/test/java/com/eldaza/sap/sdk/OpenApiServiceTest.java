/*
 * Tests every OpenApiService operation end to end against a GatewayStub. The stub is started once
 * for the class on the port in the gateway.port system property. A throwaway HttpServer covers
 * replies the stub would not send. Services come from ServiceBean by name, from an EntAppConfig,
 * or from a file named by SDK_PATH. Assertions check gateway result codes, SdkException error
 * codes, round-tripped bodies and files, and that repeated calls do not grow the count of open
 * file descriptors.
 */
package com.eldaza.sap.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.service.impl.OpenApiSecurityService;
import com.eldaza.sap.sdk.tools.SdkCache;
import com.eldaza.sap.sdk.type.ErrorCode;
import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayStub;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 每项功能经 ServiceBean 对网关替身运行（端口由构建保留，见 pom.xml）
 */
class OpenApiServiceTest {

    /**
     * Registered with the stub as app1's key. Tests also sign with it through SECURITY to predict
     * the signatures that must match.
     */
    private static final String KEY1 = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    /**
     * If gateway.port is unset, this holds the text "null" as the port, and startGateway's
     * parseInt throws NumberFormatException.
     */
    private static final String URL = "http://127.0.0.1:" + System.getProperty("gateway.port");
    /**
     * Used directly to build expected signatures and to verify the CFCA signature that the SDK
     * sent.
     */
    private static final OpenApiSecurityService SECURITY = new OpenApiSecurityService();
    private static GatewayStub gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        // app.<id> entries map each app id to its key. getTokenFromClasspathConfig expects timeout
        // "600", matching tokentimeout, and the cfca entries give the stub's PKCS#12 signing
        // store.
        java.util.Properties props = new java.util.Properties();
        props.setProperty("app.app1", KEY1);
        props.setProperty("app.app2", "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        props.setProperty("tokentimeout", "600");
        props.setProperty("cfcafile", "src/test/cfca/gateway.p12");
        props.setProperty("cfcapwd", "gatewaypwd");
        gateway = GatewayStub.start(Integer.parseInt(System.getProperty("gateway.port")), props);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    private static ApiHeader header(String msgtype, String token) {
        ApiHeader header = new ApiHeader();
        header.setMsgtype(msgtype);
        // nanoTime gives each call its own trace number, so a reply can be matched to its request
        // through orgtraceno.
        header.setTraceno("T" + System.nanoTime());
        header.setToken(token);
        return header;
    }

    private static UploadFileIn file(byte[] data) {
        UploadFileIn in = new UploadFileIn();
        // A non-ASCII file name, so that upload and error logging are exercised with UTF-8 names.
        in.setFilename("报表.txt");
        in.setTraceno("U" + System.nanoTime());
        in.setFilegroup("bills");
        in.setFile(data);
        return in;
    }

    private static DownloadFileOut download(OpenApiService service, String fileid) {
        DownloadFileIn in = new DownloadFileIn();
        in.setFileid(fileid);
        in.setTraceno("D" + System.nanoTime());
        return service.downloadFile(in);
    }

    private static void assertError(ErrorCode code, Runnable call) {
        // assertThrows returns the exception, so its code can be compared with the enum's code
        // string, for example "E0012" for ErrorCode.E0012.
        assertEquals(code.getCode(), assertThrows(SdkException.class, call::run).getErrorCode());
    }

    /** 每次调用用完即关闭连接：反复调用后本进程打开的文件（含套接字）不随次数增长 */
    private static void assertConnectionsClosed(Runnable call) {
        // The cast works only on a JVM whose MXBean implements UnixOperatingSystemMXBean;
        // elsewhere it throws ClassCastException.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long before = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            call.run();
        }
        // Twenty calls may leave at most 9 more descriptors open. A call that left one socket open
        // each time would add about 20 and fail this check.
        assertTrue(os.getOpenFileDescriptorCount() - before < 10);
    }

    @Test
    void getTokenFromClasspathConfig() {
        GetTokenIn in = new GetTokenIn();
        in.setTraceno("T1");
        GetTokenOut out = ServiceBean.getService().getToken(in);
        assertEquals("000000", out.getResultcode());
        assertEquals("T1", out.getOrgtraceno());
        // The stub returns the timeout as a string, and the 32-character token is expected to be
        // kept, since getCacheToken must be non-null afterwards.
        assertEquals("600", out.getTimeout());
        assertEquals(32, out.getToken().length());
        assertNotNull(ServiceBean.getService().getCacheToken());
    }

    @Test
    void invokeEchoesEncryptedBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("name", "张三");
        body.put("amount", 12);
        ApiHeader header = header("pay.query", null);
        ApiRspData rsp = ServiceBean.getService().invoke(header, body);
        assertEquals("000000", rsp.getResultcode());
        assertEquals(header.getTraceno(), rsp.getOrgtraceno());
        assertEquals("pay.query", rsp.getOrgmsgtype());
        // Map equality needs the decoded amount to be an Integer 12, because Integer.equals
        // rejects a Long. The Chinese text must also come back unchanged.
        assertEquals(body, rsp.getBody());

        // An empty map sent as the body comes back as a null body, not as an empty map.
        ApiRspData empty = ServiceBean.getService().invoke(header("pay.ping", null), Collections.emptyMap());
        assertEquals("000000", empty.getResultcode());
        assertNull(empty.getBody());
        // A null body is also accepted. Each of the 20 calls must succeed for the descriptor count
        // to mean anything.
        assertConnectionsClosed(() -> ServiceBean.getService().invoke(header("pay.ping", null), null));
    }

    @Test
    void uploadThenDownload() {
        // "第一行\n" is 10 bytes in UTF-8 (three 3-byte characters plus the newline), so 5000 repeats
        // make a 50000-byte file.
        byte[] data = "第一行\n".repeat(5000).getBytes(StandardCharsets.UTF_8);
        OpenApiService service = ServiceBean.getService();
        UploadFileOut out = service.uploadFile(file(data));
        assertEquals("000000", out.getResultcode());
        DownloadFileOut back = download(service, out.getFileid());
        assertEquals("000000", back.getResultcode());
        assertArrayEquals(data, back.getBody());
        // Repeated uploads of the same bytes and repeated downloads of one id must both release
        // their connections.
        assertConnectionsClosed(() -> service.uploadFile(file(data)));
        assertConnectionsClosed(() -> download(service, out.getFileid()));
    }

    @Test
    void failedUploadLogsNoTokenNorFile() throws Exception {
        int closedPort;
        // Binds a free port and closes it when try ends, leaving a port with nothing listening, so
        // the upload's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EntAppConfig config = new EntAppConfig();
        config.setAppid("app1");
        config.setOpenid("open1");
        config.setAppkey(KEY1);
        config.setFileurl("http://127.0.0.1:" + closedPort + "/fgtw/");
        UploadFileIn in = file("文件内容".getBytes(StandardCharsets.UTF_8));
        in.setToken("token" + System.nanoTime());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a UTF-8 buffer and restored in finally even if the assertion
        // fails, so later tests print normally.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            assertError(ErrorCode.E0012, () -> ServiceBean.getService(config, "closedapp").uploadFile(in));
        } finally {
            System.setErr(err);
        }
        String text = log.toString("UTF-8");
        assertTrue(text.contains("文件上传异常"));
        // The log must report the failure but contain neither the token nor a JSON "file" key, so
        // neither the token nor the file bytes reach the log.
        assertFalse(text.contains(in.getToken()));
        assertFalse(text.contains("\"file\""));
    }

    @Test
    void uploadCheckFileSendsFileAbstract() {
        // Holds 0 and -1 (byte 0xFF), so binary content must survive the check-file upload and the
        // later download unchanged.
        byte[] data = {1, 2, 3, 0, -1};
        UploadFileOut out = ServiceBean.getService().uploadCheckFile(file(data));
        assertEquals("000000", out.getResultcode());
        assertArrayEquals(data, download(ServiceBean.getService(), out.getFileid()).getBody());
    }

    @Test
    void downloadUnknownFileGivesGatewayError() {
        DownloadFileOut out = download(ServiceBean.getService(), "nosuchfile");
        // An unknown id does not throw: the gateway's code comes back in resultcode, and body
        // stays null.
        assertEquals("840004", out.getResultcode());
        assertNull(out.getBody());
    }

    @Test
    void makeGetH5UrlSignsH5Token() {
        MakeH5GetOut out = ServiceBean.getService().makeGetH5Url("grp", "H1", Collections.singletonMap("user", "u1"));
        assertEquals("000000", out.getResultcode());
        assertEquals("http://127.0.0.1/h5/index.html", out.getH5url());
        // params must be exactly h5token=<t>&sgin=<t signed with KEY1>, so cutting the text
        // between "h5token=" and the first '&' recovers t.
        String h5token = out.getParams().substring("h5token=".length(), out.getParams().indexOf('&'));
        assertEquals("h5token=" + h5token + "&sgin=" + SECURITY.signature(h5token, KEY1), out.getParams());
    }

    @Test
    void checkSignWithAppKey() {
        OpenApiService service = ServiceBean.getService();
        // With no CFCA signature, a correct key signature of the text passes, while the same
        // signature checked against other text gives E0010.
        assertDoesNotThrow(() -> service.checkSign(null, SECURITY.signature("原文", KEY1), "原文"));
        assertError(ErrorCode.E0010, () -> service.checkSign(null, SECURITY.signature("原文", KEY1), "改过"));
    }

    @Test
    void cfcaSignedRequestsAndCheckedReplies() throws Exception {
        // Named config "cfca". Invoke and the check-file upload must still succeed end to end with
        // it.
        OpenApiService service = ServiceBean.getService("cfca");
        ApiRspData rsp = service.invoke(header("acct.query", null), Collections.singletonMap("acct", "001"));
        assertEquals("000000", rsp.getResultcode());
        assertEquals("001", rsp.getBody().get("acct"));
        assertEquals("000000", service.uploadCheckFile(file(new byte[] {7})).getResultcode());

        // The same key that startGateway registers for app2.
        String key = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
        String sign = SECURITY.signature("原文", key);
        byte[] gatewayP12 = Files.readAllBytes(Paths.get("src/test/cfca/gateway.p12"));
        byte[] clientP12 = Files.readAllBytes(Paths.get("src/test/cfca/client.p12"));
        // There are three CFCA cases. The gateway signing the original text passes. The gateway
        // signing other text gives E0011. The client certificate signing the original text gives
        // E0016, the DN mismatch.
        String byGateway = SECURITY.cfcaSignature("原文", "gatewaypwd", gatewayP12);
        assertDoesNotThrow(() -> service.checkSign(byGateway, sign, "原文"));
        String otherText = SECURITY.cfcaSignature("别的", "gatewaypwd", gatewayP12);
        assertError(ErrorCode.E0011, () -> service.checkSign(otherText, sign, "原文"));
        String otherCert = SECURITY.cfcaSignature("原文", "clientpwd", clientP12);
        assertError(ErrorCode.E0016, () -> service.checkSign(otherCert, sign, "原文"));
    }

    @Test
    void configFromSdkPathFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("sdk.properties");
        // Every key is prefixed with the service name pathapp, and openapiurl is the only address
        // given.
        Files.write(file, ("pathapp.appid=app1\npathapp.appkey=" + KEY1 + "\npathapp.openapiurl=" + URL + "\n"
                + "pathapp.timeout=5000\n").getBytes(StandardCharsets.UTF_8));
        // SDK_PATH is set only around getService and cleared in finally, so later tests are
        // unaffected. The invoke afterwards still works, so the file was read while the service
        // was built.
        System.setProperty("SDK_PATH", file.toString());
        OpenApiService service;
        try {
            service = ServiceBean.getService("pathapp");
        } finally {
            System.clearProperty("SDK_PATH");
        }
        assertEquals("000000", service.invoke(header("a.b", null), null).getResultcode());
    }

    @Test
    void configFromEntAppConfig() {
        EntAppConfig config = new EntAppConfig();
        config.setAppid("app1");
        config.setOpenid("open1");
        config.setAppkey(KEY1);
        config.setBaseurl(URL + "/api/");
        config.setFileurl(URL + "/fgtw/");
        config.setHgtwurl(URL + "/hgtw/");
        OpenApiService service = ServiceBean.getService(config, "confapp");
        assertEquals("000000", service.uploadFile(file(new byte[] {1})).getResultcode());
    }

    @Test
    void badConfigGivesE0005() {
        assertError(ErrorCode.E0005, () -> ServiceBean.getService("badconf"));
        // 失败的服务不留在缓存里：再取仍报配置错误
        assertError(ErrorCode.E0005, () -> ServiceBean.getService("badconf"));
    }

    @Test
    void refusedTokenGivesE0006() {
        assertError(ErrorCode.E0006, () -> ServiceBean.getService("wrongkey").getToken(new GetTokenIn()));
    }

    @Test
    void badTokenDropsCachedToken() {
        OpenApiService service = ServiceBean.getService("tokenapp");
        GetTokenIn in = new GetTokenIn();
        in.setTraceno("T2");
        service.getToken(in);
        assertNotNull(SdkCache.getInstance().getValue("tokenapptoken"));
        // A bad token on invoke comes back as result code 820019, not as an exception, and it
        // removes the cached entry tokenapptoken.
        assertEquals("820019", service.invoke(header("a.b", "badtoken"), null).getResultcode());
        assertNull(SdkCache.getInstance().getValue("tokenapptoken"));

        // A fresh getToken refills the cache. A bad token on upload, result code 840010, must
        // clear it likewise.
        service.getToken(in);
        UploadFileIn upload = file(new byte[] {1});
        upload.setToken("badtoken");
        assertEquals("840010", service.uploadFile(upload).getResultcode());
        assertNull(SdkCache.getInstance().getValue("tokenapptoken"));
    }

    @Test
    void repliesFailingChecksAndCfcaSignedRequest() throws Exception {
        AtomicReference<String> request = new AtomicReference<>();
        // A reply whose sign cannot match, so the first invoke must fail the reply check with
        // E0010. The request is still captured first.
        AtomicReference<String> reply = new AtomicReference<>("{\"resultcode\":\"000000\",\"sign\":\"bad\"}");
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads reply again on each request, so a later reply.set changes what the next call
        // receives.
        fake.createContext("/", ex -> {
            request.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] data = reply.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        fake.start();
        try {
            EntAppConfig config = new EntAppConfig();
            config.setAppid("app9");
            config.setAppkey(KEY1);
            config.setBaseurl("http://127.0.0.1:" + fake.getAddress().getPort() + "/api/");
            // With a client PKCS#12 configured, the sent request must carry a cfcasign that
            // verifies over its own signResource text.
            config.setCfcafile(Files.readAllBytes(Paths.get("src/test/cfca/client.p12")));
            config.setCfcapwd("clientpwd");
            OpenApiService service = ServiceBean.getService(config, "fakeapp");
            assertError(ErrorCode.E0010, () -> service.invoke(header("a.b", "t"), null));
            OpenApiRequest sent = JSON.parseObject(request.get(), OpenApiRequest.class);
            assertTrue(SECURITY.verify(sent.getCfcasign(), sent.signResource()));

            // 应答 SM3 签名正确，但 CFCA 签名的不是这份应答
            config.setCerfile(Files.readAllBytes(Paths.get("src/test/cfca/gateway.cer")));
            // A CFCA signature from the gateway's certificate, but made over other text.
            String cfcasign = SECURITY.cfcaSignature("别的", "gatewaypwd",
                    Files.readAllBytes(Paths.get("src/test/cfca/gateway.p12")));
            // The reply sets only resultcode, so its signResource is "nullnullnull000000nullnull".
            // The key signature therefore passes, and only the CFCA check can raise E0011.
            reply.set("{\"resultcode\":\"000000\",\"sign\":\"" + SECURITY.signature("nullnullnull000000nullnull", KEY1)
                    + "\",\"cfcasign\":\"" + cfcasign + "\"}");
            assertError(ErrorCode.E0011, () -> service.invoke(header("a.b", "t"), null));
        } finally {
            fake.stop(0);
        }
    }
}
