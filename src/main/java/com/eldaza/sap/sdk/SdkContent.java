/*
 * String constants for building request paths and reading response codes: a versioned path
 * segment, slash-wrapped prefixes for JSON, file and H5 interfaces, the success code, and IGTW and
 * FGTW token error codes.
 */
package com.eldaza.sap.sdk;

public class SdkContent {
    /**
     * 版本号
     */
    public static final String VERSION_UTL = "openapiv2/";

    /**
     * JSON交互接口路径前缀
     */
    public static final String SUFFIX_API = "/api/";

    /**
     * 文件交互接口路径前缀
     */
    public static final String SUFFIX_FILE = "/fgtw/";

    /**
     * H5页面交互接口路径前缀
     */
    public static final String SUFFIX_H5 = "/hgtw/";

    /**
     * 成功响应码
     */
    public static final String SUCCESS_CODE = "000000";
    
    /**
     * IGTW token 错误码
     */
    public static final String IGTW_TOKEN_ERROR_CODE = "820019";
    
    /**
     * FGTW token 错误码
     */
    public static final String FGTW_TOKEN_ERROR_CODE = "840010";
}
