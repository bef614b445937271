package com.eldaza.sap.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

/**
 * Uploads check files to the open API; the app name prefixes the keys this class clears from
 * SdkCache.
 */
public class OpenApiServiceImpl implements OpenApiService {
    private static final Logger log;

    private String appName;
    private EntAppConfig config;
    private OpenApiSecurityService securityService;
    private Lock lock = new ReentrantLock();


    /**
     * 文件上传封装调用
     */
    @Override
    public UploadFileOut uploadCheckFile(UploadFileIn in) throws SdkException {
        UploadRequest uploadRequest = new UploadRequest();
        String name = in.getFilename();
        uploadRequest.setFilename(name);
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
        String absFile = securityService.fileAbstract(uploadRequest.getFile());
        uploadRequest.setFileabstract(absFile);
        //请求签名
        String reptext = uploadRequest.signResource();
        String signText = securityService.signature(reptext, config.getAppkey());
        uploadRequest.setSign(signText);
        //CFCA签名
        if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
            String cfcasign = securityService.cfcaSignature(reptext, config.getCfcapwd(), config.getCfcafile());
            uploadRequest.setCfcasign(cfcasign);
        }
        // The path is appended with no separator, so fileurl must end with one; a null fileurl
        // becomes the text "null".
        URI url = URI.create(new StringBuilder(String.valueOf(config.getFileurl())).append("filev2/uploadcheckfile").toString());
        log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), JSON.toJSONString(uploadRequest));
        String js = HttpClientUtil.sendPostFile(uploadRequest, url, config);
        UploadFileOut tlfileout = JSON.parseObject(js, UploadFileOut.class);
        // The response signature is checked only on success; other results and a null parse are
        // returned as they are.
        if (tlfileout != null && ErrorCode.E0000.getCode().equals(tlfileout.getResultcode())) {
            checkUploadSign(tlfileout);
        }
        // On this code the cached token and its timeout are dropped, so later calls relying on the
        // cache do not reuse them.
        if (tlfileout != null && "840010".equals(tlfileout.getResultcode())) {
            String tooken = SdkCache.getInstance().removeValue(appName + "token");
            log.warn("remove  token  [{}]", tooken);
            SdkCache.getInstance().removeValue(appName + "tokentimeout");
        }
        return tlfileout;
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

    public void setConfig(EntAppConfig config) {
        this.config = config;
    }

    public void setSecurityService(OpenApiSecurityService securityService) {
        this.securityService = securityService;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }
}
