/*
 * Wraps android.util.Log so that each entry's tag is built from the simple class name and method
 * of the code that called in, taken from the current stack. The tag argument callers pass is not
 * used for this; logTagWithMethod builds the tag from the stack alone. The d overloads that take a
 * severity write only when it is at or below Constants.LOG_LEVEL, and the other overloads do no
 * such check.
 */
package com.dalmeza.logs;

import com.dalmeza.Constants.Constants;

public class Log
{
    public static void d (String tag, String message)
    {
        android.util.Log.d (logTagWithMethod (tag), message);
    }
    
    public static void d (int severity)
    {
        // Only severities up to Constants.LOG_LEVEL are written; higher values are dropped.
        if (severity <= Constants.LOG_LEVEL)
        {
            // The message is empty, so the entry shows only the calling class and method.
            android.util.Log.d (logTagWithMethod (""), "");
        }
    }
    
    public static void d (int severity, String tag, String message)
    {
        if (severity <= Constants.LOG_LEVEL)
        {
            android.util.Log.d (logTagWithMethod (tag), message);
        }
    }
    
    public static void d (int severity, String tag, String message, String detail)
    {
        if (severity <= Constants.LOG_LEVEL)
        {
            // Example: message "saved" with detail "ok" is logged as "saved -> ok".
            android.util.Log.d (logTagWithMethod (tag), message + " -> " + detail);
        }
    }
    
    public static void d (int severity, String tag, String message, int value)
    {
        if (severity <= Constants.LOG_LEVEL)
        {
            // No separator is inserted, so callers put one in the message: "count=" with 3 gives
            // "count=3".
            android.util.Log.d (logTagWithMethod (tag), message + String.valueOf(value));
        }
    }
    
    public static void d (int severity, String tag, String message, boolean value)
    {
        if (severity <= Constants.LOG_LEVEL)
        {
            android.util.Log.d (logTagWithMethod (tag), message + String.valueOf(value));
        }
    }
    
    public static void d (int severity, String tag, String message, double value)
    {
        if (severity <= Constants.LOG_LEVEL)
        {
            android.util.Log.d (logTagWithMethod (tag), message + String.valueOf(value));
        }
    }
    
    private static String logTagWithMethod(String tag)
    {
        // Index 0 is this method and index 1 the Log overload, so index 2 is the caller of Log;
        // calling this from any deeper helper would shift which frame is reported.
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace ();
        
        String className = stack[2].getClassName ();
        // Keeps the text after the last dot, so a nested class keeps its $ suffix:
        // com.app.Main$Inner becomes Main$Inner.
        String fileName = className.substring (className.lastIndexOf (".") + 1);
        String methodName = stack[2].getMethodName ();
        
        return fileName + ":" + methodName;
    }
    
    public static void e (String tag, String message)
    {
        android.util.Log.e (logTagWithMethod (tag), message);
    }
    
    public static void e (String tag, String message, Throwable throwable)
    {
        android.util.Log.e (logTagWithMethod (tag), message, throwable);
    }
    
    public static void i (String tag, String message)
    {
        android.util.Log.i (logTagWithMethod (tag), message);
    }
    
    public static void w (String tag, String message)
    {
        android.util.Log.w (logTagWithMethod (tag), message);
    }
}
