/*
 * Parent settings screen: the back icon closes it, and three rows open the about, terms and
 * privacy screens. Every click hides the keyboard before leaving. Listeners are attached in
 * initControl once the layout is set, and init has nothing to prepare.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.AboutUsActivity
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.PrivacyPolicyActivity
import com.college.school.management.mydiary.ui.common.activity.TermsConditionActivity
import com.college.school.management.mydiary.util.KeyboardUtils
import kotlinx.android.synthetic.main.activity_parent_setting.*

class ParentSettingActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_setting)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    // This must run after setContentView, because the synthetic view references resolve against
    // the inflated layout.
    override fun initControl() {
        iv_back.setOnClickListener(this)
        tv_about_us.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        tv_terms_conditions.setOnClickListener(this)
    }

    // The about, terms and privacy screens are pushed on top, so back returns here. Only iv_back
    // finishes this activity.
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                KeyboardUtils.hideKeyboard(this)
                finish();
            }

            R.id.tv_about_us
            -> {
                KeyboardUtils.hideKeyboard(this)
                startActivity(Intent(this@ParentSettingActivity, AboutUsActivity::class.java))
            }

            R.id.tv_terms_conditions
            -> {
                KeyboardUtils.hideKeyboard(this)
                startActivity(Intent(this@ParentSettingActivity, TermsConditionActivity::class.java))
            }

            R.id.tv_privacy_policy
            -> {
                KeyboardUtils.hideKeyboard(this)
                startActivity(Intent(this@ParentSettingActivity, PrivacyPolicyActivity::class.java))
            }
        }
    }
}
