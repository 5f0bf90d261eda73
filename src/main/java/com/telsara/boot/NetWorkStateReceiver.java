/*
 * Receives connectivity broadcasts and turns them into app-wide network state. onReceive finds the
 * active network, classifies it with getCurrentNetworkType and getNetworkType, and then calls
 * onNoNetwork or onNetworkAvailable. A missing manager, no active network, unreadable capabilities
 * or a VPN all count as no network. Those two methods post numeric messages to the MissionHan
 * handler and set the getNet flag on the OkHttpUtil singleton, which that class reads when judging
 * fetch responses. Each broadcast ends by logging every known network's type and connection state.
 */
package com.telsara.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.jx.go.han.MissionHan;

public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Kinds a network is classified as. NONE covers every case where no network or capabilities
     * can be read, and OTHER covers Bluetooth and any transport not listed.
     */
    public enum NetworkType {
        WIFI,
        CELLULAR,
        ETHERNET,
        VPN,
        OTHER,
        NONE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("网络状态发生变化");
        Logger.log("API level 大于23");
        // getActiveNetwork, used below, needs API level 23 or higher.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            Logger.log("connMgr == null");
            onNoNetwork();
            return;
        }

        Network network = connMgr.getActiveNetwork();
        if (network == null) {
            Logger.log("network == null");
            onNoNetwork();
            return;
        }


        // VPN counts as no network here.
        if(getCurrentNetworkType(connMgr) == NetworkType.NONE || getCurrentNetworkType(connMgr) == NetworkType.VPN){
            Logger.log("getCurrentNetworkType nos");
            onNoNetwork();
        }else{
            Logger.log("getCurrentNetworkType ys");
            onNetworkAvailable();
        }



        // Every network the manager knows is logged as "<type name> connect is <true/false>". The
        // builder is never cleared, so each log line repeats all earlier entries with no
        // separator.
        Network[] allNetworks = connMgr.getAllNetworks();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < allNetworks.length; i++) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(allNetworks[i]);
            // A network can go away between getAllNetworks and getNetworkInfo.
            if (networkInfo == null) {
                continue;
            }
            stringBuilder.append(networkInfo.getTypeName()+" connect is " + networkInfo.isConnected());

            Logger.log(stringBuilder.toString());
        }
    }

    /**
     * Returns NONE for a null manager or no active network, otherwise classifies the active
     * network's capabilities. Those capabilities can themselves be null, which getNetworkType maps
     * to NONE.
     */
    public NetworkType getCurrentNetworkType(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return NetworkType.NONE;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return NetworkType.NONE;
        }
        return getNetworkType(connectivityManager.getNetworkCapabilities(network));
    }

    /**
     * The first matching transport wins. VPN is tested first, because a VPN network also carries
     * its underlying transport (Wi-Fi, cellular).
     */
    private NetworkType getNetworkType(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null) {
            return NetworkType.NONE;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return NetworkType.VPN;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        }
        // Bluetooth gives OTHER, the same result as the fall-through below.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkType.OTHER;
        }
        return NetworkType.OTHER;
    }

    /**
     * 网络不可用
     */
    private void onNoNetwork() {
        Logger.log("无网络");
        // Clearing getNet makes OkHttpUtil's init and init2 accept a response that lacks the key
        // instead of retrying.
        MissionHan.getInstance().getHandler().sendEmptyMessage(9999);
        OkHttpUtil.getInstance().getNet = false;
    }

    /**
     * 网络可用
     */
    private void onNetworkAvailable() {
        Logger.log("网络正常");
        // getNet is set to true between the two messages, so it is already true by the time 9996
        // is posted.
        MissionHan.getInstance().getHandler().sendEmptyMessage(9998);
        OkHttpUtil.getInstance().getNet = true;
        MissionHan.getInstance().getHandler().sendEmptyMessage(9996);
    }
}
