/*
 * Shows the parent login choice screen, where two text buttons start ParentLoginDetailsActivity or
 * NewStudentResgistrationActivity. onCreate sets the layout before initControl looks up and wires
 * those views. init does nothing.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.BaseActivity

class ParentLoginActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_login)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initControl() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_new_student).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Neither branch calls finish, so this screen stays on the back stack beneath the activity
        // it starts.
        when (v!!.id) {

            R.id.tv_login -> startActivity(Intent(this, ParentLoginDetailsActivity::class.java))
            R.id.tv_new_student -> startActivity(Intent(this, NewStudentResgistrationActivity::class.java))

        }
    }
}
