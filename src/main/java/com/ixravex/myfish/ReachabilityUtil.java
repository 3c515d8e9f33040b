/*
 * Reports whether the device has a connected active network. It also lets a caller hear about
 * losing it, through a connectivity broadcast receiver registered on the stored context.
 */
package com.ixravex.myfish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 网络状态：当前是否联网，以及断网时的回调
public class ReachabilityUtil {

    private final Context context;

    public ReachabilityUtil(Context context) {
        this.context = context;
    }

    public interface ReachabilityCallBack {
        void onLostNetWork();
    }

    public static boolean isReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no default network, getActiveNetworkInfo returns null, which counts as unreachable;
        // so does a network that is still connecting.
        return info != null && info.isConnected();
    }

    public void monitor(final ReachabilityCallBack callBack) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only loss is reported. The state is re-read on each broadcast, so every
                // connectivity broadcast that arrives while offline calls back again.
                if (!isReachable(context)) {
                    callBack.onLostNetWork();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
