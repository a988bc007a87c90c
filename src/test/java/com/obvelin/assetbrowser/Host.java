package com.obvelin.assetbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the host's part that Robolectric leaves out: runs the service that the app started, as
 * Android would (onStartCommand, then onHandleIntent on the service's own thread), then delivers
 * the local broadcasts on the main looper. Also installs packages whose APK is a zip it writes.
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

    /**
     * The support library's process-wide singletons outlive a test: the receivers of an earlier
     * test's activities and FileProvider's roots in its folders are dropped, as in a new process.
     */
    public static void forgetEarlierTests() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Installs a package labelled label whose APK is a zip holding the given entries: a real
     * 48 x 48 PNG for a .png entry, else the entry's name as its content.
     */
    public static PackageInfo installPackage(Application application, String packageName, String label,
                                             String... entries) throws Exception {
        File apk = new File(application.getFilesDir(), packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.endsWith(".png")
                        ? Files.readAllBytes(Paths.get("src/main/res/drawable/ic_action_sort_alpha.png"))
                        : entry.getBytes());
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(application.getPackageManager()).installPackage(info);
        return info;
    }
}
