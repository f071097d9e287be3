/*
 * Initialises the ad SDK with the app id, the app name and the personalised-ads choice, which it
 * stores in the ad_setting preferences. The stored value is read only when init builds the config,
 * so a change saved by updateNotice reaches the SDK through this class on the next init.
 */
package com.bravoro.helper.tthree.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravoro.helper.tthree.App;
import com.bravoro.helper.tthree.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告 SDK 初始化，以及个性化推荐开关（默认开启，存在 SharedPreferences）。
 */
public class TTAdManagerHolder {

    private static final String SP_NAME = "ad_setting";
    private static final String KEY_NOTICE = "personal_notice";

    public static void init(TTAdSdk.InitCallback callback) {
        Context context = App.getContext();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .appName(context.getString(R.string.app_name))
                .data(personalData(getNoticeState()))
                .build();
        TTAdSdk.init(context, config, callback);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    //个性化推荐：1 开启，0 关闭
    private static String personalData(boolean open) {
        // open gives [{"name":"personal_ads_type","value":"1"}]; closed gives the same with "0".
        return "[{\"name\":\"personal_ads_type\",\"value\":\"" + (open ? "1" : "0") + "\"}]";
    }

    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getNoticeState() {
        // When nothing is stored yet, the setting counts as open.
        return sp().getBoolean(KEY_NOTICE, true);
    }

    /**
     * apply writes to disk in the background, but the next getNoticeState call in this process
     * already sees the new value.
     */
    public static void updateNotice(boolean open) {
        sp().edit().putBoolean(KEY_NOTICE, open).apply();
    }
}
