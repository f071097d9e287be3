/*
 * Exercises AllFileActivity as a file browser over Robolectric's external storage. It covers
 * listing, sorting and opening files, the long-press actions for rename, suffix change, delete and
 * share, multi-select delete, zipping and unzipping, and the refusal of a zip entry that escapes
 * its target. open writes a fixed tree with known modification times before each test and starts
 * the activity. The helpers then find rows by displayed name, the newest popup window and the
 * newest dialog. They drive clicks and idle the main looper so the adapter data read by names() is
 * current.
 */
package com.bravoro.helper.tthree;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.bravoro.helper.tthree.activity.AllFileActivity;
import com.bravoro.helper.tthree.ad.*;
import com.bravoro.helper.tthree.adapter.HomeFileAdapter;
import com.bravoro.helper.tthree.entity.HomeFileModel;
import com.bravoro.helper.tthree.util.DecompressionUtils;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    File root = Environment.getExternalStorageDirectory();
    AllFileActivity a;
    HomeFileAdapter ad;
    RecyclerView rv;

    @Before
    public void open() throws Exception {
        // Set before the activity is built so the activity sees the static flag from the start.
        AdConfig.adDisable = true;
        // Each file holds its own relative path as content, which the unzip check compares later.
        // "Android/x" and ".hid" never appear in the expected listings, matching what disk()
        // filters out.
        for (String p : asList("Android/x", ".hid", "dir/in.doc", "noext", "Z.pdf", "B.txt", "a.tar.gz")) {
            File f = new File(root, p);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), p.getBytes());
        }
        String[] byTime = {"noext", "Z.pdf", "B.txt", "dir", "a.tar.gz"};
        // Modification times step one day (86,400,000 ms) apart in byTime order, so the time sort
        // is expected to list noext first and a.tar.gz last.
        for (int i = 0; i < 5; i++) new File(root, byTime[i]).setLastModified(1600000000000L + i * 86400000L);
        a = Robolectric.buildActivity(AllFileActivity.class).setup().get();
        rv = a.findViewById(R.id.recycler_home);
        ad = (HomeFileAdapter) rv.getAdapter();
    }

    @Test
    public void browseSortOpen() {
        // The default order is by name, ignoring case: a, B, dir, noext, Z.
        assertEquals(asList("a.tar.gz", "B.txt", "dir", "noext", "Z.pdf"), names());
        row("dir").performClick();
        TextView folder = a.findViewById(R.id.tv_home_folder);
        assertEquals(asList("in.doc"), names());
        // Inside a folder the header reads "返回上一级", a line break and the folder path; clicking it
        // goes back up, and at the root it shows only the root path.
        assertEquals("返回上一级\n" + new File(root, "dir"), folder.getText().toString());
        folder.performClick();
        assertEquals(root.getAbsolutePath(), folder.getText().toString());
        sortBy(R.id.rb_sort_type);
        // Expected type sort: the folder first and the file with no extension last.
        assertEquals(asList("dir", "Z.pdf", "B.txt", "a.tar.gz", "noext"), names());
        sortBy(R.id.rb_sort_time);
        assertEquals(asList("noext", "Z.pdf", "B.txt", "dir", "a.tar.gz"), names());
        row("Z.pdf").performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void renameShareDelete() {
        // "c.tar" becomes c.tar.gz and "md" on B.txt becomes B.md, so a name edit keeps the last
        // suffix and a suffix edit replaces it.
        op("a.tar.gz", R.id.iv_file_update_name, "c.tar", "确定");
        op("noext", R.id.iv_file_update_name, "plain", "确定");
        op("B.txt", R.id.iv_file_update_suffix, "md", "确定");
        op("dir", R.id.iv_file_delete, null, "确定");
        assertEquals(disk(), names());
        assertEquals(asList("B.md", "c.tar.gz", "plain", "Z.pdf"), names());
        // Sharing opens no dialog, so no button is passed.
        op("Z.pdf", R.id.iv_file_share, null, null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void renamedRowsFollowTheirNames() {
        op("dir", R.id.iv_file_update_name, "Docs", "确定");
        row("Docs").performClick();
        assertEquals("返回上一级\n" + new File(root, "Docs"), folder());
        a.onBackPressed(); // the back key goes up a level
        assertEquals(root.getAbsolutePath(), folder());
        op("noext", R.id.iv_file_update_suffix, "jpg", "确定");
        row("noext.jpg").performClick();
        assertEquals("image/*", shadowOf(a).getNextStartedActivity().getType());
        assertFalse(a.isFinishing());
        a.onBackPressed(); // at the root it leaves
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressOnlyOpensActions() {
        View r = row("dir");
        long t = SystemClock.uptimeMillis();
        // A press held for one second of looper time, longer than a long-press timeout, then
        // released at the same point. It must open the action popup without entering the folder.
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        r.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNotNull(popup().findViewById(R.id.iv_file_delete));
        assertEquals(root.getAbsolutePath(), folder()); // the folder was not entered
    }

    @Test
    public void selectDeleteZipUnzip() throws Exception {
        View check = a.findViewById(R.id.tv_home_check);
        // Enters select mode and selects Z.pdf, then leaves and re-enters it; the selection must
        // come back empty.
        check.performClick();
        row("Z.pdf").performClick();
        check.performClick();
        check.performClick();
        assertTrue(ad.getCheckModels().isEmpty());
        ad.checkAll(true);
        assertEquals(5, ad.getCheckModels().size());
        ad.checkAll(false);
        // Z.pdf is clicked twice and ends unselected, as the delete below shows. Its check icon is
        // then expected at level 1.
        for (String n : asList("B.txt", "noext", "Z.pdf", "Z.pdf")) row(n).performClick();
        assertEquals(1, ((ImageView) row("Z.pdf").findViewById(R.id.iv_item_home_file_check)).getDrawable().getLevel());
        a.findViewById(R.id.iv_home_file_delete).performClick();
        dialog(null, "确定");
        assertEquals(asList("a.tar.gz", "dir", "Z.pdf"), disk());
        assertEquals(disk(), names());

        check.performClick();
        row("a.tar.gz").performClick();
        row("dir").performClick();
        // Zipping a.tar.gz and dir adds one archive, making four entries; the test then takes the
        // first listed name as that archive.
        a.findViewById(R.id.iv_home_file_compress).performClick();
        until(() -> names().size() == 4);
        String zip = names().get(0);
        row(zip).performClick();
        // Confirming with "是" unpacks into a folder named after the archive without ".zip", making
        // five entries.
        dialog(null, "是");
        File out = new File(root, zip.replace(".zip", ""));
        until(() -> names().size() == 5);
        // Contents equal the relative paths, so the nested file must come out under its folder.
        for (String n : asList("dir/in.doc", "a.tar.gz"))
            assertEquals(n, new String(Files.readAllBytes(new File(out, n).toPath())));
    }

    @Test
    public void unzipRefusesEscape() throws Exception {
        File zip = new File(root, "e.zip");
        try (ZipOutputStream o = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry named "../evil" resolves outside the target folder: upZipFile must return
            // false and write nothing beside root.
            o.putNextEntry(new ZipEntry("../evil"));
            o.write(1);
        }
        assertFalse(DecompressionUtils.upZipFile(zip, root + "/out"));
        assertFalse(new File(root.getParentFile(), "evil").exists());
    }

    String folder() {
        return ((TextView) a.findViewById(R.id.tv_home_folder)).getText().toString();
    }

    List<String> names() {
        List<String> l = new ArrayList<>();
        for (HomeFileModel m : ad.getData()) l.add(m.getFileName());
        return l;
    }

    List<String> disk() {
        List<String> l = new ArrayList<>(asList(root.list()));
        // Mirrors the listing rules: dot names and the Android folder are hidden, and the order
        // ignores case.
        l.removeIf(n -> n.startsWith(".") || n.equals("Android"));
        l.sort(String.CASE_INSENSITIVE_ORDER);
        return l;
    }

    View row(String name) {
        // Scrolling first makes the row's view holder exist. A name that is not listed gives -1.
        int p = names().indexOf(name);
        rv.scrollToPosition(p);
        idle();
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    View popup() {
        // The last view added to the window manager is the popup that was opened most recently.
        List<View> v = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return v.get(v.size() - 1);
    }

    void sortBy(int id) {
        a.findViewById(R.id.rl_home_title_).performClick();
        popup().findViewById(id).performClick();
        idle();
    }

    void op(String name, int id, String text, String button) {
        // A long click opens the action popup. The chosen action is tapped, and a dialog is filled
        // in only when a button is given.
        row(name).performLongClick();
        popup().findViewById(id).performClick();
        if (button != null) dialog(text, button);
    }

    static void dialog(String text, String button) {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first EditText found gets the text. The button is matched as any TextView with that
        // exact text, since Button is a TextView.
        if (text != null) ((EditText) find(d, v -> v instanceof EditText)).setText(text);
        find(d, v -> v instanceof TextView && button.equals(((TextView) v).getText().toString())).performClick();
        idle();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first pre-order search, checking v itself first and returning the first match or
        // null.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    static void until(BooleanSupplier c) throws Exception {
        // Up to 250 rounds of a 20 ms sleep plus a full looper idle, about 5 s in total before the
        // assert fails.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(c.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
