/*
 * Request that registers an H5 token. It carries an h5group and a body but no token or terminal
 * type.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * H5 token 注册请求
 */
@Getter
@Setter
public class RegisterTokenRequest {

    private String appid;

    private String openid;

    private String body;

    private String h5group;

    private String sendtime;

    private String traceno;

    private String sign;

    private String cfcasign;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // h5group sorts between body and openid. As in the other messages, an unset field adds
        // "null" and no separators are added.
        return new StringBuilder().append(appid).append(body).append(h5group).append(openid).append(sendtime)
                .append(traceno).toString();
    }
}
