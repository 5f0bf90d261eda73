/*
 * Exercises OkHttpUtil's two fetch channels against a local MockWebServer. A body counts as found
 * only when it holds the requested key as a top-level section. Otherwise GlobalHandler gets a code
 * to ask again, up to a bound. Each test resets the singleton and the static got flags, then pumps
 * the main looper until a flag or the request count settles.
 */
package com.telsara.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

    /**
     * MISS lacks k1. HIT has k1 with s2 set to "text", the value GetString("k1", "s2") should
     * return.
     */
    private static final String MISS = "{\"other\":{}}";
    private static final String HIT = "{\"k1\":{\"s2\":\"text\"}}";

    private final MockWebServer server = new MockWebServer();

    /** The singleton and its flags live as long as the JVM: each test starts from a new one. */
    @Before
    public void freshUtil() throws Exception {
        Field instance = OkHttpUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field to null (receiver null for a static field), so the next
        // getInstance builds a new object.
        instance.set(null, null);
        OkHttpUtil.got = false;
        OkHttpUtil.got2 = false;
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper, where GlobalHandler takes the worker threads' messages, for up to 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String url() {
        return server.url("/text").toString();
    }

    @Test
    public void channel1AsksAgainUntilTheKeyArrives() throws Exception {
        server.enqueue(new MockResponse().setBody(MISS));
        server.enqueue(new MockResponse().setBody(HIT));
        OkHttpUtil.uInit("k1", url());
        await(() -> OkHttpUtil.got);
        assertTrue(OkHttpUtil.got);
        // Two requests: the first returns MISS, and the second, made after a retry, returns HIT.
        assertEquals(2, server.getRequestCount());
        // takeRequest hands back the first recorded request, which was sent with Connection:
        // close.
        assertEquals("close", server.takeRequest().getHeader("Connection"));
        assertEquals("text", OkHttpUtil.getInstance().GetString("k1", "s2"));
    }

    @Test
    public void channel2AsksAgainUntilTheKeyArrives() throws Exception {
        server.enqueue(new MockResponse().setBody(MISS));
        server.enqueue(new MockResponse().setBody(HIT));
        OkHttpUtil.uInit2("k1", url());
        await(() -> OkHttpUtil.got2);
        assertTrue(OkHttpUtil.got2);
        assertEquals(2, server.getRequestCount());
        // D2 holds the whole body of the hit, not just the k1 section.
        assertEquals(HIT, OkHttpUtil.getInstance().D2);
    }

    @Test
    public void aChannelThatNeverMatchesIsAskedThreeMoreTimesOnly() throws Exception {
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setBody(MISS));
        }
        OkHttpUtil.uInit("k1", url());
        // Waits for a fifth request that never comes, so the full five seconds pass. Four means
        // the first try plus three retries, leaving two queued responses unused.
        await(() -> server.getRequestCount() > 4);
        assertEquals(4, server.getRequestCount());
        assertFalse(OkHttpUtil.got);
    }

    @Test
    public void withoutNetworkAnyBodyCounts() throws Exception {
        // With getNet false, a MISS body still sets got after one request, so the key check
        // applies only while the flag is true.
        OkHttpUtil.getInstance().getNet = false;
        server.enqueue(new MockResponse().setBody(MISS));
        OkHttpUtil.uInit("k1", url());
        await(() -> OkHttpUtil.got);
        assertTrue(OkHttpUtil.got);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void missingSectionsAndEmptyText() {
        OkHttpUtil util = OkHttpUtil.getInstance();
        util.D = MISS;
        assertEquals("", util.GetString("k1", "s2"));
        assertNull(util.GetJsonObject("k1"));
        // An empty D gives "" from GetString and an empty, non-null object from GetJsonObject,
        // while a D that lacks the section gives null.
        util.D = "";
        assertEquals("", util.GetString("k1", "s2"));
        assertEquals(0, util.GetJsonObject("k1").length());
    }
}
