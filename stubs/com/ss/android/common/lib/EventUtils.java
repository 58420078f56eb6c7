// Stand-in for Toutiao's TeaAgent stats SDK, which no package registry serves: it sends no event
// anywhere and logs each one under the tag "TeaAgent".
package com.ss.android.common.lib;

import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setRegister(String method, boolean isSuccess) {
        Log.i(TeaAgent.TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean isSuccess, int amount) {
        Log.i(TeaAgent.TAG, "purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel=" + channel
                + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }
}
