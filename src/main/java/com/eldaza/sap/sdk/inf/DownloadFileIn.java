/*
 * Caller input naming one file id to fetch, with its token and trace number.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件下载入参
 */
@Getter
@Setter
public class DownloadFileIn {

    private String fileid;

    private String token;

    private String traceno;
}
