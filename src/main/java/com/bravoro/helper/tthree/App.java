/*
 * Application subclass that publishes itself through a static accessor and, when the process
 * starts, sets up the swipe-back manager, RxHttp, LitePal and a Umeng pre-initialization, with
 * MultiDex installed before any of that. It also offers a toast helper that hops to the main
 * thread, and three getters that build, create and return per-app folders under the public
 * Pictures, Movies and Downloads directories.
 */
package com.bravoro.helper.tthree;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.bravoro.helper.tthree.ad.AdConfig;
import com.bravoro.helper.tthree.util.FileUtils;
import com.bravoro.helper.tthree.util.RxHttpManager;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

public class App extends Application {
    /**
     * Set in onCreate, so getContext() returns null if called before the application has been
     * created.
     */
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        QMUISwipeBackActivityManager.init(this);
        RxHttpManager.init(this);
        LitePal.initialize(this);
        // Only the pre-initialization runs here; the full UMConfigure.init happens in
        // LauncherActivity once ads are known not to be disabled.
        UMConfigure.preInit(this, AdConfig.UmengId, getString(R.string.channel));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes from
        // secondary dex files loadable before onCreate uses them.
        MultiDex.install(this);
    }

    /**
     * Safe to call from any thread: the message is handled on the main looper, where Toast must be
     * created.
     */
    public void showToast(final String info) {
        new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(App.getContext(), info, Toast.LENGTH_SHORT).show();
            }
        }.sendEmptyMessage(0);
    }

    public String getImgPath() {
        // The folder is the app name under the public Pictures directory; createFolder's result is
        // only printed, and the path is returned whether or not the folder exists.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getVideoPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }

    public String getDownloadPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(path));
        return path;
    }
}
