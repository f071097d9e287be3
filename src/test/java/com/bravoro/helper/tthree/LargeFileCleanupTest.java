/*
 * Checks that the large-file screen lists only files of at least 10 MiB under external storage,
 * leaving out the Android folder, and that selecting and deleting them works. The test creates
 * files of chosen lengths and waits for two rows. It opens a row's detail sheet, toggles row
 * checkboxes while watching the select-all icon, then selects all and confirms the delete dialog.
 * row idles the looper before each holder lookup so the rows are bound. check asserts the
 * select-all state after every toggle.
 */
package com.bravoro.helper.tthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.bravoro.helper.tthree.activity.LargeFileCleanupActivity;
import com.bravoro.helper.tthree.ad.AdConfig;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LargeFileCleanupTest {
    File root = Environment.getExternalStorageDirectory();
    LargeFileCleanupActivity a;

    @Test
    public void findSelectDelete() throws Exception {
        AdConfig.adDisable = true;
        // 20 << 20 is 20,971,520 bytes, shown as 20.0MB. 10 << 20 sits exactly at the threshold
        // and is still listed.
        File big = make("sub/b.mp4", 20 << 20), ten = make("ten.bin", 10 << 20);
        // One byte short of 10 MiB, so it must not be listed.
        make("nine.bin", (10 << 20) - 1);
        // Larger than both listed files but inside the Android folder, which the scan leaves out.
        make("Android/c.bin", 30 << 20);
        a = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_large_file);
        // Polls until the background scan yields exactly the two expected rows.
        FileManagerTest.until(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("b.mp4 20.0MB", text(row(0), R.id.tv_item1) + " " + text(row(0), R.id.tv_item2));
        assertEquals("ten.bin 10.0MB", text(row(1), R.id.tv_item1) + " " + text(row(1), R.id.tv_item2));

        row(0).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("b.mp4", text(sheet, R.id.tv_name));
        // The path line is a fixed label, a newline and the file's absolute path.
        assertEquals("路径：\n" + big, text(sheet, R.id.tv_path));

        // Checking row 0 alone leaves select-all off, adding row 1 turns it on, and unchecking row
        // 0 turns it off again.
        check(0, false);
        check(1, true);
        check(0, false);
        a.findViewById(R.id.qib_all_check).performClick();
        assertTrue(allChecked());
        a.findViewById(R.id.qb_delete).performClick();
        // Confirms the delete by the dialog button's text.
        FileManagerTest.dialog(null, "确定");
        assertFalse(big.exists() || ten.exists());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_large_file).getVisibility());
    }

    File make(String path, long size) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        // setLength sets the file size without writing data, so large sizes stay cheap to create.
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    /**
     * The select-all state is read from the mipmap the icon was created from; the checked icon
     * means every row is selected.
     */
    boolean allChecked() {
        return shadowOf(((ImageView) a.findViewById(R.id.qib_all_check)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_large_file_check_t;
    }

    View row(int p) {
        FileManagerTest.idle();
        return ((RecyclerView) a.findViewById(R.id.recycler_large_file)).findViewHolderForAdapterPosition(p).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void check(int p, boolean all) {
        row(p).findViewById(R.id.qib_item).performClick();
        assertEquals(all, allChecked());
    }
}
