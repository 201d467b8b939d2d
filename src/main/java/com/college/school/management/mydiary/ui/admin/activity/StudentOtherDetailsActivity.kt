/*
 * Shows a menu of screens for one student and opens whichever one the admin taps. onCreate sets
 * the layout, then init reads the student parcel from the launching intent under "myClass", then
 * initControl attaches the back image and six text rows to onClick. Each row hides the keyboard
 * and starts its admin screen, passing the same student on under the same "myClass" key; the back
 * image hides the keyboard and finishes.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.hideKeyboard

class StudentOtherDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in init from the launching intent; stays null if the extra is missing, and is then
     * forwarded as null to every screen opened from here.
     */
    var student: ApprovedStudentListResponse.Student? = null

    override fun init(savedInstanceState: Bundle?) {
        student = intent.getParcelableExtra("myClass")
    }

    override fun initControl() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_attendence).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_diary).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_time_table).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_results).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_notice_board).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Listeners are set only in initControl on the views listed there, so v is one of them;
        // ids not matched by any branch do nothing.
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
            R.id.tv_attendence -> {
                hideKeyboard(this)
                // Every branch passes the student under the key it was received with, so each
                // opened screen reads it the same way this one does.
                startActivity(Intent(this, AdminStudentAttendanceActivity::class.java).putExtra("myClass", student))
            }
            R.id.tv_diary -> {
                hideKeyboard(this)
                startActivity(Intent(this, AdminStudentDiaryActivityActivity::class.java).putExtra("myClass", student))
            }
            R.id.tv_time_table -> {
                hideKeyboard(this)
                startActivity(Intent(this, AdminStudentTimeTableActivity::class.java).putExtra("myClass", student))
            }
            R.id.tv_results -> {
                hideKeyboard(this)
                startActivity(Intent(this, AdminStudentResultActivity::class.java).putExtra("myClass", student))
            }
            R.id.tv_personal -> {
                hideKeyboard(this)
                startActivity(Intent(this, AdminStudentPersonalActivity::class.java).putExtra("myClass", student))
            }
            R.id.tv_notice_board -> {
                hideKeyboard(this)
                startActivity(Intent(this, AdminStudentNoticeBoardActivity::class.java).putExtra("myClass", student))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_other_details)

        // The content view must be set before initControl, whose findViewById calls need the
        // inflated rows; init runs first so student is filled before any click can read it.
        init(savedInstanceState)
        initControl()
    }
}
