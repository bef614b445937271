/*
 * The test shows body as null when the gateway returns an error code.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件下载出参，body 为文件内容
 */
@Getter
@Setter
public class DownloadFileOut {

    private String resultcode;

    private String resultdesc;

    private byte[] body;
}
