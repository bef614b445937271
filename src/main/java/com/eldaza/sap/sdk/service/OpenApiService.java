package com.eldaza.sap.sdk.service;

import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;

import java.util.Map;

/**
 * 定义服务
 */
public interface OpenApiService {
    /**
     * 直联型模式，获取授权码token。
     */
    public GetTokenOut getToken(GetTokenIn in) throws SdkException;

    /**
     * 缓存型模式，直接返回已经获取的授权码
     */
    public String getCacheToken() throws SdkException;
    
    /**
     * 提供给第三方直接调测试开放平台，而不需要本地sdk进行加密的。
     */
    public ApiRspData invoke(ApiHeader head, Map<String, Object> body) throws SdkException;

    /**
     * 上传文件，生成文件id，以便其他接口引用
     */
    public UploadFileOut uploadFile(UploadFileIn in) throws SdkException;
    
    /**
     * 上传文件，生成文件id，以便其他接口引用，并进行文件CA校验
     */
    public UploadFileOut uploadCheckFile(UploadFileIn in) throws SdkException;

    /**
     * 上传大文件，放弃使用，与上传文件方式相同。
     */
    @Deprecated
    public UploadFileOut uploadBigFile(UploadFileIn in) throws SdkException;

    /**
     * 下载文件
     */
    public DownloadFileOut downloadFile(DownloadFileIn in) throws SdkException;

    /**
     * 当提供商是直联类型时，可以用自有的如cookie信息，在h5页面直接调用我方接口系统。
     * 我方获取cookie内的信息，直接返回一个页面URL，或重定向到页面。
     */
    public MakeH5GetOut makeGetH5Url(String h5group, String traceno, Map<String, String> cookies) throws SdkException;

    /**
     * 用来验签
     * 
     * @param cfcasign CFCA签名
     * @param sign 签名
     * @param resource 签名数据
     * @throws SdkException
     */
    public void checkSign(String cfcasign, String sign, String resource) throws SdkException;
}
