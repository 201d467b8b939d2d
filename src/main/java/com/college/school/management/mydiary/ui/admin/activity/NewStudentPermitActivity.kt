/*
 * Loads the pending students for the mobile number saved in shared preferences, shows them sorted
 * by name, and narrows the rows as the user types in the search box. onResume starts the request
 * each time the screen comes forward, and onPause disposes of it. On success the raw list is kept
 * in studentList and a sorted copy goes to the adapter. Every text change then calls filter, which
 * builds a new adapter from studentList. The progress dialog opens with each request and closes in
 * both the success and the failure handler.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentPermitAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.PendingStudentResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_new_student_permit.*
import kotlin.comparisons.compareBy

class NewStudentPermitActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the list in the order the server sent it. filter reads only this list, so before the
     * first response a search matches nothing and the no-data label shows.
     */
    var studentList: ArrayList<PendingStudentResponse.Student> = ArrayList()
    private var disposable: Disposable? = null
    /**
     * Lazy, so the dialog is built on its first showProgress call, after the activity exists.
     */
    private val progressDialog by lazy {
        CustomProgress(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_student_permit)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        rv_student_permit.layoutManager = LinearLayoutManager(this)
        iv_back.setOnClickListener(this)
    }

    override fun initControl() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {


            }

            // Runs on every edit, including a cleared box: an empty string is contained in every
            // name, so clearing the box restores all rows.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filter(s.toString())
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
        }
    }

    private fun student_pending_list() {
        progressDialog.showProgress()
        // The call runs on the io scheduler and results come back on the main thread, so both
        // handlers may touch views; the Disposable is kept so onPause can dispose of it.
        disposable = apiService.student_pending_list(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onSucessInstant(response)
            }, { error ->
                onFailureInstant(error)
            })
    }

    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, it.message ?: it.toString())
    }

    private fun onSucessInstant(response: PendingStudentResponse) {
        progressDialog.hideProgress()
        // studentList takes the response list itself, while sortedWith below returns a new list,
        // so filter results follow server order, not name order.
        studentList = response!!.studentList!!

        if (response.studentList!!.size > 0) {
            tv_no_data.visibility = View.GONE
            // The comparison is case-sensitive: the names Ravi, anu and Binu sort as Binu, Ravi,
            // anu, because lowercase letters compare after uppercase.
            val newList = response.studentList!!.sortedWith(compareBy { it!!.name })
            rv_student_permit.adapter = StudentPermitAdapter(this, newList!!)
        } else {
            tv_no_data.visibility = View.VISIBLE
            // An empty adapter still replaces any rows left from an earlier load.
            rv_student_permit.adapter = StudentPermitAdapter(this, response.studentList)
        }

    }

    // The request restarts in onResume, so one still running when the screen leaves is dropped.
    override fun onPause() {
        disposable?.dispose()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        student_pending_list()
    }

    /**
     * Case-insensitive substring match on name. When nothing matches, an empty adapter replaces the
     * rows and the no-data label shows.
     */
    fun filter(s: String) {
        val temp: ArrayList<PendingStudentResponse.Student> = ArrayList()
        // For an empty list the range is 0..-1, so the loop body never runs.
        for (d in 0..studentList.size-1) {
            if (studentList!![d]!!.name!!.contains(s, true)) {
                temp.add(studentList!![d]!!)
            }
        }
        //update recyclerview
        rv_student_permit.adapter = StudentPermitAdapter(this, temp)
        if (temp.size > 0) {
            tv_no_data.visibility = View.GONE
        } else {
            tv_no_data.visibility = View.VISIBLE

        }


    }

}
