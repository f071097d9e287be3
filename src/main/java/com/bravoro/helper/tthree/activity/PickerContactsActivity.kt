/*
 * Lets the user pick phone contacts and send them to an address obtained from a scan screen. After
 * both contacts permissions are granted, loadData reads every phone row on a worker thread and
 * groups the rows by display name into contacts, which drives the list UI. It also fills
 * checkContacts, which holds the current selection, so every number starts selected. Row clicks
 * add or remove entries in checkContacts, and the "完成" button opens ScanActivity only when
 * something is selected. The returned address is stored in ThisUtils.sendAddress, then send()
 * serializes checkContacts with Gson and closes the page after a success or failure dialog.
 */
package com.bravoro.helper.tthree.activity

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseActivity
import com.bravoro.helper.tthree.entity.ContactsModel
import com.bravoro.helper.tthree.util.ThisUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class PickerContactsActivity : BaseActivity() {

    /**
     * All numbers read from the provider, keyed by display name; the list UI is built only from
     * this map.
     */
    private val contacts = HashMap<String, ArrayList<ContactsModel>>()
    /**
     * The current selection, keyed like contacts. It is written by the loader thread and by row
     * clicks on the UI thread, so each single map operation is synchronized.
     */
    private val checkContacts: MutableMap<String, ArrayList<ContactsModel>> =
        Collections.synchronizedMap(HashMap())

    // 扫码页返回的地址，需在页面启动前注册
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // There are no request codes
            val data = result.data
            // A result with no data or an empty ipAddress is ignored, and nothing is sent.
            if (data != null) {
                val ipAddress = data.getStringExtra("ipAddress")
                if (!ipAddress.isNullOrEmpty()) {
                    // The address goes into the shared ThisUtils field before send() starts.
                    ThisUtils.sendAddress = ipAddress
                    send()
                }
            }
        }
    }

    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择联系人")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener { complete() }

        // The list loads only when both permissions are granted. A partial grant (all == false)
        // shows the same no-permission view as a denial.
        XXPermissions.with(this).permission(
            Permission.READ_CONTACTS,
            Permission.WRITE_CONTACTS
        ).request(object : OnPermissionCallback {

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    loadData()
                } else {
                    noPermission()
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                super.onDenied(permissions, never)
                noPermission()
            }

        })

    }

    private fun loadData() {
        Thread {
            val cols = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//姓名
                ContactsContract.CommonDataKinds.Phone.NUMBER,//号码  电话
                ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.MIMETYPE,
            )

            val resolver: ContentResolver = contentResolver

            // 联系人的Uri
            val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

            // With no selection arguments, the query returns one row per phone number, so a person
            // with two numbers yields two rows under the same name.
            val cursor = resolver.query(uri, cols, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()){
                    val contactsModel = ContactsModel()
                    contactsModel.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // Only spaces are removed, so "138 0013 8000" becomes "13800138000" while
                    // dashes or other characters stay.
                    contactsModel.content = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ","")
                    contactsModel.mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.MIMETYPE))
               // The same model instance goes into both maps. A list skips a model it already
               // contains by equals. For example, rows A/"123 45" and A/"678" give contacts["A"] =
               // [12345, 678] and the same in checkContacts.
               if (!contacts.containsKey(contactsModel.name)){
                   val temps = arrayListOf<ContactsModel>()
                   temps.add(contactsModel)
                   contacts[contactsModel.name!!] = temps
               }else{
                   if (!contacts[contactsModel.name!!]!!.contains(contactsModel)){
                       contacts[contactsModel.name!!]?.add(contactsModel)
                   }

               }
                    if (!checkContacts.containsKey(contactsModel.name)){
                        val temps = arrayListOf<ContactsModel>()
                        temps.add(contactsModel)
                        checkContacts[contactsModel.name!!] = temps
                    }else{
                        if (!checkContacts[contactsModel.name!!]!!.contains(contactsModel)){
                            checkContacts[contactsModel.name!!]?.add(contactsModel)
                        }
                    }

                }
                cursor.close()
                // Only the empty-view toggle is posted to the main thread here; showData below is
                // called from this worker thread and posts each section itself.
                runOnUiThread {
                    if (contacts.isEmpty()){
                        findViewById<QMUIEmptyView>(R.id.empty_contacts).show(false,"暂无联系人！",null,null,null)
                    }else{
                        findViewById<QMUIEmptyView>(R.id.empty_contacts).hide()
                    }

                }
                if (contacts.isNotEmpty()){
                    showData()
                }

            }
        }.start()
    }

    /**
     * Builds one section per name in HashMap iteration order, so names are not sorted. Each item
     * is checked from the start to mirror checkContacts, which loadData filled with every number.
     */
    fun showData(){
        val context: Context = this@PickerContactsActivity
        val padding = QMUIDisplayHelper.dp2px(context, 16)
        // 根据每个分组提供的数据 for 循环把生成好的分组插入到 groupListView 中
        for (entry in contacts) {
           val section = QMUIGroupListView.newSection(context)
               .setTitle(entry.key)
               .setMiddleSeparatorInset(padding, padding)
            for (contactsModel in entry.value) {
                // 每个号码一项，右侧带勾选框
                val itemView = findViewById<QMUIGroupListView>(R.id.groupListView).createItemView(contactsModel.content)
                itemView.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM
                val checkBox = CheckBox(context)
                checkBox.isChecked = true
                // The checkbox ignores direct taps, so the row listener is the only thing that
                // changes its state. This keeps the box and checkContacts in step.
                checkBox.isClickable = false
                checkBox.clearFocus()
                checkBox.setBackgroundColor(Color.TRANSPARENT)
                itemView.addAccessoryCustomView(checkBox)
                section.addItemView(itemView,getItemListener(checkBox,contactsModel))

            }
            //每个分组循环遍历后，addTo将各个分组加入groupListView，groupListView 显示具体内容
           runOnUiThread {
               // Each section is attached on the UI thread as soon as its items are built.
               section.addTo(findViewById<QMUIGroupListView>(R.id.groupListView))
           }

        }

    }

    /**
     * Returns a click handler that flips the box and updates checkContacts to match. Checking a
     * number recreates its name's list if needed.
     */
    private fun getItemListener(cb: CheckBox, contactsModel: ContactsModel): View.OnClickListener {
        return View.OnClickListener {
            cb.isChecked = !cb.isChecked
            if (cb.isChecked) {
                if (!checkContacts.containsKey(contactsModel.name)){
                    checkContacts[contactsModel.name!!] = arrayListOf()
                }
                checkContacts[contactsModel.name]!!.add(contactsModel)
            }else{
                checkContacts[contactsModel.name]?.remove(contactsModel)
                // A name whose last number is unchecked is removed entirely, so the map becomes
                // empty once nothing is selected. complete() relies on that to show its toast.
                if (checkContacts[contactsModel.name]!!.isEmpty()){
                    checkContacts.remove(contactsModel.name)
                }
            }
        }
    }

    private fun noPermission(){
        // The "去授权" button opens the system permission page for both contacts permissions.
        findViewById<QMUIEmptyView>(R.id.empty_contacts).show(false,"未授予访问联系人权限，无法选择联系人","","去授权"){
            XXPermissions.startPermissionActivity(
                this,
                arrayOf(
                    Permission.READ_CONTACTS,
                    Permission.WRITE_CONTACTS
                )
            )
        }
    }

    /**
     * If both permissions are granted when this BaseActivity hook runs, the list is loaded.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(
                this,
                Permission.READ_CONTACTS,
                Permission.WRITE_CONTACTS
            )
        ) {
            loadData()
        }
    }

    /**
     * Scanning is started only when at least one number is still selected. Otherwise a toast asks
     * the user to choose.
     */
    private fun complete(){
        if (checkContacts.isNotEmpty()){
            scanLauncher.launch(Intent(this,ScanActivity::class.java))
        }else{
            Toast.makeText(this@PickerContactsActivity,"请选择联系人！",Toast.LENGTH_SHORT).show()
        }

    }

    private fun send() {
        // The selection is serialized as a JSON object keyed by display name, each value an array
        // of that name's models, for example {"A":[..., ...]}.
        val json = Gson().toJson(checkContacts)
        showLoadingC("发送中...")
        // SendContacts is called off the main thread. Both callbacks switch back with
        // runOnUiThread before touching the loading view or dialogs.
        Thread {
            ThisUtils.SendContacts(json, object : ThisUtils.SendContactsListener {
                override fun onSuccess() {
                    runOnUiThread {
                        hideLoading()
                        QMUIDialog.MessageDialogBuilder(mContext)
                            .setMessage("发送完成~")
                            .addAction("知道了") { dialog: QMUIDialog, index: Int ->
                                dialog.dismiss()
                                // The dialog cannot be cancelled, so its button is the only way
                                // out, and it closes the picker after a success.
                                finish()
                            }
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .show()
                    }
                }

                override fun onFail() {
                    runOnUiThread {
                        hideLoading()
                        QMUIDialog.MessageDialogBuilder(mContext)
                            .setMessage("发送失败！请检查两台设备是否在同一网络下！")
                            .addAction("知道了") { dialog: QMUIDialog, index: Int ->
                                dialog.dismiss()
                                // A failure also closes the picker, so the selection is lost and
                                // must be made again.
                                finish()
                            }
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .show()
                    }
                }

            })
        }.start()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_contacts
    }

}
