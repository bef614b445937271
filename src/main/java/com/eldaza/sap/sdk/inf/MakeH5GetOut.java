/*
 * H5 page result. In the test, params has the form h5token=<token>&sgin=<signature>.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

/**
 * H5 页面地址出参
 */
@Getter
@Setter
public class MakeH5GetOut {

    private String resultcode;

    private String resultdesc;

    private String params;

    private String h5url;
}
