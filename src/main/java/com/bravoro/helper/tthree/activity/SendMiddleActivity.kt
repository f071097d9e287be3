/*
 * Collects what the old phone will send and the receiver's address before opening
 * TransmissionActivity. Picking stores the chosen type and list in sendType and sendList, then
 * starts ScanActivity through scanLauncher, whose result supplies the address. Contacts skip this
 * path and open PickerContactsActivity directly.
 */
package com.bravoro.helper.tthree.activity

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.entity.MediaModel
import kotlinx.android.synthetic.main.activity_send_middle.*
import org.jetbrains.anko.startActivity

/**
 * The old phone's "what to send": pictures or videos go through the picker and the scan of the
 * receiver's code to TransmissionActivity; contacts have their own picker.
 */
class SendMiddleActivity : AdActivity() {

    private var sendType = PickerMediaActivity.typePicture
    private var sendList = ArrayList<MediaModel>()

    // 扫码页返回的地址，需在页面启动前注册
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled scan, a missing address or an empty selection leaves this screen open,
            // so the user can try again.
            val ipAddress = result.data?.getStringExtra("ipAddress")
            if (!ipAddress.isNullOrEmpty() && sendList.isNotEmpty()) {
                TransmissionActivity.show(this, sendType, sendList, ipAddress)
                finish()
            }
        }
    }

    override fun init() {
        topBar.setTitle("选择发送内容")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        qtv_send_picture.setOnClickListener {
            // Pictures allow up to 50 items per send, and videos up to 20.
            pick(PickerMediaActivity.typePicture, 50)
        }
        qtv_send_video.setOnClickListener {
            pick(PickerMediaActivity.typeVideo, 20)
        }
        qtv_send_contacts.setOnClickListener {
            startActivity<PickerContactsActivity>()
        }
    }

    private fun pick(type: Int, max: Int) {
        PickerMediaActivity.show(this, type, max, object : PickerMediaActivity.PickerListener {
            override fun onPicker(mediaList: ArrayList<MediaModel>) {
                // Type and list are stored before the scan starts because the launcher callback
                // reads them when the result arrives.
                sendType = type
                sendList = mediaList
                scanLauncher.launch(Intent(this@SendMiddleActivity, ScanActivity::class.java))
            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_send_middle
    }
}
