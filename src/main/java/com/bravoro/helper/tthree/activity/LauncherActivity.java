/*
 * Splash screen that runs full-screen, resets AdActivity's static ad timers, then fetches remote
 * config from api/queryConfigByKey and stores the disable flag, slot ids, vacation mode and ad
 * delay in AdConfig and AdActivity. After a response, or after the third failed request, showMain
 * waits 500 ms and either starts the Umeng and ad SDKs and loads a splash ad into
 * mSplashContainer, or opens MainActivity at once. Ad load failure, render failure and ad close
 * each end in goToMainActivity, which starts MainActivity and finishes this activity.
 */
package com.bravoro.helper.tthree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bravoro.helper.tthree.BuildConfig;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.ad.AdActivity;
import com.bravoro.helper.tthree.ad.AdConfig;
import com.bravoro.helper.tthree.ad.TTAdManagerHolder;
import com.bravoro.helper.tthree.ad.UIUtils;
import com.bravoro.helper.tthree.base.BaseActivity;
import com.bravoro.helper.tthree.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {
    /**
     * Milliseconds, passed as the load timeout to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3500;
    /**
     * Attempt counter shared by queryAdMethod and initAdConfig: a failure at count 1 or 2
     * increments it and retries at once, and a failure at 3 gives up and calls showMain, so at
     * most three requests are made.
     */
    private int loadCount = 1;
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content view is set, so both window calls
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // The system sets this flag when the launch only brought an existing task to the front;
        // finishing here avoids showing the splash again on top of it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Each fresh launch resets these static AdActivity fields.
        AdActivity.lastWatchVideo = 0L;
        AdActivity.lastShowDialog = 0L;
        AdActivity.onlyOneVideo = true;
        // When the stored ad app id is not "1" and a splash slot id is present, config is fetched
        // by that app id; otherwise it is fetched by the application id, and that response also
        // supplies all slot ids.
        if (!"1".equals(AdConfig.getAdAppId()) && !TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            initAdConfig();
        } else {
            queryAdMethod();
        }
    }

    private void initUmeng() {
        // Full Umeng start-up after App's pre-init; showMain reaches this only when ads are not
        // disabled.
        UMConfigure.init(this, AdConfig.UmengId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids remove the transition, and this applies to every finish, including
        // the one in goToMainActivity.
        overridePendingTransition(0, 0);
    }

    private void showMain() {
        // Without a splash slot id, ads are disabled regardless of what the server returned.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisable = true;
        }
        // The 500 ms delay runs on a Handler bound to the calling thread's looper; showMain is
        // called from the request callbacks after the config has been stored.
        new Handler().postDelayed(() -> {
            if (!AdConfig.adDisable) {
                initUmeng();
                Log.i(AdConfig.AD_LOG_TAG, "开始初始化");
                // If the ad SDK is already initialized in this process, the splash ad loads
                // without initializing again.
                if (TTAdSdk.isInitSuccess()) {
                    Log.i(AdConfig.AD_LOG_TAG, "初始化成功1");
                    loadSplashAd();
                    return;
                }
                TTAdManagerHolder.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i(AdConfig.AD_LOG_TAG, "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i(AdConfig.AD_LOG_TAG, "初始化失败");
                        // An SDK init failure sets the static adDisable flag, so later checks of
                        // it in this process see ads as off.
                        AdConfig.adDisable = true;
                        goToMainActivity();
                    }
                });
                return;
            }
            goToMainActivity();
        }, 500L);
    }

    private void queryAdMethod() {
        // Keyed by BuildConfig.APPLICATION_ID; this response is the one that fills the ad slot
        // ids.
        RxHttp.postForm("api/queryConfigByKey").add("key", BuildConfig.APPLICATION_ID).asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new ResourceObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel result) {
                if (result.getCode() == 200) {
                    Map<String, String> obj = result.getObj();
                    if (obj != null) {
                        AdConfig.setAdAppId(obj.get("appName"));
                        // The map keys are fixed here; obj.get returns null for any absent key,
                        // and that null is what the setter receives.
                        AdConfig.setSplashCodeId(obj.get("huawei"));//开屏
                        AdConfig.setVideoCodeId(obj.get("vivo"));//视频
                        AdConfig.setDialogCodeId(obj.get("xiaomi"));//弹窗
                        AdConfig.setBannerCodeId(obj.get("oppo"));//banner条
                        AdConfig.setFeedCodeId(obj.get("three"));//信息流
                        String channel = getString(R.string.channel);
                        // With closeAd -1 the channel's own map entry decides, true only when it
                        // equals "1.1" ignoring case; otherwise the huawei and vivo channels
                        // follow closeAd == 1 and other channels again use their map entry.
                        // Example: channel "oppo", closeAd 1 and obj.oppo "1.0" give false. A
                        // missing entry compares false, leaving ads enabled.
                        if (result.getCloseAd() == -1) {
                            AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(channel));
                        } else {
                            if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                AdConfig.adDisable = result.getCloseAd() == 1;
                            } else {
                                AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(channel));
                            }
                        }
                        // Later steps override earlier ones: server vacation, then status "0"
                        // forces working, then meizu "1" or "2" forces off-work or holiday.
                        // Example: status "0" and meizu "2" end as holiday.
                        AdConfig.vacation = result.getVacation();
                        if ("0".equals(obj.get("status"))) {
                            AdConfig.vacation = AdConfig.VACATION_WORKING;
                        }

                        String meizu = obj.get("meizu");
                        if ("1".equals(meizu)) {
                            AdConfig.vacation = AdConfig.VACATION_OFF_WORK;
                        } else if ("2".equals(meizu)) {
                            AdConfig.vacation = AdConfig.VACATION_HOLIDAY;
                        }
                        String baidu = obj.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                // The value is minutes converted to milliseconds, so "5" gives
                                // 300000; a non-number leaves AdDelay unchanged, and the int
                                // multiplication wraps above 35791 minutes.
                                AdActivity.AdDelay = Integer.parseInt(baidu) * 60 * 1000;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With a 200 code but no map, or with any other code, only closeAd
                        // decides, and slot ids and vacation keep their previous values.
                        AdConfig.adDisable = result.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adDisable = result.getCloseAd() == 1;
                }
                // Every response, whatever its content, moves on to showMain.
                showMain();
            }

            @Override
            public void onError(Throwable throwable) {
                if (loadCount > 2) {
                    showMain();
                    return;
                }
                loadCount++;
                queryAdMethod();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initAdConfig() {
        // Keyed by the stored ad app id; unlike queryAdMethod, this response does not update the
        // slot ids, so the stored ones are used.
        RxHttp.postForm("api/queryConfigByKey").add("key", AdConfig.getAdAppId()).asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new ResourceObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel result) {
                if (result.getCode() == 200) {
                    Map<String, String> obj = result.getObj();
                    if (obj != null) {
                        String status = obj.get("status");
                        // Here status "0" together with a channel entry of "1.1" disables ads
                        // before closeAd is consulted; otherwise the same rule as queryAdMethod
                        // applies.
                        if ("0".equals(status) && "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                            AdConfig.adDisable = true;
                        } else {
                            String channel = getString(R.string.channel);
                            if (result.getCloseAd() == -1) {
                                AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(channel));
                            } else {
                                if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                    AdConfig.adDisable = result.getCloseAd() == 1;
                                } else {
                                    AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(channel));
                                }
                            }
                        }
                        // Vacation and ad delay follow the same override order as in
                        // queryAdMethod.
                        AdConfig.vacation = result.getVacation();
                        if ("0".equals(status)) {
                            AdConfig.vacation = AdConfig.VACATION_WORKING;
                        }
                        String meizu = obj.get("meizu");
                        if ("1".equals(meizu)) {
                            AdConfig.vacation = AdConfig.VACATION_OFF_WORK;
                        } else if ("2".equals(meizu)) {
                            AdConfig.vacation = AdConfig.VACATION_HOLIDAY;
                        }
                        String baidu = obj.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdActivity.AdDelay = Integer.parseInt(baidu) * 60 * 1000;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AdConfig.adDisable = result.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adDisable = result.getCloseAd() == 1;
                }
                showMain();
            }

            @Override
            public void onError(Throwable throwable) {
                if (loadCount > 2) {
                    showMain();
                    return;
                }
                loadCount++;
                initAdConfig();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    final void loadSplashAd() {
        // The image size is given in pixels and the express view size in dp, with the height
        // converted from pixels by px2dip.
        int width = UIUtils.getScreenWidthInPx(this);
        int height = UIUtils.getScreenHeight(this);
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        float expressViewHeight = UIUtils.px2dip(this, height);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getSplashCodeId()).setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).setImageAcceptedSize(width, height).build();
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                // The container is made visible before the ad view is placed in it, and the
                // listener for show, click and close is attached afterwards.
                mSplashContainer.setVisibility(View.VISIBLE);
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d(AdConfig.AD_LOG_TAG, "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d(AdConfig.AD_LOG_TAG, "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // closeType is not checked, so any way of closing the ad leads to
                        // MainActivity.
                        goToMainActivity();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }

    final void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Removes the ad view from the container before this activity finishes; the null check
        // covers a container that is not bound.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();
    }
}
