/*
 * Checks, under Robolectric's shadow ConnectivityManager, how NetWorkStateReceiver answers a
 * connectivity broadcast. It covers the NetworkType read from the active network's transports, the
 * value written to OkHttpUtil's getNet flag, and entries that cannot be read. Each case shapes the
 * shadow state first, then broadcasts and idles the main looper so posted messages run before the
 * asserts.
 */
package com.telsara.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connMgr =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Sends the system's broadcast to the manifest's receiver and runs what it posts. */
    private void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void readsAs(NetWorkStateReceiver.NetworkType type, boolean getNet, int... transports) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        shadowOf(connMgr).setNetworkCapabilities(connMgr.getActiveNetwork(), caps);
        // getNet is preset to the opposite of the expected value, so the final assert proves the
        // broadcast wrote it. For WIFI the expected value is true, so it starts false.
        OkHttpUtil.getInstance().getNet = !getNet;
        broadcast();
        assertEquals(type, new NetWorkStateReceiver().getCurrentNetworkType(connMgr));
        assertEquals(getNet, OkHttpUtil.getInstance().getNet);
    }

    @Test
    public void transportsReadAsSuchAndVpnCountsAsNoNetwork() {
        readsAs(NetWorkStateReceiver.NetworkType.WIFI, true, NetworkCapabilities.TRANSPORT_WIFI);
        readsAs(NetWorkStateReceiver.NetworkType.CELLULAR, true, NetworkCapabilities.TRANSPORT_CELLULAR);
        readsAs(NetWorkStateReceiver.NetworkType.ETHERNET, true, NetworkCapabilities.TRANSPORT_ETHERNET);
        // WIFI together with VPN reads as VPN and leaves getNet false, so the VPN transport
        // outweighs the other one.
        readsAs(NetWorkStateReceiver.NetworkType.VPN, false,
                NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN);
    }

    @Test
    public void noActiveNetworkClearsGetNetAndPostsNoNetworkOnce() {
        shadowOf(connMgr).setActiveNetworkInfo(null);
        OkHttpUtil.getInstance().getNet = true;
        broadcast();
        assertEquals(false, OkHttpUtil.getInstance().getNet);
        // Counts lines from MissionHan's 9999 branch. Exactly one shows that this single broadcast
        // posted the no-network code once.
        long posted = ShadowLog.getLogs().stream().filter(log -> log.msg.equals("MissionHan 无网络")).count();
        assertEquals(1, posted);
    }

    @Test
    public void aNetworkGoneBeforeItsInfoIsReadIsSkipped() {
        // Adds a network whose info is null. getNet still ends true, so the receiver passes over
        // that entry instead of failing on it.
        shadowOf(connMgr).addNetwork(ShadowNetwork.newInstance(789), null);
        OkHttpUtil.getInstance().getNet = false;
        broadcast();
        assertEquals(true, OkHttpUtil.getInstance().getNet);
    }
}
