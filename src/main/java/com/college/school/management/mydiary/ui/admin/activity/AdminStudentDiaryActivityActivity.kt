/*
 * Lists the subjects of the class that a student belongs to. The student arrives as the "myClass"
 * extra. init sets up the list and at once requests the subjects with the stored mobile and the
 * student's class_section. A non-empty result is shown through a new StudentSubjectAdapter, and an
 * empty one only shows a toast. A failure hides the progress dialog and shows the error message.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentSubjectAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentSubjectListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_student_diary_activity.*

/*
This is the screen where admin can see the subjects of a student's class
 To get the subjects, We have made the network Call.
 */
class AdminStudentDiaryActivityActivity : BaseActivity(), View.OnClickListener {
    // Needs class_section set, because std_subject_list dereferences it with !!.
    var student: ApprovedStudentListResponse.Student? = null
    private val progressDialog by lazy {
        CustomProgress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_diary_activity)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        student = intent.getParcelableExtra("myClass")
        rv_diary.layoutManager = LinearLayoutManager(this)
        std_subject_list()
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    // Called once from init, and there is no refresh path.
    private fun std_subject_list() {
        progressDialog.showProgress()
        apiService.std_subject_list(
            SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!,
            student!!.class_section!!
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                onSucessInstant(it)
            }, Consumer {
                onFailureInstant(it)
            })
    }

    private fun onSucessInstant(it: StudentSubjectListResponse) {
        progressDialog.hideProgress()
        // This throws if the response has no subList.
        if (it.subList!!.size > 0) {
            rv_diary.visibility = View.VISIBLE
            val adapter = StudentSubjectAdapter(this, it.subList!!)
            rv_diary.adapter = adapter
        } else {
            // Unlike the attendance screen, the list isn't hidden here, so whatever it showed
            // stays visible.
            showShortToast(this, getString(R.string.no_data_found))
        }
    }

    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
        try {
            // If the message is null, the !! throws inside the try and no toast is shown.
            showShortToast(this, it.message!!)
        } catch (e: Exception) {
        }
    }

}
