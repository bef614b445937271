/*
 * Unchecked exception that carries an error code and optional detail text. Every constructor
 * passes the code as the exception message, so getMessage returns the code; the ErrorCode
 * constructors also copy its description into errorParams.
 */
package com.eldaza.sap.sdk.exception;

import com.eldaza.sap.sdk.type.ErrorCode;

import lombok.Getter;
import lombok.Setter;

public class SdkException extends RuntimeException {

    private static final long serialVersionUID = 8420537732775931911L;

    /**
     * 错误码
     */
    @Getter
    @Setter
    private String errorCode;

    /**
     * 错误信息
     */
    @Getter
    @Setter
    private String errorParams;

    /**
     * Message and errorCode hold the same string, and errorParams stays null until it is set.
     */
    public SdkException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public SdkException(String errorCode, String errorParams) {
        super(errorCode);
        this.errorCode = errorCode;
        this.errorParams = errorParams;
    }

    public SdkException(String errorCode, String errorParams, Throwable e) {
        super(errorCode, e);
        this.errorCode = errorCode;
        this.errorParams = errorParams;
    }

    public SdkException(String errorCode, Throwable e) {
        super(errorCode, e);
        this.errorCode = errorCode;
    }

    /**
     * Calls getCode and getDescription on errorCode, so a null argument throws
     * NullPointerException.
     */
    public SdkException(ErrorCode errorCode, Throwable e) {
        super(errorCode.getCode(), e);
        this.errorCode = errorCode.getCode();
        this.errorParams = errorCode.getDescription();
    }

    public SdkException(ErrorCode errorCode) {
        super(errorCode.getCode());
        this.errorCode = errorCode.getCode();
        this.errorParams = errorCode.getDescription();
    }
}
