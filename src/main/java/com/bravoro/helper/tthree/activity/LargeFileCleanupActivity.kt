/*
 * Scans external storage on a background thread, then shows the results in LargeFileAdapter and
 * lets the user delete a checked subset. allChecked mirrors the header check icon. Three places
 * keep it in step: the adapter's onCheckChange, the header toggle and the state left after a
 * delete. Deletion works on a copy of adapter.checkModels, removes only the entries whose files
 * were really deleted, and refreshes the empty view afterwards.
 */
package com.bravoro.helper.tthree.activity

import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.LargeFileAdapter
import com.bravoro.helper.tthree.entity.LargeFileModel
import com.bravoro.helper.tthree.util.FileUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_large_file_cleanup.*
import java.io.File

/**
 * Lists the files of at least 10 MB under external storage, largest first, for deletion.
 */
class LargeFileCleanupActivity : AdActivity() {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly this length is included.
     */
    private val minSize = 10L * 1024 * 1024
    private lateinit var adapter: LargeFileAdapter
    private var allChecked = false

    override fun init() {
        topBar.setTitle("快速清理")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        adapter = LargeFileAdapter(ArrayList())
        adapter.setListener(object : LargeFileAdapter.Listener {
            override fun onCheckChange(all: Boolean) {
                setAllChecked(all)
            }
        })
        recycler_large_file.layoutManager = LinearLayoutManager(this)
        recycler_large_file.adapter = adapter

        // Ignored on an empty list. The adapter call and the icon call both read allChecked before
        // setAllChecked flips it, so both receive the same new state.
        val allListener = View.OnClickListener {
            if (adapter.itemCount == 0) return@OnClickListener
            adapter.allCheck(!allChecked)
            setAllChecked(!allChecked)
        }
        qib_all_check.setOnClickListener(allListener)
        qtv_all_check.setOnClickListener(allListener)
        qb_delete.setOnClickListener { delete() }

        loadFiles()
    }

    private fun loadFiles() {
        // The walk can be long, so it runs on a plain thread, and only the adapter and view
        // changes go back to the UI thread.
        showLoading("正在扫描...")
        Thread {
            val files = ArrayList<File>()
            scan(Environment.getExternalStorageDirectory(), true, files)
            // Sorting happens on the File objects, largest length first, before they become
            // models.
            files.sortByDescending { it.length() }
            val models = ArrayList<LargeFileModel>()
            for (file in files) {
                val model = LargeFileModel()
                model.name = file.name
                model.size = FileUtils.convertFileSize(file.length())
                model.path = file.absolutePath
                models.add(model)
            }
            runOnUiThread {
                hideLoading()
                adapter.setList(models)
                // A freshly loaded list starts with nothing checked, so the header icon is reset
                // as well.
                setAllChecked(false)
                isEmpty()
            }
        }.start()
    }

    /**
     * Collects the files of at least minSize under dir, skipping dot-entries and, at the top, the
     * "Android" folder.
     */
    private fun scan(dir: File, top: Boolean, out: MutableList<File>) {
        // list() returns null for a folder that cannot be read, which ends that branch quietly.
        val names = dir.list() ?: return
        for (name in names) {
            // top is true only for the storage root, so only the root's own Android folder is
            // skipped; a nested Download/Android is still scanned. Dot-names are skipped at every
            // depth.
            if (name.startsWith(".") || (top && "Android" == name)) continue
            val file = File(dir, name)
            if (file.isDirectory) {
                scan(file, false, out)
            } else if (file.isFile && file.length() >= minSize) {
                out.add(file)
            }
        }
    }

    private fun setAllChecked(all: Boolean) {
        allChecked = all
        qib_all_check.setImageResource(
            if (all) R.mipmap.ic_large_file_check_t else R.mipmap.ic_large_file_check_f
        )
    }

    private fun delete() {
        // A copy, because the loop below removes entries from adapter.checkModels while walking
        // the selection.
        val models = ArrayList(adapter.checkModels)
        if (models.isEmpty()) {
            Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show()
            return
        }
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("确定删除选中的${models.size}个文件吗？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // Afterwards the header is on only when rows remain and all of them are checked.
                // For example, deleting 3 checked rows out of 5 with 1 failure leaves 1 checked of
                // 3 rows, so the header turns off.
                var success = true
                for (model in models) {
                    // A file that fails to delete keeps its row and its check, and a single
                    // failure is enough for the failure toast.
                    if (FileUtils.delFile(model.path)) {
                        adapter.checkModels.remove(model)
                        adapter.remove(model)
                    } else {
                        success = false
                    }
                }
                // Files that could not be deleted stay listed and checked.
                setAllChecked(adapter.itemCount > 0 && adapter.checkModels.size == adapter.itemCount)
                isEmpty()
                Toast.makeText(
                    this, if (success) "删除成功！" else "删除失败！", Toast.LENGTH_SHORT
                ).show()
            }
            .show()
    }

    /**
     * Shows the empty hint whenever the adapter holds no rows, both after loading and after
     * deleting.
     */
    private fun isEmpty() {
        if (adapter.itemCount == 0) {
            empty_large_file.show(false, "暂无大文件", null, null, null)
        } else {
            empty_large_file.hide()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_large_file_cleanup
    }
}
