/*
 * Loads the notice list for the mobile number saved in shared preferences and shows it in a
 * RecyclerView. onCreate sets the layout, then init reads the student extra, attaches a vertical
 * LinearLayoutManager and starts the request. The request runs on the io scheduler, and its result
 * or error comes back on the main thread. Either handler hides the progress dialog before touching
 * the views, so the dialog opened when the request starts is always closed.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentNoticeBoardAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentNoticeBoardListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_student_notice_board.*

class AdminStudentNoticeBoardActivity : BaseActivity(), View.OnClickListener {
    // Filled from the "myClass" intent extra in init, and null if that extra is absent; the notice
    // request here does not read it.
    var student: ApprovedStudentListResponse.Student? = null
    // Lazy, so the dialog is built on the first showProgress call, which happens inside init after
    // the layout is set.
    private val progressDialog by lazy { CustomProgress(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_notice_board)
        // init has to run after setContentView because it reaches rv_notice_board through the
        // synthetic view lookup.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        student = intent.getParcelableExtra<ApprovedStudentListResponse.Student>("myClass")
        rv_notice_board.setLayoutManager(LinearLayoutManager(this))
        std_noticeboard_list()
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

    private fun std_noticeboard_list()
    {
        progressDialog.showProgress()
        val apiService = getApiService()
        // A missing "mobile" key yields the default "", so the request is still sent, with an
        // empty number.
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile","")!!
        apiService.std_noticeboard_list(mobile).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).
        subscribe(Consumer { result -> onSucessInstant(result) },
            Consumer { error -> onFailureInstant(error) }
        )
    }

    private fun onSucessInstant(result: StudentNoticeBoardListResponse)
    {
        progressDialog.hideProgress()
        // An empty list hides the RecyclerView and shows a toast; otherwise the list is shown in
        // reverse server order, so a reply of [A, B, C] is displayed as C, B, A.
        if(result.noticeList!!.size > 0)
        {
            rv_notice_board.visibility = View.VISIBLE
            val reversedList = result.noticeList!!.reversed()
            val adapter = StudentNoticeBoardAdapter(this, reversedList,null)
            rv_notice_board.adapter = adapter
        }
        else
        {
            val message = getString(R.string.no_data_found)
            showShortToast(message)
            rv_notice_board.visibility = View.GONE
        }
    }

    private fun onFailureInstant(throwable : Throwable)
    {
        progressDialog.hideProgress()
        // When the error has no message, the !! throws, the catch drops it, and no toast appears.
        try { showShortToast(throwable.message!!) } catch (e : Exception){}
    }
}
