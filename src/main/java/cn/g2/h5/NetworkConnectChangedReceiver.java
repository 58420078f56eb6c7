package cn.g2.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.g2.h5.utils.Helper;

/**
 * Tells the activity's handler when a Wi-Fi or connectivity change leaves no network.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private Handler handler;

    public NetworkConnectChangedReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a lost network is reported, and regaining one sends nothing. Each broadcast that
        // finds no network sends another NETWORK_BREAK.
        if (!Helper.isNetworkAvailable(context)) {
            handler.sendEmptyMessage(MainActivity.NETWORK_BREAK);
        }
    }
}
