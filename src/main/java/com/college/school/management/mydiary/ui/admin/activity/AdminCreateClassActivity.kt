/*
 * Shows the create-class layout only; init and initControl are empty and onClick matches no id, so
 * this class registers no listeners and adds no behaviour.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.BaseActivity

class AdminCreateClassActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_create_class)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {}

    override fun initControl() {}
    override fun onClick(v: View?) {
        // v!! still throws if a null view is passed, even though no branch follows.
        when (v!!.id) {

        }
    }
}
