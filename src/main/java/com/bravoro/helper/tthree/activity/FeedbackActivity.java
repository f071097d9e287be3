/*
 * Feedback screen with a content field and a contact field under a top bar whose back button
 * finishes the activity; a submit click checks both fields and either warns or shows a success tip
 * and closes.
 */
package com.bravoro.helper.tthree.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.etContent)
    EditText etContent;

    @BindView(R.id.etphonenum)
    EditText etphonenum;

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        this.topBar.setTitle("建议反馈");
        this.topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            // TextUtils.isEmpty is true for null or zero length, so whitespace-only input passes;
            // if either field is empty the warning appears and the screen stays open.
            if (TextUtils.isEmpty(this.etphonenum.getText()) || TextUtils.isEmpty(this.etContent.getText())) {
                showNormalTip(this.etContent, "请先填写意见或者联系方式");
                return;
            }
            showSuccessTip(this.etContent, "提交成功");
            this.etContent.setText("");
            finish();
        }
    }
}
