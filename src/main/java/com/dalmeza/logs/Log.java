package com.dalmeza.logs;

public class Log
{
    public static void d (String message, String tag)
    {
        android.util.Log.d (logTagWithMethod (message), tag);
    }
    
    public static void d (int severity)
    {
        // Only severities of 5 or less are written; higher values are dropped.
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (""), "");
        }
    }
    
    public static void d (int severity, String message, String tag)
    {
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (message), tag);
        }
    }
    
    public static void d (int severity, String message, String tag, String tag2)
    {
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (message), tag + " -> " + tag2);
        }
    }
    
    public static void d (int severity, String msg, String tag, int value)
    {
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (msg), tag + String.valueOf(value));
        }
    }
    
    public static void d (int severity, String msg, String tag, boolean b)
    {
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (msg), tag + String.valueOf(b));
        }
    }
    
    public static void d (int severity, String msg, String tag, double value)
    {
        if (severity <= 5)
        {
            android.util.Log.d (logTagWithMethod (msg), tag + String.valueOf(value));
        }
    }
    
    /**
     * Builds the tag as "SimpleClass:method" of the caller, e.g. com.a.Foo.bar gives "Foo:bar".
     */
    private static String logTagWithMethod(String message)
    {
        // Frame 0 is this method, frame 1 the public Log method, frame 2 its caller; a helper in
        // between would shift the index.
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace ();
        
        String className = stack[2].getClassName ();
        // lastIndexOf gives -1 for a name with no package, so +1 keeps the whole name; nested
        // classes keep "Outer$Inner".
        String fileName = className.substring (className.lastIndexOf (".") + 1);
        String methodName = stack[2].getMethodName ();
        
        return fileName + ":" + methodName;
    }
    
    public static void e (String message, String tag)
    {
        android.util.Log.e (logTagWithMethod (message), tag);
    }
    
    public static void e (String msg, String tag, Throwable throwable)
    {
        android.util.Log.e (logTagWithMethod (msg), tag, throwable);
    }
    
    public static void i (String msg, String tag)
    {
        android.util.Log.i (logTagWithMethod (msg), tag);
    }
    
    public static void w (String msg, String tag)
    {
        android.util.Log.w (logTagWithMethod (msg), tag);
    }
}
