/*
 * Static wrappers over android.util.Log at the verbose, debug, warn and error levels.
 */
package com.ixlatro.utils;

import android.util.Log;

/**
 * Short logging calls, all under one tag.
 */
public class L
{
    private static final String TAG = "IxlaTro";

    public static void v(final String message)
    {
        Log.v(TAG, message);
    }

    public static void d(final String message)
    {
        Log.d(TAG, message);
    }

    public static void w(final String message)
    {
        Log.w(TAG, message);
    }

    /**
     * Only the error level takes a throwable, which Log prints with its stack trace.
     */
    public static void e(final String message, final Throwable throwable)
    {
        Log.e(TAG, message, throwable);
    }
}
