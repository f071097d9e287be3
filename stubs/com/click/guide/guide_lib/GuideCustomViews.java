// Stand-in for the guide-pager library's GuideCustomViews, written for this project from its
// callers: a pager of full-screen images with an indicator row, views built in code.
package com.click.guide.guide_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.click.guide.guide_lib.interfaces.CallBack;

public class GuideCustomViews extends FrameLayout {
    private final ViewPager mPager;
    private final LinearLayout mPoints;
    private int[] mPageImages = new int[0];
    private int[] mPointImages;
    private CallBack mCallBack;
    private boolean mDragging;
    private boolean mLastCalled;

    public GuideCustomViews(Context context) {
        this(context, null);
    }

    public GuideCustomViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        mPoints.setOrientation(LinearLayout.HORIZONTAL);
        mPoints.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(40);
        addView(mPoints, lp);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page a drag towards the next page cannot move, so the offset stays 0.
                if (mDragging && !mLastCalled && position == mPageImages.length - 1 && positionOffsetPixels == 0) {
                    mLastCalled = true;
                    if (mCallBack != null) {
                        mCallBack.callSlidingLast();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
                if (mCallBack != null) {
                    mCallBack.callSlidingPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                if (mDragging) {
                    mLastCalled = false;
                }
            }
        });
    }

    /**
     * pointImages[0] marks the selected page, pointImages[1] the others.
     */
    public void setData(int[] pageImages, int[] pointImages, CallBack callBack) {
        mPageImages = pageImages;
        mPointImages = pointImages;
        mCallBack = callBack;
        mPoints.removeAllViews();
        for (int i = 0; i < pageImages.length; i++) {
            ImageView point = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
            mPoints.addView(point, lp);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPageImages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageResource(mPageImages[position]);
                container.addView(page, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        selectPoint(mPager.getCurrentItem());
    }

    /** Drops the pages, the points and the callback. */
    public void clear() {
        mCallBack = null;
        mPager.setAdapter(null);
        mPoints.removeAllViews();
        mPageImages = new int[0];
    }

    private void selectPoint(int position) {
        if (mPointImages == null || mPointImages.length < 2) {
            return;
        }
        for (int i = 0; i < mPoints.getChildCount(); i++) {
            ((ImageView) mPoints.getChildAt(i)).setImageResource(i == position ? mPointImages[0] : mPointImages[1]);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
