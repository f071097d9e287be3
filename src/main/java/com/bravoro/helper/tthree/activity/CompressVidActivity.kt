/*
 * Compresses the picked videos one after another on a background thread, writing each as a new
 * file with half the width and height. show packs the list into the intent, and init reads it back
 * and binds it to CompressVidAdapter. After the storage permission check, the start button runs
 * compress. compress feeds each source through HalfVideoEncoder.encode and turns its per-frame
 * callback into a percentage, posting every adapter update to the UI thread. HalfVideoEncoder
 * decodes frames with FrameGrab, averages 2x2 pixel blocks, converts to YUV420J when needed and
 * hands the pictures to an H.264 sink.
 */
package com.bravoro.helper.tthree.activity

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bravoro.helper.tthree.App
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.CompressVidAdapter
import com.bravoro.helper.tthree.entity.MediaModel
import com.bravoro.helper.tthree.util.FileUtils
import com.bravoro.helper.tthree.util.MediaUtils
import com.bravoro.helper.tthree.util.MyPermissionsUtils
import kotlinx.android.synthetic.main.activity_compress_vid.*
import org.jcodec.api.FrameGrab
import org.jcodec.api.transcode.PixelStore.LoanerPicture
import org.jcodec.api.transcode.SinkImpl
import org.jcodec.api.transcode.VideoFrameWithPacket
import org.jcodec.common.Codec
import org.jcodec.common.Format
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Packet
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil
import org.jcodec.scale.Transform
import org.jetbrains.anko.internals.AnkoInternals
import java.io.File
import java.io.IOException

class CompressVidActivity : AdActivity() {

    companion object {
        private const val paramsVids = "VIDS"
        /**
         * A null context starts nothing; otherwise the list travels as an intent extra under
         * paramsVids, which is why MediaModel must be Parcelable to be read back in init.
         */
        fun show(context: Context?, videos: ArrayList<MediaModel>) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context, CompressVidActivity::class.java, arrayOf(paramsVids to videos)
                )
            }
        }
    }

    lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: CompressVidAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_compress_vid
    }

    override fun init() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // A missing or empty list closes the screen before videos and adapter are assigned, so
        // nothing below runs without data.
        val vids = intent.getParcelableArrayListExtra<MediaModel>(paramsVids)
        if (vids.isNullOrEmpty()) {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videos = vids

        adapter = CompressVidAdapter(videos)
        recycler_compress_vid.layoutManager = LinearLayoutManager(this)
        recycler_compress_vid.adapter = adapter
        (recycler_compress_vid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        qb_compress_start.setOnClickListener {
            // compress runs only from havePermission, that is, after MyPermissionsUtils reports
            // the storage permission as granted.
            MyPermissionsUtils.requestPermissionsTurn(this,
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        compress()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    private fun compress() {
        // 只能开始一次
        if (!qb_compress_start.isEnabled) return
        qb_compress_start.isEnabled = false
        qb_compress_start.text = "压缩中..."
        // Videos are encoded strictly in list order on this one thread; each row is first reset to
        // 0 so its progress starts fresh.
        Thread {
            for ((position, model) in videos.withIndex()) {
                runOnUiThread { adapter.setCompressPosition(position, 0) }
                // The source is only read; the result goes to a new randomly named .mp4 under
                // App's videoPath.
                val out = File(App.getContext().videoPath + "/" + FileUtils.getRandomFileName() + ".mp4")
                // percent is the last value sent to the adapter for this video; comparing against
                // it limits UI posts to one per new value, at most 99 for a whole video however
                // many frames it has.
                var percent = 0
                // Any exception from decoding or encoding marks this video as failed, and the loop
                // goes on to the next one.
                val success = try {
                    HalfVideoEncoder.encode(File(model.path), out) { done, total ->
                        // 百分比变化时才刷新，完成前最多到 99
                        val p = if (total > 0) (done * 100 / total).coerceAtMost(99) else 0
                        if (p != percent) {
                            percent = p
                            runOnUiThread { adapter.setCompressPosition(position, p) }
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // By now the finally blocks in encode have closed the output channel, so the
                    // partial file can be removed.
                    out.delete()
                    false
                }
                if (success) {
                    // Only a finished file is passed to MediaUtils for the system media refresh.
                    MediaUtils.refreshSystemMedia(this, out.absolutePath)
                }
                // 100 marks success and -100 marks failure for the adapter, replacing the capped
                // 99.
                runOnUiThread { adapter.setCompressPosition(position, if (success) 100 else -100) }
            }
            // Runs after every video has succeeded or failed; the button stays disabled, so the
            // batch cannot be started again on this screen.
            runOnUiThread {
                qb_compress_start.text = "压缩完成"
                Toast.makeText(this, "压缩完成~", Toast.LENGTH_SHORT).show()
            }
        }.start()
    }
}

/**
 * Re-encodes a video with jcodec at half its width and height (even numbers), H.264 only; the
 * audio track is not kept.
 */
private object HalfVideoEncoder {

    /** onFrame(done, total) after each frame; total is 0 when the track does not tell it. */
    fun encode(src: File, out: File, onFrame: (Int, Int) -> Unit) {
        // The input channel is opened first and closed by the outer finally even if FrameGrab
        // cannot parse the file.
        val input = NIOUtils.readableChannel(src)
        try {
            val grab = FrameGrab.createFrameGrab(input)
            val meta = grab.videoTrack.meta
            // total and fps come from the track metadata, and fps falls back to 25. For example,
            // 300 frames over 12.0 s gives 25, and 299 frames over 10.0 s rounds 29.9 up to 30.
            // The floor of 1 catches cases like 1 frame over 3 s, which would round to 0.
            val total = meta?.totalFrames ?: 0
            var fps = 25
            if (meta != null && total > 0 && meta.totalDuration > 0) {
                fps = Math.round(total / meta.totalDuration).toInt().coerceAtLeast(1)
            }
            // The output channel is opened only after the source has been parsed, and the inner
            // finally closes it whether encoding succeeds or throws.
            val output = NIOUtils.writableChannel(out)
            try {
                // The sink SequenceEncoder wraps, fed YUV420J directly: SequenceEncoder takes RGB
                // only and its RGB -> YUV step shifts the brightness.
                val sink = SinkImpl.createWithStream(output, Format.MOV, Codec.H264, null)
                // init must run before the first outputVideoFrame, and finish after the last one.
                sink.init()
                // half, yuv and toYuv are created once from the first frame's cropped size and
                // color, then reused for every later frame.
                var half: Picture? = null
                var yuv: Picture? = null
                var toYuv: Transform? = null
                var done = 0
                // nativeFrame gives decoded pictures in the decoder's own color space, and null
                // once the track has no more frames, which ends the loop.
                var frame = grab.nativeFrame
                while (frame != null) {
                    if (half == null) {
                        // Size comes from the cropped area, so padding outside the crop is left
                        // out; even results keep the half-size chroma planes of YUV420J whole.
                        val w = halfEven(frame.croppedWidth)
                        val h = halfEven(frame.croppedHeight)
                        // jcodec takes decoded YUV420 samples as YUV420J unchanged
                        if (frame.color == ColorSpace.YUV420 || frame.color == ColorSpace.YUV420J) {
                            half = Picture.create(w, h, ColorSpace.YUV420J)
                        } else {
                            // Other color spaces are scaled in their own space first and then
                            // converted into the separate yuv picture; a color with no ColorUtil
                            // transform makes the whole video fail.
                            half = Picture.create(w, h, frame.color)
                            yuv = Picture.create(w, h, ColorSpace.YUV420J)
                            toYuv = ColorUtil.getTransform(frame.color, ColorSpace.YUV420J)
                                ?: throw IOException("unsupported color " + frame.color)
                        }
                    }
                    // half is always set by the block above on the first pass, so the assertion
                    // holds on every frame.
                    scaleDown(frame, half!!)
                    if (toYuv != null) toYuv.transform(half, yuv!!)
                    // pts and frame number are both the frame index, with timescale fps and
                    // duration 1, so at fps 25 frame 50 sits at 2 s; every packet is typed as a
                    // key frame.
                    val packet = Packet.createPacket(
                        null, done.toLong(), fps, 1, done.toLong(), Packet.FrameType.KEY, null
                    )
                    // The sink gets yuv when a conversion happened, otherwise half, which is then
                    // already YUV420J.
                    sink.outputVideoFrame(VideoFrameWithPacket(packet, LoanerPicture(yuv ?: half, 0)))
                    done++
                    onFrame(done, total)
                    frame = grab.nativeFrame
                }
                // An empty track throws before finish, so the caller deletes the output and
                // reports failure.
                if (done == 0) throw IOException("no video frame: $src")
                sink.finish()
            } finally {
                NIOUtils.closeQuietly(output)
            }
        } finally {
            NIOUtils.closeQuietly(input)
        }
    }

    /**
     * Halves and rounds down to even, never below 2: 1920 gives 960, 1078 gives 538 and 3 gives 2.
     */
    private fun halfEven(size: Int): Int = (size / 4 * 2).coerceAtLeast(2)

    /** Averages each 2x2 block of src (from its crop start) into dst, plane by plane. */
    private fun scaleDown(src: Picture, dst: Picture) {
        // Works plane by plane over dst. The compWidth and compHeight shifts scale the crop start
        // down along with each chroma plane, so startX 8 becomes 4 in a 4:2:0 chroma plane.
        val color = src.color
        for (p in dst.data.indices) {
            val srcData = src.getPlaneData(p)
            val srcW = src.getPlaneWidth(p)
            val srcH = src.getPlaneHeight(p)
            val x0 = src.startX shr color.compWidth[p]
            val y0 = src.startY shr color.compHeight[p]
            val dstData = dst.getPlaneData(p)
            val dstW = dst.getPlaneWidth(p)
            val dstH = dst.getPlaneHeight(p)
            for (y in 0 until dstH) {
                val sy = y0 + y * 2
                val row0 = sy * srcW
                // On the last source row or column the neighbour is clamped to the same sample, so
                // an odd-sized plane averages its edge sample with itself instead of reading past
                // the row.
                val row1 = if (sy + 1 < srcH) row0 + srcW else row0
                for (x in 0 until dstW) {
                    val sx = x0 + x * 2
                    val sx1 = if (sx + 1 < srcW) sx + 1 else sx
                    val sum = srcData[row0 + sx] + srcData[row0 + sx1] +
                            srcData[row1 + sx] + srcData[row1 + sx1]
                    // Adding 2 before the shift by 2 rounds the average to the nearest value: 10,
                    // 11, 12 and 13 sum to 46, and (46 + 2) shr 2 gives 12.
                    dstData[y * dstW + x] = ((sum + 2) shr 2).toByte()
                }
            }
        }
    }
}
