/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the int extra that
 * showRule puts into the launching intent. The user agreement always comes from a bundled asset
 * page. The policy is first requested from the server, and on any failure it falls back to the
 * bundled policy page. After each page finishes loading, two script calls pass the company and app
 * names from string resources into the page.
 */
package com.bravoro.helper.tthree.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.base.BaseActivity;
import com.bravoro.helper.tthree.entity.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.ResourceObserver;

import rxhttp.wrapper.param.RxHttp;

public class PrivacyActivity extends BaseActivity {
    /**
     * Values for the "type" extra. init treats any value other than ShowPolicy as the user
     * agreement.
     */
    public static final int ShowPolicy = 0;
    public static final int ShowUserAgreement = 1;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    /**
     * Passes type under the "type" key that init reads back.
     */
    public static void showRule(Context context,int type)
    {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void init() {

        // A missing extra defaults to the privacy policy.
        int type = getIntent().getIntExtra("type",ShowPolicy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // onPageFinished fires for every load, including the fallback asset pages, so both script
        // calls run whatever the source. The empty callbacks discard their return values.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String companyName = getString(R.string.companyname);
                webView.evaluateJavascript("setCompany('" + companyName + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });

                String appName = getString(R.string.app_name);
                webView.evaluateJavascript("textModify('" + appName + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
        if (type == ShowPolicy) {
            topBar.setTitle("隐私政策");
            getPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }

        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    /**
     * Shows a loading overlay and posts a form with a fixed package-name identifier. The reply is
     * parsed into PolicyModel and delivered on the main thread, tied to this activity's lifecycle
     * through RxLife.
     */
    private void getPolicy() {
        showLoading("加载中...");
        RxHttp.postForm("api/getPolicy")
                .add("umengid", "com.bravoro.helper.tthree")
                .asClass(PolicyModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<PolicyModel>() {
                    @Override
                    public void onNext(PolicyModel model) {
                        hideLoading();
                        // Server content is used only when code is 200, obj is non-null and
                        // privContent is non-empty. Each other case loads the bundled privacy page
                        // instead.
                        if (model.code == 200) {
                            if (model.obj!=null) {
                                String content = model.obj.privContent;
                                if (!TextUtils.isEmpty(content)) {

                                    // The content goes through Html.fromHtml, and its string form,
                                    // not the raw content, is loaded with a null base URL.
                                    String s = Html.fromHtml(content).toString();
                                    webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
                                } else {
                                    webView.loadUrl("file:///android_asset/privacy_policy.html");
                                }
                            }else {
                                webView.loadUrl("file:///android_asset/privacy_policy.html");
                            }
                        }else {
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse errors also fall back to the bundled page.
                        hideLoading();
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        // hideLoading also runs in onNext, so on a normal reply it is called
                        // twice.
                        hideLoading();
                    }
                });
    }
}
