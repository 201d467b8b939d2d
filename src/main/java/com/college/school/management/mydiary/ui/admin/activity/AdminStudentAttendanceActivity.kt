/*
 * Shows one student's attendance for a chosen date. The student arrives as the "myClass" extra.
 * init puts the current timestamp in tv_date and makes the first request. Picking a date updates
 * day, month, year, timestamp and tv_date, then requests again. Each request sends the stored
 * mobile, the student's class_section and id, and the tv_date text as the date, so the label must
 * be set before every call. A result either fills the list through a new adapter or hides it with
 * a toast, and a failure shows the error message.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentAttendanceAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.StudentAttendanceListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.getTimeInFormat
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_student_attendance.*

import java.util.ArrayList
import java.util.Calendar

/*
This is the screen from where we will display the student Attendance for given date
 To get the Attendance, We have made the network Call.
* */
class AdminStudentAttendanceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read in init; every request dereferences its class_section and id with !!, so a missing
     * extra or field throws there.
     */
    var student: ApprovedStudentListResponse.Student? = null
    /**
     * day, month and year seed the picker; month is zero-based as in Calendar.
     */
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0
    /**
     * Seconds since the epoch, taken at construction; getTimeInFormat turns it into the label
     * text.
     */
    var timestamp: Long = System.currentTimeMillis() / 1000
    /**
     * Replaced by the response's list on each success, not refilled.
     */
    var attList: ArrayList<StudentAttendanceListResponse.Att> = ArrayList()
    var attedenceAdapter: StudentAttendanceAdapter? = null
    /**
     * Lazy, so the dialog is built on the first showProgress, once the activity exists.
     */
    private val progressDialog by lazy {
        CustomProgress(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_student_attendance)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        student = intent.getParcelableExtra("myClass")
        val mCalendar = Calendar.getInstance()
        year = mCalendar.get(Calendar.YEAR)
        month = mCalendar.get(Calendar.MONTH)
        day = mCalendar.get(Calendar.DAY_OF_MONTH)
        // Must run before add_att_session_list, which sends this text as the date.
        tv_date.text = getTimeInFormat(timestamp)
        rv_attendence_student.layoutManager = LinearLayoutManager(this)
        add_att_session_list()
        tv_date.setOnClickListener(this)
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
        iv_next.setOnClickListener(this)
        iv_prev.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The !! throws if the view is null.
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_date -> {
                openDatePicker()
            }
        }
    }

    fun openDatePicker() {
        // init already sets year, so this only falls back to today if year is still 0.
        if (year == 0) {
            val mCalendar = Calendar.getInstance()
            year = mCalendar.get(Calendar.YEAR)
            month = mCalendar.get(Calendar.MONTH)
            day = mCalendar.get(Calendar.DAY_OF_MONTH)
        }
        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->

                this.year = year
                this.month = month
                this.day = dayOfMonth

                val cal = Calendar.getInstance()
                // Only the date fields are set, so the result keeps the current clock time on the
                // picked day: picking the 5th at 14:30 now gives the 5th at 14:30.
                cal.set(year, month, dayOfMonth)
                cal.set(year, month, dayOfMonth)
                timestamp = cal.timeInMillis / 1000
                // Day 5 with month index 2 gives "05-03-" followed by the year; the month gets +1
                // because Calendar months start at 0.
                var pickedDate: String =
                    (String.format("%02d", this.day) + "-" + String.format(
                        "%02d",
                        this.month + 1
                    ) + "-" + year).toString()
                val currentDate: String =
                    ("" + String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) + "-" + String.format(
                        "%02d",
                        Calendar.getInstance().get(Calendar.MONTH) + 1
                    ) + "-" + Calendar.getInstance().get(Calendar.YEAR)).toString()

                if (pickedDate.equals(currentDate)) {
                    tv_date.setText(getTimeInFormat(cal.timeInMillis / 1000))
                } else {
                    tv_date.setText(getTimeInFormat(cal.timeInMillis / 1000))
                }
                // Runs after tv_date has been updated, so the new date is what gets requested.
                add_att_session_list()

            }, year, month, day
        )
        // Caps the picker at the current moment, so future days can't be chosen.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }

    private fun add_att_session_list() {
        progressDialog.showProgress()
        // A missing "mobile" preference falls back to an empty string.
        apiService.std_attendance_list(
            SharedPreferenceUtil.getInstance(this)
                .getString("mobile", "")!!, student!!.class_section!!, student!!.id!!, tv_date.text
                .toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                onSucessInstant(it)
            }, Consumer {
                onFailureInstant(it)
            })
    }

    private fun onSucessInstant(it: StudentAttendanceListResponse) {
        progressDialog.hideProgress()
        attList.clear()
        // This throws if the response has no list.
        attList = it.attList!!

        if (it.attList!!.size > 0) {
            rv_attendence_student.visibility = View.VISIBLE
            attedenceAdapter = StudentAttendanceAdapter(this, attList)
            rv_attendence_student.adapter = attedenceAdapter

        } else {
            // On an empty result the old adapter stays attached but hidden, so no stale rows show.
            showShortToast(this, getString(R.string.no_attendance))
            rv_attendence_student.visibility = View.GONE
        }
    }

    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
        // A null message makes the !! throw; the catch swallows it, so no toast appears.
        try {
            showShortToast(this, it.message!!)
        } catch (e: Exception) {
        }
    }
}
