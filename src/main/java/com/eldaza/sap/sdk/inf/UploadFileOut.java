/*
 * Holds an upload response and builds the signed text by joining its fields.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UploadFileOut {

    private String fileid;

    private String cfcasign;

    private String orgtraceno;

    private String resultcode;

    private String resultdesc;

    private String sign;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // The signature fields are left out, and StringBuilder appends a null field as the text
        // "null".
        return new StringBuilder().append(fileid).append(orgtraceno).append(resultcode).append(resultdesc).toString();
    }
}
