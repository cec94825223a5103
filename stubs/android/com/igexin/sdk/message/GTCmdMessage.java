// Stands in for Getui's GTCmdMessage: the result of a push command (10009 set tag, 10010 bind alias,
// 10011 unbind alias, 10006 feedback). No push cloud answers here, so none is ever made.
package com.igexin.sdk.message;

public class GTCmdMessage {
    protected int action;
    protected String appid, clientId;

    public int getAction() { return action; }

    public String getAppid() { return appid; }

    public String getClientId() { return clientId; }
}
