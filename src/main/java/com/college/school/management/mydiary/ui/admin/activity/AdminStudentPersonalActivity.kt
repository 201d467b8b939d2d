/*
 * Fetches the personal messages for one selected student and lists them in reverse of the order
 * the server returns them. The request sends the stored mobile number together with the student's
 * class_section and id. The student must therefore be read from the "myClass" extra before
 * std_message_list runs, and init keeps that order. The subscription is saved in disposable and
 * disposed in onDestroy, so a request still running when the screen closes no longer delivers its
 * callbacks to a destroyed activity.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentPersonalMessageAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentPersonalMessageListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_student_personal.*

class AdminStudentPersonalActivity : BaseActivity(), View.OnClickListener {
    // Must be non-null, with class_section and id set, by the time std_message_list runs; each
    // value is unwrapped with !!.
    var student: ApprovedStudentListResponse.Student? = null
    private val progressDialog by lazy { CustomProgress(this) }
    // Holds the one subscription made by std_message_list until onDestroy disposes of it.
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_personal)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        student = intent.getParcelableExtra<ApprovedStudentListResponse.Student>("myClass")
        rv_personal.setLayoutManager(LinearLayoutManager(this))
        std_message_list()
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

    private fun std_message_list(){
        progressDialog.showProgress()
        val apiService = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile","")!!
        // Both the network call and any exception from the !! unwraps happen on the main thread
        // before subscribing, because they are evaluated while building the request.
        disposable = apiService.std_message_list(mobile,student!!.class_section!!,student!!.id!!).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).
        subscribe(Consumer { result -> onSucessInstant(result) },
            Consumer { error -> onFailureInstant(error) }
        )
    }

    private fun onSucessInstant(result: StudentPersonalMessageListResponse){
        progressDialog.hideProgress()
        // An empty message list shows the no-data toast and hides the list; a reply of [M1, M2] is
        // shown as M2, M1.
        if(result.messageList!!.size > 0)
        {
            rv_personal.visibility = View.VISIBLE
            val reversedList = result.messageList!!.reversed()
            val adapter = StudentPersonalMessageAdapter(this, reversedList,null)
            rv_personal.adapter = adapter
        }
        else
        {
            val message = getString(R.string.no_data_found)
            showShortToast(message)
            rv_personal.visibility = View.GONE
        }
    }

    private fun onFailureInstant(throwable : Throwable)
    {
        progressDialog.hideProgress()
        // A null error message makes the !! throw, the empty catch drops it, and no toast appears.
        try { showShortToast(throwable.message!!) } catch (e: Exception){}
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a pending reply from calling onSucessInstant
        // after the views are gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
