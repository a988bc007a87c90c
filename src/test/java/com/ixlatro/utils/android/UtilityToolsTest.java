/*
 * Checks the com.ixlatro.utils.android helpers under Robolectric, each test setting the shadowed
 * platform state and asserting the helper's answer. A CircularStringBuffer keeps only its newest
 * lines; FileTools picks the SD card from the storage state and folders, builds public and private
 * paths, and writes, deletes and measures files; NetworkTools follows the active network; and
 * ThreadTools installs a default uncaught-exception handler that logs and then passes on to the
 * handler already set.
 */
package com.ixlatro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixlatro.utils.IFileTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityToolsTest {
    @Test
    public void circularBufferKeepsTheLastMessagesOldestFirst() {
        // Capacity 3: after a and b both lines remain, each ending in a newline; after c, d and e
        // the two oldest are dropped and c, d, e stay in order.
        CircularStringBuffer buffer = new CircularStringBuffer(3);
        buffer.append("a");
        buffer.append("b");
        assertEquals("a\nb\n", buffer.getLogged());
        buffer.append("c");
        buffer.append("d");
        buffer.append("e");
        assertEquals("c\nd\ne\n", buffer.getLogged());
    }

    @Test
    public void sdCardFollowsTheStorageState() {
        IFileTools tools = new FileTools();
        File storage = Environment.getExternalStorageDirectory();
        // Mounted storage without an external_sd folder and not removable gives no card path and
        // no card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("", tools.getExternalStorageDirectory());
        assertFalse(tools.isSdCardAvailable());

        // An external_sd folder under the primary storage counts as the card.
        new File(storage, "external_sd").mkdirs();
        assertEquals(storage.getAbsolutePath() + "/external_sd", tools.getExternalStorageDirectory());
        assertTrue(tools.isSdCardAvailable());

        // Once the primary storage is removable it is taken as the card in place of external_sd,
        // and the public folders are built under it.
        ShadowEnvironment.setExternalStorageRemovable(storage, true);
        assertEquals(storage.getAbsolutePath(), tools.getExternalStorageDirectory());
        assertEquals(storage.getAbsolutePath() + "/IxlaTro", tools.getPublicDirectory());
        assertEquals(storage.getAbsolutePath() + "/IxlaTro/Data/Temp", tools.getPublicTempDataDirectory());
        // Asking for the temp data path also creates that folder.
        assertTrue(new File(storage, "IxlaTro/Data/Temp").isDirectory());
        // Unmounted storage means no card, whatever folders exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(tools.isSdCardAvailable());
    }

    @Test
    public void filesAreWrittenDeletedAndMeasured() throws Exception {
        IFileTools tools = new FileTools();
        Context context = RuntimeEnvironment.getApplication();
        String path = tools.getPrivateFile(context, "notes.txt");
        // Private files resolve under the app's files folder.
        assertEquals(new File(context.getFilesDir(), "notes.txt").getAbsolutePath(), path);
        write(tools.createWriter(path, false), "ab");
        write(tools.createWriter(path, true), "cd");
        assertEquals("abcd", new String(Files.readAllBytes(new File(path).toPath())));
        write(tools.createWriter(path, false), "e");
        assertEquals("e", new String(Files.readAllBytes(new File(path).toPath())));

        File tree = new File(context.getFilesDir(), "tree/sub");
        // Creates both tree and sub in one call.
        tools.createDirectory(tree.getPath());
        write(tools.createWriter(tree + "/x", false), "12345");
        // Sizes are summed through subfolders: 1 byte in notes.txt plus 5 in tree/sub/x gives 6,
        // and 5 once notes.txt is deleted.
        assertEquals(6, tools.getDirectorySize(context.getFilesDir()));
        assertTrue(tools.deleteFile(path));
        assertFalse(new File(path).exists());
        assertEquals(5, tools.getDirectorySize(context.getFilesDir()));
    }

    @Test
    public void networkIsConnectedOnlyWhenTheActiveNetworkIs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network in the CONNECTED state counts; a disconnected one and no active
        // network both give false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkTools.isNetworkConnected(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkTools.isNetworkConnected(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkTools.isNetworkConnected(context));

        // Reading the active network requires ACCESS_NETWORK_STATE, so the manifest must request
        // it.
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains("android.permission.ACCESS_NETWORK_STATE"));
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToThePlatformHandler() throws Exception {
        // The default handler is process-wide, so it is saved here and restored in finally for
        // later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> platform = new ArrayList<>();
        try {
            // Stands in for the platform's handler that the configured handler must pass the
            // exception on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> platform.add(ex));
            ThreadTools.configureDefaultUncaughtExceptionHandler();
            IllegalStateException thrown = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw thrown;
            });
            thread.start();
            // The default handler runs on the dying thread before it ends, so after join it has
            // logged and passed the exception on.
            thread.join();
            // The handler's log entry is the last one, carrying the thrown exception.
            ShadowLog.LogItem logged = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
            assertEquals("!!!!!! Uncaught Exception.", logged.msg);
            assertEquals(thrown, logged.throwable);
            assertEquals(Arrays.asList(thrown), platform);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Closing flushes the writer, so the file holds the text before it is read back.
     */
    private static void write(Writer writer, String text) throws Exception {
        writer.write(text);
        writer.close();
    }
}
