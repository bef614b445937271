/*
 * Caller input for an upload: the raw bytes, the file name, the group, the token and the trace
 * number.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件上传入参
 */
@Getter
@Setter
public class UploadFileIn {

    private String filename;

    private String traceno;

    private String filegroup;

    private String token;

    private byte[] file;
}
