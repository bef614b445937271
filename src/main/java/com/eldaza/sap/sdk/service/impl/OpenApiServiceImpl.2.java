package com.eldaza.sap.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.DownloadReqeust;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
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

import org.slf4j.Logger;

/**
 * Every outgoing request is filled from the app config, signed with the appkey over its
 * signResource, and also CFCA-signed when a CFCA file is configured.
 */
public class OpenApiServiceImpl implements OpenApiService {
	/**
	 * 日志
	 */
	private static final Logger log;
	/**
	 * 应用名称
	 */
	private String appName;
	/**
	 * 应用配置
	 */
	private EntAppConfig config;

	/**
	 * 签名 验签
	 */
	private OpenApiSecurityService securityService;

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
		UploadFileOut out = (UploadFileOut) JSON.parseObject(response, UploadFileOut.class);
		// The reply signature is checked only on success, and a mismatch throws E0010. Replies
		// with other codes, or null, are returned unchecked.
		if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
			this.checkUploadSign(out);
		}
		// Result code 840010 drops the cached token and its timeout under keys appName+"token" and
		// appName+"tokentimeout", so a later cached lookup cannot reuse them.
		if (out != null && "840010".equals(out.getResultcode())) {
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
		String hsign = securityService.signature(out.signResource(), config.getAppkey());
		if (!StringUtils.equals(hsign, out.getSign())) {
			log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, out.getSign(), JSON.toJSONString(out));
			throw new SdkException(ErrorCode.E0010);
		}
	}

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

		URI url = URI.create(config.getFileurl() + "filev2/download");
		String body = JSON.toJSONString(request);
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), body);

		return HttpClientUtil.downloadFile(url, body, config);
	}

	@Override
	public MakeH5GetOut makeGetH5Url(String h5group, String traceno, Map<String, String> request) throws SdkException {
		MakeH5GetOut out = new MakeH5GetOut();
		RegisterTokenRequest in = new RegisterTokenRequest();
		in.setAppid(config.getAppid());

		// The map is sent as JSON encrypted with the appkey, but only when it is non-empty; null
		// or empty sends no body.
		if (request != null && request.size() > 0) {
			String jsonBody = JSON.toJSONString(request);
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

		URI url = URI.create(config.getHgtwurl() + "commv2/token");
		String postJson = JSON.toJSONString(in);
		log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
		String response = HttpClientUtil.post(url, postJson, config);
		log.debug("应答:[{}]", response);
		RegisterTokenResponse registerTokenResponse = (RegisterTokenResponse) JSON.parseObject(response,
				RegisterTokenResponse.class);
		out.setResultcode(registerTokenResponse.getResultcode());
		out.setResultdesc(registerTokenResponse.getResultdesc());
		if (out != null && ErrorCode.E0000.getCode().equals(registerTokenResponse.getResultcode())) {
			String tmpToken = registerTokenResponse.getH5token();
			// The h5token is signed with the appkey. For token "abc" the result is
			// "h5token=abc&sgin=" plus the signature of "abc"; the key name "sgin" is sent as
			// written.
			String h5sgin = this.securityService.signature(tmpToken, config.getAppkey());
			String params = "h5token=" + tmpToken + "&sgin=" + h5sgin;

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
			if (!this.securityService.verifyDn(cfcasign, this.config.getCerfile())) {
				throw new SdkException(ErrorCode.E0016);
			}
		}
	}

	@Deprecated
	@Override
	public UploadFileOut uploadBigFile(UploadFileIn in) throws SdkException {

		return uploadFile(in);

	}

}
