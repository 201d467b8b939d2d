/*
 * Shows two choices and handles both with one click listener, the activity itself; each opens the
 * login screen of its side without finishing, so Back returns here.
 */
package com.college.school.management.mydiary.ui.common.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminLoginActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentLoginActivity
import kotlinx.android.synthetic.main.activity_start.*

/** The choice between the institute side and the parent side. */
class StartActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
    }

    override fun initControl() {
        // Both text views share this activity as listener, and onClick tells them apart by id.
        tv_institute.setOnClickListener(this)
        tv_parent.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The when has no else branch, so a click from any other view does nothing.
        when (view!!.id) {
            R.id.tv_institute -> startActivity(Intent(this, AdminLoginActivity::class.java))
            R.id.tv_parent -> startActivity(Intent(this, ParentLoginActivity::class.java))
        }
    }
}
