/*
 * Home screen that shows a live clock, today's date and ad banners, and sends four entry buttons
 * through a permission request and an ad before opening their screens. A tap stores the tapped
 * view in clickView and calls getPermission. permissionSuc then shows a video ad, and
 * adCloseCallBack chooses the target screen from the stored view. The clock runs on a background
 * thread that onStop stops through isUpdateTime and onResume restarts.
 */
package com.bravoro.helper.tthree.activity

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.ad.AdConfig
import com.bravoro.helper.tthree.ad.AdManager
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import java.text.SimpleDateFormat
import java.util.Calendar
import org.jetbrains.anko.startActivity

class MainActivity : AdActivity() {

    //最近一次点击的入口，广告关闭后据此跳转
    private var clickView: View? = null

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)


        showDialogAd()

        initViews()

        updateDate()

    }

    override fun permissionSuc() {
        super.permissionSuc()

        //权限获取成功后加载视频广告
        showVideoAd()
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()

        // Compares by view identity against the same views that set clickView. A null value, or
        // any other view, matches no branch, so no screen opens.
        when (clickView) {
            //文件管理
            findViewById<QMUIAlphaImageButton>(R.id.ibFileManager) -> {
                startActivity<AllFileActivity>()
            }
            //快速清理
            findViewById<QMUIAlphaImageButton>(R.id.ibClear) -> {
                startActivity<LargeFileCleanupActivity>()
            }
            //文件传输
            findViewById<QMUIAlphaImageButton>(R.id.ibTrans) -> {
                startActivity<TransMidActivity>()
            }
            //设备信息
            findViewById<ImageView>(R.id.bgv) -> {
                startActivity<MobileDetailActivity>()
            }
        }


    }


    private fun initViews() {
        findViewById<QMUIAlphaImageButton>(R.id.mine).setOnClickListener {
            startActivity<SettingActivity>()
        }
        //快速清理
        findViewById<QMUIAlphaImageButton>(R.id.ibClear).setOnClickListener {

            clickView=it
            getPermission()
        }
        //文件管理
        findViewById<QMUIAlphaImageButton>(R.id.ibFileManager).setOnClickListener {

            clickView=it
            getPermission()
        }
        //文件传输
        findViewById<QMUIAlphaImageButton>(R.id.ibTrans).setOnClickListener {

            clickView=it
            getPermission()
        }

        //设备信息
        findViewById<ImageView>(R.id.bgv).setOnClickListener {
            clickView=it
            getPermission()
        }
    }


    /**
     * 弹窗广告
     */
    private fun showDialogAd() {
        // With ads disabled, neither the full video ad nor the banners are loaded.
        if (AdConfig.adDisable) {
            return
        }

        // The full video ad loads only in holiday mode. The two banners below load whenever ads
        // are enabled.
        if (AdConfig.vacation == AdConfig.VACATION_HOLIDAY) {
            AdManager.getInstance().setActivity(this).loadFullVideoAd(false)            }
        showSecondPageAd_TwoBanner(findViewById<FrameLayout>(R.id.bannerView),findViewById<ViewGroup>(R.id.bannerView2))
    }


    /**
     * Read by the clock thread; onStop sets it false so the loop ends after its current sleep, and
     * onResume starts a new thread unless the last one is still running.
     */
    var isUpdateTime=true
    private var timeThread: Thread? = null
    override fun onStop() {
        super.onStop()
        isUpdateTime=false
    }

    override fun onResume() {
        super.onResume()
        isUpdateTime=true
        updateTime()
    }
    private fun updateTime() {
        // onResume may follow onStop within the one-second sleep. The old thread is then still
        // alive and sees the flag true again, so it keeps looping and no second thread starts.
        if (timeThread?.isAlive == true) return
        timeThread = Thread{
            // The flag is checked once per pass, so the loop can outlive onStop by up to one
            // second.
            while (isUpdateTime){
                //刷新时间
                val sdf = SimpleDateFormat("HH:mm")
                val cal=Calendar.getInstance()
                val result=sdf.format(cal.time)
                // The text view may only be changed on the main thread, so the formatted time is
                // posted there.
                runOnUiThread{
                    findViewById<TextView>(R.id.tvTime).text=result
                }
                Thread.sleep(1000)
            }

        }.also { it.start() }

    }

    private fun updateDate() {
        val cal=Calendar.getInstance()
        val sdf = SimpleDateFormat("MM月dd日")
        val result=sdf.format(cal.time)

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is only padding. A
        // Monday gives 2 and shows 星期一.
        val weekDays = arrayOf("Error", "星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

        val w = cal.get(Calendar.DAY_OF_WEEK)

        findViewById<TextView>(R.id.tvDate).text="${result} ${weekDays[w]}"

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }
}
