/*
 * Shows one result's details for a student. It reads the result and student id from the launching
 * intent, shows the result name, then fetches the details on an IO thread and fills a horizontal
 * list on the main thread. onCreate must set the layout before init, because init writes to the
 * views. A progress dialog covers the request and is hidden on both success and failure.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentResultAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentResultDetailsResponse
import com.college.school.management.mydiary.model.StudentResultListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_student_result_details.*

class StudentResultDetailsActivity : BaseActivity(), View.OnClickListener {

    // Read in init from the extra keyed "result_id"; the request takes its inst_id, sec_id and
    // result_id from it.
    var result: StudentResultListResponse.Result? = null
    // Lazy, so the dialog is built on first use, when the activity can serve as its Context.
    private val progressDialog: CustomProgress by lazy{
        CustomProgress(this)
    }
    var result_id:String=""
    var std_id:String=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_result_details)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        result=intent.getParcelableExtra("result_id")
        std_id=intent.getStringExtra("std_id")
       // The intent must carry a Result with a non-null result_name, or the non-null assertions
       // here throw.
       tv_result_name.text=result!!.result_name!!

        rv_result.layoutManager= LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        std_result_details()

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

    // Callbacks are observed on the main thread so they can touch views.
    private fun std_result_details() {
        progressDialog.showProgress()
        apiService.std_result_details(result!!.inst_id!!,result!!.sec_id!!,std_id, result!!.result_id!!).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response-> onSucessInstant(response)}, {e->onFailureInstant(e)})
    }

    private fun onSucessInstant(response: StudentResultDetailsResponse) {
        progressDialog.hideProgress()
        rv_result.adapter = StudentResultAdapter(this,response.resultDetails!!)


    }

    // Only the dialog is hidden, and the list keeps no adapter.
    private fun onFailureInstant(e: Throwable) {
        progressDialog.hideProgress()
    }
}
