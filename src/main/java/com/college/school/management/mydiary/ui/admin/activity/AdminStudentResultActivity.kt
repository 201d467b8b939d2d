/*
 * Shows the result list for the selected student's class section. The request sends only the
 * stored mobile number and the student's class_section. The whole reply list then goes to
 * StudentResultListAdapter together with the student's id. Unlike a no-data branch, the success
 * handler has no empty check and always sets the adapter. The student comes from the "myClass"
 * extra in init, which must run before the request because both class_section and, later, id are
 * unwrapped with !!.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentResultListAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentResultListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_student_result.*

class AdminStudentResultActivity : BaseActivity(), View.OnClickListener {
    var student: ApprovedStudentListResponse.Student? = null
    var sec_id = ""
    private val progressDialog by lazy { CustomProgress(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_result)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Read before std_result_list is called two lines below, since the request needs
        // student.class_section.
        student = intent.getParcelableExtra<ApprovedStudentListResponse.Student>("myClass")
        rv_result.setLayoutManager(LinearLayoutManager(this))
        std_result_list()
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_back->{
                finish()
            }
        }
    }

    private fun std_result_list()
    {
        progressDialog.showProgress()
        val apiService = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile","")!!
        // Only the class section goes to the server here; the student's id is not sent and is used
        // only when the adapter is built.
        apiService.std_result_list(mobile,student!!.class_section!!).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).
        subscribe(Consumer { result -> onSucessInstant(result) },
            Consumer { error -> onFailureInstant(error) }
        )
    }

    private fun onSucessInstant(result: StudentResultListResponse)
    {
        progressDialog.hideProgress()
        // resultList is passed to the adapter exactly as received, so an empty or missing list
        // reaches the adapter and no toast is shown.
        rv_result.adapter = StudentResultListAdapter(this, result.resultList,student!!.id!!)
    }

    private fun onFailureInstant(throwable : Throwable)
    {
        // On failure the dialog is hidden and the error is shown; any exception from hiding is
        // swallowed.
        try { progressDialog.hideProgress()} catch (e : Exception){}
        // A null message falls back to throwable.toString(), so every failure produces some text
        // for the toast.
        showShortToast(this, throwable.message ?: throwable.toString())
    }
}
