// Stands in for Getui's UnBindAliasCmdMessage: a command result with its serial number and code.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
    protected String sn, code;

    public String getSn() { return sn; }

    public String getCode() { return code; }
}
