/*
 * ButterKnife binder for FeedbackActivity: the constructor looks up the top bar, both edit texts
 * and the submit button in the source view and routes submit clicks to onViewClick, and unbind
 * reverses all of it.
 */
package com.bravoro.helper.tthree.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravoro.helper.tthree.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;
    private View view2131230819;

    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        // With no source given, the activity's decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails with an exception naming the field if the id is missing or
        // the view has another type.
        target.topBar = (QMUITopBarLayout) Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.etContent = (EditText) Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
        target.etphonenum = (EditText) Utils.findRequiredViewAsType(source, R.id.etphonenum, "field 'etphonenum'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
        this.view2131230819 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // A binder can be unbound once; a second call throws because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.topBar = null;
        target.etContent = null;
        target.etphonenum = null;
        // Clearing the listener detaches the anonymous class, which holds target, from the button.
        this.view2131230819.setOnClickListener(null);
        this.view2131230819 = null;
    }
}
