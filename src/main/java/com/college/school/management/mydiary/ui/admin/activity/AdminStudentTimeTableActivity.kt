/*
 * Shows the class timetable for a student passed in by the launching screen. init reads the
 * student extra, sets up the list and fires the timetable request. The result either fills the
 * list or shows a no-data toast. The request runs on an RxJava IO thread and its callbacks return
 * on the main thread, where the progress dialog shown before the call is hidden on either outcome.
 * The back icon is the only click handled, and it closes the screen.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentTimeTableAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentTimeTableListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_student_time_table.*

class AdminStudentTimeTableActivity  : BaseActivity(), View.OnClickListener {

    // Built lazily on first use, so the dialog is created only once the activity exists, and the
    // same instance is both shown and hidden.
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }

    var student: ApprovedStudentListResponse.Student? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_time_table)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Reads the extra stored under "myClass"; if it is absent, student stays null and the
        // request below throws at its !! check.
        student = intent.getParcelableExtra("myClass")
        rv_time_table.layoutManager = LinearLayoutManager(this)
        // Called after the layout manager is set, so the list is already configured when results
        // arrive.
        std_timetable_details()
    }
    override fun initControl() {
        iv_back.setOnClickListener(this)
    }
    override fun onClick(view : View?){
        when(view!!.id){
            R.id.iv_back ->{
                finish()
            }
        }
    }
    //API call
    private fun std_timetable_details() {
        //progress
        progressDialog.showProgress()
        //Parameters
        val spref = SharedPreferenceUtil.getInstance(this)
        // Falls back to an empty string when no mobile number is stored; the !! only satisfies the
        // nullable return type.
        val mobile = spref.getString("mobile","")!!
        val class_section = student!!.class_section!!
        //API
        getApiService()
                .std_timetable_details(mobile, class_section)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({response -> onSucessInstant(response) ;}
                        , { e -> onFailureInstant(e) })
    }
    private fun onSucessInstant(response : StudentTimeTableListResponse) {
        //progress
        progressDialog.hideProgress()
        // The list must be non-null here; a size of 0 takes the else branch, which hides the list
        // and shows the no-data toast.
        if (response.tiletableList!!.size > 0) {
            rv_time_table.visibility = View.VISIBLE
            val adapter = StudentTimeTableAdapter(this, response.tiletableList!!)
            rv_time_table.adapter = adapter
        } else {
            showShortToast(this,getString(R.string.no_data_found))
            rv_time_table.visibility = View.GONE
        }
    }
    private fun onFailureInstant(e: Throwable) {
        //progress
        progressDialog.hideProgress()
        // The toast shows the error message, or the exception's toString form when the message is
        // null.
        showShortToast(this, e.message ?: e.toString())
    }
}
