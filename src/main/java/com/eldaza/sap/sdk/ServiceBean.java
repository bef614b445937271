/*
 * Creates OpenApiServiceImpl instances on first request and caches them by app name, configuring
 * each from either a caller-supplied EntAppConfig or a properties file. Each getService overload
 * checks the cache, otherwise builds and configures a service, then calls putIfAbsent and reads
 * the entry back, so callers racing on one key all receive the instance stored first. The
 * no-argument and config-only overloads share one fixed literal key, so whichever runs first
 * decides that entry. Config loading fills blank URLs from openapiurl plus a suffix and decodes
 * passwords marked with -E. Any loading failure is logged and rethrown as SdkException with
 * ErrorCode.E0005.
 */
package com.eldaza.sap.sdk;

import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.service.impl.OpenApiServiceImpl;
import com.eldaza.sap.sdk.tools.IOUtils;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 服务实例不立即初始化，在首次获取时创建实例，并按应用名缓存
 */
public class ServiceBean {

	private static final Logger log = LoggerFactory.getLogger(ServiceBean.class);

	private final static String APPNAME = "default";

	/**
	 * Cache of services by app name. A service is put only once its config is set; an entry, once
	 * put, is returned on every later call and is never replaced here.
	 */
	private static Map<String, OpenApiServiceImpl> services = new ConcurrentHashMap<String, OpenApiServiceImpl>();

	/**
	 * Builds the entry from the unprefixed property keys. If two threads race, both read the file,
	 * but both return the instance stored first.
	 */
	public static OpenApiService getService() {

		// Entries are never removed here, so the get after a true containsKey returns non-null.
		if (services.containsKey("ZGVmYXVsdA==")) {
			return services.get("ZGVmYXVsdA==");
		} else {
			OpenApiServiceImpl service = new OpenApiServiceImpl();
			service.setAppName("ZGVmYXVsdA==");
			// On failure initConfig throws before putIfAbsent, so nothing is cached and a later
			// call tries again.
			initConfig(service);
			services.putIfAbsent("ZGVmYXVsdA==", service);
			return services.get("ZGVmYXVsdA==");

		}
	}

	/**
	 * When the shared key is already cached, the passed config is ignored. Otherwise the caller's
	 * config object itself is changed: blank base, file and hgtw URLs become openapiurl followed
	 * by a literal suffix. For example, openapiurl X with a blank baseurl yields X followed by the
	 * first literal. A null openapiurl gives the text null followed by the suffix.
	 */
	public static OpenApiService getService(EntAppConfig config) {

		if (services.containsKey("ZGVmYXVsdA==")) {
			return services.get("ZGVmYXVsdA==");
		} else {
			OpenApiServiceImpl service = new OpenApiServiceImpl();
			service.setAppName("ZGVmYXVsdA==");
			// 替换字段 start
			if (StringUtils.isBlank(config.getBaseurl())) {
				config.setBaseurl(config.getOpenapiurl() + "L2FwaS8=");
			}
			if (StringUtils.isBlank(config.getFileurl())) {
				config.setFileurl(config.getOpenapiurl() + "L2ZndHcv");
			}
			if (StringUtils.isBlank(config.getHgtwurl())) {
				config.setHgtwurl(config.getOpenapiurl() + "L2hndHcv");
			}
			// 替换字段 end
			service.setConfig(config);
			// putIfAbsent keeps an entry another thread stored first, and the following get
			// returns that stored instance.
			services.putIfAbsent("ZGVmYXVsdA==", service);
			return services.get("ZGVmYXVsdA==");

		}
	}

	/**
	 * The cache is a ConcurrentHashMap, so a null appname throws NullPointerException at
	 * containsKey.
	 */
	public static OpenApiService getService(String appname) {

		if (services.containsKey(appname)) {
			return services.get(appname);
		} else {
			OpenApiServiceImpl service = new OpenApiServiceImpl();
			service.setAppName(appname);
			initConfig(service, appname);
			services.putIfAbsent(appname, service);
			return services.get(appname);
		}
	}

	/**
	 * Same URL filling as the config-only overload, but cached under the given appname rather than
	 * the shared key.
	 */
	public static OpenApiService getService(EntAppConfig config, String appname) {

		if (services.containsKey(appname)) {
			return services.get(appname);
		} else {
			OpenApiServiceImpl service = new OpenApiServiceImpl();
			service.setAppName(appname);
			// 替换字段 start
			if (StringUtils.isBlank(config.getBaseurl())) {
				config.setBaseurl(config.getOpenapiurl() + "L2FwaS8=");
			}
			if (StringUtils.isBlank(config.getFileurl())) {
				config.setFileurl(config.getOpenapiurl() + "L2ZndHcv");
			}
			if (StringUtils.isBlank(config.getHgtwurl())) {
				config.setHgtwurl(config.getOpenapiurl() + "L2hndHcv");
			}
			// 替换字段 end
			service.setConfig(config);
			services.putIfAbsent(appname, service);
			return services.get(appname);
		}
	}

	/**
	 * Reads every key as appName plus a dot plus the field name; for appName pay, it reads
	 * pay.appid, pay.openapiurl and so on. The config is attached to the service only after every
	 * field loads.
	 */
	public static void initConfig(OpenApiServiceImpl service, String appName) {
		InputStream stream = null;
		try {
			Properties props = new Properties();
			String path = System.getProperty("SDK_PATH");
			// A whitespace-only SDK_PATH counts as unset and falls back to the classpath file.
			if (path == null || path.trim().equals("")) {
				log.info("加载默认配置文件");
				// If the resource is missing this stream is null, Properties.load then throws
				// NullPointerException, and the catch wraps it.
				stream = ServiceBean.class.getClassLoader().getResourceAsStream("sdk.properties");
				props.load(stream);
			} else {
				log.info("初始化文件路径:[{}]", path);
				stream = new FileInputStream(path);
				props.load(stream);
			}
			EntAppConfig config = new EntAppConfig();
			config.setAppid(props.getProperty(appName + ".appid"));
			config.setOpenid(props.getProperty(appName + ".openid"));
			String url = props.getProperty(appName + ".openapiurl");
			String baseUrl = props.getProperty(appName + ".baseurl");
			String fileUrl = props.getProperty(appName + ".fileurl");
			String hgtwUrl = props.getProperty(appName + ".hgtwurl");

			// Explicit URLs win. Otherwise openapiurl plus a SdkContent suffix is used, and a
			// missing openapiurl yields the text null followed by that suffix.
			if (StringUtils.isNotBlank(baseUrl)) {
				config.setBaseurl(baseUrl);
			} else {
				config.setBaseurl(url + SdkContent.SUFFIX_API);
			}
			if (StringUtils.isNotBlank(fileUrl)) {
				config.setFileurl(fileUrl);
			} else {
				config.setFileurl(url + SdkContent.SUFFIX_FILE);
			}
			if (StringUtils.isNotBlank(hgtwUrl)) {
				config.setHgtwurl(hgtwUrl);
			} else {
				config.setHgtwurl(url + SdkContent.SUFFIX_H5);
			}
			config.setOpenapiurl(url);
			config.setH5baseurl(props.getProperty(appName + ".h5baseurl"));
			config.setAppkey(props.getProperty(appName + ".appkey"));
			// Set only when non-blank, so a blank entry leaves whatever value EntAppConfig already
			// holds.
			if (StringUtils.isNotBlank(props.getProperty(appName + ".sslprotocol"))) {
				config.setSslprotocol(props.getProperty(appName + ".sslprotocol"));
			}
			config.setStorepath(props.getProperty(appName + ".storepath"));
			config.setStorepwd(decodePassword(props.getProperty(appName + ".storepwd")));
			config.setProxyip(props.getProperty(appName + ".proxyip"));
			// An absent key defaults to 0, but a key present with a blank or non-numeric value
			// throws NumberFormatException, which the catch turns into SdkException.
			config.setProxyport(Integer.parseInt(props.getProperty(appName + ".proxyport", "0")));
			config.setCfcapwd(decodePassword(props.getProperty(appName + ".cfcapwd")));
			String cfcafile = props.getProperty(appName + ".cfcafile");
			// The file is read whole into a byte array, and try-with-resources closes it. A
			// missing file raises FileNotFoundException, which is wrapped below.
			if (StringUtils.isNotBlank(cfcafile)) {

				try (InputStream in = new FileInputStream(cfcafile)) {
					config.setCfcafile(IOUtils.toByteArray(in));
				}
			}
			String cerfile = props.getProperty(appName + ".cerfile");
			if (StringUtils.isNotBlank(cerfile)) {
				try (InputStream in = new FileInputStream(cerfile)) {
					config.setCerfile(IOUtils.toByteArray(in));
				}
			}
			// Only a non-blank timeout is applied; a non-numeric one throws and aborts the whole
			// load.
			if (StringUtils.isNotBlank(props.getProperty(appName + ".timeout"))) {
				config.setTimeout(Integer.valueOf(props.getProperty(appName + ".timeout")));
			}
			service.setConfig(config);
		} catch (Exception e) {
			log.error("初始化服配置异常", e);
			throw new SdkException(ErrorCode.E0005, e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					log.error("关闭文件流异常", e);
				}
			}
		}
	}

	/**
	 * Same steps as the prefixed overload but with bare keys such as appid and openapiurl, used
	 * for the shared default entry.
	 */
	public static void initConfig(OpenApiServiceImpl service) {
		InputStream stream = null;
		try {
			Properties props = new Properties();

			String path = System.getProperty("SDK_PATH");
			if (path == null || path.trim().equals("")) {
				log.info("加载默认配置文件");
				stream = ServiceBean.class.getClassLoader().getResourceAsStream("sdk.properties");
				props.load(stream);
			} else {
				log.info("初始化文件路径:[{}]", path);
				stream = new FileInputStream(path);
				props.load(stream);
			}
			EntAppConfig config = new EntAppConfig();
			config.setAppid(props.getProperty("appid"));
			config.setOpenid(props.getProperty("openid"));
			String url = props.getProperty("openapiurl");
			String baseUrl = props.getProperty("baseurl");
			String fileUrl = props.getProperty("fileurl");
			String hgtwUrl = props.getProperty("hgtwurl");
			if (StringUtils.isNotBlank(baseUrl)) {
				config.setBaseurl(baseUrl);
			} else {
				config.setBaseurl(url + SdkContent.SUFFIX_API);
			}
			if (StringUtils.isNotBlank(fileUrl)) {
				config.setFileurl(fileUrl);
			} else {
				config.setFileurl(url + SdkContent.SUFFIX_FILE);
			}
			if (StringUtils.isNotBlank(hgtwUrl)) {
				config.setHgtwurl(hgtwUrl);
			} else {
				config.setHgtwurl(url + SdkContent.SUFFIX_H5);
			}
			config.setOpenapiurl(url);
			config.setH5baseurl(props.getProperty("h5baseurl"));
			config.setAppkey(props.getProperty("appkey"));
			if (StringUtils.isNotBlank(props.getProperty("sslprotocol"))) {
				config.setSslprotocol(props.getProperty("sslprotocol"));
			}
			config.setStorepath(props.getProperty("storepath"));
			config.setStorepwd(decodePassword(props.getProperty("storepwd")));
			config.setProxyip(props.getProperty("proxyip"));
			config.setProxyport(Integer.parseInt(props.getProperty("proxyport", "0")));
			config.setCfcapwd(decodePassword(props.getProperty("cfcapwd")));
			String cfcafile = props.getProperty("cfcafile");
			if (StringUtils.isNotBlank(cfcafile)) {
				try (InputStream in = new FileInputStream(cfcafile)) {
					config.setCfcafile(IOUtils.toByteArray(in));
				}
			}
			String cerfile = props.getProperty("cerfile");
			if (StringUtils.isNotBlank(cerfile)) {
				try (InputStream in = new FileInputStream(cerfile)) {
					config.setCerfile(IOUtils.toByteArray(in));
				}
			}
			if (StringUtils.isNotBlank(props.getProperty("timeout"))) {
				config.setTimeout(Integer.valueOf(props.getProperty("timeout")));
			}
			service.setConfig(config);
		} catch (Exception e) {
			log.error("初始化服配置异常", e);
			throw new SdkException(ErrorCode.E0005, e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					log.error("关闭文件流异常", e);
				}
			}
		}
	}

	/**
	 * Null, blank or unprefixed values come back unchanged. For a value of -E followed by the
	 * Base64 form of abc, the result is abc.
	 */
	private static String decodePassword(String password) {
		// 以 -E 开头的密码为 base64 编码，去掉前缀后解码
		if (StringUtils.isNotBlank(password) && password.startsWith("-E")) {
			// substring(2) drops exactly the two-character marker, and the remainder is decoded as
			// UTF-8 bytes.
			String base64 = password.substring(2);
			byte[] decoded = Base64.decodeBase64(base64);
			password = new String(decoded, Charset.forName("UTF-8"));
		}
		return password;

	}
}
