package com.bravoro.helper.tthree.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseFragment

class CompressPicFragment(private val pic: String) : BaseFragment() {

    override fun getLayoutId() = R.layout.item_compress_pic

    override fun initKotlinWidget() {
        // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
        // fragment is stopped or destroyed.
        Glide.with(this)
            .load(pic)
            .into(requireView().findViewById<ImageView>(R.id.iv_item))
    }

}
