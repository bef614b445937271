/*
 * JSON reply message. The SDK checks sign, and optionally cfcasign, against signResource.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * JSON 接口应答报文
 */
@Getter
@Setter
public class OpenApiResponse {

    private String resultcode;

    private String resultdesc;

    private String orgtraceno;

    private String orgtracetype;

    private String sendtime;

    private String body;

    private String sign;

    private String cfcasign;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // The test's reply has only resultcode "000000" set, so this yields
        // "nullnullnull000000nullnull".
        return new StringBuilder().append(body).append(orgtraceno).append(orgtracetype).append(resultcode)
                .append(resultdesc).append(sendtime).toString();
    }
}
