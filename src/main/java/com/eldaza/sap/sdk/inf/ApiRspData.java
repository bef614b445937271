/*
 * Serializable response model with Lombok accessors for the result code and description, the
 * original msgtype and traceno, the send time and a free-form body map.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 响应消息体
 */
@Getter
@Setter
public class ApiRspData implements Serializable {


    private static final long serialVersionUID = 2242924605118222537L;
    private String resultcode;
    private String resultdesc;
    private String orgmsgtype;
    private String orgtraceno;
    private String senttime;
    private Map<String,Object> body;
}
