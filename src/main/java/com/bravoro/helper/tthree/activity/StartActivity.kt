/*
 * Routes the first screen on the boolean from PrivacyDialog.showPrivacy: false starts
 * LauncherActivity at once. Otherwise the dialog's buttons decide, with positive opening
 * GuideCustomActivity and negative just finishing.
 */
package com.bravoro.helper.tthree.activity

import com.bravoro.helper.tthree.R
import com.bravoro.helper.tthree.base.BaseActivity
import com.bravoro.helper.tthree.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun init() {
        val isPrivacy = PrivacyDialog.showPrivacy(this,
            object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    startActivity<GuideCustomActivity>()
                    finish()
                }

                override fun onNegtiveClick() {
                    finish()
                }
            })
        if (!isPrivacy) {
            startActivity<LauncherActivity>()
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_start
    }
}
