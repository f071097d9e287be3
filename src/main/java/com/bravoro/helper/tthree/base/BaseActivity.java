/*
 * Fixes the start-up order of every screen. onCreate sets the layout, binds ButterKnife and sets
 * the status bar text color, and only then calls init, so subclasses find their views ready there.
 * Loading dialogs are held one at a time in mLoadingDialog, and tips close themselves after 1.5 s.
 * getPermission drives the storage permission request: a grant calls permissionSuc, a refusal
 * offers the settings page, and returning from that page calls turnSystemPermissionBack.
 */
package com.bravoro.helper.tthree.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有页面的基类：布局、ButterKnife 绑定、状态栏文字颜色、加载框/提示框、存储权限。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected Context mContext;

    private Unbinder mUnbinder;
    private QMUITipDialog mLoadingDialog;

    protected abstract int getContentViewId();

    protected abstract void init();

    //状态栏文字是否为黑色
    protected boolean isStatusTextBlack() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind, since ButterKnife looks up views in it.
        setContentView(getContentViewId());
        mUnbinder = ButterKnife.bind(this);
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        // mActivity and mContext are set before init so that subclasses can use them there.
        mActivity = this;
        mContext = this;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    //可取消的加载框
    public void showLoading(String tip) {
        showLoadingDialog(tip, true);
    }

    //不可取消的加载框
    public void showLoadingC(String tip) {
        showLoadingDialog(tip, false);
    }

    private void showLoadingDialog(String tip, boolean cancelable) {
        // Any earlier loading dialog is closed first, so a new call replaces it instead of
        // stacking a second one.
        hideLoading();
        mLoadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tip)
                .create(cancelable);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog had already been dismissed, for example cancelled by the
        // user, so the next hideLoading does nothing.
        mLoadingDialog = null;
    }

    public void showNormalTip(View view, String tip) {
        showTip(view, tip, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showSuccessTip(View view, String tip) {
        showTip(view, tip, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    //提示 1.5 秒后自动消失
    private void showTip(View view, String tip, int iconType) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> {
            // 页面已销毁时窗口已被移除，不再 dismiss
            if (!isDestroyed() && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    //申请存储权限
    public void getPermission() {
        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant is treated like a denial and opens the same dialog.
                        if (all) {
                            permissionSuc();
                        } else {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        showPermissionDialog();
                    }
                });
    }

    private void showPermissionDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage("未授予文件存储权限，无法使用该功能！")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("去授权", (dialog, index) -> {
                    dialog.dismiss();
                    // Opens the permission settings page; the return from it is recognised in
                    // onActivityResult by XXPermissions.REQUEST_CODE.
                    XXPermissions.startPermissionActivity(this, new String[]{Permission.MANAGE_EXTERNAL_STORAGE});
                })
                .show();
    }

    //权限获取成功
    protected void permissionSuc() {

    }

    //从系统权限设置页返回
    protected void turnSystemPermissionBack() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to super and to subclasses.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }
}
