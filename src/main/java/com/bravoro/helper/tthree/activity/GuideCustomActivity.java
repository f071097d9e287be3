/*
 * Onboarding screen that hands four page images and two indicator icons to GuideCustomViews and
 * registers itself as its CallBack. Page changes arrive in callSlidingPosition, which shows the
 * next button only on the final page; that button opens LauncherActivity.
 */
package com.bravoro.helper.tthree.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.click.guide.guide_lib.GuideCustomViews;
import com.click.guide.guide_lib.interfaces.CallBack;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.base.BaseActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class GuideCustomActivity extends BaseActivity implements CallBack {
    @BindView(R.id.btnNext)
    QMUIAlphaImageButton btnNext;
    @BindView(R.id.guide_CustomView)
    GuideCustomViews guideCustomViews;
    /**
     * Four pages means indexes 0 to 3; callSlidingPosition uses 3 as the last index, so that check
     * must change if pages are added or removed.
     */
    private final int[] mPageImages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};
    private final int[] mGuidePoint = {R.mipmap.guide_select, R.mipmap.guide_unselect};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide_custom;
    }

    @Override
    protected void init() {
        guideCustomViews.setData(mPageImages, mGuidePoint, this);
        // LauncherActivity is started without finishing this activity.
        btnNext.setOnClickListener(view -> startActivity(new Intent(mActivity, LauncherActivity.class)));
    }

    /**
     * Left empty; the next button is handled through the position callback instead.
     */
    @Override
    public void callSlidingLast() {
    }

    @Override
    public void callSlidingPosition(int position) {
        // the next button only shows on the last guide page
        if (3 == position) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the guide view's resources before super.onDestroy unbinds the view.
        guideCustomViews.clear();
        super.onDestroy();
    }
}
