package com.eldaza.sap.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.OpenApiResponse;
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
	private String appName;
	private OpenApiSecurityService securityService;

	/**
	 * token 获取线程锁
	 */
	private Lock lock = new ReentrantLock();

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
		GetTokenOut res = null;
		lock.lock();
		try {
			OpenApiRequest reqeust = new OpenApiRequest();
			// 商家ID
			reqeust.setAppid(config.getAppid());
			// 子商家ID
			reqeust.setOpenid(config.getOpenid());
			if (StringUtils.isBlank(in.getSendtime())) {
				reqeust.setSendtime(DateUtil.getSendTime());
			} else {
				reqeust.setSendtime(in.getSendtime());
			}
			// 终端类型
			reqeust.setTermianatype(TermianaType.SDK.getCode());
			// 请求流水号
			reqeust.setTraceno(in.getTraceno());
			// 待签名数据
			String signResource = reqeust.signResource();
			// 客户签名
			String sign = this.securityService.signature(signResource, this.config.getAppkey());
			reqeust.setSign(sign);
			// cfca 签名
			if (this.config.getCfcafile() != null && this.config.getCfcafile().length > 1) {
				String cfcaSign = this.securityService.cfcaSignature(signResource, this.config.getCfcapwd(),
						this.config.getCfcafile());
				reqeust.setCfcasign(cfcaSign);
			}
			URI url = this.config.createURI("token");
			String postJson = JSON.toJSONString(reqeust);
			log.debug("获取token请求:[{}]", postJson);
			String response = HttpClientUtil.post(url, postJson, this.config);
			log.debug("获取token应答:[{}]", response);
			// 检查返回值
			OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
			res = new GetTokenOut();
			res.setOrgtraceno(out.getOrgtraceno());
			res.setResultcode(out.getResultcode());
			res.setSenttime(out.getSendtime());
			res.setResultdesc(out.getResultdesc());
			if (!"000000".equals(out.getResultcode())) {
				// 应答失败
				log.error("获取token失败，应答结果[{}],参数配置[{}}", JSON.toJSONString(out), this.config.getAppid());
				throw new SdkException(ErrorCode.E0006);
			}
			// 获取返回的Token
			String body = this.securityService.decrypt(out.getBody(), this.config.getAppkey());
			JSONObject tokenBody = JSON.parseObject(body);
			String token = tokenBody.getString("token");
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
			log.error("获取token失败,请求数据[{}]", JSON.toJSONString(in), e);
			throw new SdkException(ErrorCode.E0007, e);
		} finally {
			lock.unlock();
		}

	}

	@Override
	public ApiRspData invoke(ApiHeader header, Map<String, Object> reqData) throws SdkException {

		try {
			OpenApiRequest reqeust = new OpenApiRequest();
			reqeust.setAppid(this.config.getAppid());
			reqeust.setOpenid(this.config.getOpenid());
			reqeust.setTermianatype(TermianaType.SDK.getCode());
			if (StringUtils.isNotBlank(header.getToken())) {
				reqeust.setToken(header.getToken());
			} else {
				reqeust.setToken(this.getCacheToken());
			}

			if (StringUtils.isBlank(header.getSendtime())) {
				reqeust.setSendtime(DateUtil.getSendTime());
			} else {
				reqeust.setSendtime(header.getSendtime());
			}
			reqeust.setTraceno(header.getTraceno());

			if (reqData != null && reqData.size() > 0) {
				String jsonBody = JSON.toJSONString(reqData);
				log.debug("源报文[{}]", jsonBody);
				String body = this.securityService.encrypt(jsonBody, this.config.getAppkey());
				reqeust.setBody(body);
			}
			// 待签名数据
			String signResource = reqeust.signResource();
			// 客户签名
			String sign = this.securityService.signature(signResource, this.config.getAppkey());
			reqeust.setSign(sign);

			if (this.config.getCfcafile() != null && this.config.getCfcafile().length > 1) {
				String cfcaSign = this.securityService.cfcaSignature(signResource, this.config.getCfcapwd(),
						this.config.getCfcafile());
				reqeust.setCfcasign(cfcaSign);
			}
			URI url = this.config.createURI(header.getMsgtype());
			String postJson = JSON.toJSONString(reqeust);
			log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
			String response = HttpClientUtil.post(url, postJson, this.config);
			log.debug("应答:[{}]", response);
			OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
			// 验证数据签名
			if (out != null && out.getResultcode() != null && !out.getResultcode().startsWith("820")) {
				checkApiSign(out);
			}

			// token 失效时清除缓存
			if (out != null && "820019".equals(out.getResultcode())) {
				String token = SdkCache.getInstance().removeValue(this.appName + "token");
				log.warn("remove  token  [{}]", token);
				SdkCache.getInstance().removeValue(this.appName + "tokentimeout");
			}
			ApiRspData rsp = new ApiRspData();
			if (out != null) {
				rsp.setOrgtraceno(out.getOrgtraceno());
				rsp.setOrgmsgtype(out.getOrgtracetype());
				rsp.setResultcode(out.getResultcode());
				rsp.setResultdesc(out.getResultdesc());
				rsp.setSenttime(out.getSendtime());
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
		String token = SdkCache.getInstance().getValue(String.valueOf(this.appName) + "dG9rZW4=");
		String tokenTimeout = SdkCache.getInstance().getValue(String.valueOf(this.appName) + "dG9rZW50aW1lb3V0");
		if (token != null && tokenTimeout != null) {
			long now = System.currentTimeMillis();
			if (Long.parseLong(tokenTimeout) > now) {
				return token;
			}
		}
		GetTokenIn in = new GetTokenIn();
		// 以当前时间作为请求流水号
		in.setTraceno(String.valueOf(System.currentTimeMillis()));
		GetTokenOut out = this.getToken(in);
		return out.getToken();
	}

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

}
