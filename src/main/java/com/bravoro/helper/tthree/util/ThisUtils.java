/*
 * Runs both ends of a transfer. A sender sets sendModels and sendAddress, then calls SendFile or
 * SendContacts on a worker thread; SendFile keeps each row's state in statusModels and posts every
 * step as a SendFileEvent on EventBus. A receiver thread calls Receive repeatedly: each call
 * accepts one connection on a lazily bound shared socket, stores files by flag into the app's
 * picture, video or download folder or inserts contacts, and appends to receiveInfo while posting
 * each line as a ReceiveFileEvent.
 */
package com.bravoro.helper.tthree.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.SparseArray;

import com.bravoro.helper.tthree.App;
import com.bravoro.helper.tthree.entity.ContactsModel;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.bravoro.helper.tthree.entity.TransmissionStatusModel;
import com.bravoro.helper.tthree.entity.event.ReceiveFileEvent;
import com.bravoro.helper.tthree.entity.event.SendFileEvent;
import com.bravoro.helper.tthree.entity.event.TransmissionType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Phone-to-phone transfer over plain TCP on {@link #PORT}. One connection carries one batch:
 * <pre>
 * byte kind (KIND_FILES / KIND_CONTACTS)
 * files:    int count, then per file: UTF name, int flag (MediaModel flag), long length, bytes
 * contacts: int length, then that many bytes of UTF-8 JSON (name -> list of ContactsModel)
 * </pre>
 * The receiver answers one ACK byte once the whole batch is stored; no ACK means failure.
 */
public class ThisUtils {

    /**
     * Used both to connect as sender and to bind as receiver, so both phones must agree on it.
     */
    public static final int PORT = 12580;

    private static final int KIND_FILES = 1;
    private static final int KIND_CONTACTS = 2;
    /**
     * Single byte the receiver writes after storing everything; the sender treats end of stream or
     * any other value as failure.
     */
    private static final int ACK = 1;
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Milliseconds a single blocking read may wait on either side before the batch fails with a
     * timeout.
     */
    private static final int READ_TIMEOUT = 120000;
    /**
     * 64 KB, used for the socket stream buffers and for the chunk copied per read.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * PROGRESS is posted when this much time or this many bytes passed since the last one.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;
    /**
     * With 64 KB chunks, a fast link posts at most every eighth chunk (512 KB), a slow one about
     * every 100 ms.
     */
    private static final long PROGRESS_INTERVAL_BYTES = 512 * 1024;
    /**
     * Contacts provider limit is 500 operations per batch.
     */
    private static final int MAX_OPS = 400;

    /**
     * Items of the running send (1 pictures, 2 videos). Replaced by a new empty list when a batch
     * ends, so a screen still showing the old list keeps its rows.
     */
    public static ArrayList<MediaModel> sendModels = new ArrayList<>();
    /**
     * Read once by SendFile and directly by SendContacts; both leave it null afterwards, so it
     * must be set before each send.
     */
    public static volatile String sendAddress;
    public static int sendType;
    /**
     * Status by row of sendModels; no entry means not started. Kept when a batch ends, for the rows
     * still shown; TransmissionActivity clears it when it sets up a new send.
     */
    public static final SparseArray<TransmissionStatusModel> statusModels = new SparseArray<>();
    public static volatile boolean isSendDestroy;
    public static volatile boolean isReceiveDestroy;
    public static boolean isStartReceive;
    /**
     * 1 while a batch is being received, else 0.
     */
    public static volatile int receiveStatus;
    /**
     * Log of the batch being (or last) received.
     */
    public static volatile String receiveInfo = "";

    /**
     * Shared by every Receive call and guarded by the two synchronized helpers; null means not
     * bound, and the next call binds again.
     */
    private static ServerSocket serverSocket;

    public interface SendContactsListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Sends every item of sendModels to sendAddress. Blocking; run on a worker thread.
     */
    public static void SendFile() {
        // Local copies of the shared list and address, so replacing them on the main thread at the
        // end cannot change this batch midway.
        ArrayList<MediaModel> models = sendModels;
        String address = sendAddress;
        boolean success = false;
        try (Socket socket = connect(address)) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE));
            // Header written before any file: kind byte, then the item count the receiver loops
            // over.
            out.writeByte(KIND_FILES);
            out.writeInt(models.size());
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < models.size(); i++) {
                MediaModel model = models.get(i);
                // The same object is kept in statusModels and changed in place below, so readers
                // see progress without new entries.
                TransmissionStatusModel status = new TransmissionStatusModel(TransmissionType.SENDING, 0);
                statusModels.put(i, status);
                postSend(TransmissionType.SENDING, i);
                File file = new File(model.getPath());
                try (InputStream in = new FileInputStream(file)) {
                    // Length is fixed here and sent ahead of the bytes; the receiver reads exactly
                    // this many, so the loop below never sends more even if the file grows.
                    long length = file.length();
                    out.writeUTF(file.getName());
                    out.writeInt(model.getFlag());
                    out.writeLong(length);
                    long sent = 0;
                    long lastBytes = 0;
                    long lastTime = System.nanoTime();
                    while (sent < length) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
                        // A file that shrank after its length was sent would leave the stream out
                        // of step, so the whole batch is aborted instead.
                        if (n < 0) {
                            throw new EOFException(file.getPath());
                        }
                        out.write(buffer, 0, n);
                        sent += n;
                        status.setProgress((int) sent);
                        long now = System.nanoTime();
                        if (sent - lastBytes >= PROGRESS_INTERVAL_BYTES
                                || now - lastTime >= PROGRESS_INTERVAL_MS * 1000000L) {
                            lastBytes = sent;
                            lastTime = now;
                            status.setType(TransmissionType.PROGRESS);
                            postSend(TransmissionType.PROGRESS, i);
                        }
                    }
                }
                // Written, but done only once the receiver acknowledges the whole batch.
                status.setType(TransmissionType.PROGRESS);
                postSend(TransmissionType.PROGRESS, i);
            }
            // Pushes the buffered tail out before waiting for the answer; without it the last
            // bytes could stay in the buffer and no ACK would come.
            out.flush();
            // Blocks up to READ_TIMEOUT; -1 at end of stream also counts as no ACK.
            if (socket.getInputStream().read() != ACK) {
                throw new IOException("no ack");
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The batch's ACK decides every row: all done, or all failed.
        TransmissionType type = success ? TransmissionType.SUCCESS : TransmissionType.FAIL;
        // Every row gets a final event, including rows never reached because the batch failed
        // early.
        for (int i = 0; i < models.size(); i++) {
            TransmissionStatusModel status = statusModels.get(i);
            // Rows not started yet have no status; they get one with progress 0 so the list can
            // show the result.
            if (status == null) {
                statusModels.put(i, new TransmissionStatusModel(type, 0));
            } else {
                status.setType(type);
            }
            postSend(type, i);
        }
        postSend(type, -1);
        // Queued on the main thread behind the events above, where the adapter reads this state.
        boolean result = success;
        new Handler(Looper.getMainLooper()).post(() -> {
            sendModels = new ArrayList<>();
            sendAddress = null;
            if (isSendDestroy) {
                App.getContext().showToast(result ? "发送完成！" : "发送失败！");
            }
        });
    }

    /**
     * Sends the contacts JSON (name -> list of ContactsModel) to sendAddress. Blocking.
     */
    public static void SendContacts(String json, SendContactsListener listener) {
        boolean success = false;
        // Reads sendAddress directly; a null address makes InetSocketAddress throw
        // IllegalArgumentException, which ends up in the catch below as a failure.
        try (Socket socket = connect(sendAddress)) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            out.writeByte(KIND_CONTACTS);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            // Success means exactly the ACK byte came back; an empty answer or timeout is failure.
            success = socket.getInputStream().read() == ACK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendAddress = null;
        // Called on the sending thread, not the UI thread; a null listener just skips the result.
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    /**
     * Waits for one sender and stores its batch. Blocking; the caller calls it again in a loop.
     */
    public static void Receive() {
        ServerSocket server = getServerSocket();
        if (server == null) {
            sleep();
            return;
        }
        Socket socket;
        try {
            socket = server.accept();
        } catch (IOException e) {
            e.printStackTrace();
            // Accept failed, for example because the socket was closed; dropping it makes the next
            // call bind afresh.
            closeServerSocket();
            sleep();
            return;
        }
        // Marked busy and the log reset before any byte is read, so screens see a new batch at
        // once.
        receiveStatus = 1;
        receiveInfo = "";
        boolean success = false;
        try {
            socket.setSoTimeout(READ_TIMEOUT);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE));
            addInfo("开始接收...\n");
            int kind = in.readByte();
            if (kind == KIND_FILES) {
                receiveFiles(in);
            } else if (kind == KIND_CONTACTS) {
                receiveContacts(in);
            } else {
                throw new IOException("unknown kind " + kind);
            }
            // The ACK goes out only after every file or contact is stored, which is what lets the
            // sender mark all rows done.
            OutputStream out = socket.getOutputStream();
            out.write(ACK);
            out.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        addInfo(success ? "接收完成！\n" : "接收失败！\n");
        receiveStatus = 0;
        if (isReceiveDestroy) {
            App.getContext().showToast(success ? "接收完成！" : "接收失败！");
        }
    }

    private static void receiveFiles(DataInputStream in) throws IOException {
        int count = in.readInt();
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int i = 0; i < count; i++) {
            // Only the last path segment is used as name.
            String name = new File(in.readUTF()).getName();
            int flag = in.readInt();
            long length = in.readLong();
            String folder;
            // Flag follows MediaModel: 0 to pictures, 2 to videos, any other value to downloads.
            if (flag == 0) {
                folder = App.getContext().getImgPath();
            } else if (flag == 2) {
                folder = App.getContext().getVideoPath();
            } else {
                folder = App.getContext().getDownloadPath();
            }
            addInfo("接收中：" + name + "\n");
            // Never overwrites: a taken name gets a numbered suffix.
            File file = uniqueFile(folder, name);
            boolean done = false;
            try (OutputStream out = new FileOutputStream(file)) {
                long left = length;
                while (left > 0) {
                    // Reads at most what is left of this file, so the next file's header stays in
                    // the stream.
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new EOFException(name);
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
                done = true;
            } finally {
                // A partial file is removed when reading fails; files stored earlier in the batch
                // remain.
                if (!done) {
                    file.delete();
                }
            }
            MediaUtils.refreshSystemMedia(App.getContext(), file.getAbsolutePath());
            addInfo("已保存：" + file.getAbsolutePath() + "\n");
        }
    }

    private static void receiveContacts(DataInputStream in) throws Exception {
        // The JSON length is sent first so the whole text can be read in one readFully, which
        // throws EOFException when the sender stops short.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        String json = new String(bytes, StandardCharsets.UTF_8);
        Map<String, List<ContactsModel>> contacts = new Gson().fromJson(json,
                new TypeToken<Map<String, List<ContactsModel>>>() {
                }.getType());
        int count = 0;
        // A JSON text of null gives a null map; nothing is inserted and the count is 0.
        if (contacts != null) {
            ContentResolver resolver = App.getContext().getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (Map.Entry<String, List<ContactsModel>> entry : contacts.entrySet()) {
                // Flushed only between contacts, before adding the next, so one contact's
                // operations never split across two batches and its back reference stays valid.
                if (ops.size() >= MAX_OPS) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                }
                // Index of this contact's raw contact insert inside the current batch; the data
                // rows refer back to it to get its new id.
                int back = ops.size();
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getKey())
                        .build());
                if (entry.getValue() != null) {
                    for (ContactsModel model : entry.getValue()) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getContent())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());
                    }
                }
                count++;
            }
            if (!ops.isEmpty()) {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            }
        }
        addInfo("联系人已导入：" + count + "\n");
    }

    /**
     * folder/name, or name(1).ext, name(2).ext ... when taken.
     */
    private static File uniqueFile(String folder, String name) {
        // For 'a.jpg' taken, tries 'a(1).jpg', then 'a(2).jpg'. The dot must not be first, so
        // '.nomedia' becomes '.nomedia(1)' and 'readme' becomes 'readme(1)'.
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "(" + i + ")" + ext);
        }
        return file;
    }

    private static Socket connect(String address) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            // Closes the socket when connecting or setting the timeout fails, including the
            // IllegalArgumentException from a null address, then rethrows.
            socket.close();
            throw e;
        }
        return socket;
    }

    private static synchronized ServerSocket getServerSocket() {
        if (serverSocket == null) {
            try {
                ServerSocket server = new ServerSocket();
                // Must come before bind; lets the port be bound again right after a close while
                // old connections linger.
                server.setReuseAddress(true);
                try {
                    server.bind(new InetSocketAddress(PORT));
                } catch (IOException e) {
                    // A failed bind closes the socket and leaves the field null, so the method
                    // returns null and the next call retries.
                    server.close();
                    throw e;
                }
                serverSocket = server;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return serverSocket;
    }

    private static synchronized void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    private static void addInfo(String line) {
        // Keeps the whole log for screens opened later, while the event carries only the new line.
        receiveInfo = receiveInfo + line;
        EventBus.getDefault().post(new ReceiveFileEvent(line));
    }

    private static void postSend(TransmissionType type, int position) {
        EventBus.getDefault().post(new SendFileEvent(type, position));
    }

    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
