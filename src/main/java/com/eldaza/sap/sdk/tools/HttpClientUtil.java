/*
 * Sends POST requests over HTTP or HTTPS for three jobs: a JSON call that returns the response
 * text, a JSON call that returns either file bytes or a parsed JSON reply, and a multipart file
 * upload. Each public send method builds its own SSL context, connection pool and client from
 * EntAppConfig, runs one request, then closes the response and the client in finally, so no client
 * is shared between calls. The SSL context comes from a truststore file when both its path and
 * password are set, and otherwise from a named protocol with default trust. I/O failures are
 * logged with a filtered config or request and rethrown as SdkException.
 */
package com.eldaza.sap.sdk.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.eldaza.sap.sdk.SdkContent;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

@Slf4j
public class HttpClientUtil {
	/** Keeps the truststore password out of logged configs. */
	private static final SimplePropertyPreFilter CONFIG_LOG_FILTER = new SimplePropertyPreFilter();
	static {
		CONFIG_LOG_FILTER.getExcludes().add("storepwd");
	}
	/** Keeps the token, signatures and file content out of logged upload requests. */
	private static final SimplePropertyPreFilter UPLOAD_LOG_FILTER = new SimplePropertyPreFilter();
	static {
		UPLOAD_LOG_FILTER.getExcludes().addAll(Arrays.asList("token", "sign", "cfcasign", "file"));
	}

	/**
	 * The reply is chosen by its Content-Type. A reply of exactly application/octet-stream is
	 * wrapped as a success with its bytes, and any other reply is parsed from UTF-8 JSON into
	 * DownloadFileOut. I/O failures become E0012.
	 */
	public static DownloadFileOut downloadFile(URI url,String body,EntAppConfig config) {
		DownloadFileOut response = null;
		SSLContext ssl = null;
		// The truststore is used only when both values are non-blank. For example, a set path with
		// a blank password falls back to the protocol-only context.
		if(StringUtils.isNotBlank(config.getStorepwd()) && StringUtils.isNotBlank(config.getStorepath())) {
			ssl = createssl(config.getStorepath(),config.getStorepwd());
		}else {
			ssl = createssl(config.getSslprotocol());
		}
		// HTTPS connections use the default hostname verifier, so the server certificate must
		// match the URL host.
		Registry<ConnectionSocketFactory> socketFactoryRegistry = 
				RegistryBuilder.<ConnectionSocketFactory>create()
		        .register("http", PlainConnectionSocketFactory.INSTANCE)
		        .register("https", new SSLConnectionSocketFactory(ssl, SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
		        .build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		CloseableHttpClient httpclient = null;
		// A proxy is added only for a non-blank proxyip, and proxyport is taken as it stands.
		if(StringUtils.isNotBlank(config.getProxyip())) {
			HttpHost proxy = new HttpHost(config.getProxyip(), config.getProxyport());
			httpclient = HttpClients.custom()
					.setConnectionManager(connManager)
					.setProxy(proxy)
					.build();
		}else {
			httpclient = HttpClients.custom()
					.setConnectionManager(connManager)
					.build();
		}
		HttpPost httpPost = new HttpPost(url);
		// The connect timeout is fixed at 10,000 ms. The pool-wait and socket-read timeouts both
		// take config.getTimeout(), read as milliseconds.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(10*1000).setConnectionRequestTimeout(config.getTimeout())
				.setSocketTimeout(config.getTimeout()).build();
		CloseableHttpResponse httpResponse = null;
		try {
			StringEntity entity = new StringEntity(body,"utf-8");
			// An explicit Content-Type header means the entity's own text/plain type is not added.
			// The body stays UTF-8 encoded.
			httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
			httpPost.setConfig(requestConfig);//将请求配置放入请求中
			httpPost.setEntity(entity);
			httpResponse = httpclient.execute(httpPost);
			HttpEntity responseEntity = httpResponse.getEntity();
			// The match is an exact string compare. A header such as
			// application/octet-stream;charset=utf-8 would not match and would go down the JSON
			// branch.
			if(responseEntity.getContentType() != null && responseEntity.getContentType().getValue()
					.equals(ContentType.APPLICATION_OCTET_STREAM.getMimeType())) {
				response = new DownloadFileOut();
				response.setResultcode(SdkContent.SUCCESS_CODE);
				response.setResultdesc("文件下载成功");
				// The whole file is read into memory before consume releases the connection.
				response.setBody(IOUtils.toByteArray(responseEntity.getContent()));
				EntityUtils.consume(responseEntity);
			}else {
				String context = EntityUtils.toString(responseEntity,"utf-8");
				EntityUtils.consume(responseEntity);
				response = JSON.parseObject(context, DownloadFileOut.class);
			}
		} catch (ClientProtocolException e) {
			log.error("文件下载异常,请求参数[{}]",JSON.toJSONString(config, CONFIG_LOG_FILTER),e);
			throw new SdkException(ErrorCode.E0012, e);
		} catch (IOException e) {
			log.error("文件下载异常,请求参数[{}]",JSON.toJSONString(config, CONFIG_LOG_FILTER),e);
			throw new SdkException(ErrorCode.E0012, e);
		} finally {
			if (httpResponse != null) {
				try {
					httpResponse.close();
				} catch (IOException e) {
					log.error("请求网关异常",e);
				}
			}
			// The response is closed first, then the client, which also ends its pool.
			closeClient(httpclient);
		}
		return response;
	}
	/**
	 * Builds a multipart form with one binary part named file plus text fields, and returns the
	 * raw UTF-8 reply body without parsing it. Any I/O failure becomes E0012.
	 */
	public static String sendPostFile(UploadRequest request,URI url,EntAppConfig config) {
		String response = null;
		SSLContext ssl = null;
		if(StringUtils.isNotBlank(config.getStorepwd()) && StringUtils.isNotBlank(config.getStorepath())) {
			ssl = createssl(config.getStorepath(),config.getStorepwd());
		}else {
			ssl = createssl(config.getSslprotocol());
		}
		Registry<ConnectionSocketFactory> socketFactoryRegistry = 
				RegistryBuilder.<ConnectionSocketFactory>create()
		        .register("http", PlainConnectionSocketFactory.INSTANCE)
		        .register("https", new SSLConnectionSocketFactory(ssl, SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
		        .build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		CloseableHttpClient httpclient = null;
		if(StringUtils.isNotBlank(config.getProxyip())) {
			HttpHost proxy = new HttpHost(config.getProxyip(), config.getProxyport());
			httpclient = HttpClients.custom()
					.setConnectionManager(connManager)
					.setProxy(proxy)
					.build();
		}else {
			httpclient = HttpClients.custom()
					.setConnectionManager(connManager)
					.build();
		}
		HttpPost httpPost = new HttpPost(url);
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(10*1000).setConnectionRequestTimeout(config.getTimeout())
				.setSocketTimeout(config.getTimeout()).build();
		CloseableHttpResponse httpResponse = null;
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The part's file name is request.getFilename(), and the same value is sent again
			// below as the filename text field.
			builder.addBinaryBody("file", request.getFile(), 
					ContentType.APPLICATION_OCTET_STREAM, request.getFilename());
			
			// The field names, termianatype included, are what the server reads, so they must not
			// be renamed.
			builder.addTextBody("openid", request.getOpenid(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("appid", request.getAppid(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("token", request.getToken(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("traceno", request.getTraceno(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("sendtime", request.getSendtime(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("termianatype", request.getTermianatype(), ContentType.create("text/plain", Consts.UTF_8));
			// cfcasign is null without a CFCA file, and a null text body is refused.
			if(StringUtils.isNotBlank(request.getCfcasign())) {
				builder.addTextBody("cfcasign", request.getCfcasign(), ContentType.create("text/plain", Consts.UTF_8));
			}
			builder.addTextBody("sign", request.getSign(), ContentType.create("text/plain", Consts.UTF_8));
			// cfcasign, offset, group and fileid are sent only when non-blank. Every other field is
			// always added.
			if(StringUtils.isNotBlank(request.getOffset())) {
				builder.addTextBody("offset", request.getOffset(), ContentType.create("text/plain", Consts.UTF_8));
			}
			builder.addTextBody("fileabstract", request.getFileabstract(), ContentType.create("text/plain", Consts.UTF_8));
			builder.addTextBody("filename", request.getFilename(), ContentType.create("text/plain", Consts.UTF_8));
			if(StringUtils.isNotBlank(request.getGroup())) {
				builder.addTextBody("group", request.getGroup(), ContentType.create("text/plain", Consts.UTF_8));
			}
			if(StringUtils.isNotBlank(request.getFileid())) {
				builder.addTextBody("fileid", request.getFileid(), ContentType.create("text/plain", Consts.UTF_8));
			}

			// Fields are written in the order they were added.
			HttpEntity entity = builder.build();
			httpPost.setConfig(requestConfig);//将请求配置放入请求中
			httpPost.setEntity(entity);
			httpResponse = httpclient.execute(httpPost);
			HttpEntity responseEntity = httpResponse.getEntity();
			// Unlike downloadFile, the reply's content type is not checked, so the caller must
			// interpret the string.
			response = EntityUtils.toString(responseEntity,"utf-8");
			EntityUtils.consume(responseEntity);
		} catch (ClientProtocolException e) {
			// The log uses UPLOAD_LOG_FILTER, so the token, signatures and file bytes are left out
			// while the target URL is kept.
			log.error("文件上传异常,上传参数[{}],请求地址[{}]"
					,JSON.toJSONString(request, UPLOAD_LOG_FILTER),url.toString(),e);
			throw new SdkException(ErrorCode.E0012, e);
		} catch (IOException e) {
			log.error("文件上传异常,上传参数[{}],请求地址[{}]"
					,JSON.toJSONString(request, UPLOAD_LOG_FILTER),url.toString(),e);
			throw new SdkException(ErrorCode.E0012, e);
		} finally {
			if (httpResponse != null) {
				try {
					httpResponse.close();
				} catch (IOException e) {
					// A failure to close here is printed to stderr, not logged.
					e.printStackTrace();
				}
			}
			closeClient(httpclient);
		}
		return response;
	}
	
	/**
	 * Posts a JSON string and returns the UTF-8 reply body. SSL and client setup sit inside the
	 * try, so any exception, including runtime ones from setup, becomes E0009. In the other two
	 * methods, a setup failure propagates unwrapped.
	 */
	public static String post(URI url,String data,EntAppConfig config) {
		// At debug level the full data body is logged, while only the config is filtered.
		log.debug("请求网络 url[{}],data[{}],config[{}]"
				,url.toString(),data,JSON.toJSONString(config, CONFIG_LOG_FILTER));
		CloseableHttpResponse httpResponse = null;
		CloseableHttpClient httpclient = null;
		String response = null;
	    try {
	    	log.info("czbank http send to [{}] start", url.toString());	        
	    		    	
	    	SSLContext ssl = null;
    		if(StringUtils.isNotBlank(config.getStorepwd()) && StringUtils.isNotBlank(config.getStorepath())) {
    			ssl = createssl(config.getStorepath(),config.getStorepwd());
    		}else {
    			ssl = createssl(config.getSslprotocol());
    		}
    		Registry<ConnectionSocketFactory> socketFactoryRegistry = 
    				RegistryBuilder.<ConnectionSocketFactory>create()
    		        .register("http", PlainConnectionSocketFactory.INSTANCE)
    		        .register("https", new SSLConnectionSocketFactory(ssl, SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
    		        .build();
    		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
    		if(StringUtils.isNotBlank(config.getProxyip())) {    			
    			HttpHost proxy = new HttpHost(config.getProxyip(), config.getProxyport());
    			httpclient = HttpClients.custom()
    					.setConnectionManager(connManager)
    					.setProxy(proxy)
    					.build();
    		}else {
    			httpclient = HttpClients.custom()
    					.setConnectionManager(connManager)
    					.build();
    		}
    		
    		HttpPost httpPost = new HttpPost(url);
	    	RequestConfig requestConfig= RequestConfig.custom()
					.setConnectTimeout(10*1000).setConnectionRequestTimeout(config.getTimeout())
					.setSocketTimeout(config.getTimeout()).build();
    		log.info("czbank http set config");
	        StringEntity entity = new StringEntity(data,"utf-8");
	        httpPost.setConfig(requestConfig);//将请求配置放入请求中
	        httpPost.addHeader("Content-type","application/json");
	        httpPost.setEntity(entity);	        
	        // String.length() counts chars, not bytes. For example, 10 Chinese characters log as
	        // 10 even though the UTF-8 body is 30 bytes.
	        log.info("czbank http post data size [{}]",data.length());
            httpResponse = httpclient.execute(httpPost);
            HttpEntity responseEntity = httpResponse.getEntity();
            response = EntityUtils.toString(responseEntity,"utf-8");
            // A null data or reply string would throw here and be caught by the Exception branch.
            log.info("czbank http return data size [{}]",response.length());
            EntityUtils.consume(responseEntity);
		} catch (ClientProtocolException e) {
			log.error("请求网关异常,请求参数[{}]"
					,JSON.toJSONString(config, CONFIG_LOG_FILTER),e);
			throw new SdkException(ErrorCode.E0009, e);
		} catch (IOException e) {
			log.error("请求网关异常,请求参数[{}]"
					,JSON.toJSONString(config, CONFIG_LOG_FILTER),e);
			throw new SdkException(ErrorCode.E0009, e);
		} catch (Exception e) {
			log.error("请求网关异常,请求参数[{}]"
					,JSON.toJSONString(config, CONFIG_LOG_FILTER),e);
			throw new SdkException(ErrorCode.E0009, e);
		} finally {
			// The response is closed before the client, and failures at either step are only
			// logged at debug level.
			try {
				if(httpResponse!=null){
					httpResponse.close();
				}
			} catch (IOException e) {
				log.debug("关闭应答异常", e);
			}
			closeClient(httpclient);
		}
		return response;
	}
	/** Closing the client also shuts down the connection pool that it was built with. */
	private static void closeClient(CloseableHttpClient httpclient) {
		try {
			if(httpclient!=null){
				httpclient.close();
			}
		} catch (IOException e) {
			log.debug("关闭连接异常", e);
		}
	}
	/**
	 * Builds a context for a protocol name such as TLSv1.2 with no key material, so no client
	 * certificate is sent. If getInstance or init throws, the stack trace is printed and null is
	 * returned.
	 */
	public static SSLContext createssl(String sslprotocol) {
		try {
			SSLContext sc = SSLContext.getInstance(sslprotocol);
			// default trust managers verify the server certificate chain
		    sc.init(null, null, null);
		    return sc;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return null;	
	}
	/**
	 * Loads a truststore file of the JVM's default keystore type and builds a context that trusts
	 * only the certificates in it. No key material is loaded, so no client certificate is sent.
	 * Any failure, such as a wrong password or a missing file, is logged and null is returned.
	 */
	public static SSLContext createssl(String path,String pwd) {
		SSLContext sc = null;
		KeyStore trustStore = null;
		FileInputStream instream = null;
		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    instream = new FileInputStream(new File(path));
		    // The password must be non-null here, which the callers ensure by checking isNotBlank
		    // first.
		    trustStore.load(instream, pwd.toCharArray());
		    // A null TrustStrategy means each server chain is checked against this store alone,
		    // not the JVM's default CA set.
		    sc = SSLContexts.custom()
		        .loadTrustMaterial(trustStore, null)
		        .build();
		} catch (Exception e) {
			log.error("创建ssl异常",e);
		}finally {
			// The stream is closed whether or not load succeeded.
			if (instream != null) {
		    	try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
	    return sc;
	}
}
