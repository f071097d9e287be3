/*
 * Base activity for ad placements. It registers with the default EventBus between onCreate and
 * onDestroy and routes ad requests to AdManager according to AdConfig. Video completion is tracked
 * through the static curVideoClass: showVideoAd records this class's name, and when an
 * ADCloseEvent arrives only an activity whose class name matches runs adCloseCallBack. Second-page
 * dialog and banner ads share a one-hour throttle in the static lastShowDialog, so the throttle
 * spans every subclass.
 */
package com.bravoro.helper.tthree.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bravoro.helper.tthree.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
二级页弹窗
首次展示 一定弹窗
不管关没关闭弹窗   关闭到此页面算出现一次
 */
public abstract class AdActivity extends BaseActivity {
    /**
     * Static, so the throttle is app-wide. Starting from 0, the first second-page call always
     * passes, and any call within 3,600,000 ms of the last pass is skipped.
     */
    public static long lastShowDialog = 0;
    public static long lastWatchVideo = 0;

    //存标签
    public static String curVideoClass;

    //间隔一小时
    public static long AdDelay = 1 * 60 * 60 * 1000;

    public static boolean onlyOneVideo = true;

    protected boolean isShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook for subclasses; it runs after a video closes, or at once when no video will be shown.
     */
    protected void adCloseCallBack() {

    }

    public void showVideoAd() {
        //不展示广告，强塞一个广告关闭回调
        if (AdConfig.adDisable) {
            adCloseCallBack();
            return;
        }
        curVideoClass = getClass().getName();

        // A video is shown only in the holiday period. Otherwise the callback runs immediately, so
        // callers continue either way.
        if (AdConfig.vacation == AdConfig.VACATION_HOLIDAY) {
            AdManager.getInstance().setActivity(this).showVideoAdOnce();
        } else {
            //非假期时间直接回调
            adCloseCallBack();
        }

    }

    //工作日时间不弹窗
    private void loadDialogAd() {

        if (AdConfig.vacation == AdConfig.VACATION_WORKING)
            return;

        isShowDialog = true;

        AdManager.getInstance().setActivity(this).loadDialogAdNew();
    }

    private void showBannerAd(ViewGroup group) {
        AdManager.getInstance().setActivity(this).showBannerBottom(group);
    }

    //外部调用 到二级页时候调用
    protected void showSecondPageAd_TwoBanner(ViewGroup banner, ViewGroup banner2) {
        if (AdConfig.adDisable)
            return;
        if (System.currentTimeMillis() - lastShowDialog >= AdDelay) {

            // The timestamp is updated before loadDialogAd. Even in the working period, when no
            // dialog loads, the hour starts again.
            lastShowDialog = System.currentTimeMillis();
            loadDialogAd();

            if (AdConfig.vacation != AdConfig.VACATION_WORKING) {
                //其他时间展示小图广告
                showBannerAd(banner2);
            }
            showBannerAd(banner);

        }

    }

    //外部调用 到二级页时候调用
    protected void showSecondPage_OneBanner(ViewGroup banner) {
        if (AdConfig.adDisable)
            return;
        if (System.currentTimeMillis() - lastShowDialog >= AdDelay) {

            lastShowDialog = System.currentTimeMillis();
            loadDialogAd();

            showBannerAd(banner);

        }

    }

    protected void showFeedAd(ViewGroup container) {
        if (AdConfig.adDisable)
            return;
        AdManager.getInstance().setActivity(this).loadExpressAd(container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        //当前视频类名是该activity的
        if (getClass().getName().equals(curVideoClass)) {
            curVideoClass = null;
            adCloseCallBack();
        }
    }

    //弹窗关闭只设置弹窗关闭的标志位
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(ADDialogCloseEvent event) {
        if (isShowDialog) {
            isShowDialog = false;
        }
    }


}
