/*
 * JSON request message. The body is carried as a single string, and the two signature fields are
 * excluded from the text that gets signed.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * JSON 接口请求报文
 */
@Getter
@Setter
public class OpenApiRequest {

    private String appid;

    private String openid;

    private String sendtime;

    private String termianatype;

    private String traceno;

    private String token;

    private String body;

    private String sign;

    private String cfcasign;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // No separators are added and nulls print as "null". For example, appid "a", body "b" and
        // all other fields unset give "abnullnullnullnullnull", and both sides must build exactly
        // this to agree.
        return new StringBuilder().append(appid).append(body).append(openid).append(sendtime)
                .append(termianatype).append(token).append(traceno).toString();
    }
}
