package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok derives accessor names from the lowercase fields, e.g. getFileid, setCfcasign.
 */
@Getter
@Setter
public class UploadResponse {

    private String fileid;

    private String cfcasign;

    private String orgtraceno;

    private String resultcode;

    private String resultdesc;

    private String sign;
}
