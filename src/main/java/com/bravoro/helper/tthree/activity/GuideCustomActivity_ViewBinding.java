/*
 * ButterKnife binder that looks up GuideCustomActivity's guide view and next button by id in the
 * source view; unbind nulls both fields and the target.
 */
package com.bravoro.helper.tthree.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.click.guide.guide_lib.GuideCustomViews;
import com.bravoro.helper.tthree.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class GuideCustomActivity_ViewBinding implements Unbinder {
    private GuideCustomActivity target;

    public GuideCustomActivity_ViewBinding(GuideCustomActivity target) {
        // Without a source view, lookups start from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup fails with an exception naming the field if the id is absent or the view has
     * another type.
     */
    public GuideCustomActivity_ViewBinding(GuideCustomActivity target, View source) {
        this.target = target;
        target.guideCustomViews = (GuideCustomViews) Utils.findRequiredViewAsType(source, R.id.guide_CustomView, "field 'guideCustomViews'", GuideCustomViews.class);
        target.btnNext = (QMUIAlphaImageButton) Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", QMUIAlphaImageButton.class);
    }

    @Override
    public void unbind() {
        GuideCustomActivity target = this.target;
        if (target == null) {
            // Unbinding twice throws, since the first call cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.guideCustomViews = null;
        target.btnNext = null;
    }
}
