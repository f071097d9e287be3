/*
 * Entry screen of the transfer flow, with two buttons gated by transfer state shared in ThisUtils.
 */
package com.bravoro.helper.tthree.activity

import android.widget.Toast
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.util.ThisUtils
import kotlinx.android.synthetic.main.activity_trans_mid.*
import org.jetbrains.anko.startActivity

class TransMidActivity : AdActivity() {

    override fun init() {
        topBar.setTitle("换机")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A send counts as in progress only when both sendModels and sendAddress are non-empty. In
        // that case this button shows a toast instead of opening WaitingConnectionActivity.
        ibNew.setOnClickListener {
            if (!ThisUtils.sendModels.isNullOrEmpty() && ThisUtils.sendAddress?.isNotEmpty() == true) {
                Toast.makeText(mContext, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity<WaitingConnectionActivity>()
        }
        // The send check runs before the receiveStatus check, so an ongoing send reopens
        // TransmissionActivity even when receiveStatus is 1.
        ibOld.setOnClickListener {
            if (!ThisUtils.sendModels.isNullOrEmpty() && ThisUtils.sendAddress?.isNotEmpty() == true) {
                startActivity<TransmissionActivity>()
                return@setOnClickListener
            }
            if (ThisUtils.receiveStatus == 1) {
                Toast.makeText(mContext, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity<SendMiddleActivity>()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_trans_mid
    }
}
