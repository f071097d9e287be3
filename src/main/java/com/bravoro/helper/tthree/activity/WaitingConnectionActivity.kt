/*
 * Runs the receiving screen. It shows a QR code of this device's Wi‑Fi IPv4 address for the
 * sender, starts a background receive loop once per process, and appends the text of incoming
 * `ReceiveFileEvent`s to a scrolling log. Setup in `initW` runs only after storage permission is
 * granted, either from the request callback or after returning from the settings page. A
 * connectivity broadcast receiver regenerates the QR code whenever the network changes. Receive
 * state is shared through `ThisUtils` (`isStartReceive`, `receiveStatus`, `receiveInfo`,
 * `isReceiveDestroy`).
 */
package com.bravoro.helper.tthree.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.entity.event.ReceiveFileEvent
import com.bravoro.helper.tthree.util.ThisUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.king.zxing.util.CodeUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_waiting_connection.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitingConnectionActivity : AdActivity() {

    /**
     * wifi管理
     */
    private var wifiManager: WifiManager? = null

    /**
     * 网络接收广播
     */
    private var netReceiver: BroadcastReceiver? = null

    /**
     * 等待对话框
     */
    private var isShowWaitDialog = false

    override fun getContentViewId(): Int = R.layout.activity_waiting_connection

    override fun init() {
        // This flag is false while the screen is alive and set to true in `onDestroy`.
        ThisUtils.isReceiveDestroy = false
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        //判断读取权限
        XXPermissions.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // A partial grant (`all` is false) is handled the same way as a denial.
                    if (all) {
                        initW()
                    } else {
                        noPermission()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    super.onDenied(permissions, never)
                    noPermission()
                }
            })
    }

    /**
     * 初始化
     */
    @Suppress("DEPRECATION")
    private fun initW() {
        wifiManager = getSystemService(WifiManager::class.java)
        updateQrCode()
        // The receive loop is guarded by `isStartReceive`, so calling `initW` again does not start
        // a second loop.
        startReceiveFile()
        // When `receiveStatus` is 1 and the log is hidden, the placeholder is swapped for the log
        // and filled with the text already collected in `receiveInfo`.
        if (ThisUtils.receiveStatus == 1 && sl_waiting_connection.visibility != View.VISIBLE) {
            ll_waiting_connection.visibility = View.GONE
            sl_waiting_connection.visibility = View.VISIBLE
            tv_waiting_connection.text = ThisUtils.receiveInfo
            // Posting delays the scroll until the new text is laid out; an immediate `fullScroll`
            // would use the old content height.
            tv_waiting_connection.post {
                sl_waiting_connection.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
        initReceiver()
    }

    /**
     * 没有权限处理
     */
    private fun noPermission() {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("未授予存储权限，无法进行接收！是否需要去授权？")
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .addAction("去授权") { dialog, _ ->
                dialog.dismiss()
                // This opens the system settings page; the result is handled in
                // `turnSystemPermissionBack`.
                XXPermissions.startPermissionActivity(this,
                    arrayOf("android.permission.MANAGE_EXTERNAL_STORAGE"))
            }
            .show()
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Permission is checked again after the user returns, and either setup runs or the prompt
        // is shown again.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            initW()
        } else {
            noPermission()
        }
    }

    /**
     * 更新二维码
     */
    private fun updateQrCode() {
        // `wifiManager` stays null until `initW` runs.
        if (wifiManager == null) return
        @Suppress("DEPRECATION") val ipInt = wifiManager!!.connectionInfo.ipAddress
        val ip = ((ipInt and 0xff).toString() + "." + (ipInt shr 8 and 0xff) + "." +
                (ipInt shr 16 and 0xff) + "." + (ipInt shr 24 and 0xff))
        println("WaitingConnection: ${ip}")
        iv_waiting_connection.setImageBitmap(CodeUtils.createQRCode(ip, 800,
            ContextCompat.getColor(this, R.color.colorPrimary)))
        if (ip == "0.0.0.0" && !isShowWaitDialog) {
            isShowWaitDialog = true
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("请连接发送设备热点或在同一无线网络下，否则无法传输！")
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .addAction("知道了") { dialog, _ ->
                    isShowWaitDialog = false
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * 开始接收文件
     */
    private fun startReceiveFile() {
        // This process-wide flag is never reset here, so the loop starts only once and outlives
        // the activity.
        if (ThisUtils.isStartReceive) return
        ThisUtils.isStartReceive = true
        Thread {
            // The loop calls `Receive` again after each return and has no exit condition.
            while (true) ThisUtils.Receive()
        }.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doReceiveFileEvent(event: ReceiveFileEvent) {
        // The first event replaces the placeholder with the log and clears any old text.
        if (sl_waiting_connection.visibility != View.VISIBLE) {
            ll_waiting_connection.visibility = View.GONE
            sl_waiting_connection.visibility = View.VISIBLE
            tv_waiting_connection.text = ""
        }
        // Each event appends to the log, so the text builds up across events.
        tv_waiting_connection.append(event.info)
        tv_waiting_connection.post {
            sl_waiting_connection.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * 初始化接收者
     */
    private fun initReceiver() {
        netReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each connectivity change regenerates the QR code, since the IP address may have
                // changed.
                if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    updateQrCode()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netReceiver, filter)
    }

    override fun onDestroy() {
        ThisUtils.isReceiveDestroy = true
        super.onDestroy()
        // The receiver exists only if `initW` ran, so without storage permission there is nothing
        // to unregister.
        netReceiver?.let {
            unregisterReceiver(it)
            netReceiver = null
        }
    }

}
