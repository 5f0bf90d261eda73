/*
 * Drives one full run against endpoints given as system properties. It fires a connectivity
 * broadcast, starts channel 1 and, if key2 is set, channel 2. It then pumps the main looper until
 * the got flags turn true or ten seconds pass, and prints what the lookups return. Nothing is
 * asserted; the printed output is read by hand.
 */
package com.telsara.boot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Stands in for the game engine, which is not rebuilt here; Robolectric is the Android host.
 * mvn -q test -Dtest=GameExample -Dkey=… -Durl=… -Ds1=… -Ds2=… [-Dkey2=… -Durl2=…]
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws InterruptedException {
        ShadowLog.stream = System.out;
        // The system's part: one connectivity broadcast to the manifest's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs whatever the receiver posted to the main looper before either channel starts.
        shadowOf(Looper.getMainLooper()).idle();

        String key2 = System.getProperty("key2");
        OkHttpUtil.uInit(System.getProperty("key"), System.getProperty("url"));
        if (key2 != null) {
            OkHttpUtil.uInit2(key2, System.getProperty("url2"));
        }
        long end = System.currentTimeMillis() + 10000;
        // Keeps looping while channel 1 is not got, or while channel 2 was asked for and is not
        // got, until the deadline. Here && binds tighter than ||.
        while ((!OkHttpUtil.got || key2 != null && !OkHttpUtil.got2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle delivers any message that arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        OkHttpUtil util = OkHttpUtil.getInstance();
        String s1 = System.getProperty("s1");
        System.out.println("got: " + OkHttpUtil.got);
        System.out.println("GetString: " + util.GetString(s1, System.getProperty("s2")));
        System.out.println("GetJsonObject: " + util.GetJsonObject(s1));
        if (key2 != null) {
            System.out.println("got2: " + OkHttpUtil.got2);
            System.out.println("D2: " + util.D2);
        }
    }
}
