/*
 * Serializable request header with Lombok accessors for the trace number, token, interface
 * identifier and deprecated send time.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 消息头数据模型
 */
@Getter
@Setter
public class ApiHeader implements Serializable {

    private static final long serialVersionUID = 8742966119733049287L;
    /**
     * 每次请求参数
     */
    private String traceno;

    /**
     * token
     */
    private String token;

    /**
     * 接口标识
     */
    private String msgtype;

    /**
     * 发送时间
     */
    @Deprecated
    private String sendtime;

    /**
     * 旧接口：url 写入接口标识 msgtype
     */
    @Deprecated
    public void setUrl(String url) {
        // There is no url field, so this shares msgtype: a later setMsgtype overwrites it, and
        // getMsgtype returns it.
        this.msgtype = url;
    }
}
