/*
 * Holds one merchant application's settings as mutable Lombok bean properties: identifiers and
 * key, gateway addresses, TLS, proxy and certificate settings. TLSv1.2 and a 30000 ms timeout are
 * the defaults.
 */
package com.eldaza.sap.sdk.config;

import com.eldaza.sap.sdk.SdkContent;

import java.net.URI;

import lombok.Getter;
import lombok.Setter;

/**
 * 商户应用配置
 */
@Getter
@Setter
public class EntAppConfig {

	private String appid;

	private String openid;

	private String appkey;

	private String openapiurl;

	/**
	 * JSON 接口地址，以 / 结尾
	 */
	private String baseurl;

	/**
	 * 文件接口地址，以 / 结尾
	 */
	private String fileurl;

	/**
	 * H5 接口地址，以 / 结尾
	 */
	private String hgtwurl;

	private String h5baseurl;

	private String sslprotocol = "TLSv1.2";

	private String storepath;

	private String storepwd;

	private String proxyip;

	private int proxyport;

	private String cfcapwd;

	/**
	 * CFCA 签名证书（PKCS#12）
	 */
	private byte[] cfcafile;

	/**
	 * 网关证书，配置后校验应答的 CFCA 签名
	 */
	private byte[] cerfile;

	/**
	 * 超时时间，毫秒
	 */
	private int timeout = 30000;

	/**
	 * Joins baseurl, SdkContent.VERSION_UTL and msgtype with no separator added, so baseurl must
	 * already end with /. Characters that are illegal in a URI make URI.create throw
	 * IllegalArgumentException.
	 */
	public URI createURI(String msgtype) {
		return URI.create(baseurl + SdkContent.VERSION_UTL + msgtype);
	}
}
