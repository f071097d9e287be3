/*
 * Browses external storage one folder at a time and lets the user open, rename, share, delete, zip
 * and unzip entries. mCurrentFile is the shared cursor: files() lists it into HomeFileModel rows
 * sorted by the sort mode, and each navigation, rename, delete or archive job ends by pushing a
 * fresh or re-sorted list into the adapter. Going into a folder pushes the tapped row position
 * onto mPositions, and onBack() climbs one path segment and pops it to restore the scroll.
 * Compression waits for a video ad: the selection is copied into adCheckModels first and only
 * zipped in adCloseCallBack(), with the result posted back through handler. Zip and unzip work
 * runs on plain threads and returns to the UI thread before touching the adapter.
 */
package com.bravoro.helper.tthree.activity

import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.HomeFileAdapter
import com.bravoro.helper.tthree.entity.HomeFileModel
import com.bravoro.helper.tthree.util.DecompressionUtils
import com.bravoro.helper.tthree.util.FileUtils
import com.bravoro.helper.tthree.util.OpenFileUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_all_file.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList
import java.util.Locale

class AllFileActivity : AdActivity() {
    /**
     * Root of browsing, and also the upper limit of navigation: onBack() stops climbing once
     * mCurrentFile's path equals this string.
     */
    private val absolutePath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Day-only format, so rows changed on the same day compare equal under the time sort.
     * Year-month-day order with zero padding makes string order match date order, because "09"
     * sorts before "10" in the month position.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private lateinit var adapter: HomeFileAdapter
    /**
     * True while selection mode is on. Only the tv_home_check click handler flips it, and other
     * code triggers that handler through callOnClick().
     */
    private var isChecked = false
    /**
     * Stack of row positions tapped to enter each folder, one entry per level below the root.
     * onItemClick pushes to it and onBack() pops from it.
     */
    private val mPositions = LinkedList<Int>()
    /**
     * Folder currently listed. loadFiles() sets it before files() runs, because files() reads it.
     */
    private lateinit var mCurrentFile: File
    /**
     * Sort mode: 1 sorts by name, 2 by flag (type) and 3 by modification day. Any other value
     * falls back to name order in sort().
     */
    private var sort = 1

    /**
     * Entry point called by the base activity; it shows the root path and builds the list.
     */
    override fun init() {
        tv_home_folder.text = absolutePath
        loadFiles()
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting queues the work on the UI thread, to run after this callback returns.
        rl_home_title.post {
            showLoading("正在压缩")
            Thread {
                // Builds the zip from adCheckModels, the snapshot taken before the ad, not from
                // the adapter's current selection.
                val zipFiles = arrayListOf<File>()
                for (adCheckModel in adCheckModels) {
                    zipFiles.add(adCheckModel.file)
                }
                // The archive lands in whichever folder mCurrentFile names when the thread runs,
                // under a random name from FileUtils.
                val zipPath = mCurrentFile.absolutePath + "/" + FileUtils.getRandomFileName() + ".zip"
                val result = DecompressionUtils.zipFiles(zipFiles, File(zipPath))
                // The result travels through handler, whose callback refreshes the list and hides
                // the loader. The callback reads only obj, even though what is set to 10.
                val message = handler.obtainMessage()
                message.obj = result
                message.what = 10
                handler.sendMessage(message)
            }.start()
            // The compress button sits in ll_home_file_op, which is shown only in selection mode,
            // so this toggle turns selection mode off.
            tv_home_check.callOnClick()
        }
    }

    private fun loadFiles() {
        // Starts at the root. This must be set before files() is called on the next line.
        mCurrentFile = File(absolutePath)
        adapter = HomeFileAdapter(files())
        adapter.setListener(object : HomeFileAdapter.Listener {
            override fun onItemClick(model: HomeFileModel, position: Int) {
                // flag 0 marks a folder, as set in getItemModel(). Any other flag is a file and
                // goes to openFile().
                if (model.flag == 0) {
                    // Remembers where the folder sat in the parent list, so onBack() can scroll
                    // back to it.
                    mPositions.addLast(position)
                    // The header turns into a back prompt plus the path, and tapping it calls
                    // onBack().
                    tv_home_folder.text = "返回上一级\n" + model.folderPath
                    mCurrentFile = model.file
                    adapter.setList(files())
                    if (adapter.itemCount > 0) {
                        recycler_home.scrollToPosition(0)
                    }
                    isEmpty()
                } else {
                    openFile(model)
                }
            }

            override fun onItemLongClick(model: HomeFileModel, position: Int) {
                itemOpPopup(model, position)
            }
        })
        val manager = LinearLayoutManager(mActivity)
        recycler_home.layoutManager = manager
        recycler_home.adapter = adapter
        // Shows the empty hint if the root lists nothing.
        isEmpty()
        initClickListener()
    }

    /**
     * Lists mCurrentFile's children as models. A missing path, a non-folder, or a folder whose
     * list() returns null each yields an empty list.
     */
    fun files(): List<HomeFileModel> {
        val modelList = ArrayList<HomeFileModel>()
        if (mCurrentFile.exists()) {
            if (mCurrentFile.isDirectory) {
                val listFiles = mCurrentFile.list()
                if (listFiles == null) {
                    return modelList
                }
                for (fileName in listFiles) {
                    // Hides names starting with a dot and any entry named exactly "Android"; the
                    // check is case-sensitive.
                    if (!fileName.startsWith(".") && "Android" != fileName) {
                        val itemFile = File(
                            mCurrentFile.absolutePath + "/" + fileName
                        )
                        // Skips entries that disappeared between list() and this check.
                        if (itemFile.exists()) {
                            val model = getItemModel(fileName, itemFile)
                            modelList.add(model)
                        }
                    }
                }
            }
        }
        // Sorts in place by the current mode before returning.
        return sort(modelList)
    }

    /**
     * Builds one row. Files get their flag and icon from setFlagAndIcon(), while folders get flag
     * 0, the folder icon and a child count.
     */
    private fun getItemModel(fileName: String, itemFile: File): HomeFileModel {
        val model = HomeFileModel()
        model.fileName = fileName
        model.file = itemFile
        model.folderPath = model.file.absolutePath
        model.time = simpleDateFormat.format(model.file.lastModified())
        if (model.file.isFile) {
            model.setFlagAndIcon()
        } else {
            val listFiles = model.file.list()
            // Counts raw children, hidden ones included. A folder holding "a.txt" and ".nomedia"
            // shows 2, yet only one row appears inside it. An unreadable folder shows 0.
            model.count = if (listFiles != null) listFiles.size.toString() + "项" else "0项"
            model.flag = 0
            model.icon = R.mipmap.ic_file_folder
        }
        return model
    }

    /**
     * Sorts the given list in place and returns that same list, so callers passing adapter.data
     * reorder the adapter's own list before setList().
     */
    fun sort(
        modelList: MutableList<HomeFileModel>
    ): List<HomeFileModel> {
        Collections.sort(modelList, object : Comparator<HomeFileModel> {
            override fun compare(o1: HomeFileModel, o2: HomeFileModel): Int {
                var r = 0
                when (sort) {
                    2 -> r = o1.flag.compareTo(o2.flag)
                    3 -> r = o1.time.compareTo(o2.time)
                    else -> r = o1.fileName.toLowerCase(Locale.getDefault())
                        .compareTo(o2.fileName.toLowerCase(Locale.getDefault()))
                }
                // Clamps the result to -1, 0 or 1. Equal keys keep their current relative order,
                // since Collections.sort is stable.
                if (r > 0) {
                    return 1
                } else if (r < 0) {
                    return -1
                }
                return 0
            }

        })
        return modelList
    }

    /**
     * Toggles the empty view by the adapter's row count; call it after anything that changes the
     * list.
     */
    fun isEmpty() {
        tv_home_empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }


    private fun sortPopup() {
        val contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_home_sort, null)
        // The final true makes the popup focusable so an outside tap dismisses it.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Preselects the current mode before the listener is attached, so this check() does not
        // trigger a re-sort.
        when (sort) {
            1 -> contentView.findViewById<RadioGroup>(R.id.rg_sort).check(R.id.rb_sort_name)
            2 -> contentView.findViewById<RadioGroup>(R.id.rg_sort).check(R.id.rb_sort_type)
            3 -> contentView.findViewById<RadioGroup>(R.id.rg_sort).check(R.id.rb_sort_time)
        }
        contentView.findViewById<RadioGroup>(R.id.rg_sort)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // Picking an option updates the mode, closes the popup and re-sorts the rows
                    // already shown. It does not re-read the folder.
                    R.id.rb_sort_name -> sort = 1
                    R.id.rb_sort_type -> sort = 2
                    R.id.rb_sort_time -> sort = 3
                }
                popupWindow.dismiss()
                val models = sort(adapter.data)
                adapter.setList(models)
                if (adapter.itemCount > 0) {
                    recycler_home.scrollToPosition(0)
                }
            }
        // Placed 20dp left of and 10dp below the sort icon.
        popupWindow.showAsDropDown(iv_home_sort,
            -QMUIDisplayHelper.dp2px(mActivity, 20),
            QMUIDisplayHelper.dp2px(mActivity, 10)
        )
    }

    /**
     * Long-press menu for one row, offering rename, change suffix, share and delete. Each button
     * click also closes the popup, whatever dialog it opens.
     */
    private fun itemOpPopup(
        model: HomeFileModel,
        position: Int
    ) {
        val contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_home_item_op, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val listener = View.OnClickListener { v ->
            val fileName = model.fileName
            var suffix = ""
            // Splits at the last dot only when the dot is not the first character. "a.tar.gz"
            // gives name "a.tar" and suffix "gz", while "README" gives name "README" and an empty
            // suffix.
            val index = fileName.lastIndexOf(".")
            val name: String
            if (index > 0) {
                suffix = fileName.substring(index + 1)
                name = fileName.substring(0, index)
            } else {
                name = fileName
            }
            if (v === contentView.findViewById<ImageView>(R.id.iv_file_update_name)) {
                modifyDialog(
                    "修改文件名",
                    "请输入文件名", name,
                    object : ModifyListener {
                        override fun onSure(dialog: QMUIDialog, newName: String) {
                            // For an unchanged name it shows a toast and returns without
                            // dismissing, so the dialog stays open for another try.
                            if (newName == name) {
                                Toast.makeText(mActivity, "没任何做修改！", Toast.LENGTH_LONG).show()
                                return
                            }
                            // names without a suffix keep having none
                            val newFileName = if (suffix.isEmpty()) newName else newName + "." + suffix
                            // A null result is treated as failure, and the model is changed only
                            // when a File comes back.
                            val newFile = FileUtils.renameFile(
                                model.file.absolutePath,
                                model.file.parent + "/" + newFileName
                            )
                            if (newFile != null) {
                                model.fileName = newFileName
                                model.file = newFile
                                model.folderPath = newFile.absolutePath
                                // A renamed folder keeps flag 0 and its icon; only files are
                                // re-classified.
                                if (newFile.isFile) {
                                    model.setFlagAndIcon()
                                }
                                // Writes the updated model back and re-sorts, since the new name
                                // may move it. It then finds the model's new position to scroll
                                // to; this local position shadows the parameter.
                                adapter.setData(position, model)
                                val models = sort(adapter.data)
                                adapter.setList(models)
                                val position = adapter.getItemPosition(model)
                                if (position >= 0) {
                                    recycler_home.scrollToPosition(position)
                                }
                                Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(mActivity, "修改失败！", Toast.LENGTH_LONG).show()
                            }
                            dialog.dismiss()
                        }
                    })
            } else if (v === contentView.findViewById<ImageView>(R.id.iv_file_update_suffix)) {
                // Folders never get the suffix dialog.
                if (!model.file.isFile) {
                    Toast.makeText(mActivity, "文件夹无后缀可修改！", Toast.LENGTH_LONG).show()
                } else {
                    modifyDialog(
                        "修改文件后缀(后缀修改可能导致文件不可用！)",
                        "请输入文件后缀", suffix,
                        object : ModifyListener {
                            override fun onSure(dialog: QMUIDialog, newSuffix: String) {
                                if (newSuffix == suffix) {
                                    Toast.makeText(mActivity, "没任何做修改！", Toast.LENGTH_LONG).show()
                                    return
                                }
                                // Keeps the name and swaps the suffix. A file with no previous
                                // suffix gains one, so "README" with "txt" becomes "README.txt".
                                val newFile = FileUtils.renameFile(
                                    model.file.absolutePath,
                                    model.file.parent + "/" + name + "." + newSuffix
                                )
                                if (newFile != null) {
                                    model.fileName =
                                        name + "." + newSuffix
                                    model.file = newFile
                                    model.folderPath = newFile.absolutePath
                                    // Re-classified because the flag and icon follow the suffix.
                                    model.setFlagAndIcon()
                                    adapter.setData(position, model)
                                    val models = sort(adapter.data)
                                    adapter.setList(models)
                                    val position = adapter.getItemPosition(model)
                                    if (position >= 0) {
                                        recycler_home.scrollToPosition(position)
                                    }
                                    Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(mActivity, "修改失败！", Toast.LENGTH_LONG).show()
                                }
                                dialog.dismiss()
                            }
                        })
                }
            }
            popupWindow.dismiss()
        }
        // Handles share and delete, the two buttons that need no text input.
        val contentListener = View.OnClickListener { v ->
            if (v === contentView.findViewById<ImageView>(R.id.iv_file_share)) {
                FileUtils.shareFile(mActivity, model.file.absolutePath)
            } else if (v === contentView.findViewById<ImageView>(R.id.iv_file_delete)) {
                // Deletes only after confirmation, using different FileUtils calls for files and
                // folders. On success the row is removed without re-reading the folder.
                deleteFileOrDirDialog(QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    val isDeleteSuccess: Boolean
                    if (model.file.isFile) {
                        isDeleteSuccess = FileUtils.delFile(model.file.absolutePath)
                    } else {
                        isDeleteSuccess = FileUtils.deleteDirectory(model.file.absolutePath)
                    }
                    if (isDeleteSuccess) {
                        Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_LONG).show()
                        adapter.remove(model)
                        isEmpty()
                    } else {
                        Toast.makeText(mActivity, "删除失败！", Toast.LENGTH_LONG).show()
                    }
                })
            }
            popupWindow.dismiss()
        }
        contentView.findViewById<View>(R.id.iv_file_update_name).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.iv_file_update_suffix).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.iv_file_share).setOnClickListener(contentListener)
        contentView.findViewById<View>(R.id.iv_file_delete).setOnClickListener(contentListener)
        // Centered over the list, whichever row was pressed.
        popupWindow.showAtLocation(recycler_home, Gravity.CENTER, 0, 0)
    }

    private fun initClickListener() {
        rl_home_title_.setOnClickListener { sortPopup() }
        tv_home_folder.setOnClickListener { onBack() }
        tv_home_back.setOnClickListener { finish() }
        // Selection mode toggle: it shows or hides the batch-operation bar and switches the
        // adapter's checkboxes. onBack(), adCloseCallBack() and batch delete reuse it through
        // callOnClick().
        tv_home_check.setOnClickListener {
            if (isChecked) {
                isChecked = false
                ll_home_file_op.setVisibility(View.GONE)
                tv_home_check.text = "选择"
                adapter.setCheck(false)
            } else {
                isChecked = true
                ll_home_file_op.setVisibility(View.VISIBLE)
                tv_home_check.text = "取消"
                adapter.setCheck(true)
            }
        }
        iv_home_file_compress.setOnClickListener(opListener)
        iv_home_file_delete.setOnClickListener(opListener)
    }

    /**
     * Selection copied when compression is requested, then read in adCloseCallBack() after the ad
     * closes.
     */
    var adCheckModels = mutableListOf<HomeFileModel>()
    private val opListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Reads the checked models at click time. An empty selection only shows a toast.
            val models = adapter.getCheckModels()
            if (models.size == 0) {
                Toast.makeText(mActivity, "您还未选择文件或文件夹！", Toast.LENGTH_LONG).show()
            } else {
                if (v === iv_home_file_compress) {
                    adCheckModels.clear()
                    adCheckModels.addAll(models)
                    // Zipping waits until the ad closes; see adCloseCallBack().
                    showVideoAd()
                } else if (v === iv_home_file_delete) {
                    deleteFileOrDirDialog(QMUIDialogAction.ActionListener { dialog, index ->
                        dialog.dismiss()
                        showLoading("正在删除...")
                        // Deletes one entry at a time on the UI thread and stops at the first
                        // failure. Entries before the failure are gone and removed from the list.
                        // With three selected and the second failing, only the first is removed.
                        var isDeleteSuccess = true
                        for (model in models) {
                            isDeleteSuccess =
                                if (model.file.isFile) FileUtils.delFile(model.file.absolutePath) else FileUtils.deleteDirectory(
                                    model.file.absolutePath
                                )
                            if (isDeleteSuccess) {
                                adapter.remove(model)
                                isEmpty()
                            } else {
                                break
                            }
                        }
                        if (isDeleteSuccess) {
                            Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_LONG).show()
                            // Leaves selection mode only when every deletion succeeded.
                            tv_home_check.callOnClick()
                        } else {
                            Toast.makeText(mActivity, "删除失败（部分或全部）！", Toast.LENGTH_LONG).show()
                        }
                        hideLoading()
                    })
                }
            }
        }
    }

    /**
     * The handler uses the looper of the thread that builds the activity, so this callback runs
     * there and not on the zip worker. It re-lists the current folder so a new archive shows up.
     * Returning false lets Handler also run handleMessage().
     */
    val handler = Handler(Handler.Callback { msg ->
        val success = msg.obj as Boolean
        if (success) {
            adapter.setList(files())
            Toast.makeText(mContext, "压缩成功！", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(mContext, "压缩失败！", Toast.LENGTH_LONG).show()
        }
        hideLoading()
        false
    })

    /**
     * Callback for modifyDialog's confirm button. It receives the dialog, so the implementer
     * decides when to dismiss it.
     */
    interface ModifyListener {
        fun onSure(dialog: QMUIDialog, text: String)
    }

    /**
     * Confirmation dialog. Cancel just dismisses; the given listener runs on confirm and must
     * dismiss the dialog itself.
     */
    fun deleteFileOrDirDialog(listener: QMUIDialogAction.ActionListener?) {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
            .addAction(
                "取消"
            ) { dialog, index -> dialog.dismiss() }.addAction(
                "确定",
                listener
            ).show()
    }

    /**
     * Text-input dialog prefilled with defaultText, with hintText as the placeholder.
     */
    fun modifyDialog(
        title: String?,
        hintText: String,
        defaultText: String?,
        listener: ModifyListener?
    ) {
        val askDialogBuilder: QMUIDialog.EditTextDialogBuilder =
            QMUIDialog.EditTextDialogBuilder(mActivity).setTitle(title)
                .setPlaceholder(hintText)
                .setDefaultText(defaultText).addAction(
                    "取消"
                ) { dialog, index -> dialog.dismiss() }
        // Added after the builder exists, so the action can read the builder's editText when
        // pressed.
        askDialogBuilder.addAction(
            "确定"
        ) { dialog, index ->
            val et = askDialogBuilder.editText
            val newName = et.text.toString()
            // Empty input shows the hint as a toast and keeps the dialog open. Non-empty text goes
            // to the listener, which owns dismissal.
            if (!TextUtils.isEmpty(newName)) {
                listener!!.onSure(dialog, newName)
            } else {
                Toast.makeText(mActivity, hintText, Toast.LENGTH_SHORT).show()
            }
        }
        askDialogBuilder.show()
    }

    /**
     * Dispatches by flag: 1 goes to the unzip prompt, 2 to 9 to the matching OpenFileUtil opener,
     * and anything else to the generic opener. A file that no longer exists is ignored without a
     * message.
     */
    private fun openFile(model: HomeFileModel) {
        if (model.file.exists()) {
            when (model.flag) {
                1 -> {
                    upZip(model)
                }
                2 -> {
                    OpenFileUtil.openPdfFile(mActivity, model.file)
                }
                3 -> {
                    OpenFileUtil.openWordFile(mActivity, model.file)
                }
                4 -> {
                    OpenFileUtil.openPptFile(mActivity, model.file)
                }
                5 -> {
                    OpenFileUtil.openExcelFile(mActivity, model.file)
                }
                6 -> {
                    OpenFileUtil.openVideoFile(mActivity, model.file)
                }
                7 -> {
                    OpenFileUtil.openAudioFile(mActivity, model.file)
                }
                8 -> {
                    OpenFileUtil.openTextFile(mActivity, model.file)
                }
                9 -> {
                    OpenFileUtil.openImageFile(mActivity, model.file)
                }
                else -> {
                    OpenFileUtil.openAllFile(mActivity, model.file)
                }
            }
        }
    }

    private fun upZip(model: HomeFileModel) {
        QMUIDialog.MessageDialogBuilder(mActivity).setMessage("是否需要解压此文件？")
            .addAction(
                "否"
            ) { dialog, index -> dialog.dismiss() }.addAction(
                "是"
            ) { dialog, index ->
                dialog.dismiss()
                val name = model.fileName
                val index = name.lastIndexOf(".")
                // Extracts next to the archive into a path named by the stem, so "photos.zip"
                // unpacks into a sibling "photos". Only an exact lower-case ".zip" ending
                // qualifies.
                val before = name.substring(0, index)
                val after = name.substring(index)
                if (after == ".zip") {
                    showLoading("正在解压...")
                    val filePath = model.file.parent + "/" + before
                    // Unzips off the UI thread, then returns to it to report the result, re-list
                    // the folder in both outcomes and hide the loader.
                    Thread {
                        val result = DecompressionUtils.upZipFile(model.file, filePath)
                        runOnUiThread {
                            if (result) {
                                Toast.makeText(mActivity, "解压成功！", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(mActivity, "解压失败", Toast.LENGTH_LONG).show()
                            }
                            adapter.setList(files())
                            hideLoading()
                        }
                    }.start()
                } else {
                    Toast.makeText(mActivity, "暂不支持此类型解压！", Toast.LENGTH_LONG).show()
                }
            }.show()
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_all_file
    }

    /**
     * Back first leaves selection mode, then climbs folders, and closes the activity only at the
     * root.
     */
    override fun onBackPressed() {
        if (!onBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true when it has consumed the back action.
     */
    fun onBack(): Boolean {
        if (isChecked) {
            tv_home_check.callOnClick()
            return true
        }
        val path = mCurrentFile.absolutePath
        if (path != absolutePath) {
            // Drops the last segment, so "<root>/A/B" becomes "<root>/A". Reaching the root
            // restores the plain header without the back prompt.
            val toPath =
                path.substring(0, path.lastIndexOf("/"))
            if (toPath == absolutePath) {
                tv_home_folder.text = absolutePath
            } else {
                tv_home_folder.text = "返回上一级\n$toPath"
            }
            mCurrentFile = File(toPath)
            adapter.setList(files())
            isEmpty()
            // Scrolls the parent list back to the row that was tapped to go down, then pops that
            // position. The guard covers an empty stack.
            if (mPositions.size > 0) {
                recycler_home.scrollToPosition(mPositions.last)
                mPositions.removeLast()
            }
            return true
        }
        return false
    }
}
