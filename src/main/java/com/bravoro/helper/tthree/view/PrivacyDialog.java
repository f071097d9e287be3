/*
 * Shows the agreement and privacy dialog until the user agrees. showPrivacy reads an agreed flag
 * from the private "privacy" preferences. If the flag is unset, it builds a non-cancelable
 * AlertDialog from dialog_privacy and uses link to make its two titles clickable. Agreeing saves
 * the flag before the caller's positive callback runs. Disagreeing only dismisses the dialog and
 * calls the negative callback, so the dialog appears again on the next call.
 */
package com.bravoro.helper.tthree.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.activity.PrivacyActivity;

/**
 * 首次启动的用户协议与隐私政策弹窗，同意后记录，不再弹出。
 */
public class PrivacyDialog {

    private static final String SP_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * 已同意过返回 false；否则弹出不可取消的弹窗并返回 true。
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        final SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Already agreed: nothing is shown and no listener method is called, so the caller carries
        // on when it gets false.
        if (sp.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        TextView content = view.findViewById(R.id.tv_content);
        SpannableString text = new SpannableString(content.getText());
        link(activity, text, "《用户协议》", PrivacyActivity.ShowUserAgreement);
        link(activity, text, "《隐私政策》", PrivacyActivity.ShowPolicy);
        content.setText(text);
        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is stored through apply before the callback, so any later showPrivacy
            // returns false at once.
            sp.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        view.findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.show();
        return true;
    }

    //协议名可点击，打开对应页面
    private static void link(Context context, SpannableString text, String name, int type) {
        // Only the first occurrence is linked. The layout text must contain name, because indexOf
        // gives -1 otherwise and setSpan rejects a negative start.
        int start = text.toString().indexOf(name);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(context, type);
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
