package com.ixlatro.utils.android;

import com.ixlatro.utils.L;

public class ThreadTools
{
    public static void configureDefaultUncaughtExceptionHandler()
    {
        // Replaces the default for every thread without its own handler. The throwable is
        // logged, then passed on to the platform's handler, which ends the process.
        final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                L.e("!!!!!! Uncaught Exception.", ex);
                if (platformHandler != null)
                    platformHandler.uncaughtException(thread, ex);
            }
        });
    }
}
