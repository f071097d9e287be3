// Plain stand-in for the ad SDK (an ad service, not rebuilt): every load answers on the main looper with error 20001 "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    public static final int NO_AD_CODE = 20001;
    public static final String NO_AD_MSG = "no ad";

    public TTAdNative createAdNative(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                // The slot and the timeout are ignored and no request is made, whereas the SDK
                // fetches the ad the slot describes.
                handler.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG)));
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                handler.post(() -> listener.onError(NO_AD_CODE, NO_AD_MSG));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                handler.post(() -> listener.onError(NO_AD_CODE, NO_AD_MSG));
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                handler.post(() -> listener.onError(NO_AD_CODE, NO_AD_MSG));
            }

            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                handler.post(() -> listener.onError(NO_AD_CODE, NO_AD_MSG));
            }
        };
    }
}
