/*
 * Drives whole screens with ads switched on: the home tiles and their all-files permission detour,
 * settings, feedback, privacy pages, the guide, and how ad close events are routed and
 * rate-limited. reset replaces EventBus's default instance and resets the AdConfig and AdActivity
 * statics, so no close event or pacing time carries over between tests. A video ad ends with an
 * ADCloseEvent on the bus; AdActivity.curVideoClass names the class whose close callback runs,
 * which is how the home tiles wait before starting their screen. A, B and F are minimal AdActivity
 * and AdFragment subclasses that count close callbacks, so the routing test can tell who got each
 * event.
 */
package com.bravoro.helper.tthree;

import static com.bravoro.helper.tthree.StartFlowTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravoro.helper.tthree.activity.*;
import com.bravoro.helper.tthree.ad.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 3, 17-21: home, settings, feedback, privacy pages, guide, ad close routing and pacing. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void reset() throws Exception {
        // a fresh bus: screens left open by earlier tests would take the close event
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Nulling the static field makes EventBus.getDefault() build a new bus with none of the
        // earlier registrations.
        bus.setAccessible(true);
        bus.set(null, null);
        AdConfig.adDisable = false;
        // Resets every ad static these tests read: zero last-shown times, a one-hour AdDelay and
        // no pending video class.
        AdConfig.vacation = 2;
        AdConfig.setVideoCodeId("v");
        AdActivity.curVideoClass = null;
        AdActivity.lastShowDialog = AdActivity.lastWatchVideo = 0;
        AdActivity.AdDelay = 3600000;
        AdActivity.onlyOneVideo = true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the intent started by the click after idling, or null if nothing started.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static String cls(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntries() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        // Gives the clock time to fill in. The time check accepts the current minute or the one
        // two seconds earlier, in case a minute boundary falls in between.
        Thread.sleep(300);
        idle();
        String t = text(m, R.id.tvTime);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        assertTrue(t, t.equals(f.format(new Date())) || t.equals(f.format(new Date(System.currentTimeMillis() - 2000))));
        assertEquals(new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date()), text(m, R.id.tvDate));
        ShadowEnvironment.addExternalDir("sd"); // isExternalStorageManager needs one
        ShadowAppOpsManager ops = shadowOf(m.getSystemService(AppOpsManager.class));
        // Denies all-files access through app ops, so the file manager tile has to ask for it
        // first.
        ops.setMode("android:manage_external_storage", m.getApplicationInfo().uid, m.getPackageName(), AppOpsManager.MODE_ERRORED);
        // all-files access asked first, on its settings page; refused there, the dialog's 去授权 opens it again
        Intent access = click(m, R.id.ibFileManager);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());
        assertEquals("package:" + m.getPackageName(), access.getDataString());
        // A canceled return leaves access denied, which brings up the dialog whose 去授权 button
        // starts the same settings intent again.
        shadowOf(m).receiveResult(access, Activity.RESULT_CANCELED, null);
        idle();
        FileManagerTest.dialog(null, "去授权");
        // filterEquals compares action, data and component but not extras.
        assertTrue(access.filterEquals(shadowOf(m).getNextStartedActivity()));
        access = click(m, R.id.ibFileManager); // granted there this time
        // Allowed before the result arrives, so the check on return sees access and opens the file
        // screen.
        ops.setMode("android:manage_external_storage", m.getApplicationInfo().uid, m.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(m).receiveResult(access, Activity.RESULT_OK, null);
        idle();
        assertEquals(AllFileActivity.class.getName(), cls(shadowOf(m).getNextStartedActivity()));
        int[] ids = {R.id.ibFileManager, R.id.ibClear, R.id.ibTrans, R.id.bgv};
        Class<?>[] to = {AllFileActivity.class, LargeFileCleanupActivity.class, TransMidActivity.class, MobileDetailActivity.class};
        // Each tile starts nothing at first; the idle delivers the ad close, and only after that
        // does the target screen start.
        for (int i = 0; i < 4; i++) {
            m.findViewById(ids[i]).performClick();
            assertNull(shadowOf(m).getNextStartedActivity()); // waits for the video ad to close
            idle();
            assertEquals(to[i].getName(), cls(shadowOf(m).getNextStartedActivity()));
        }
        assertEquals(SettingActivity.class.getName(), cls(click(m, R.id.mine)));
        c.pause().stop();
    }

    @Test
    public void settings() {
        SettingActivity s = start(SettingActivity.class);
        assertEquals(FeedbackActivity.class.getName(), cls(click(s, R.id.feedback)));
        Intent i = click(s, R.id.policy);
        assertEquals(PrivacyActivity.class.getName(), cls(i));
        // The policy button asks for the user agreement type, while the privacy row asks for the
        // policy type.
        assertEquals(PrivacyActivity.ShowUserAgreement, i.getIntExtra("type", -1));
        assertEquals(PrivacyActivity.ShowPolicy, click(s, R.id.layoutPrivacy).getIntExtra("type", -1));
        assertEquals(View.GONE, s.findViewById(R.id.qib_user_notice).getVisibility()); // channel huawei
        // Although hidden in this build, the notice switch still toggles when clicked: first off,
        // then on again.
        click(s, R.id.qib_user_notice);
        assertFalse(TTAdManagerHolder.getNoticeState());
        click(s, R.id.qib_user_notice);
        assertTrue(TTAdManagerHolder.getNoticeState());
    }

    /**
     * Native graphics mode makes drawing produce real pixels to count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backArrowShowsOnTheWhiteBar() {
        View back = start(SettingActivity.class).findViewById(R.id.qmui_topbar_item_left_back);
        Bitmap b = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        back.draw(new Canvas(b));
        // Counts nearly opaque pixels with a low red channel. More than 50 of them means the arrow
        // is drawn dark enough to show on a white bar.
        int dark = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) > 200 && Color.red(b.getPixel(x, y)) < 100) dark++;
        assertTrue(dark > 50);
    }

    @Test
    public void feedback() {
        FeedbackActivity f = start(FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.etContent)).setText("慢");
        // With content but no phone number, submit keeps the screen open; once both are filled in,
        // it finishes.
        click(f, R.id.btnSubmit);
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.etphonenum)).setText("13800000000");
        click(f, R.id.btnSubmit);
        assertTrue(f.isFinishing());
    }

    @Test
    public void privacyPages() throws Exception {
        HttpServer s = StartFlowTest.up(new File("stubs/configserver"));
        try {
            // While the config server serves the page, its HTML is loaded as data rather than from
            // an asset URL.
            assertTrue(page(PrivacyActivity.ShowPolicy).getLastLoadDataWithBaseURL().data.contains("<title>隐私政策</title>"));
        } finally {
            s.stop(0);
        }
        s = StartFlowTest.up(Files.createTempDirectory("none").toFile()); // no policy.html: 500
        try {
            // When the fetch fails, the bundled policy asset is loaded instead.
            assertEquals("file:///android_asset/privacy_policy.html", page(PrivacyActivity.ShowPolicy).getLastLoadedUrl());
        } finally {
            s.stop(0);
        }
        // With no server running, the user agreement comes from its asset.
        assertEquals("file:///android_asset/user_agreement.html", page(PrivacyActivity.ShowUserAgreement).getLastLoadedUrl());
    }

    /**
     * Builds the privacy screen for one type and waits until its web view has loaded either a URL
     * or data.
     */
    static ShadowWebView page(int type) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
        ShadowWebView w = shadowOf((WebView) Robolectric.buildActivity(PrivacyActivity.class, i).setup().get().findViewById(R.id.webView));
        // The load completes later, so this polls while giving the main looper time.
        StartFlowTest.until(() -> w.getLastLoadedUrl() != null || w.getLastLoadDataWithBaseURL() != null);
        return w;
    }

    @Test
    public void guideNextOnLastPage() {
        GuideCustomActivity g = start(GuideCustomActivity.class);
        View next = g.findViewById(R.id.btnNext);
        // The pager is the first child of the guide's custom view; page 3 is the one where next
        // shows.
        ViewPager p = (ViewPager) ((ViewGroup) g.findViewById(R.id.guide_CustomView)).getChildAt(0);
        p.setCurrentItem(3);
        assertEquals(View.VISIBLE, next.getVisibility());
        p.setCurrentItem(2);
        assertEquals(View.GONE, next.getVisibility());
        p.setCurrentItem(3);
        assertEquals(LauncherActivity.class.getName(), cls(click(g, R.id.btnNext)));
    }

    /**
     * Minimal ad screen: it reuses the start layout, does nothing in init and counts close
     * callbacks in n.
     */
    public static class A extends AdActivity {
        int n;

        @Override
        protected int getContentViewId() {
            return R.layout.activity_start;
        }

        @Override
        protected void init() {
        }

        @Override
        protected void adCloseCallBack() {
            n++;
        }

        /**
         * Asks for the second-page banner path and returns whether it decided to show the dialog
         * ad.
         */
        boolean page() {
            showSecondPage_OneBanner(new FrameLayout(this));
            return isShowDialog;
        }
    }

    /**
     * A second class, so curVideoClass can single out one of two live screens built from the same
     * code.
     */
    public static class B extends A {
    }

    /**
     * Fragment counterpart of A, counting fragmentAdClose calls in n.
     */
    public static class F extends AdFragment {
        int n;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_start;
        }

        @Override
        protected void initKotlinWidget() {
        }

        @Override
        protected void fragmentAdClose() {
            n++;
        }
    }

    @Test
    public void adCloseRoutingAndPacing() {
        A a = start(A.class);
        B b = start(B.class);
        F f = new F();
        // F lives inside screen a, but routing goes by the class name in curVideoClass, not by
        // host.
        a.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
        b.showVideoAd(); // the ad stand-in answers "no ad", then the close event comes
        assertEquals(B.class.getName(), AdActivity.curVideoClass);
        idle();
        // Only B counted the close; a and f received the same event but were not named.
        assertEquals("0 1 0", a.n + " " + b.n + " " + f.n);
        AdActivity.curVideoClass = F.class.getName();
        // Two posts but only one count for F: the second close does not reach it again.
        EventBus.getDefault().post(new ADCloseEvent());
        EventBus.getDefault().post(new ADCloseEvent());
        assertEquals("0 1 1", a.n + " " + b.n + " " + f.n);
        AdConfig.adDisable = true;
        // With ads disabled, showVideoAd runs the close callback at once and leaves curVideoClass
        // null.
        a.showVideoAd();
        assertEquals(1, a.n);
        assertNull(AdActivity.curVideoClass);
        AdConfig.adDisable = false;
        AdConfig.setDialogCodeId("d");
        long t = System.currentTimeMillis() - 1800000; // half an hour ago: nothing
        // Thirty minutes after the last dialog is too soon: nothing shows and the timestamp is
        // unchanged.
        AdActivity.lastShowDialog = t;
        assertFalse(a.page());
        assertEquals(t, AdActivity.lastShowDialog);
        // Moving it back another 30 minutes and 1 ms makes the gap 3,600,001 ms, just over the
        // 3,600,000 ms AdDelay. The dialog then shows and a new time is stamped.
        AdActivity.lastShowDialog = t - 1800001;
        assertTrue(a.page());
        assertTrue(AdActivity.lastShowDialog > t);
    }
}
