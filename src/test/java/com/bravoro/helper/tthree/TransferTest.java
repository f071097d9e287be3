package com.bravoro.helper.tthree;

import static android.app.Activity.RESULT_OK;
import static com.bravoro.helper.tthree.PickersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravoro.helper.tthree.activity.*;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.bravoro.helper.tthree.entity.TransmissionStatusModel;
import com.bravoro.helper.tthree.entity.event.SendFileEvent;
import com.bravoro.helper.tthree.entity.event.TransmissionType;
import com.bravoro.helper.tthree.util.FileUtils;
import com.bravoro.helper.tthree.util.ThisUtils;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 11, 12 over loopback: contacts, send, resume, failure, receive (one receive loop per JVM). */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Holds one "TYPEposition" entry per event. Events may be posted from a sending thread while
     * the test thread reads the list, so it uses a list that allows concurrent writes and reads.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        new PickersTest().reset();
        // EventBus keeps every registered subscriber until it is unregistered, so tearDown must
        // undo this; registering the same instance twice would throw.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        new PickersTest().close();
    }

    @Subscribe
    public void on(SendFileEvent e) {
        // For example, a SUCCESS event for position 1 is recorded as "SUCCESS1", and the trailing
        // whole-send event as "SUCCESS-1".
        events.add(e.getType() + "" + e.getPosition());
    }

    @Test
    public void receive() throws Exception {
        Activity w = receiver();
        // Flag 0 marks an image and flag 2 a video; the video's 700000 bytes is larger than 512
        // KB.
        MediaModel a = media("a.jpg", 3000, 0), b = media("b.png", 10, 0), v = media("v.mp4", 700000, 2);
        Activity t = send(1, a, b);
        until(() -> dialog("发送完成！") != null);
        // "PROGRESS." matches the word plus one position character, so every single-digit progress
        // entry is removed and only the start, end and final events are compared.
        assertEquals("[SENDING0, SENDING1, SUCCESS0, SUCCESS1, SUCCESS-1]", events.toString().replaceAll("PROGRESS., ", ""));
        RecyclerView rv = t.findViewById(R.id.recycler_transmission);
        rv.getAdapter().notifyDataSetChanged(); // rows keep their end state when bound again
        // Runs the pending bind on the main looper so the row read below shows the rebound state.
        idle();
        // b holds 10 bytes, so the size column reads "10B" and the progress bar stands at 10.
        assertEquals("发送完成 " + b.getSize() + " 10", row(rv, 1));
        // Acknowledging the completion dialog closes the sending screen.
        dialog("知道了").performClick();
        assertTrue(t.isFinishing());
        events.clear();
        send(2, v);
        until(() -> dialog("发送完成！") != null);
        // Each run of progress entries for position 0 collapses to one "P, ", so this asserts that
        // the file produced at least one progress event.
        assertEquals("[SENDING0, P, SUCCESS0, SUCCESS-1]", events.toString().replaceAll("(PROGRESS0, )+", "P, ")); // one at 512 KB at least
        assertTrue(ThisUtils.sendModels.isEmpty());
        // Once a send finishes, both the shared queue and the shared address are cleared.
        assertNull(ThisUtils.sendAddress);
        assertEquals(1, ThisUtils.statusModels.size()); // the new send dropped the first one's
        String log = ((TextView) w.findViewById(R.id.tv_waiting_connection)).getText().toString();
        for (MediaModel m : new MediaModel[]{a, b, v}) {
            // The received copy keeps the source file name and lands in the image folder for flag
            // 0 or in the video folder otherwise.
            File got = new File(m.getFlag() == 0 ? App.getContext().getImgPath() : App.getContext().getVideoPath(), new File(m.getPath()).getName());
            assertArrayEquals(Files.readAllBytes(new File(m.getPath()).toPath()), Files.readAllBytes(got.toPath()));
            // The receiving screen logs one "已保存：" line with the full saved path for each file.
            assertTrue(log, log.contains("已保存：" + got));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(got.getPath()));
        }
        assertTrue(log, log.endsWith("接收完成！\n"));
    }

    @Test
    public void sendErrors() throws Exception {
        MediaModel a = media("a.jpg", 10, 0), b = media("b.jpg", 20, 0);
        // A send with no address finishes the screen at once, with the transfer-error toast.
        Activity t = open(TransmissionActivity.class, new Intent().putExtra("transmissionType", 1));
        assertTrue(t.isFinishing());
        assertEquals("传输错误！", ShadowToast.getTextOfLatestToast());
        // An address with no media list fails the same way, with the image-error toast.
        t = open(TransmissionActivity.class, new Intent().putExtra("transmissionType", 1).putExtra("transmissionAddress", "127.0.0.1"));
        assertTrue(t.isFinishing());
        assertEquals("图片错误！", ShadowToast.getTextOfLatestToast());
        // Neither rejected start posted any send event.
        assertTrue(events.isEmpty());
        // A receiver that takes the bytes and never answers; the receive loop, if any, can't bind
        // again while this holds its lock.
        synchronized (ThisUtils.class) {
            // The field is static, so the reflective get and set take null as their instance; the
            // receive loop's socket is closed first to free the port.
            Closeable c = (Closeable) server().get(null);
            if (c != null) c.close();
            server().set(null, null);
            try (ServerSocket mute = new ServerSocket()) {
                // Reuse allows the bind to succeed while the old socket's port is still in
                // TIME_WAIT.
                mute.setReuseAddress(true);
                until(() -> { // the closed one may hold the port until its accept returns
                    try {
                        if (!mute.isBound()) mute.bind(new InetSocketAddress(ThisUtils.PORT));
                    } catch (BindException ignored) {
                    }
                    return mute.isBound();
                });
                new Thread(() -> {
                    try (Socket s = mute.accept()) {
                        // If no byte arrives for 500 ms the read throws and the try closes the
                        // socket, so a sender waiting for a reply sees the connection end.
                        s.setSoTimeout(500);
                        while (s.getInputStream().read() >= 0) ;
                    } catch (Exception ignored) {
                    }
                }).start();
                t = send(1, a, b);
                // Waiting for the cleared address as well as the dialog ensures the sender has
                // finished its cleanup before the assertions below.
                until(() -> ThisUtils.sendAddress == null && dialog("发送失败！请检查两台设备是否在同一网络下！") != null);
            }
        }
        assertEquals("[SENDING0, SENDING1, FAIL0, FAIL1, FAIL-1]", events.toString().replaceAll("PROGRESS., ", ""));
        RecyclerView rv = t.findViewById(R.id.recycler_transmission);
        // A failed row keeps its size text, and its bar shows the file's byte count (10).
        assertEquals("发送失败 10B 10", row(rv, 0));
        assertEquals("发送失败 20B 20", row(rv, 1));
        assertTrue(ThisUtils.sendModels.isEmpty());
    }

    @Test
    public void resume() throws Exception {
        for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) ThisUtils.sendModels.add(media(n, 2000, 0));
        ThisUtils.sendAddress = "127.0.0.1";
        ThisUtils.sendType = 1; // the screen's extras below are ignored while this send runs
        // Row 0 is mid-transfer at 1000 bytes, row 1 is done, row 2 failed at 500 bytes, and row 3
        // has no status.
        ThisUtils.statusModels.put(0, new TransmissionStatusModel(TransmissionType.PROGRESS, 1000));
        ThisUtils.statusModels.put(1, new TransmissionStatusModel(TransmissionType.SUCCESS, 1000));
        ThisUtils.statusModels.put(2, new TransmissionStatusModel(TransmissionType.FAIL, 500));
        Activity t = send(2, media("v.mp4", 10, 2));
        // Gives any sender that might have started time to post an event before the check below.
        Thread.sleep(300);
        idle();
        assertTrue(events.isEmpty()); // no second sender
        assertEquals(4, ThisUtils.sendModels.size());
        RecyclerView rv = t.findViewById(R.id.recycler_transmission);
        // Progress rows show the stored byte count, so 1000 renders as "1000B" with the bar at
        // 1000.
        assertEquals("发送中 1000B 1000", row(rv, 0));
        // A finished row shows the file's own size rather than the stored 1000: 2000 bytes gives
        // "2.0KB" and a full bar of 2000.
        assertEquals("发送完成 2.0KB 2000", row(rv, 1));
        assertEquals("发送失败 500B 500", row(rv, 2));
        // A row with no stored status shows the waiting label at 0.
        assertEquals("等待发送 0KB 0", row(rv, 3));
    }

    @Test
    public void contacts() throws Exception {
        // The contacts are sent to the receive loop started here.
        receiver();
        grant("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Bob's 150 row appears twice, yet only one 150 reaches the receiver, as the final check
        // shows.
        Db db = new Db("com.android.contacts", new String[]{"display_name", "data1", "name_raw_contact_id", "mimetype"},
                c("Ann", "138 0000 0000"), c("Ann", "139"), c("Bob", "150"), c("Bob", "150"));
        Activity p = open(PickerContactsActivity.class, null);
        View root = p.getWindow().getDecorView();
        // The list loads asynchronously, so the test waits until the last number is shown.
        until(() -> find(root, "150") != null);
        // Numbers are matched with their spaces removed. These three toggles leave nothing
        // selected, so the send button only shows a toast and starts no screen.
        for (String n : new String[]{"13800000000", "139", "150"}) toggle(root, n);
        assertNull(click(p, R.id.top_bar_right_text));
        assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());
        // Only 138… and 150 are reselected, so 139 must not be sent.
        toggle(root, "13800000000");
        toggle(root, "150");
        p.findViewById(R.id.top_bar_right_text).performClick();
        Intent scan = shadowOf(p).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // Stands in for a scan that returned the receiver's address, which starts the send.
        shadowOf(p).receiveResult(scan, RESULT_OK, new Intent().putExtra("ipAddress", "127.0.0.1"));
        until(() -> dialog("发送完成~") != null);
        List<String> got = new ArrayList<>();
        for (ContentValues v : db.added) if (v.getAsString("data1") != null) got.add(v.getAsString("data1"));
        Collections.sort(got);
        // Names appear among the data1 values too, because structured-name rows keep the display
        // name in data1. Sorting makes the expected list independent of write order.
        assertEquals("[13800000000, 150, Ann, Bob]", got.toString());
    }

    static Object[] c(String name, String number) {
        // Fills the four Db columns in order; every row uses raw contact id 1 and the phone
        // mimetype.
        return new Object[]{name, number, 1, "vnd.android.cursor.item/phone_v2"};
    }

    static void toggle(View root, String number) {
        View v = find(root, number);
        while (!(v instanceof QMUICommonListItemView)) v = (View) v.getParent();
        v.performClick();
    }

    /** Opens the receiving screen; its loop thread starts once per JVM. */
    static Activity receiver() throws Exception {
        grant("android.permission.MANAGE_EXTERNAL_STORAGE");
        Activity w = open(WaitingConnectionActivity.class, null);
        // The field becomes non-null once the receive loop has opened its server socket.
        until(() -> server().get(null) != null);
        return w;
    }

    static Field server() throws Exception {
        // The socket is a private static field of ThisUtils, so it is reached reflectively.
        Field f = ThisUtils.class.getDeclaredField("serverSocket");
        f.setAccessible(true);
        return f;
    }

    static Activity send(int type, MediaModel... m) {
        // The screen takes the type, the loopback address and the media list from these extras.
        return open(TransmissionActivity.class, new Intent().putExtra("transmissionType", type)
                .putExtra("transmissionAddress", "127.0.0.1")
                .putParcelableArrayListExtra("transmissionData", new ArrayList<>(Arrays.asList(m))));
    }

    static MediaModel media(String name, int size, int flag) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        byte[] d = new byte[size];
        // Seeding with the size makes the contents repeatable, so the same size always gives the
        // same bytes.
        new Random(size).nextBytes(d);
        Files.write(f.toPath(), d);
        MediaModel m = new MediaModel();
        m.setPath(f.getPath());
        m.setFlag(flag);
        // setSizeV holds the raw byte count, and setSize the text shown in rows; for example 10
        // gives "10B" and 2000 gives "2.0KB".
        m.setSizeV(size);
        m.setSize(FileUtils.convertFileSize(size));
        return m;
    }

    static String row(RecyclerView rv, int i) {
        // The row must already be laid out; otherwise the holder lookup returns null.
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        // Joins the status label, the size text and the bar's progress with single spaces.
        return ((TextView) v.findViewById(R.id.tv_item1)).getText() + " " + ((TextView) v.findViewById(R.id.tv_item2)).getText()
                + " " + ((ProgressBar) v.findViewById(R.id.pb_item)).getProgress();
    }
}
