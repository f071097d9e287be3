/*
 * Device information screen that fills its text views once in init, from Build fields and the
 * DeviceInfoUtils and SDCardUtils helpers. Its top bar has a back button that finishes the
 * activity.
 */
package com.bravoro.helper.tthree.activity

import android.os.Build
import android.widget.TextView
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.util.DeviceInfoUtils
import com.bravoro.helper.tthree.util.SDCardUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MobileDetailActivity : AdActivity() {


    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("设备信息")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvXinghao).text= Build.MODEL
        findViewById<TextView>(R.id.tvName).text=Build.MANUFACTURER
        findViewById<TextView>(R.id.tvVersion).text=DeviceInfoUtils.getDeviceAndroidVersion()

        val ramInfo:Array<String>? = SDCardUtils.getRAMInfo(mActivity)
        // When getRAMInfo returns null, the two memory views keep their layout text. Otherwise
        // element 0 is used memory and element 1 is available memory.
        if(ramInfo!=null){
            findViewById<TextView>(R.id.tvNcyy).text="已用："+ramInfo[0]
            findViewById<TextView>(R.id.tvNcky).text="可用："+ramInfo[1]
        }

        // Read like the RAM array: index 0 is used space and index 1 is available space.
        val storageInfo:Array<String> = SDCardUtils.getStorageInfo(mActivity,0)
        findViewById<TextView>(R.id.tvCcyy).text="已用："+storageInfo[0]
        findViewById<TextView>(R.id.tvCcky).text="可用："+storageInfo[1]

        // Shown as width*height, for example 1080*2340.
        findViewById<TextView>(R.id.tvFbl).text=DeviceInfoUtils.getDeviceWidth(mActivity).toString()+"*"+DeviceInfoUtils.getDeviceHeight(mActivity)
        findViewById<TextView>(R.id.tvMidu).text=DeviceInfoUtils.getDensity(mActivity).toString()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_mobile_detail
    }
}
