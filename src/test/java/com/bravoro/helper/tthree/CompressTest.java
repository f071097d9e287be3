/*
 * Drives picture compression through CompressPicActivity, video compression through
 * CompressVidActivity, and the row states of CompressVidAdapter under Robolectric. setUp provides
 * external storage, the storage permission and a bare host activity. Each test asks a screen to
 * show from that host, then builds the started activity from the intent the host recorded. Work
 * that runs off the main thread is awaited with until, which also advances the main looper.
 */
package com.bravoro.helper.tthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.*;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.*;
import androidx.viewpager2.widget.ViewPager2;
import com.bravoro.helper.tthree.activity.*;
import com.bravoro.helper.tthree.adapter.CompressVidAdapter;
import com.bravoro.helper.tthree.entity.MediaModel;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.jcodec.api.*;
import org.jcodec.common.model.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 14 and 15: picture and video compression. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressTest {
    /**
     * Serves only as the starting activity; its shadow holds the intent that each show call
     * starts.
     */
    FragmentActivity host;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(App.getContext()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        host = Robolectric.setupActivity(FragmentActivity.class);
    }

    static MediaModel media(File f) {
        MediaModel m = new MediaModel();
        m.setPath(f.getPath());
        return m;
    }

    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Polls up to 400 times. Each pass sleeps 20 ms of real time so background work can advance,
     * then runs 50 ms of main-looper time so posted callbacks run. The final assert makes a
     * timeout, about 8 s of real time, fail the test.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    <T extends Activity> T open(Class<T> c) {
        // Consumes the host's next started intent, so each call must follow exactly one show call.
        return Robolectric.buildActivity(c, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static String row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so i must be a
        // visible position.
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item2)).getText().toString();
    }

    @Test
    public void compressPictures() throws Exception {
        ArrayList<MediaModel> pics = new ArrayList<>();
        // Height is half the width, giving 40x20 and 80x40 source pictures.
        for (int w : new int[]{40, 80}) {
            File f = file(w + ".png");
            try (OutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pics.add(media(f));
        }
        CompressPicActivity.Companion.show(host, pics);
        CompressPicActivity a = Robolectric.buildActivity(CompressPicActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().recreate().get(); // turned: the pictures' fragments are restored
        assertEquals(pics.get(0).getPath(), a.getSupportFragmentManager().findFragmentByTag("f0").requireArguments().getString("pic"));
        ViewPager2 pager = a.findViewById(R.id.vp2_compress_pic);
        TextView index = a.findViewById(R.id.tv_compress_pic_index);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("1/2", index.getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", index.getText().toString());
        ((SeekBar) a.findViewById(R.id.sb_pixel)).setProgress(15);
        a.findViewById(R.id.rb_format2).performClick();
        a.findViewById(R.id.qib_save).performClick();
        // Saving ends by finishing the activity, which marks the end of the background work.
        until(a::isFinishing);
        // A TreeSet makes the check independent of listing order, and the two distinct sizes
        // require both outputs to exist.
        Set<String> sizes = new TreeSet<>();
        for (File f : new File(App.getContext().getImgPath()).listFiles()) {
            assertTrue(f.getName().endsWith(".webp"));
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            sizes.add(b.getWidth() + "x" + b.getHeight());
        }
        assertEquals(new TreeSet<>(Arrays.asList("10x5", "20x10")), sizes);
    }

    @Test
    public void compressVideos() throws Exception {
        File mp4 = file("v.mp4"), txt = file("v.txt");
        // Ten 64x48 frames at 10 fps, each with its first plane filled with i*20 so the frames
        // differ.
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(mp4, 10);
        for (int i = 0; i < 10; i++) {
            Picture p = Picture.create(64, 48, ColorSpace.RGB);
            Arrays.fill(p.getPlaneData(0), (byte) (i * 20));
            enc.encodeNativeFrame(p);
        }
        enc.finish();
        try (OutputStream out = new FileOutputStream(txt)) {
            out.write("no video".getBytes());
        }
        CompressVidActivity.Companion.show(host, new ArrayList<>(Arrays.asList(media(mp4), media(txt))));
        CompressVidActivity a = open(CompressVidActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_compress_vid);
        List<String> states = new ArrayList<>();
        // Each change notification records "position:progress", with the progress read by
        // reflection from the adapter's compressProgress field.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int p, int n) {
                states.add(p + ":" + ReflectionHelpers.getField(rv.getAdapter(), "compressProgress"));
            }
        });
        Button start = a.findViewById(R.id.qb_compress_start);
        start.performClick();
        until(() -> "压缩完成".contentEquals(start.getText()));
        // Item 0 runs from 0 to 90 in steps of 10, then 99, then 100. The text item starts at 0
        // and then jumps to -100, which is the failure value.
        assertEquals("[0:0, 0:10, 0:20, 0:30, 0:40, 0:50, 0:60, 0:70, 0:80, 0:90, 0:99, 0:100, 1:0, 1:-100]", states.toString());
        assertEquals("压缩失败！", row(rv, 1));
        File[] out = new File(App.getContext().getVideoPath()).listFiles();
        // Only the real video produces a file; the failed item leaves nothing behind.
        assertEquals(1, out.length);
        assertTrue(out[0].getName().endsWith(".mp4"));
        // Frame 9 is the last of the ten, and 32x24 is half of 64x48 on each side.
        Picture f = FrameGrab.getFrameFromFile(out[0], 9);
        assertEquals(32, f.getCroppedWidth());
        assertEquals(24, f.getCroppedHeight());
    }

    @Test
    public void vidAdapterStates() {
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        CompressVidAdapter adapter = new CompressVidAdapter(new ArrayList<>(Arrays.asList(media(file("a")), media(file("b")))));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        // Paired arrays: each progress value and the text that row 1 must then show, with -100
        // meaning failure.
        int[] progress = {37, 100, -100};
        String[] text = {"压缩中 37%", "压缩完成~", "压缩失败！"};
        for (int i = 0; i < 3; i++) {
            adapter.setCompressPosition(1, progress[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals(text[i], row(rv, 1));
        }
        // Row 0 never received a progress value, so its status text stays GONE.
        assertEquals(android.view.View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item2).getVisibility());
    }
}
