// Stand-in for Toutiao's TeaAgent stats SDK, which no package registry serves: the settings that
// TeaConfigBuilder collects for TeaAgent.init.
package com.ss.android.common.applog;

public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
