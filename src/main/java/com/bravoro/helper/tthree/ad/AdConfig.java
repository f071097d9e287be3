/*
 * Holds app-wide ad settings as mutable statics: the current time period, an ad kill switch, the
 * app id and per-placement code ids, read and written through getter/setter pairs. These are plain
 * statics, so values set at runtime last only as long as the process.
 */
package com.bravoro.helper.tthree.ad;

public class AdConfig {
    public static final String AD_LOG_TAG = "广告TAG";

    /**
     * Possible values of vacation. Video is shown only for VACATION_HOLIDAY and dialog ads are
     * skipped only for VACATION_WORKING, so VACATION_OFF_WORK gets dialogs and the second banner
     * but no video.
     */
    public static final int VACATION_WORKING = 0;//工作日时间
    public static final int VACATION_OFF_WORK = 1;//下班时间
    public static final int VACATION_HOLIDAY = 2;//假期时间

    // 是否显示广告
    public static boolean isShowAd = true;
    //配置事件段
    public static int vacation = 0;

    private static String AD_APP_ID = "1";//互联网AppID

    private static String SplashCodeId = "";//开屏

    private static String VideoCodeId = "";//详情激励视频

    private static String DialogCodeId = "";//弹框

    private static String BannerCodeId = "";//Banner

    private static String BannerCodeId_600x150 = "";//Banner 600x150

    private static String FeedCodeId = "";//信息流

    public static String UmengId = "YOUR_UMENG_APP_KEY";


    /**
     * When true, ad methods return early and video requests fire the close callback at once, so
     * flows waiting on a video still continue.
     */
    public static boolean adDisable = false;

    public static String getAdAppId() {
        return AD_APP_ID;
    }

    public static String getSplashCodeId() {
        return SplashCodeId;
    }

    public static String getVideoCodeId() {
        return VideoCodeId;
    }

    public static String getDialogCodeId() {
        return DialogCodeId;
    }

    public static String getBannerCodeId() {
        return BannerCodeId;
    }

    public static void setAdAppId(String _AD_APP_ID) {
        AD_APP_ID = _AD_APP_ID;
    }

    public static void setSplashCodeId(String _SplashCodeId) {
        SplashCodeId = _SplashCodeId;
    }

    public static void setVideoCodeId(String _VideoCodeId) {
        VideoCodeId = _VideoCodeId;
    }

    public static void setDialogCodeId(String _DialogCodeId) {
        DialogCodeId = _DialogCodeId;
    }

    public static void setBannerCodeId(String _BannerCodeId) {
        BannerCodeId = _BannerCodeId;
    }

    public static String getBannerCodeId_600x150() {
        return BannerCodeId_600x150;
    }

    public static void setBannerCodeId_600x150(String _BannerCodeId) {
        BannerCodeId_600x150 = _BannerCodeId;
    }

    public static String getFeedCodeId() {
        return FeedCodeId;
    }

    public static void setFeedCodeId(String _FeedCodeId) {
        FeedCodeId = _FeedCodeId;
    }
}
