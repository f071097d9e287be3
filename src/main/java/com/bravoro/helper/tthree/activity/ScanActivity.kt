/*
 * Scans a code with the camera and returns it to the caller only when its text is an IPv4 address.
 * init asks for camera permission; a grant starts the scanner in initCameraScan. A denial, whether
 * here or after returning from the system permission page, shows a blocking dialog whose buttons
 * either close the activity or reopen that page. Each scan result goes to turnResult, which either
 * finishes with RESULT_OK and the address under ipAddress or shows a toast and leaves the activity
 * open.
 */
package com.bravoro.helper.tthree.activity

import android.content.Intent
import android.widget.Toast
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseActivity
import com.google.zxing.Result
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_scan.*
import java.util.regex.Pattern

class ScanActivity : BaseActivity() {

    private var mCameraScan: CameraScan? = null

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        XXPermissions.with(this)
            .permission(
                Permission.CAMERA,
            )
            .request(object : OnPermissionCallback {

                // Starts the scanner whatever all says, so a partial grant also reaches
                // initCameraScan.
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    initCameraScan()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    super.onDenied(permissions, never)
                    noPermission()
                }
            })
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(
                this,
                Permission.CAMERA
            )
        ) {
            initCameraScan()
        } else {
            noPermission()
        }
    }

    /**
     * The dialog cannot be dismissed by an outside touch or by back, so the user must choose
     * between closing the activity and opening the settings page.
     */
    private fun noPermission() {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("未授予相机权限，无法进行扫描！")
            .addAction(
                "取消"
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .addAction(
                "去授权"
            ) { dialog, _ ->
                dialog.dismiss()
                XXPermissions.startPermissionActivity(
                    mActivity,
                    arrayOf(Permission.CAMERA)
                )
            }
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .show()
    }

    private fun initCameraScan() {
        mCameraScan = DefaultCameraScan(this, preview_view)
        mCameraScan!!.setOnScanResultCallback(object : CameraScan.OnScanResultCallback {
            override fun onScanResultCallback(result: Result): Boolean {
                turnResult(result.text)
                //返回true表示拦截，将不自动执行后续逻辑，为false表示不拦截，默认不拦截
                return true
            }
        })
        mCameraScan?.startCamera()
    }

    private fun turnResult(result: String) {
        println("result=${result}")
        val pattern: Pattern = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)")
        //判断传过来的数据是否为Ip地址
        if (pattern.matcher(result).matches()) {
            val resultIntent = Intent()
            resultIntent.putExtra("ipAddress", result)
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            Toast.makeText(this, "未识别的设备！", Toast.LENGTH_SHORT).show()
        }
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_scan
    }
}
