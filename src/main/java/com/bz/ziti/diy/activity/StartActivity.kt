/*
 * Decides whether the launcher opens at startup. PrivacyDialog.showPrivacy returning false means
 * no dialog is shown, and openLauncher runs at once. Otherwise the dialog's positive button opens
 * the launcher and its negative button only closes this activity.
 */
package com.bz.ziti.diy.activity

import com.melrivel.wallpager.App
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.LauncherActivity
import com.melrivel.wallpager.base.BaseActivity
import com.bz.ziti.diy.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_start
    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    openLauncher()
                }

                override fun onNegativeClick() {
                    finish()
                }
            })) {
            openLauncher()
        }

    }

    private fun openLauncher() {
        // Reports that the policy was granted before LauncherActivity starts; the activity then
        // finishes so it does not stay on the back stack.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        startActivity<LauncherActivity>()
        finish()
    }
}
