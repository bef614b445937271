package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldaza.sap.sdk.inf.DownloadReqeust;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.OpenApiResponse;
import com.eldaza.sap.sdk.inf.RegisterTokenRequest;
import com.eldaza.sap.sdk.inf.RegisterTokenResponse;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.service.impl.OpenApiSecurityService;
import com.eldaza.sap.sdk.tools.DateUtil;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Stand-in for the bank's open API gateway, which can't be had here: a small HTTP server on 127.0.0.1 that
 * checks what the SDK sends, issues tokens, echoes API bodies and keeps uploaded files in memory.
 * Settings (see stubs/gateway.properties): app.&lt;appid&gt;=&lt;appkey&gt;, tokentimeout (seconds), and
 * optionally cfcafile/cfcapwd, a PKCS#12 store to sign the replies with.
 */
public class GatewayStub {

	private final Map<String, String> appkeys = new ConcurrentHashMap<>();
	private final Map<String, Issued> tokens = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final OpenApiSecurityService security = new OpenApiSecurityService();
	private final long tokenSeconds;
	private final byte[] cfcafile;
	private final String cfcapwd;
	private final HttpServer server;

	/** A token's app and its expiry time in milliseconds. */
	private record Issued(String appid, long expires) {
	}

	private interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/gateway.properties")) {
			props.load(in);
		}
		int port = Integer.parseInt(args[0]);
		start(port, props);
		System.out.println("gateway stand-in on http://127.0.0.1:" + port + " (Ctrl-C stops it)");
	}

	public static GatewayStub start(int port, Properties props) throws IOException {
		return new GatewayStub(port, props);
	}

	private GatewayStub(int port, Properties props) throws IOException {
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith("app.")) {
				appkeys.put(name.substring(4), props.getProperty(name));
			}
		}
		tokenSeconds = Long.parseLong(props.getProperty("tokentimeout", "7200"));
		String cfca = props.getProperty("cfcafile");
		cfcafile = StringUtils.isBlank(cfca) ? null : Files.readAllBytes(Paths.get(cfca));
		cfcapwd = props.getProperty("cfcapwd");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/openapiv2/", ex -> serve(ex, this::api));
		server.createContext("/fgtw/filev2/", ex -> serve(ex, this::file));
		server.createContext("/hgtw/commv2/token", ex -> serve(ex, this::h5));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** /api/openapiv2/token issues a token; any other msgtype echoes the request body. */
	private void api(HttpExchange ex) throws IOException {
		String msgtype = ex.getRequestURI().getPath().substring("/api/openapiv2/".length());
		OpenApiRequest req = JSON.parseObject(ex.getRequestBody(), OpenApiRequest.class);
		String appkey = appkeys.get(req.getAppid());
		OpenApiResponse rsp = new OpenApiResponse();
		rsp.setOrgtraceno(req.getTraceno());
		rsp.setOrgtracetype(msgtype);
		rsp.setSendtime(DateUtil.getSendTime());
		String refused = refused(appkey, req.signResource(), req.getSign(), req.getCfcasign());
		if (refused != null) {
			result(rsp, "820001", refused);
		} else if ("token".equals(msgtype)) {
			String token = newId();
			tokens.put(token, new Issued(req.getAppid(), System.currentTimeMillis() + tokenSeconds * 1000));
			JSONObject body = new JSONObject();
			body.put("token", token);
			body.put("timeout", String.valueOf(tokenSeconds));
			rsp.setBody(security.encrypt(body.toJSONString(), appkey));
			result(rsp, "000000", "成功");
		} else if (!tokenValid(req.getAppid(), req.getToken())) {
			result(rsp, "820019", "token无效或已过期");
		} else {
			if (StringUtils.isNotBlank(req.getBody())) {
				String body = JSON.parseObject(security.decrypt(req.getBody(), appkey)).toJSONString();
				rsp.setBody(security.encrypt(body, appkey));
			}
			result(rsp, "000000", "成功");
		}
		reply(ex, rsp, rsp.signResource(), appkey);
	}

	/** /fgtw/filev2/upload, uploadcheckfile (multipart) and download (JSON). */
	private void file(HttpExchange ex) throws Exception {
		String op = ex.getRequestURI().getPath().substring("/fgtw/filev2/".length());
		if ("download".equals(op)) {
			download(ex);
			return;
		}
		JSONObject fields = new JSONObject();
		byte[] file = null;
		for (List<FileItem> items : new FileUpload(new DiskFileItemFactory()).parseParameterMap(new Context(ex)).values()) {
			FileItem item = items.get(0);
			if (item.isFormField()) {
				fields.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				file = item.get();
			}
		}
		UploadRequest req = fields.toJavaObject(UploadRequest.class);
		String appkey = appkeys.get(req.getAppid());
		UploadFileOut rsp = new UploadFileOut();
		rsp.setOrgtraceno(req.getTraceno());
		String refused = refused(appkey, req.signResource(), req.getSign(), req.getCfcasign());
		if (refused != null) {
			result(rsp, "840001", refused);
		} else if (!tokenValid(req.getAppid(), req.getToken())) {
			result(rsp, "840010", "token无效或已过期");
		} else if (file == null || !("upload".equals(op) || "uploadcheckfile".equals(op))) {
			result(rsp, "840002", "请求错误");
		} else if ("uploadcheckfile".equals(op) && !security.fileAbstract(file).equals(req.getFileabstract())) {
			result(rsp, "840003", "文件摘要不符");
		} else {
			String fileid = newId();
			files.put(fileid, file);
			rsp.setFileid(fileid);
			result(rsp, "000000", "成功");
		}
		reply(ex, rsp, rsp.signResource(), appkey);
	}

	private void download(HttpExchange ex) throws IOException {
		DownloadReqeust req = JSON.parseObject(ex.getRequestBody(), DownloadReqeust.class);
		String appkey = appkeys.get(req.getAppid());
		OpenApiResponse rsp = new OpenApiResponse();
		rsp.setOrgtraceno(req.getTraceno());
		rsp.setSendtime(DateUtil.getSendTime());
		String refused = refused(appkey, req.signResource(), req.getSign(), req.getCfcasign());
		byte[] file = req.getFileid() == null ? null : files.get(req.getFileid());
		if (refused != null) {
			result(rsp, "840001", refused);
		} else if (!tokenValid(req.getAppid(), req.getToken())) {
			result(rsp, "840010", "token无效或已过期");
		} else if (file == null) {
			result(rsp, "840004", "文件不存在");
		} else {
			send(ex, "application/octet-stream", file);
			return;
		}
		reply(ex, rsp, rsp.signResource(), appkey);
	}

	/** /hgtw/commv2/token registers an h5token. */
	private void h5(HttpExchange ex) throws IOException {
		RegisterTokenRequest req = JSON.parseObject(ex.getRequestBody(), RegisterTokenRequest.class);
		String appkey = appkeys.get(req.getAppid());
		RegisterTokenResponse rsp = new RegisterTokenResponse();
		rsp.setOrgtraceno(req.getTraceno());
		String refused = refused(appkey, req.signResource(), req.getSign(), req.getCfcasign());
		if (refused != null) {
			rsp.setResultcode("820001");
			rsp.setResultdesc(refused);
		} else {
			if (StringUtils.isNotBlank(req.getBody())) {
				JSON.parseObject(security.decrypt(req.getBody(), appkey));
			}
			rsp.setH5token(newId());
			rsp.setResultcode("000000");
			rsp.setResultdesc("成功");
		}
		reply(ex, rsp, rsp.signResource(), appkey);
	}

	/** Why a request is refused, or null: unknown app, wrong sign, or a CFCA signature that fails. */
	private String refused(String appkey, String resource, String sign, String cfcasign) {
		if (appkey == null) {
			return "应用不存在";
		}
		if (!security.signature(resource, appkey).equals(sign)) {
			return "签名错误";
		}
		if (StringUtils.isNotBlank(cfcasign) && !security.verify(cfcasign, resource)) {
			return "证书签名错误";
		}
		return null;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private boolean tokenValid(String appid, String token) {
		Issued issued = token == null ? null : tokens.get(token);
		return issued != null && issued.appid().equals(appid) && issued.expires() > System.currentTimeMillis();
	}

	private static void result(Object rsp, String code, String desc) {
		if (rsp instanceof OpenApiResponse) {
			((OpenApiResponse) rsp).setResultcode(code);
			((OpenApiResponse) rsp).setResultdesc(desc);
		} else {
			((UploadFileOut) rsp).setResultcode(code);
			((UploadFileOut) rsp).setResultdesc(desc);
		}
	}

	/** Replies the bean as JSON with sign and, when the gateway has a certificate, cfcasign. */
	private void reply(HttpExchange ex, Object rsp, String resource, String appkey) {
		JSONObject json = (JSONObject) JSON.toJSON(rsp);
		if (appkey != null) {
			json.put("sign", security.signature(resource, appkey));
		}
		if (cfcafile != null) {
			json.put("cfcasign", security.cfcaSignature(resource, cfcapwd, cfcafile));
		}
		send(ex, "application/json;charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] data) {
		try (OutputStream out = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, data.length);
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void serve(HttpExchange ex, Handler handler) {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				ex.close();
			} else {
				handler.handle(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/** The exchange as commons-fileupload reads a request. */
	private static class Context implements UploadContext {
		private final HttpExchange ex;

		Context(HttpExchange ex) {
			this.ex = ex;
		}

		public String getCharacterEncoding() {
			return "UTF-8";
		}

		public String getContentType() {
			return ex.getRequestHeaders().getFirst("Content-Type");
		}

		public int getContentLength() {
			return (int) contentLength();
		}

		public long contentLength() {
			String length = ex.getRequestHeaders().getFirst("Content-Length");
			return length == null ? -1 : Long.parseLong(length);
		}

		public InputStream getInputStream() {
			return ex.getRequestBody();
		}
	}
}
