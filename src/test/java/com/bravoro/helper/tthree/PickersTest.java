/*
 * Exercises the transfer entry, send choice, media picker and QR scan screens by building
 * activities, clicking views and reading intents, results, toasts and dialogs from Robolectric
 * shadows. open records each controller in the static built list so close can destroy every screen
 * after the test. reset clears the ThisUtils statics that decide which screen a tap opens. until
 * polls a condition while draining the main looper, for screens that load on background threads.
 * Db registers a content provider under a given authority that answers every query with the same
 * rows, so the picker reads a fixed media list.
 */
package com.bravoro.helper.tthree;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bravoro.helper.tthree.activity.*;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.bravoro.helper.tthree.util.ThisUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6, 7, 8, 10: phone switch entry, send choice, media picker, QR scan result. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Static so the static open helper can add to it; emptied after every test.
     */
    static final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void reset() {
        // These statics persist between tests in one run; receiveStatus, sendModels and
        // sendAddress decide whether the transfer buttons open a screen or only show a toast.
        ThisUtils.sendModels = new ArrayList<>();
        ThisUtils.sendAddress = null;
        ThisUtils.sendType = 0;
        ThisUtils.statusModels.clear();
        ThisUtils.receiveStatus = 0;
    }

    @After
    public void close() {
        // Destroys each screen the test built, so none stays alive into the next test.
        for (ActivityController<?> c : built) c.destroy();
        built.clear();
    }

    @Test
    public void transMid() {
        Activity a = open(TransMidActivity.class, null);
        assertEquals(WaitingConnectionActivity.class.getName(), click(a, R.id.ibNew));
        assertEquals(SendMiddleActivity.class.getName(), click(a, R.id.ibOld));
        // A nonzero receiveStatus blocks the old-phone button: it shows a toast and starts
        // nothing.
        ThisUtils.receiveStatus = 1;
        assertNull(click(a, R.id.ibOld));
        assertEquals("正在接收中，请稍后...", ShadowToast.getTextOfLatestToast());
        // With items and an address the old-phone button resumes the transfer, and the new-phone
        // button is now the one blocked with a toast.
        ThisUtils.sendModels.add(new MediaModel());
        ThisUtils.sendAddress = "127.0.0.1";
        assertEquals(TransmissionActivity.class.getName(), click(a, R.id.ibOld));
        assertNull(click(a, R.id.ibNew));
        assertEquals("正在发送中，请稍后...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMiddle() {
        Activity a = open(SendMiddleActivity.class, null);
        assertEquals(PickerContactsActivity.class.getName(), click(a, R.id.qtv_send_contacts));
        // Sending pictures is a chain: picker, then scan, then transmission, each started from the
        // result of the step before.
        a.findViewById(R.id.qtv_send_picture).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
        // The send path caps the picker at 50 items.
        assertEquals(50, pick.getIntExtra("max", 0));
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(new MediaModel());
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().putExtra("pickerMedia", list));
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, RESULT_OK, new Intent().putExtra("ipAddress", "10.0.0.2"));
        Intent t = shadowOf(a).getNextStartedActivity();
        assertEquals(TransmissionActivity.class.getName(), t.getComponent().getClassName());
        // The transmission screen gets type 1, the scanned address and the picked list, and the
        // choice screen finishes.
        assertEquals(1, t.getIntExtra("transmissionType", 0));
        assertEquals("10.0.0.2", t.getStringExtra("transmissionAddress"));
        assertEquals(list, t.getParcelableArrayListExtra("transmissionData"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerMedia() throws Exception {
        grant("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Registered under the authority media, so the picker's media queries return these three
        // rows; the _data column supplies each item's path.
        new Db("media", new String[]{"_data", "_size", "width", "height"},
                new Object[]{"/p/1.jpg", 10, 1, 1}, new Object[]{"/p/2.jpg", 10, 1, 1}, new Object[]{"/p/3.jpg", 10, 1, 1});
        // Type 1 with min and max both 2 means exactly two pictures must be chosen.
        Activity a = open(PickerMediaActivity.class, new Intent().putExtra("type", 1).putExtra("min", 2).putExtra("max", 2));
        RecyclerView rv = a.findViewById(R.id.recycler_picker_media);
        until(() -> rv.getChildCount() == 3);
        View next = a.findViewById(R.id.top_bar_right_text);
        next.performClick();
        // Next with no selection shows the empty-selection dialog instead of returning.
        assertNotNull(dialog("请选择图片"));
        // The third click would exceed max 2, so it brings up the limit dialog and rows 0 and 1
        // stay the only ones selected.
        for (int i : new int[]{0, 1, 2}) rv.getChildAt(i).performClick();
        assertNotNull(dialog("最多2张图片！"));
        // Deselecting row 1 leaves one item, below min 2.
        rv.getChildAt(1).performClick();
        next.performClick();
        assertNotNull(dialog("最少2张图片"));
        // Rows 0 and 2 are now selected, so the result holds the first and third paths in row
        // order.
        rv.getChildAt(2).performClick();
        next.performClick();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<MediaModel> out = shadowOf(a).getResultIntent().getParcelableArrayListExtra("pickerMedia");
        assertEquals("/p/1.jpg /p/3.jpg", out.get(0).getPath() + " " + out.get(1).getPath());
    }

    @Test
    public void scan() {
        grant("android.permission.CAMERA"); // the camera starts, configured from the manifest
        Activity a = open(ScanActivity.class, null);
        // Reaches the scan helper's live data through its fields mCameraScan and mResultLiveData,
        // so setting a value drives the result handling without a camera frame.
        MutableLiveData<Result> scanned = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mCameraScan"), "mResultLiveData");
        // None of these is a valid IPv4 address: free text, a structured payload, an octet above
        // 255 and only three parts. Each one is rejected with a toast.
        for (String s : new String[]{"hello world", "WIFI:S:home;T:WPA;;", "256.1.1.1", "1.2.3"})
            scanned.setValue(new Result(s, null, null, BarcodeFormat.QR_CODE));
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("未识别的设备！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing()); // open for another scan
        // A well-formed address comes back as the ipAddress extra and closes the scanner.
        scanned.setValue(new Result("192.168.1.25", null, null, BarcodeFormat.QR_CODE));
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("192.168.1.25", shadowOf(a).getResultIntent().getStringExtra("ipAddress"));
        assertTrue(a.isFinishing());
    }

    /**
     * setup runs the lifecycle up to resume; the extra idle runs work posted during it before the
     * activity is handed back.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i);
        built.add(ac);
        ac.setup();
        idle();
        return ac.get();
    }

    /** Clicks the view and returns the class name of the screen started, or null. */
    static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles before reading, so a start posted by the click handler is still seen.
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Grants go to the application's shadow, so every activity built afterwards sees them.
     */
    static void grant(String... p) {
        ShadowEnvironment.addExternalDir("sd"); // Environment.isExternalStorageManager() reads it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 400 rounds of a 25 ms sleep and a looper drain, about 10 s in all; the final assert
     * fails the test if the condition never became true.
     */
    static void until(Callable<Boolean> ok) throws Exception {
        for (int i = 0; i < 400 && !ok.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(ok.call());
    }

    /** The view showing the text in the latest dialog, if it is showing. */
    static View dialog(String s) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a dialog left from an earlier step cannot match.
        return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), s) : null;
    }

    /**
     * findViewsWithText matches text that contains s, ignoring case; the first match is returned.
     */
    static View find(View root, String s) {
        ArrayList<View> l = new ArrayList<>();
        root.findViewsWithText(l, s, View.FIND_VIEWS_WITH_TEXT);
        return l.isEmpty() ? null : l.get(0);
    }

    /** A provider answering every query with fixed rows; keeps what is inserted. */
    static class Db extends ContentProvider {
        /**
         * Every query gets this same cursor, so moving or closing it in one caller affects later
         * queries.
         */
        final MatrixCursor rows;
        final List<ContentValues> added = new ArrayList<>();

        Db(String authority, String[] cols, Object[]... r) {
            rows = new MatrixCursor(cols);
            for (Object[] o : r) rows.addRow(o);
            // Registering in the constructor means creating a Db is enough to send that
            // authority's resolver calls here.
            ShadowContentResolver.registerProviderInternal(authority, this);
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        /**
         * Keeps the values and returns the uri with an id counting from 1, so the second insert
         * yields id 2.
         */
        public Uri insert(Uri u, ContentValues v) { added.add(v); return ContentUris.withAppendedId(u, added.size()); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
