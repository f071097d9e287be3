/*
 * Drives the main screen's home tiles under Robolectric and checks which screen each tap starts.
 * setUp resets the send and receive statics in ThisUtils, adds an external storage dir and grants
 * all-files access, then builds MainActivity, so the storage permission check passes before any
 * tile is tapped. tap clicks a view, takes the next started intent from the shadow activity and
 * asserts its target class. The picture test inserts two images into the media store and runs the
 * picker from the tap's intent. It selects both rows, then feeds the picker's result back into the
 * host, which must start CompressPicActivity with both pictures.
 */
package com.bravoro.helper.tthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.bravoro.helper.tthree.activity.*;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.bravoro.helper.tthree.util.ThisUtils;
import java.io.File;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 16: HomeFragment on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    FragmentActivity host;
    ShadowActivity shadow;

    @Before
    public void setUp() {
        // These statics outlive a single test, and the old-phone tile's target depends on
        // sendModels and sendAddress, so every test starts with an empty list and no address.
        ThisUtils.sendModels = new ArrayList<>();
        ThisUtils.sendAddress = null;
        ThisUtils.receiveStatus = 0;
        // Environment.isExternalStorageManager needs an external dir before it can report the
        // granted access.
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(App.getContext()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        host = Robolectric.setupActivity(MainActivity.class); // hosts HomeFragment below its tiles
        shadow = shadowOf(host);
    }

    /**
     * Throws if the click started nothing, because the intent is null. getNextStartedActivity also
     * consumes the intent, so each tap sees only its own start.
     */
    Intent tap(int id, Class<? extends Activity> opened) {
        host.findViewById(id).performClick();
        Intent i = shadow.getNextStartedActivity();
        assertEquals(opened.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void entries() {
        tap(R.id.qtv_new, WaitingConnectionActivity.class);
        tap(R.id.qtv_old, SendMiddleActivity.class);
        // With a pending selection and a target address, the same tile resumes the transfer
        // instead of opening the send choice.
        ThisUtils.sendModels.add(new MediaModel());
        ThisUtils.sendAddress = "192.168.1.9";
        tap(R.id.qtv_old, TransmissionActivity.class);
        assertEquals(2, tap(R.id.ib_compress_vid, PickerMediaActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void compressPicturesThroughPicker() throws Exception {
        // Two 4x2 images are inserted through the host's resolver into Robolectric's media store,
        // which the picker then lists.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues v = new ContentValues();
            v.put("_display_name", name);
            v.put("width", 4);
            v.put("height", 2);
            host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        Intent pick = tap(R.id.ib_compress_img, PickerMediaActivity.class);
        // Builds the picker from the exact intent the tile started, so it gets the same extras the
        // app sent.
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // Loading is asynchronous, so this waits up to 100 rounds of a 20 ms sleep plus 50 ms of
        // main-looper time until both rows are bound.
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The top bar's right text confirms the selection and finishes the picker with its result.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the host as if the picker had
        // returned, which makes the host start the next screen.
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(CompressPicActivity.class.getName(), next.getComponent().getClassName());
        Set<String> names = new HashSet<>();
        // Keeps only the first two characters of each file name, so whatever follows the dash does
        // not affect the comparison.
        for (MediaModel m : next.<MediaModel>getParcelableArrayListExtra("PICS")) names.add(new File(m.getPath()).getName().substring(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("a-", "b-")), names); // the fake store makes names unique
    }
}
