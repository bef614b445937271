/*
 * Wire message for a file upload. The raw bytes travel in the file field, while fileabstract and
 * offset describe them.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件上传请求
 */
@Getter
@Setter
public class UploadRequest {

    private String appid;

    private String openid;

    private String token;

    private String traceno;

    private String sendtime;

    private String termianatype;

    private String sign;

    private String cfcasign;

    private String offset;

    private String fileabstract;

    private String filename;

    private String group;

    private String fileid;

    private byte[] file;

    /**
     * 待签名数据：字段按名称排序拼接，不含签名
     */
    public String signResource() {
        // The file bytes are not part of this text; only fileabstract and the other string fields
        // are. The name order is appid, fileabstract, fileid, filename, group, offset, openid,
        // sendtime, termianatype, token, traceno.
        return new StringBuilder().append(appid).append(fileabstract).append(fileid).append(filename)
                .append(group).append(offset).append(openid).append(sendtime).append(termianatype)
                .append(token).append(traceno).toString();
    }
}
