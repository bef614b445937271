/*
 * Wire message for a file download. The file id takes the place of a JSON body, and sign and
 * cfcasign stay outside the signed text.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件下载请求
 */
@Getter
@Setter
public class DownloadReqeust {

    private String appid;

    private String openid;

    private String sendtime;

    private String termianatype;

    private String fileid;

    private String token;

    private String traceno;

    private String sign;

    private String cfcasign;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // Values are joined with no separator, so field boundaries are not marked.
        // StringBuilder.append writes an unset field as the text "null", so both sides must leave
        // the same fields unset.
        return new StringBuilder().append(appid).append(fileid).append(openid).append(sendtime)
                .append(termianatype).append(token).append(traceno).toString();
    }
}
