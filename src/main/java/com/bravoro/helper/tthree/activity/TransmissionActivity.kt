/*
 * Drives the sending screen for a batch of picture or video items. The batch, the target address,
 * the type and per-item status live in shared `ThisUtils` fields rather than in the activity.
 * `init` calls `initData`, which either loads a new batch from the launch extras or keeps a batch
 * already held in `ThisUtils`. Only a new batch starts `ThisUtils.SendFile` on a background
 * thread. Progress comes back as `SendFileEvent`s on the main thread, which refresh single rows;
 * position -1 reports the result of the whole batch.
 */
package com.bravoro.helper.tthree.activity

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.TransmissionMediaAdapter
import com.bravoro.helper.tthree.entity.MediaModel
import com.bravoro.helper.tthree.entity.event.SendFileEvent
import com.bravoro.helper.tthree.entity.event.TransmissionType
import com.bravoro.helper.tthree.util.ThisUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_transmission.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class TransmissionActivity : AdActivity() {

    /**
     * Assigned only for picture or video types; `doSendFileEvent` depends on it being set.
     */
    private lateinit var mediaAdapter: TransmissionMediaAdapter

    override fun getContentViewId(): Int = R.layout.activity_transmission

    override fun init() {
        // This flag stays false while the screen is alive and becomes true in `onDestroy`.
        ThisUtils.isSendDestroy = false
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        recycler_transmission.layoutManager = LinearLayoutManager(this)
        (recycler_transmission.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // The result is 0 for a new batch, 1 after an error (the screen is already finishing) or 2
        // when an existing batch is resumed; only 0 starts a sender thread.
        val initData = initData()
        // `sendType` is checked after `initData`, because that call may have overwritten it from
        // the intent.
        if (ThisUtils.sendType == PickerMediaActivity.typePicture || ThisUtils.sendType == PickerMediaActivity.typeVideo) {
            mediaAdapter = TransmissionMediaAdapter()
            recycler_transmission.adapter = mediaAdapter
            if (initData == 0) {
                // `SendFile` runs off the main thread and reads the shared state that `initData`
                // just filled.
                Thread { ThisUtils.SendFile() }.start()
            }
        }
    }

    /**
     * 0：新的发送任务，1：数据错误已关闭，2：继续已有的发送任务
     */
    private fun initData(): Int {
        // An empty batch or an empty address means a new task built from the extras; otherwise the
        // batch still held in `ThisUtils` is resumed and the extras are ignored.
        if (ThisUtils.sendModels.isNullOrEmpty() || ThisUtils.sendAddress.isNullOrEmpty()) {
            //传送地址
            val address = intent.getStringExtra(transmissionAddress)
            if (address.isNullOrEmpty()) {
                Toast.makeText(this, "传输错误！", Toast.LENGTH_SHORT)
                    .show()
                finish()
                return 1
            }
            ThisUtils.sendAddress = address
            // Cleared so that status entries from an earlier batch do not carry over to the new
            // one.
            ThisUtils.statusModels.clear()
            //传输类型
            ThisUtils.sendType = intent.getIntExtra(transmissionType, ThisUtils.sendType)
            when (ThisUtils.sendType) {
                PickerMediaActivity.typePicture -> {
                    topBar.setTitle("图片")
                    val models: ArrayList<MediaModel>? =
                        intent.getParcelableArrayListExtra(transmissionData)
                    if (models.isNullOrEmpty()) {
                        Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT)
                            .show()
                        finish()
                        return 1
                    }
                    // The shared list is cleared and refilled in place rather than replaced with a
                    // new list.
                    ThisUtils.sendModels.clear()
                    ThisUtils.sendModels.addAll(models)
                }
                PickerMediaActivity.typeVideo -> {
                    topBar.setTitle("视频")
                    val models: ArrayList<MediaModel>? =
                        intent.getParcelableArrayListExtra(transmissionData)
                    if (models.isNullOrEmpty()) {
                        Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT)
                            .show()
                        finish()
                        return 1
                    }
                    ThisUtils.sendModels.clear()
                    ThisUtils.sendModels.addAll(models)
                }
                else -> {
                    // Any type other than picture or video finishes the screen without a toast.
                    finish()
                    return 1
                }
            }
        } else {
            when (ThisUtils.sendType) {
                PickerMediaActivity.typePicture -> {
                    topBar.setTitle("图片")
                }
                PickerMediaActivity.typeVideo -> {
                    topBar.setTitle("视频")
                }
            }
            // A resumed batch keeps its title and data, even if the launch extras describe a
            // different batch.
            return 2
        }
        return 0
    }

    /**
     * Delivered on the main thread because it touches the adapter and the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doSendFileEvent(event: SendFileEvent) {
        when (event.type) {
            TransmissionType.SENDING -> {
                // A row that starts sending is also scrolled into view.
                mediaAdapter.notifyItemChanged(event.position)
                recycler_transmission.scrollToPosition(event.position)
            }
            TransmissionType.PROGRESS -> {
                mediaAdapter.notifyItemChanged(event.position)
            }
            TransmissionType.SUCCESS -> {
                // Position -1 means the whole batch succeeded; the non-cancelable dialog makes its
                // button the only way to close the screen.
                if (event.position == -1) {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("发送完成！")
                        .addAction("知道了") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .show()
                } else {
                    mediaAdapter.notifyItemChanged(event.position)
                }
            }
            else -> {
                // Every type other than SENDING, PROGRESS or SUCCESS is handled as a failure.
                if (event.position == -1) {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("发送失败！请检查两台设备是否在同一网络下！")
                        .addAction("知道了") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .show()
                } else {
                    mediaAdapter.notifyItemChanged(event.position)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The destroyed state is published only after the base class has finished its own
        // teardown.
        ThisUtils.isSendDestroy = true
    }

    companion object {

        private const val transmissionType = "transmissionType"
        private const val transmissionData = "transmissionData"
        private const val transmissionAddress = "transmissionAddress"

        @JvmStatic
        fun show(context: Context,
                 type: Int,
                 mediaModels: ArrayList<MediaModel>,
                 address: String) {
            // The pairs become intent extras under the same keys that `initData` reads back.
            context.startActivity<TransmissionActivity>(transmissionType to type,
                transmissionData to mediaModels,
                transmissionAddress to address)
        }

    }

}
