/*
 * Tests WebProxy against a local HTTP server: text fetched once and then served from disk, forced
 * refetches, index files reloaded by a new proxy, image eviction of the oldest past the size
 * limit, and no cache file left open.
 */
package com.ixlatro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebProxyTest {
    private HttpServer _server;
    /**
     * Counts requests that reach the server, so a cache hit shows as an unchanged count.
     */
    private final AtomicInteger _hits = new AtomicInteger();
    private String _base;
    /**
     * The proxy's cache folder under the app's cache directory, where the Text and Images folders
     * and their index files appear.
     */
    private File _cache;

    /**
     * Serves a 48 x 48 PNG for paths ending in .png, else a line naming the request. Each answer
     * takes a few milliseconds, so the proxy's time-named cache files differ.
     */
    @Before
    public void startServer() throws Exception {
        // Read relative to the working folder, so the tests must run from the module's root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_action_sort_alpha.png"));
        // Port 0 lets the system choose a free port on the loopback address; a backlog of 0 means
        // the system default.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", exchange -> {
            _hits.incrementAndGet();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png
                    : ("text for " + exchange.getRequestURI()).getBytes();
            // The exact length is sent as Content-Length before the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        _server.start();
        // Built from the port actually bound.
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
        _cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web");
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    /**
     * The files under the cache that this process still holds open, as Linux lists them.
     */
    private List<Path> openCacheFiles() throws Exception {
        List<Path> open = new ArrayList<>();
        // Canonical, because the links under /proc/self/fd hold resolved paths.
        Path cache = _cache.getCanonicalFile().toPath();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // Each descriptor is a link to the path it has open.
                    Path target = Files.readSymbolicLink(descriptor);
                    if (target.startsWith(cache)) {
                        open.add(target);
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return open;
    }

    @Test
    public void textIsFetchedOnceThenServedFromTheCache() throws Exception {
        WebProxy proxy = new WebProxy(_cache, 1 << 20, new FileTools());
        String url = _base + "/page?a=1,2&b=3";
        // The server sends no newline, yet the text comes back with one at its end.
        assertEquals("text for /page?a=1,2&b=3\n", proxy.downloadText(url));
        // The leading space is trimmed, so this is a cache hit: still one request and one file.
        assertEquals("text for /page?a=1,2&b=3\n", proxy.downloadText(" " + url));
        assertEquals(1, _hits.get());
        assertEquals(1, new File(_cache, "Text").list().length);

        // Passing true forces a fetch, so both calls reach the server and hits rise to 3; Text and
        // Texts.txt still hold one entry each afterwards.
        assertEquals("text for /other\n", proxy.downloadText(_base + "/other", true));
        assertEquals("text for /page?a=1,2&b=3\n", proxy.downloadText(url, true));
        assertEquals(3, _hits.get());
        assertEquals(1, new File(_cache, "Text").list().length);
        assertEquals(1, Files.readAllLines(new File(_cache, "Texts.txt").toPath()).size());

        // A new proxy over the same folder reads the index and answers without a request.
        assertEquals("text for /page?a=1,2&b=3\n", new WebProxy(_cache, 1 << 20, new FileTools()).downloadText(url));
        assertEquals(3, _hits.get());
        // Every stream the proxy opened on cache files has been closed.
        assertEquals("[]", openCacheFiles().toString());
    }

    @Test
    public void imagesAreCachedAndTheOldestGoPastTheCacheSize() throws Exception {
        // Takes the cache folder as a String path here; the other test passes a File.
        WebProxy proxy = new WebProxy(_cache.getPath(), 1 << 20, new FileTools());
        String first = _base + "/a.png?x=1,2&y=3", second = _base + "/b.png", third = _base + "/c.png";
        assertNotNull(proxy.downloadImage(first));
        assertTrue(proxy.isCached(first));
        File images = new File(_cache, "Images");
        long oneImage = images.listFiles()[0].length();

        // A limit of two and a half images: with 1000-byte files it is 2500, three files make
        // 3000, so the oldest, first, is dropped and two remain.
        proxy.setCacheSize(oneImage * 5 / 2);
        proxy.downloadImage(second);
        proxy.downloadImage(third);
        assertFalse(proxy.isCached(first));
        assertTrue(proxy.isCached(second) && proxy.isCached(third));
        assertEquals(2, images.list().length);
        String index = new String(Files.readAllBytes(new File(_cache, "Images.txt").toPath()));
        // The index keeps one line per cached image and no longer names the evicted one.
        assertEquals(2, index.split("\n").length);
        assertFalse(index.contains("a.png"));

        assertNotNull(proxy.downloadImage(second));
        // Second was served from the cache, so the count stays at the three downloads.
        assertEquals(3, _hits.get());
        assertEquals("[]", openCacheFiles().toString());
        // A proxy reloaded with the same size sees the same two entries.
        WebProxy reloaded = new WebProxy(_cache, proxy.getCacheSize(), new FileTools());
        assertTrue(reloaded.isCached(second) && !reloaded.isCached(first));
    }
}
