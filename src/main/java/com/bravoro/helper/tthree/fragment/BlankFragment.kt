/*
 * Shows the fragment_blank layout and, once its view exists, sets the top bar's title to a fixed
 * test string.
 */
package com.bravoro.helper.tthree.fragment

import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class BlankFragment : BaseFragment() {


    override fun getLayoutId() = R.layout.fragment_blank

    override fun initKotlinWidget() {

        val topBar = requireView().findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("Test")

    }

}
