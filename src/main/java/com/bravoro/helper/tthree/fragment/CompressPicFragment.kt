package com.bravoro.helper.tthree.fragment

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseFragment

class CompressPicFragment() : BaseFragment() {

    // Kept in the arguments, so the fragment manager can restore it with the no-argument constructor.
    constructor(pic: String) : this() {
        arguments = Bundle().apply { putString("pic", pic) }
    }

    private val pic get() = requireArguments().getString("pic")

    override fun getLayoutId() = R.layout.item_compress_pic

    override fun initKotlinWidget() {
        // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
        // fragment is stopped or destroyed.
        Glide.with(this)
            .load(pic)
            .into(requireView().findViewById<ImageView>(R.id.iv_item))
    }

}
