/*
 * Offers an admin two ways in: tv_login opens AdminLoginDetailsActivity and tv_new_institute opens
 * AdminNewInstitueActivity, each started on top of this screen, which stays in the back stack.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_admin_login.*

class AdminLoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * onCreate of AdminLoginActivity
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_login)

        init(savedInstanceState)
        initControl()
    }

    /**
     * init method of AdminLoginActivity
     * */
    override fun init(savedInstanceState: Bundle?) {

    }

    /**
     * initControl of AdminLoginActivity
     * */
    override fun initControl() {
        // Both buttons share this activity as their listener, so onClick tells them apart by view
        // id.
        tv_login.setOnClickListener(this)
        tv_new_institute.setOnClickListener(this)
    }

    override fun onClick(view: View?) {

        // view!! throws on a null view; ids other than the two registered ones do nothing.
        when (view!!.id) {
            R.id.tv_login -> {
                val intent = Intent(this, AdminLoginDetailsActivity::class.java)
                startActivity(intent)
            }

            R.id.tv_new_institute -> {
                val intent = Intent(this, AdminNewInstitueActivity::class.java)
                startActivity(intent)
            }
        }

    }
}
