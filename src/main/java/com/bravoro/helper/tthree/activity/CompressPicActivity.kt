/*
 * Lets the user batch-compress a list of pictures passed in through the launch intent. `show` puts
 * the list under one extra key, and `init` reads it back and builds one pager page per picture. A
 * page callback keeps the index and size text in sync with the visible page. The sliders and the
 * radio group write into the `pixel`, `quality`, `format` and `suffix` fields. `save` reads those
 * fields on a worker thread and writes one compressed file per picture. `onDestroy` removes the
 * page callback.
 */
package com.bravoro.helper.tthree.activity

import android.content.Context
import android.graphics.Bitmap
import android.widget.SeekBar
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.ad.AdActivity
import com.bravoro.helper.tthree.adapter.FragmentAdapter2
import com.bravoro.helper.tthree.base.BaseFragment
import com.bravoro.helper.tthree.entity.MediaModel
import com.bravoro.helper.tthree.fragment.CompressPicFragment
import com.bravoro.helper.tthree.App
import com.bravoro.helper.tthree.util.FileUtils
import com.bravoro.helper.tthree.util.ImageUtils
import com.bravoro.helper.tthree.util.MediaUtils
import com.bravoro.helper.tthree.util.MyPermissionsUtils

import kotlinx.android.synthetic.main.activity_compress_pic.*

import org.jetbrains.anko.internals.AnkoInternals

class CompressPicActivity : AdActivity() {

    companion object {
        private const val paramsPics = "PICS"
        /**
         * A null context makes this a no-op, so nothing is launched.
         */
        fun show(context: Context?, pics: ArrayList<MediaModel>) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context, CompressPicActivity::class.java, arrayOf(paramsPics to pics)
                )
            }
        }
    }

    /**
     * Assigned in `init` only after the extra was found non-empty; `updateInfo` and `save` read it
     * and rely on that assignment.
     */
    lateinit var pictures: ArrayList<MediaModel>
    /**
     * Scale factor passed to `ImageUtils.compress`, where 0.5 means half size; the pixel slider
     * rewrites it as a fraction.
     */
    var pixel = 0.5f
    var quality = 50
    /**
     * Changed together with `suffix` in the radio listener, so the output file extension always
     * names the chosen encoder.
     */
    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    var suffix = ".jpg"

    override fun getContentViewId(): Int {
        return R.layout.activity_compress_pic
    }

    override fun init() {
        topBar.setTitle("图片压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val pics = intent.getParcelableArrayListExtra<MediaModel>(paramsPics)
        // Finishing and returning here also skips `updateInfo(0)`, which would index an empty
        // list.
        if (pics.isNullOrEmpty()) {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        pictures = pics

        val list = ArrayList<BaseFragment>()
        for (model in pictures) {
            list.add(CompressPicFragment(model.path))
        }
        val adapter = FragmentAdapter2(this, list)
        vp2_compress_pic.adapter = adapter

        //监听滑动，更新底部信息
        vp2_compress_pic.registerOnPageChangeCallback(onPageChange)
        //增加缓存页数
        vp2_compress_pic.offscreenPageLimit = adapter.itemCount

        // Fills the bottom text for the first page.
        updateInfo(0)
        initListener()
    }

    private val onPageChange = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            updateInfo(position)
        }
    }

    private fun updateInfo(position: Int) {
        val model = pictures[position]
        tv_compress_pic_index.text = "${position + 1}/${pictures.size}"
        tv_compress_pic_info.text = "${model.width}x${model.height}  ${model.size}"
    }

    private fun initListener() {
        sb_pixel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The +10 offset keeps the scale above zero: progress 0 gives 0.1 (10%), and
                // progress 40 gives 0.5.
                pixel = (progress + 10) / 100f
                tv_pixel.text = "${(progress + 10)}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        sb_quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The same +10 offset means progress 0 still encodes at quality 10.
                quality = progress + 10
                tv_quality.text = "$quality%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Any id other than the two buttons leaves the current format and suffix unchanged.
        rg_format.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_format1 -> {
                    format = Bitmap.CompressFormat.JPEG
                    suffix = ".jpg"
                }
                R.id.rb_format2 -> {
                    format = Bitmap.CompressFormat.WEBP
                    suffix = ".webp"
                }
            }
        }

        qib_save.setOnClickListener {
            // `save` is reached only through this listener's `havePermission` callback.
            MyPermissionsUtils.requestPermissionsTurn(this,
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        save()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    fun save() {
        // The sliders, the format choice and the save button are locked before the worker starts,
        // so the loop reads fixed settings and a second batch cannot begin.
        sb_pixel.isEnabled = false
        sb_pixel.alpha = 0.5f

        sb_quality.isEnabled = false
        sb_quality.alpha = 0.5f

        rb_format1.isEnabled = false
        rb_format2.isEnabled = false

        qib_save.isEnabled = false

        showLoadingC("压缩中...")
        Thread {
            for (model in pictures) {
                //生成到图片目录
                val imgPath = App.getContext().imgPath + "/" + FileUtils.getRandomFileName() + suffix
                ImageUtils.compress(model.path, pixel, format, quality, imgPath)
                // Each new file is announced to the media store as soon as it is written, before
                // the next picture starts.
                MediaUtils.refreshSystemMedia(this, imgPath)
            }
            // Dialog, toast and `finish` must run on the main thread, and only after the whole
            // loop has ended.
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "压缩完成~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        // Unregistered here because the callback captures this activity and updates its views.
        vp2_compress_pic.unregisterOnPageChangeCallback(onPageChange)
        super.onDestroy()
    }
}
