/*
 * Fragment counterpart of AdActivity. It registers with EventBus for its lifetime and shares
 * AdActivity.curVideoClass, so a video started from a fragment is matched back to it by class name
 * when ADCloseEvent is posted.
 */
package com.bravoro.helper.tthree.ad;

import android.os.Bundle;

import com.bravoro.helper.tthree.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {

    private boolean isShowDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void fragmentAdClose() {

    }

    //Fragment展示视频
    protected void showVideoAd() {
        //不展示广告，强塞一个广告关闭回调
        if (AdConfig.adDisable) {
            fragmentAdClose();
            return;
        }

        // Matching is by class name only, so every registered instance of this fragment class
        // reacts to the close event.
        AdActivity.curVideoClass = getClass().getName();

        if (AdConfig.vacation == AdConfig.VACATION_HOLIDAY) {
            // requireActivity throws if the fragment is not attached, so this call must happen
            // while it is attached.
            AdManager.getInstance().setActivity(requireActivity()).showVideoAdOnce();
        } else {
            fragmentAdClose();
        }

    }


    //只监听所属的视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        //当前视频类名是该fragment的
        if (getClass().getName().equals(AdActivity.curVideoClass)) {
            AdActivity.curVideoClass = null;
            fragmentAdClose();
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
