/*
 * Terminal types; SDK, with code "SDK", is the only one.
 */
package com.eldaza.sap.sdk.type;

import lombok.Getter;

/**
 * 终端类型
 */
@Getter
public enum TermianaType {

    SDK("SDK");

    private final String code;

    TermianaType(String code) {
        this.code = code;
    }
}
