/*
 * Lets a caller pick local pictures or videos and receive the chosen MediaModel list through a
 * callback. A static show overload packs type, min and max into the launch Intent, registers a
 * StartActivityForResult launcher under the pickerMedia key, and launches this activity. In init
 * the activity reads those extras, asks for storage access, loads pictures or videos into a
 * four-column grid, and toggles the empty view. nextStep checks the selection against min, then
 * returns it under the same pickerMedia key that the launcher callback reads.
 */
package com.bravoro.helper.tthree.activity

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.PickerMediaAdapter
import com.bravoro.helper.tthree.entity.MediaModel
import com.bravoro.helper.tthree.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_picker_media.*

class PickerMediaActivity : AdActivity() {

    companion object {
        private const val paramsType = "type"
        private const val paramsMax = "max"
        private const val paramsMin = "min"
        private const val pickerMedia = "pickerMedia"

        /**
         * 选择视频
         */
        const val typeVideo = 2

        /**
         * 选择图片
         */
        const val typePicture = 1

        @JvmStatic
        fun show(
            context: ComponentActivity?,
            type: Int,
            listener: PickerListener?
        ) {
            show(
                context,
                type,
                1,
                1,
                listener
            )
        }

        /**
         * Forwards with min fixed at 1, so show(ctx, typeVideo, 3, l) ends up with min 1 and max
         * 3.
         */
        @JvmStatic
        fun show(
            context: ComponentActivity?,
            type: Int,
            max: Int,
            listener: PickerListener?
        ) {
            show(
                context,
                type,
                1,
                max,
                listener
            )
        }

        @JvmStatic
        fun show(
            context: ComponentActivity?,
            type: Int,
            min: Int,
            max: Int,
            listener: PickerListener?
        ) {
            // With a null host the call does nothing, and the listener is never invoked.
            if (context == null) return
            val intent = Intent(context, PickerMediaActivity::class.java)
            intent.putExtra(paramsType, type)
            intent.putExtra(paramsMax, max)
            intent.putExtra(paramsMin, min)
            // The pickerMedia string serves both as the registry key here and as the extra name
            // that nextStep writes. The listener fires only on RESULT_OK with a non-null,
            // non-empty list, so a back press reports nothing.
            context.activityResultRegistry.register(
                pickerMedia, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == RESULT_OK && result.data != null) {
                    val intent = result.data
                    val checkModels = intent?.getParcelableArrayListExtra<MediaModel>(pickerMedia)
                    if (!checkModels.isNullOrEmpty()) {
                        listener?.onPicker(checkModels)
                    }
                }
            }.launch(intent)
        }
    }

    // These defaults apply when the launch Intent lacks an extra. init switches title to the video
    // label, and title is reused in every tip and empty-state message.
    private var type: Int = typePicture
    private var title: String = "图片"
    private var max: Int = 1
    private var min: Int = 1
    private lateinit var adapter: PickerMediaAdapter

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener {
            nextStep()
        }
        type = intent.getIntExtra(
            paramsType, type
        )
        if (type == typeVideo) title = "视频"
        topBar.setTitle(title)

        max = intent.getIntExtra(
            paramsMax, max
        )

        min = intent.getIntExtra(
            paramsMin, min
        )

        // max goes only to the adapter; this activity enforces only min, in nextStep.
        adapter = PickerMediaAdapter(ArrayList(), max)

        // Change animations are turned off below so that rebinding an item does not cross-fade it.
        // The cast relies on the default animator being a SimpleItemAnimator.
        recycler_picker_media.layoutManager = GridLayoutManager(this, 4)
        recycler_picker_media.adapter = adapter
        (recycler_picker_media.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // Only a full grant loads media, chosen by type; a partial grant and a denial both fall
        // through to noPermission.
        XXPermissions.with(this)
            .permission(
                Permission.MANAGE_EXTERNAL_STORAGE
            ).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        if (type == typePicture) {
                            loadPic()
                        } else {
                            loadVideo()
                        }
                    } else {
                        noPermission()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    noPermission()
                }
            })
    }

    // Shows the empty view with a button that opens the system permission page for read and write
    // storage. Any reload happens later, in turnSystemPermissionBack.
    private fun noPermission() {
        empty_picker_media.show(
            false,
            "未授予访问存储权限，无法访问本地${title}！",
            "",
            "去授权"
        ) {
            XXPermissions.startPermissionActivity(
                this, arrayOf(
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    // After the base handling, checks read and write storage again. When both are granted it swaps
    // the empty view to a loading state and reloads by type; otherwise the current message stays.
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(
                this,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_EXTERNAL_STORAGE
            )
        ) {
            empty_picker_media.show(
                true,
                "正在加载...",
                null,
                null,
                null
            )
            if (type == typePicture) {
                loadPic()
            } else {
                loadVideo()
            }
        }
    }

    // Both loaders replace the whole adapter list with what MediaUtils delivers and then refresh
    // the empty view, so a reload never appends.
    private fun loadPic() {
        MediaUtils.loadPictures(
            this,
            object : MediaUtils.LoadMediaCallback {
                override fun callback(mediaList: ArrayList<MediaModel>) {
                    adapter.setNewInstance(mediaList)
                    isEmpty()
                }
            })
    }

    private fun loadVideo() {
        MediaUtils.loadVideos(
            this,
            object : MediaUtils.LoadMediaCallback {
                override fun callback(mediaList: ArrayList<MediaModel>) {
                    adapter.setNewInstance(mediaList)
                    isEmpty()
                }
            })
    }

    private fun isEmpty() {
        if (adapter.itemCount > 0) {
            empty_picker_media.hide()
        } else {
            empty_picker_media.show(
                false,
                "暂无${title}",
                null,
                null,
                null
            )
        }
    }

    // Order matters: an empty selection gets its own tip before the min check. With min 3 and two
    // checked items, the unit word is picked by type and the tip asks for at least 3. Only a
    // selection that passes is set as RESULT_OK before finishing.
    private fun nextStep() {
        if (adapter.checkModels.isEmpty()) {
            showNormalTip(topBar, "请选择$title")
            return
        }
        if (adapter.checkModels.size < min) {
            val unit = if (type == typePicture) "张" else "个"
            showNormalTip(topBar, "最少${min}${unit}$title")
            return
        }
        val resultIntent = Intent()
        resultIntent.putExtra(
            pickerMedia,
            adapter.checkModels
        )
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    interface PickerListener {
        fun onPicker(mediaList: ArrayList<MediaModel>)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_media
    }
}
