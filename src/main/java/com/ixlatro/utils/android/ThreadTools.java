package com.ixlatro.utils.android;

import com.ixlatro.utils.L;

public class ThreadTools
{
    public static void configureDefaultUncaughtExceptionHandler()
    {
        // Replaces the default for every thread without its own handler. The throwable is only
        // logged and not passed on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                L.e("!!!!!! Uncaught Exception.", ex);
            }
        });
    }
}
