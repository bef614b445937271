/*
 * Implements the OpenApiService client: each call fills a request with the appid and openid from
 * config, a send time and the SDK terminal type, signs the request's signResource with the appkey,
 * adds a cfcasign when a cfcafile is configured, and posts it as JSON through HttpClientUtil. The
 * API token lives in the SdkCache singleton under keys prefixed by appName, with an expiry in
 * epoch milliseconds. getToken writes those entries, getCacheToken reads cached values and falls
 * back to getToken, and invoke and the upload paths clear them on their token-error codes.
 * Response signatures are checked for invoke and for successful uploads. setConfig must be called
 * before any request method, since config is read without a null check.
 */
package com.eldaza.sap.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldaza.sap.sdk.SdkContent;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.DownloadReqeust;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.OpenApiResponse;
import com.eldaza.sap.sdk.inf.RegisterTokenRequest;
import com.eldaza.sap.sdk.inf.RegisterTokenResponse;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.tools.DateUtil;
import com.eldaza.sap.sdk.tools.HttpClientUtil;
import com.eldaza.sap.sdk.tools.SdkCache;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;
import com.eldaza.sap.sdk.type.TermianaType;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * openApi 服务接口实现
 * 
 */
public class OpenApiServiceImpl implements OpenApiService {

	private static final Logger log = LoggerFactory.getLogger(OpenApiServiceImpl.class);

	/**
	 * 商户配置
	 */
	private EntAppConfig config;
	/**
	 * Prefix for every SdkCache key this class uses, so instances with the same appName share one
	 * cached token; a null name makes the prefix "null".
	 */
	private String appName;
	private OpenApiSecurityService securityService;

	/**
	 * token 获取线程锁
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Creates the default security service; config and appName still have to be set through their
	 * setters.
	 */
	public OpenApiServiceImpl() {
		this.securityService = new OpenApiSecurityService();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.eldaza.sap.sdk.service.OpenApiService#getToken(com.eldaza.sap.sdk.inf.
	 * GetTokenIn)
	 */
	@Override
	public GetTokenOut getToken(GetTokenIn in) throws SdkException {
		// Fetches a new token from the "token" endpoint while holding lock, so concurrent
		// refreshes run one at a time; on success the token and its expiry are written to SdkCache
		// and the response fields are returned. A non-success result code throws E0006, while any
		// other failure that is not an SdkException, such as a network error or a non-numeric
		// timeout, is wrapped as E0007.
		GetTokenOut res = null;
		lock.lock();
		try {
			OpenApiRequest request = new OpenApiRequest();
			// 商家ID
			request.setAppid(config.getAppid());
			// 子商家ID
			request.setOpenid(config.getOpenid());
			// A caller-supplied send time is kept; only a blank one is replaced by the current
			// time from DateUtil.
			if (StringUtils.isBlank(in.getSendtime())) {
				request.setSendtime(DateUtil.getSendTime());
			} else {
				request.setSendtime(in.getSendtime());
			}
			// 终端类型
			request.setTermianatype(TermianaType.SDK.getCode());
			// 请求流水号
			request.setTraceno(in.getTraceno());
			// 待签名数据
			String signResource = request.signResource();
			// 客户签名
			String sign = this.securityService.signature(signResource, this.config.getAppkey());
			request.setSign(sign);
			// cfca 签名
			if (this.config.getCfcafile() != null && this.config.getCfcafile().length > 1) {
				String cfcaSign = this.securityService.cfcaSignature(signResource, this.config.getCfcapwd(),
						this.config.getCfcafile());
				request.setCfcasign(cfcaSign);
			}
			URI url = this.config.createURI("token");
			String postJson = JSON.toJSONString(request);
			log.debug("获取token请求:[{}]", postJson);
			String response = HttpClientUtil.post(url, postJson, this.config);
			log.debug("获取token应答:[{}]", response);
			// 检查返回值
			OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
			// The result fields are copied before the success check, but on failure this object is
			// discarded because the method throws.
			res = new GetTokenOut();
			res.setOrgtraceno(out.getOrgtraceno());
			res.setResultcode(out.getResultcode());
			res.setSenttime(out.getSendtime());
			res.setResultdesc(out.getResultdesc());
			if (!SdkContent.SUCCESS_CODE.equals(out.getResultcode())) {
				// 应答失败
				log.error("获取token失败，应答结果[{}],参数配置[{}}", JSON.toJSONString(out), this.config.getAppid());
				throw new SdkException(ErrorCode.E0006);
			}
			// 获取返回的Token
			String body = this.securityService.decrypt(out.getBody(), this.config.getAppkey());
			JSONObject tokenBody = JSON.parseObject(body);
			String token = tokenBody.getString("token");
			// Timeout is in seconds and defaults to 19 when the body has no timeout key.
			String outtimeout = "19";
			if (tokenBody.containsKey("timeout")) {
				outtimeout = tokenBody.getString("timeout");
			}
			res.setTimeout(outtimeout);
			res.setToken(token);
			SdkCache.getInstance().putValue(this.appName + "token", token);
			// tokenTimeout 超时时间毫秒
			long timeout = Long.parseLong(outtimeout) * 1000;
			long times = System.currentTimeMillis() + timeout;
			SdkCache.getInstance().putValue(this.appName + "tokentimeout", times + "");
			return res;
		} catch (SdkException e) {
			// 重新抛出异常
			throw e;
		} catch (Exception e) {
			// Reached only for failures that are not SdkException, since the earlier catch
			// rethrows SdkException unchanged and keeps E0006 from being rewrapped as E0007.
			log.error("获取token失败,请求数据[{}]", JSON.toJSONString(in), e);
			throw new SdkException(ErrorCode.E0007, e);
		} finally {
			// Unlocking in finally releases the lock on every exit path, including the throws
			// above.
			lock.unlock();
		}

	}

	/**
	 * Sends one signed API message whose msgtype picks the endpoint URI, with the token taken from
	 * the header or the cache. The response body, when present, is decrypted back into a map, and
	 * failures other than SdkException are wrapped as E0008.
	 */
	@Override
	public ApiRspData invoke(ApiHeader header, Map<String, Object> reqData) throws SdkException {

		try {
			OpenApiRequest request = new OpenApiRequest();
			request.setAppid(this.config.getAppid());
			request.setOpenid(this.config.getOpenid());
			request.setTermianatype(TermianaType.SDK.getCode());
			// A non-blank header token is used as is; otherwise getCacheToken may trigger a fresh
			// getToken call before this request is built.
			if (StringUtils.isNotBlank(header.getToken())) {
				request.setToken(header.getToken());
			} else {
				request.setToken(this.getCacheToken());
			}

			if (StringUtils.isBlank(header.getSendtime())) {
				request.setSendtime(DateUtil.getSendTime());
			} else {
				request.setSendtime(header.getSendtime());
			}
			request.setTraceno(header.getTraceno());

			// The request data is encrypted only when the map has entries; a null or empty map
			// sends no body.
			if (reqData != null && reqData.size() > 0) {
				String jsonBody = JSON.toJSONString(reqData);
				log.debug("源报文[{}]", jsonBody);
				String body = this.securityService.encrypt(jsonBody, this.config.getAppkey());
				request.setBody(body);
			}
			// 待签名数据
			String signResource = request.signResource();
			// 客户签名
			String sign = this.securityService.signature(signResource, this.config.getAppkey());
			request.setSign(sign);

			if (this.config.getCfcafile() != null && this.config.getCfcafile().length > 1) {
				String cfcaSign = this.securityService.cfcaSignature(signResource, this.config.getCfcapwd(),
						this.config.getCfcafile());
				request.setCfcasign(cfcaSign);
			}
			URI url = this.config.createURI(header.getMsgtype());
			String postJson = JSON.toJSONString(request);
			log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
			String response = HttpClientUtil.post(url, postJson, this.config);
			log.debug("应答:[{}]", response);
			OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
			// 验证数据签名
			if (out != null && out.getResultcode() != null && !out.getResultcode().startsWith("820")) {
				checkApiSign(out);
			}

			// token 失效时清除缓存
			if (out != null && SdkContent.IGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
				// The response is still returned to the caller after the cache is cleared; no
				// retry is made here.
				String token = SdkCache.getInstance().removeValue(this.appName + "token");
				log.warn("remove  token  [{}]", token);
				SdkCache.getInstance().removeValue(this.appName + "tokentimeout");
			}
			// A null parse result yields an empty ApiRspData rather than an error; otherwise the
			// response's orgtracetype is copied into orgmsgtype.
			ApiRspData rsp = new ApiRspData();
			if (out != null) {
				rsp.setOrgtraceno(out.getOrgtraceno());
				rsp.setOrgmsgtype(out.getOrgtracetype());
				rsp.setResultcode(out.getResultcode());
				rsp.setResultdesc(out.getResultdesc());
				rsp.setSenttime(out.getSendtime());
				// The body is decrypted only when non-blank, so a reply without a body leaves the
				// map in rsp unset.
				if (StringUtils.isNotBlank(out.getBody())) {
					String jsonBody = this.securityService.decrypt(out.getBody(), this.config.getAppkey());
					Map<String, Object> outMap = JSON.parseObject(jsonBody);
					rsp.setBody(outMap);
				}
			}
			return rsp;
		} catch (SdkException e) {
			// 重新抛出异常
			throw e;
		} catch (Exception e) {
			log.error("参数配置:[{}]", this.config.getAppid(), e);
			throw new SdkException(ErrorCode.E0008, e);
		}
	}

	/**
	 * 取缓存中未过期的 token，没有或已过期时重新获取
	 */
	@Override
	public String getCacheToken() throws SdkException {
		// Both the token and its expiry string must be present; the expiry is compared in epoch
		// ms, so with expiry 5000 a call at 4999 returns the cached token and a call at 5000
		// fetches a new one.
		String token = SdkCache.getInstance().getValue(this.appName + "dG9rZW4=");
		String tokenTimeout = SdkCache.getInstance().getValue(this.appName + "dG9rZW50aW1lb3V0");
		if (token != null && tokenTimeout != null) {
			long now = System.currentTimeMillis();
			if (Long.parseLong(tokenTimeout) > now) {
				return token;
			}
		}
		// Nothing here is locked, so concurrent callers that find no valid token can each call
		// getToken; the lock there makes those fetches run one after another.
		GetTokenIn in = new GetTokenIn();
		// 以当前时间作为请求流水号
		in.setTraceno(String.valueOf(System.currentTimeMillis()));
		GetTokenOut out = this.getToken(in);
		return out.getToken();
	}

	/**
	 * Recomputes the appkey signature over the response's signResource and throws E0010 if it
	 * differs from the returned sign. When a cerfile is configured, the returned cfcasign must
	 * also verify against the same data and pass verifyDn against that certificate; either failure
	 * throws E0011.
	 */
	private void checkApiSign(OpenApiResponse out) {
		String hsign = this.securityService.signature(out.signResource(), this.config.getAppkey());
		if (!StringUtils.equals(hsign, out.getSign())) {
			log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, out.getSign(), JSON.toJSONString(out));
			throw new SdkException(ErrorCode.E0010);
		}
		if (this.config.getCerfile() != null) {
			String openapiSign = out.getCfcasign();
			// 验证签名
			if (!this.securityService.verify(openapiSign, out.signResource())) {
				// 验签失败
				throw new SdkException(ErrorCode.E0011);
			}
			// 验证证书
			if (!this.securityService.verifyDn(openapiSign, this.config.getCerfile())) {
				// 证书验证失败
				throw new SdkException(ErrorCode.E0011);
			}
		}

	}

	/**
	 * 文件上传
	 */
	@Override
	public UploadFileOut uploadFile(UploadFileIn in) throws SdkException {
		// Builds the upload request from the caller's fields and token, leaving appid, openid,
		// send time, terminal type and signatures to fileUpload.
		UploadRequest request = new UploadRequest();
		request.setFilename(in.getFilename());
		request.setTraceno(in.getTraceno());
		request.setGroup(in.getFilegroup());
		if (StringUtils.isNotBlank(in.getToken())) {
			request.setToken(in.getToken());
		} else {
			request.setToken(getCacheToken());
		}
		request.setFile(in.getFile());
		return fileUpload(request);
	}

	/**
	 * 文件上传封装调用
	 */
	@Override
	public UploadFileOut uploadCheckFile(UploadFileIn in) throws SdkException {
		// Follows the same signing and posting steps as fileUpload, but posts to
		// filev2/uploadcheckfile and sets fileabstract to a digest of the file instead of a fixed
		// string.
		UploadRequest uploadRequest = new UploadRequest();
		uploadRequest.setFilename(in.getFilename());
		uploadRequest.setTraceno(in.getTraceno());
		uploadRequest.setGroup(in.getFilegroup());
		// A blank caller token falls back to the cached one.
		if (StringUtils.isNotBlank(in.getToken())) {
			uploadRequest.setToken(in.getToken());
		} else {
			uploadRequest.setToken(getCacheToken());
		}
		uploadRequest.setFile(in.getFile());
		uploadRequest.setAppid(config.getAppid());
		uploadRequest.setOpenid(config.getOpenid());
		uploadRequest.setSendtime(DateUtil.getSendTime());
		uploadRequest.setTermianatype(TermianaType.SDK.getCode());
		//文件摘要
		String fileAbstract = securityService.fileAbstract(uploadRequest.getFile());
		uploadRequest.setFileabstract(fileAbstract);
		//请求签名
		String signResource = uploadRequest.signResource();
		String sign = securityService.signature(signResource, config.getAppkey());
		uploadRequest.setSign(sign);
		//CFCA签名
		if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
			String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
			uploadRequest.setCfcasign(cfcaSign);
		}
		// The path is appended with no separator, so fileurl must end with one; a null fileurl
		// becomes the text "null".
		URI url = URI.create(config.getFileurl() + "filev2/uploadcheckfile");
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), JSON.toJSONString(uploadRequest));
		String response = HttpClientUtil.sendPostFile(uploadRequest, url, config);
		UploadFileOut out = JSON.parseObject(response, UploadFileOut.class);
		// The response signature is checked only on success; other results and a null parse are
		// returned as they are.
		if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
			checkUploadSign(out);
		}
		// On this code the cached token and its timeout are dropped, so later calls relying on the
		// cache do not reuse them.
		if (out != null && SdkContent.FGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
			String token = SdkCache.getInstance().removeValue(appName + "token");
			log.warn("remove  token  [{}]", token);
			SdkCache.getInstance().removeValue(appName + "tokentimeout");
		}
		return out;
	}


	public String getAppName() {
		return appName;
	}

	public EntAppConfig getConfig() {
		return config;
	}

	public OpenApiSecurityService getSecurityService() {
		return securityService;
	}

	public Lock getLock() {
		return lock;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * config is read by the request methods without a null check, so it must be set before the
	 * first call.
	 */
	public void setConfig(EntAppConfig config) {
		this.config = config;
	}

	/**
	 * Replaces the instance created in the constructor; all signing, encryption and verification
	 * in this class go through it.
	 */
	public void setSecurityService(OpenApiSecurityService securityService) {
		this.securityService = securityService;
	}

	/**
	 * Only getToken takes this lock.
	 */
	public void setLock(Lock lock) {
		this.lock = lock;
	}

	/**
	 * 文件上传远程
	 * 
	 * @param request 请求参数
	 * @return 响应
	 */
	private UploadFileOut fileUpload(UploadRequest request) {
		/**
		 * 公共参数
		 */
		request.setAppid(config.getAppid());
		request.setOpenid(config.getOpenid());
		request.setSendtime(DateUtil.getSendTime());
		request.setTermianatype(TermianaType.SDK.getCode());
		// fileabstract is the fixed text "fileabstract" here, not a digest of the file.
		request.setFileabstract("fileabstract");

		/**
		 * 生成签名
		 */
		String signResource = request.signResource();
		String sign = securityService.signature(signResource, config.getAppkey());
		request.setSign(sign);

		/**
		 * CFCA签名
		 */
		if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
			String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
			request.setCfcasign(cfcaSign);

		}

		// The base URL is joined without a separator, so fileurl must end with "/".
		URI url = URI.create(config.getFileurl() + "filev2/upload");
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), JSON.toJSONString(request));
		String response = HttpClientUtil.sendPostFile(request, url, config);
		UploadFileOut out = JSON.parseObject(response, UploadFileOut.class);
		// The reply signature is checked only on success, and a mismatch throws E0010. Replies
		// with other codes, or null, are returned unchecked.
		if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
			this.checkUploadSign(out);
		}
		// Result code 840010 drops the cached token and its timeout under keys appName+"token" and
		// appName+"tokentimeout", so a later cached lookup cannot reuse them.
		if (out != null && SdkContent.FGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
			String token = SdkCache.getInstance().removeValue(appName + "token");
			log.warn("remove  token  [{}]", token);
			SdkCache.getInstance().removeValue(appName + "tokentimeout");
		}
		return out;
	}

	/**
	 * 校验上传返回签名
	 * 
	 * @param out 结果
	 */
	private void checkUploadSign(UploadFileOut out) {
		// Unlike checkApiSign, only the appkey signature is compared; no cfcasign or certificate
		// check is made on upload replies.
		String hsign = securityService.signature(out.signResource(), config.getAppkey());
		if (!StringUtils.equals(hsign, out.getSign())) {
			log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, out.getSign(), JSON.toJSONString(out));
			throw new SdkException(ErrorCode.E0010);
		}
	}

	/**
	 * Signs a download request for fileid and hands the JSON to HttpClientUtil.downloadFile, whose
	 * result is returned directly; no result code or response signature is checked here.
	 */
	@Override
	public DownloadFileOut downloadFile(DownloadFileIn in) throws SdkException {

		DownloadReqeust request = new DownloadReqeust();
		// 公共参数
		request.setAppid(config.getAppid());
		request.setOpenid(config.getOpenid());
		request.setSendtime(DateUtil.getSendTime());
		request.setTermianatype(TermianaType.SDK.getCode());
		request.setFileid(in.getFileid());
		// A non-blank token from the caller wins; otherwise the cached token is used.
		if (StringUtils.isNotBlank(in.getToken())) {
			request.setToken(in.getToken());
		} else {
			request.setToken(this.getCacheToken());
		}
		request.setTraceno(in.getTraceno());
		/**
		 * 生成签名
		 */
		String signResource = request.signResource();
		log.debug("\u5f3a\u6c42\u7b7e\u540d\u539f\u7a9c[{}]", signResource);
		String sign = securityService.signature(signResource, config.getAppkey());
		request.setSign(sign);
		/**
		 * CFCA签名
		 */
		if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
			String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
			request.setCfcasign(cfcaSign);
		}

		// fileurl is joined without a separator, as in the upload paths.
		URI url = URI.create(config.getFileurl() + "filev2/download");
		String body = JSON.toJSONString(request);
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), body);

		return HttpClientUtil.downloadFile(url, body, config);
	}

	/**
	 * Registers for an h5token at hgtwurl+"commv2/token" and, on E0000, returns h5baseurl plus
	 * query parameters carrying the token and its appkey signature. Other result codes return only
	 * the code and description, and the response itself is not signature-checked.
	 */
	@Override
	public MakeH5GetOut makeGetH5Url(String h5group, String traceno, Map<String, String> cookies) throws SdkException {
		MakeH5GetOut out = new MakeH5GetOut();
		RegisterTokenRequest in = new RegisterTokenRequest();
		in.setAppid(config.getAppid());

		// The map is sent as JSON encrypted with the appkey, but only when it is non-empty; null
		// or empty sends no body.
		if (cookies != null && cookies.size() > 0) {
			String jsonBody = JSON.toJSONString(cookies);
			String body = this.securityService.encrypt(jsonBody, config.getAppkey());
			in.setBody(body);
		}

		in.setH5group(h5group);
		in.setOpenid(config.getOpenid());
		in.setSendtime(DateUtil.getSendTime());
		in.setTraceno(traceno);
		/**
		 * 生成签名
		 */
		String signResource = in.signResource();
		String sign = this.securityService.signature(signResource, config.getAppkey());
		in.setSign(sign);

		/**
		 * CFCA签名
		 */
		if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
			String cfcaSign = this.securityService.cfcaSignature(signResource, config.getCfcapwd(),
					config.getCfcafile());
			in.setCfcasign(cfcaSign);
		}

		// Unlike the other requests, no token or terminal type is set on this one before it is
		// posted.
		URI url = URI.create(config.getHgtwurl() + "commv2/token");
		String postJson = JSON.toJSONString(in);
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
		String response = HttpClientUtil.post(url, postJson, config);
		log.debug("应答:[{}]", response);
		RegisterTokenResponse registerTokenResponse = JSON.parseObject(response, RegisterTokenResponse.class);
		out.setResultcode(registerTokenResponse.getResultcode());
		out.setResultdesc(registerTokenResponse.getResultdesc());
		if (out != null && ErrorCode.E0000.getCode().equals(registerTokenResponse.getResultcode())) {
			String h5token = registerTokenResponse.getH5token();
			// The h5token is signed with the appkey. For token "abc" the result is
			// "h5token=abc&sgin=" plus the signature of "abc"; the key name "sgin" is sent as
			// written.
			String h5sign = this.securityService.signature(h5token, config.getAppkey());
			String params = "h5token=" + h5token + "&sgin=" + h5sign;

			out.setParams(params);
			out.setH5url(config.getH5baseurl());
		}

		return out;
	}

	/**
	 * 
	 * @param cfcasign CFCA签名
	 * @param sign     签名
	 * @param resource 签名数据
	 * @throws SdkException sdk 异常
	 */
	@Override
	public void checkSign(String cfcasign, String sign, String resource) throws SdkException {

		// The appkey signature is checked first (E0010), then CFCA validity (E0011), then the
		// certificate DN (E0016).
		String hsign = this.securityService.signature(resource, config.getAppkey());
		if (!StringUtils.equals(hsign, sign)) {
			log.error("5pys5Zyw562+5ZCNW3t9XSzov5Tlm57nrb7lkI1be31d77yM6L+U5Zue5oql5paHW3t9XQ==",
					new Object[] { hsign, sign, resource });
			throw new SdkException(ErrorCode.E0010);
		}
		// 仅在配置了证书文件时校验CFCA签名及证书DN
		if (this.config.getCerfile() != null) {
			if (!this.securityService.verify(cfcasign, resource)) {
				throw new SdkException(ErrorCode.E0011);
			}
			// A certificate DN failure is reported as E0016 here, whereas checkApiSign reports it
			// as E0011.
			if (!this.securityService.verifyDn(cfcasign, this.config.getCerfile())) {
				throw new SdkException(ErrorCode.E0016);
			}
		}
	}

	@Deprecated
	@Override
	public UploadFileOut uploadBigFile(UploadFileIn in) throws SdkException {

		// Behaves exactly like uploadFile; it only passes the input through.
		return uploadFile(in);

	}
}
