/*
 * SDK error codes with their descriptions. Tests compare getCode() with the code carried by a
 * thrown SdkException.
 */
package com.eldaza.sap.sdk.type;

import lombok.Getter;

/**
 * SDK 错误码
 */
@Getter
public enum ErrorCode {

    /**
     * Success uses "000000", the same form as the gateway's result codes. Every other entry uses
     * its own name as its code.
     */
    E0000("000000", "成功"),
    E0001("E0001", "运行环境不支持UTF-8编码"),
    E0002("E0002", "证书签名异常"),
    E0003("E0003", "证书验签异常"),
    E0004("E0004", "证书DN校验异常"),
    E0005("E0005", "初始化配置异常"),
    E0006("E0006", "获取token失败"),
    E0007("E0007", "获取token异常"),
    E0008("E0008", "接口调用异常"),
    E0009("E0009", "请求网关异常"),
    E0010("E0010", "应答签名校验失败"),
    E0011("E0011", "应答证书验签失败"),
    E0012("E0012", "文件传输异常"),
    E0016("E0016", "证书DN不一致");

    private final String code;

    private final String description;

    ErrorCode(String code, String description) {
        this.code = code;
        this.description = description;
    }
}
