// Stands in for Getui's FeedbackCmdMessage: the result of a sendFeedbackMessage call.
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
    protected String taskId, actionId, result;
    protected long timeStamp;

    public String getTaskId() { return taskId; }

    public String getActionId() { return actionId; }

    public String getResult() { return result; }

    public long getTimeStamp() { return timeStamp; }
}
