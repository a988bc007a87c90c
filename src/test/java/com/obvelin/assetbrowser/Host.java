package com.obvelin.assetbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part that Robolectric leaves out: runs the service that the app started, as
 * Android would (onStartCommand, then onHandleIntent on the service's own thread), then delivers
 * the local broadcasts on the main looper.
 */
public class Host {
    @SuppressWarnings("unchecked")
    public static Intent runStartedService(Application application) throws Exception {
        Intent intent = shadowOf(application).getNextStartedService();
        Class<? extends IntentService> serviceClass =
                (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends IntentService> controller =
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 30000;
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }
}
