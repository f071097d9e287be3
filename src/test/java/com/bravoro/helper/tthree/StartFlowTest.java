/*
 * Tests the first-run consent flow and how the splash screen applies remote config served by a
 * local ConfigServer on a fixed port. Each test gets a new temp directory. launch writes
 * config.json there under this package's key, starts LauncherActivity, polls until it finishes and
 * returns the screen it opened. The splash tests then read what the config left in the AdConfig
 * and AdActivity statics, which reset first puts back to ads on, vacation 0 and a one-hour
 * AdDelay.
 */
package com.bravoro.helper.tthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bravoro.helper.tthree.activity.GuideCustomActivity;
import com.bravoro.helper.tthree.activity.LauncherActivity;
import com.bravoro.helper.tthree.activity.MainActivity;
import com.bravoro.helper.tthree.activity.PrivacyActivity;
import com.bravoro.helper.tthree.activity.StartActivity;
import com.bravoro.helper.tthree.ad.AdActivity;
import com.bravoro.helper.tthree.ad.AdConfig;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2, and the splash's config rules, against the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    static final String MAIN = MainActivity.class.getName();
    /**
     * Directory the config server serves; launch writes the config file into it.
     */
    File dir;

    @Before
    public void reset() throws Exception {
        dir = Files.createTempDirectory("cfg").toFile();
        AdConfig.adDisable = false;
        AdConfig.vacation = 0;
        AdActivity.AdDelay = 3600000;
    }

    /**
     * Builds the activity and runs its lifecycle through resume; ScreensTest uses it through a
     * static import.
     */
    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Up to 200 rounds of a 50 ms sleep and 100 ms of looper time. On timeout it returns without
     * failing, so callers must assert afterwards.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The stand-in on 8090, waiting while another run holds the port. */
    static HttpServer up(File dir) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return ConfigServer.start(8090, dir);
            } catch (BindException e) {
                // After about 600 tries 100 ms apart, roughly a minute, the bind failure is
                // rethrown.
                if (i > 600) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Runs the splash with this app's config entry; returns the screen it opened. */
    String launch(String entry) throws Exception {
        // Writes the entry under the package name key, overwriting the file from any earlier
        // launch in the same test.
        Files.write(new File(dir, "config.json").toPath(), ("{'com.bravoro.helper.tthree':" + entry + "}").getBytes("UTF-8"));
        // Ad ids are set before the run; splashAppliesConfig shows the config replacing them.
        AdConfig.setAdAppId("1");
        AdConfig.setSplashCodeId("");
        LauncherActivity a = start(LauncherActivity.class);
        // The splash finishes once it has chosen and started its next screen.
        until(a::isFinishing);
        return next(a);
    }

    @Test
    public void privacyConsent() {
        Activity a = start(StartActivity.class);
        // Disagreeing closes the app: the screen finishes and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(a.isFinishing());
        assertNull(next(a));
        a = start(StartActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView content = d.findViewById(R.id.tv_content);
        // The dialog text holds two clickable spans, the agreement first and the policy second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content); // 《用户协议》
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PrivacyActivity.ShowUserAgreement, page.getIntExtra("type", -1));
        links[1].onClick(content); // 《隐私政策》
        assertEquals(PrivacyActivity.ShowPolicy, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
        // Agreeing on a first run opens the guide, and the choice is kept for later starts.
        d.findViewById(R.id.btn_agree).performClick();
        assertEquals(GuideCustomActivity.class.getName(), next(a)); // first run: the guide
        a = start(StartActivity.class); // remembered: no dialog
        // The latest dialog is still the earlier one, so this start showed no dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        assertEquals(LauncherActivity.class.getName(), next(a));
    }

    @Test
    public void splashAppliesConfig() throws Exception {
        HttpServer s = up(dir);
        try {
            // appName and the five channel-named keys fill the six ad ids, in the order the join
            // below reads them. closeAd 0 leaves ads on, and vacation is copied as is.
            assertEquals(MAIN, launch("{closeAd:0,vacation:2,obj:{appName:'a',huawei:'s',vivo:'v',xiaomi:'x',oppo:'o',three:'t'}}"));
        } finally {
            s.stop(0);
        }
        assertEquals("a s v x o t", String.join(" ", AdConfig.getAdAppId(), AdConfig.getSplashCodeId(),
                AdConfig.getVideoCodeId(), AdConfig.getDialogCodeId(), AdConfig.getBannerCodeId(), AdConfig.getFeedCodeId()));
        assertFalse(AdConfig.adDisable);
        assertEquals(2, AdConfig.vacation);
    }

    @Test
    public void splashTriesThreeTimesThenGoesOn() throws Exception {
        HttpServer s = up(dir);
        int[] n = {0};
        // Swaps the config endpoint for one that counts calls and answers 500 every time.
        s.removeContext("/api/queryConfigByKey");
        s.createContext("/api/queryConfigByKey", x -> {
            n[0]++;
            // A length of -1 sends the headers with no response body.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        try {
            assertEquals(MAIN, launch("{}"));
        } finally {
            s.stop(0);
        }
        // Three attempts in all, after which the splash still opens the main screen.
        assertEquals(3, n[0]);
    }

    @Test
    public void splashConfigRules() throws Exception {
        HttpServer s = up(dir);
        try {
            // closeAd -1: the channel's entry "1.1" turns ads off; status "0" zeroes vacation; baidu in minutes
            rule("{closeAd:-1,vacation:2,obj:{huawei:'1.1',status:'0',baidu:'5'}}", true, 0);
            // The entry '5' is read as minutes: 5 × 60,000 gives an AdDelay of 300,000 ms.
            assertEquals(300000, AdActivity.AdDelay);
            // Under closeAd -1 an entry other than '1.1' leaves ads on. vacation comes out as 2
            // from the '2' entry, not from the config's own 1.
            rule("{closeAd:-1,vacation:1,obj:{huawei:'s',meizu:'2'}}", false, 2);
            // huawei follows closeAd == 1 whatever its entry; meizu wins over status "0"
            rule("{closeAd:1,vacation:2,obj:{huawei:'s',status:'0',meizu:'1'}}", true, 1);
            // Under closeAd 0 the '1.1' entry is ignored, ads stay on and the config's vacation is
            // kept.
            rule("{closeAd:0,vacation:2,obj:{huawei:'1.1'}}", false, 2);
        } finally {
            s.stop(0);
        }
    }

    /**
     * The entry is the assert message, so a failing case names its config.
     */
    private void rule(String entry, boolean off, int vacation) throws Exception {
        assertEquals(MAIN, launch(entry));
        assertEquals(entry, off, AdConfig.adDisable);
        assertEquals(entry, vacation, AdConfig.vacation);
    }
}
