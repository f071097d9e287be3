/*
 * Loads and shows the SDK's ad formats through TTAdManagerHolder, using the activity last given to
 * setActivity. Screens waiting on an ad learn that it has ended through EventBus. Every exit of
 * showVideoAdOnce, whether skipped, failed or closed, posts ADCloseEvent. Full-screen ads run an
 * onClose action that posts ADDialogCloseEvent or, when asked, ADCloseEvent. Banner and feed ads
 * post nothing and only fill their container after rendering.
 */
package com.bravoro.helper.tthree.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 激励视频、插屏、全屏视频、banner、信息流广告的加载与展示。
 * 视频关闭/失败发 ADCloseEvent，插屏关闭/失败发 ADDialogCloseEvent。
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    /**
     * Read at the start of each load; the video and full-screen paths keep their own copy, so a
     * later setActivity does not affect an ad already loading.
     */
    private Activity mActivity;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdManager setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    private static void postVideoClose() {
        EventBus.getDefault().post(new ADCloseEvent());
    }

    private static void postDialogClose() {
        EventBus.getDefault().post(new ADDialogCloseEvent());
    }

    //激励视频：AdDelay 内已看过一次则直接回调关闭
    public void showVideoAdOnce() {
        // Skips when onlyOneVideo is on and the last close was less than AdDelay ago. For example,
        // if AdDelay were 60000 ms, a request 30 s after the last close would post ADCloseEvent at
        // once without loading anything.
        if (AdActivity.onlyOneVideo && System.currentTimeMillis() - AdActivity.lastWatchVideo < AdActivity.AdDelay) {
            postVideoClose();
            return;
        }
        String codeId = AdConfig.getVideoCodeId();
        // Without a code id, ADCloseEvent is still posted at once, so the waiting caller gets its
        // close event.
        if (TextUtils.isEmpty(codeId)) {
            postVideoClose();
            return;
        }
        // Captured now so that the show call uses the activity that was current at request time.
        final Activity activity = mActivity;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        TTAdManagerHolder.get().createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(AdConfig.AD_LOG_TAG, "激励视频加载失败 " + code + " " + msg);
                postVideoClose();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                        // Only a real close starts the AdDelay window; load and playback errors
                        // post the event without updating lastWatchVideo.
                        AdActivity.lastWatchVideo = System.currentTimeMillis();
                        postVideoClose();
                    }

                    @Override
                    public void onVideoError() {
                        postVideoClose();
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }

    //插屏弹窗广告
    public void loadDialogAdNew() {
        // Every ADDialogCloseEvent post here comes through onClose: an empty id, a load error or
        // the ad's interaction callback.
        loadFullScreen(AdConfig.getDialogCodeId(), AdManager::postDialogClose);
    }

    //全屏视频，postClose 为 true 时关闭或失败后发 ADCloseEvent
    public void loadFullVideoAd(boolean postClose) {
        // With postClose false, both failures and closes post nothing.
        loadFullScreen(AdConfig.getDialogCodeId(), () -> {
            if (postClose) {
                postVideoClose();
            }
        });
    }

    private void loadFullScreen(String codeId, Runnable onClose) {
        if (TextUtils.isEmpty(codeId)) {
            onClose.run();
            return;
        }
        final Activity activity = mActivity;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        TTAdManagerHolder.get().createAdNative(activity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(AdConfig.AD_LOG_TAG, "全屏广告加载失败 " + code + " " + msg);
                onClose.run();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // onClose::run serves as the listener, so the same action runs when the shown ad
                // reports back as when it fails to load.
                ad.setFullScreenVideoAdInteractionListener(onClose::run);
                ad.showFullScreenVideoAd(activity);
            }
        });
    }

    //底部 banner，宽度铺满，600x90 比例
    public void showBannerBottom(ViewGroup container) {
        float width = UIUtils.getScreenWidthDp(mActivity);
        // Height is width * 90 / 600 dp, so a 360 dp wide screen asks for 360 x 54.
        loadExpress(AdConfig.getBannerCodeId(), width, width * 90 / 600, container, true);
    }

    //信息流，宽度铺满，高度自适应
    public void loadExpressAd(ViewGroup container) {
        loadExpress(AdConfig.getFeedCodeId(), UIUtils.getScreenWidthDp(mActivity), 0, container, false);
    }

    //渲染成功才放入容器，失败容器保持为空
    private void loadExpress(String codeId, float widthDp, float heightDp, ViewGroup container, boolean banner) {
        // No code id means no request and no event; the container is left as it was.
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(widthDp, heightDp).build();
        TTAdNative.NativeExpressAdListener listener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(AdConfig.AD_LOG_TAG, "express 广告加载失败 " + code + " " + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Only the first returned ad is rendered; the rest are dropped.
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.i(AdConfig.AD_LOG_TAG, "express 广告渲染失败 " + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // removeAllViews runs only here, so after a successful render the
                        // container holds just this one ad view.
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                ad.render();
            }
        };
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(mActivity);
        // banner selects loadBannerExpressAd, otherwise loadNativeExpressAd, with the same slot
        // and listener.
        if (banner) {
            adNative.loadBannerExpressAd(adSlot, listener);
        } else {
            adNative.loadNativeExpressAd(adSlot, listener);
        }
    }
}
