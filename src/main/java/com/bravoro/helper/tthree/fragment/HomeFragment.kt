/*
 * Home screen that connects four controls to the send, receive and compression flows. The two
 * transfer buttons read shared state in ThisUtils (sendModels, sendAddress, receiveStatus) to
 * decide whether to reopen a running transfer, refuse with a toast, or start a new flow. The two
 * compress buttons open PickerMediaActivity for pictures or videos and pass the chosen list to the
 * matching compression screen. The listeners are attached in initKotlinWidget through requireView,
 * so it must run after the fragment's view has been created.
 */
package com.bravoro.helper.tthree.fragment

import android.widget.Toast
import androidx.activity.ComponentActivity
import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.activity.CompressPicActivity
import com.bravoro.helper.tthree.activity.CompressVidActivity
import com.bravoro.helper.tthree.activity.PickerMediaActivity
import com.bravoro.helper.tthree.activity.SendMiddleActivity
import com.bravoro.helper.tthree.activity.TransmissionActivity
import com.bravoro.helper.tthree.activity.WaitingConnectionActivity
import com.bravoro.helper.tthree.base.BaseFragment
import com.bravoro.helper.tthree.entity.MediaModel
import com.bravoro.helper.tthree.util.ThisUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_home

    override fun initKotlinWidget() {

        requireView().findViewById<QMUIAlphaTextView>(R.id.qtv_old)
            .setOnClickListener {
                // 判断是否正在发送
                if (!ThisUtils.sendModels.isNullOrEmpty()
                    && !ThisUtils.sendAddress.isNullOrEmpty()
                ) {
                    // A send counts as running only when both the model list and the address are
                    // non-empty. In that case the transfer screen is opened again, with no extras,
                    // instead of starting a second send.
                    AnkoInternals.internalStartActivity(requireActivity(), TransmissionActivity::class.java, arrayOf())
                    return@setOnClickListener
                }
                // 判断是否接收
                if (ThisUtils.receiveStatus == 1) {
                    // A receiveStatus of 1 blocks a new send while a receive is in progress, and
                    // the toast says so. Any other value lets the send flow start.
                    Toast.makeText(context, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show()
                } else {
                    AnkoInternals.internalStartActivity(requireActivity(), SendMiddleActivity::class.java, arrayOf())
                }
            }
        requireView().findViewById<QMUIAlphaTextView>(R.id.qtv_new)
            .setOnClickListener {
                // 判断是否正在发送
                if (!ThisUtils.sendModels.isNullOrEmpty()
                    && !ThisUtils.sendAddress.isNullOrEmpty()
                ) {
                    // This path checks only the send state, not receiveStatus.
                    Toast.makeText(context, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                AnkoInternals.internalStartActivity(requireActivity(), WaitingConnectionActivity::class.java, arrayOf())
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_compress_img)
            .setOnClickListener {
                // The cast throws if the host activity is not a ComponentActivity. The picture
                // picker is given 50 and the video picker 20.
                PickerMediaActivity.show(
                    (activity as ComponentActivity),
                    PickerMediaActivity.typePicture,
                    50,
                    object : PickerMediaActivity.PickerListener {
                        override fun onPicker(mediaList: ArrayList<MediaModel>) {
                            CompressPicActivity.show(context, mediaList)
                        }
                    }
                )
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_compress_vid)
            .setOnClickListener {
                PickerMediaActivity.show(
                    (activity as ComponentActivity),
                    PickerMediaActivity.typeVideo,
                    20,
                    object : PickerMediaActivity.PickerListener {
                        override fun onPicker(mediaList: ArrayList<MediaModel>) {
                            CompressVidActivity.show(context, mediaList)
                        }
                    }
                )
            }
    }

}
