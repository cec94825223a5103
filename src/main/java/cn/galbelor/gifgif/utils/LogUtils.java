/*
 * Wraps android.util.Log so that each message is tagged with the calling class and method, found
 * from the current stack. Debug and verbose output is dropped because DEBUG is a constant false.
 */
package cn.galbelor.gifgif.utils;

import android.util.Log;

public class LogUtils {
    public static final boolean DEBUG = false;

    /**
     * 消息
     *
     * @param msg
     */
    public static void logInfo(String msg) {
        Log.i(getCallerTag(), msg);
    }

    /**
     * 警告
     *
     * @param msg
     */
    public static void logWarn(String msg) {
        Log.w(getCallerTag(), msg);
    }

    /**
     * 错误
     *
     * @param msg
     */
    public static void logError(String msg) {
        Log.e(getCallerTag(), msg);
    }

    public static void logDebug(String msg) {
        if (DEBUG)
            Log.d(getCallerTag(), msg);
    }

    public static void logVerbose(String msg) {
        if (DEBUG)
            Log.v(getCallerTag(), msg);
    }

    private static String getCallerTag() {
        StackTraceElement[] execStacks = new Exception().getStackTrace();
        if (execStacks != null && execStacks.length > 2) {
            // Index 2 is the code that called a log method, because 0 is getCallerTag and 1 is the
            // log method itself. Calling getCallerTag from any other depth tags the wrong frame.
            // For caller a.b.Foo.bar the tag is the prefix plus "Foo.bar".
            StackTraceElement lastCaller = execStacks[2];
            String fullClassName = lastCaller.getClassName();
            int lastDotIndex = fullClassName.lastIndexOf('.');
            if (lastDotIndex > 0) {
                fullClassName = fullClassName.substring(lastDotIndex + 1);
            }
            return "xiaochuanzy." + fullClassName + "." + lastCaller.getMethodName();
        } else {
            return "xiaochuanzy.";
        }
    }

}
