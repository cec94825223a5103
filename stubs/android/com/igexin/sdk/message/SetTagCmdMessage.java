// Stands in for Getui's SetTagCmdMessage: a command result with its serial number and code.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    protected String sn, code;

    public String getSn() { return sn; }

    public String getCode() { return code; }
}
