/*
 * Loads the approved students for the mobile number saved in shared preferences and shows their
 * count, the pending count and the list sorted by name. The rows are filtered by name as the user
 * types. Two header views open the pending-student screen and the add-student screen. Because
 * onResume reloads the data every time, both counts and the rows refresh when the user comes back
 * from either screen. The server's first list entry carries only the pending count and is removed
 * before anything is listed or counted.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_student_list.*
import kotlin.comparisons.compareBy

class StudentListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Keeps the students in server order with the count entry removed; filter works only on this
     * list.
     */
    var studentList: ArrayList<ApprovedStudentListResponse.Student> = ArrayList()
    private var disposable: Disposable? = null
    private val progressDialog by lazy {
        CustomProgress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_list)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        rv_student.layoutManager = LinearLayoutManager(this)


    }

    override fun initControl() {
        // These three views route to onClick, which picks the action by view id.
        tv_class_subject_name.setOnClickListener(this)
        tv_add_student.setOnClickListener(this)
        iv_back.setOnClickListener(this)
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
            // Opens the pending-student screen; any changes made there show here after the reload
            // in onResume.
            R.id.tv_class_subject_name -> {
                hideKeyboard(this)
                startActivity(Intent(this, NewStudentPermitActivity::class.java))

            }
            R.id.tv_add_student -> {
                hideKeyboard(this)
                startActivity(Intent(this, AddStudentActivity::class.java))
            }
        }
    }

    private fun student_approved_list() {
        progressDialog.showProgress()
        // Same threading as the pending list: io for the call and the main thread for the
        // handlers. The Disposable is kept so onPause can dispose of it.
        disposable = apiService.student_approved_list(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onSucessInstant(response)
            }, { error ->
                onFailureInstant(error)
            })
    }

    fun filter(s: String) {
        val temp: ArrayList<ApprovedStudentListResponse.Student> = ArrayList()
        // Walks the list in server order, so matches are not sorted by name even though the full
        // list was. An empty list gives the range 0..-1 and no matches.
        for (d in 0..studentList.size - 1) {
            if (studentList!![d]!!.name!!.contains(s, true)) {
                temp.add(studentList!![d]!!)
            }
        }
        //update recyclerview
        rv_student.adapter = StudentAdapter(this, temp)
        if (temp.size > 0) {
            tv_no_data.visibility = View.GONE
        } else {
            tv_no_data.visibility = View.VISIBLE

        }


    }

    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, it.message ?: it.toString())
    }

    private fun onSucessInstant(response: ApprovedStudentListResponse) {
        progressDialog.hideProgress()
        // the first entry only carries the pending count
        tv_pending_count.setText("(" + response!!.studentList!!.get(0)!!.p_count + ")")

        // clear empties the previous list object before the reference moves to the response list.
        // After that, studentList and response.studentList are the same object, so removeAt(0)
        // also drops the count entry from response.studentList. Example: a response of four
        // entries shows the pending count from entry 0 and 3 in tv_all_student.
        studentList.clear()
        studentList = response.studentList!!
        studentList.removeAt(0)
        tv_all_student.setText(response.studentList!!.size.toString())
        // Zero here means the server sent only the count entry.
        if (response.studentList!!.size > 0) {
            tv_no_data.visibility = View.GONE
            // Builds a new, case-sensitive sorted list for display; studentList keeps server
            // order.
            val newList = response.studentList!!.sortedWith(compareBy { it!!.name })
            rv_student.adapter = StudentAdapter(this, newList!!)

        } else {
            tv_no_data.visibility = View.VISIBLE
            rv_student.adapter = StudentAdapter(this, response.studentList)
        }


    }

    // The request restarts in onResume, so one still running when the screen leaves is dropped.
    override fun onPause() {
        disposable?.dispose()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a fresh request, and the progress dialog shows again until that
        // request ends.
        student_approved_list()
    }

}
