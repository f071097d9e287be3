package com.bravoro.helper.tthree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bravoro.helper.tthree.activity.StartActivity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (its host here), as a new user: the privacy dialog is agreed to, the guide is
 * paged to its last page and left by its next button, the splash asks the stand-in config server, and the main screen opens. Saves a PNG of each screen under target/screens.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = ConfigServer.start(8090, new File("stubs/configserver"));
        try {
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            shot(privacy.getWindow().getDecorView(), "1-privacy");
            privacy.findViewById(R.id.btn_agree).performClick();
            Activity guide = open(shadowOf(start).getNextStartedActivity());
            ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_CustomView)).getChildAt(0);
            pages.setCurrentItem(3); // the next button shows on the last page
            shot(guide.getWindow().getDecorView(), "2-guide");
            guide.findViewById(R.id.btnNext).performClick();
            Activity launcher = open(shadowOf(guide).getNextStartedActivity());
            shot(launcher.getWindow().getDecorView(), "3-splash");
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(launcher).getNextStartedActivity();
            }
            Activity main = open(next);
            shot(main.getWindow().getDecorView(), "4-main");
            System.out.println("Reached " + main.getClass().getSimpleName());
        } finally {
            server.stop(0);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void shot(View view, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
