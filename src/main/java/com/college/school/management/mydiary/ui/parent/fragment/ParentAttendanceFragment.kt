/*
 * Shows a parent the attendance of one student: a daily list for the date in tv_date, and a
 * monthly summary list. The previous and next buttons and a date picker change a timestamp in
 * seconds, rewrite tv_date from it, then request the daily list. That request sends tv_date's text
 * as its date, so the label must be updated first. Both requests go through the hosting
 * ParentHomeActivity's apiService with ids read from SharedPreferenceUtil, run on the io scheduler
 * and deliver on the main thread. They are held in a CompositeDisposable that is cleared in
 * onDestroyView.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.MonthlyAttandenceAdapter
import com.college.school.management.mydiary.adapter.StudentAttendanceAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentAttendanceListResponse
import com.college.school.management.mydiary.model.StudentMothlyAttandenceResponse
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.getTimeInFormat
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_parent_attendance.view.*
import java.util.ArrayList
import java.util.Calendar

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentAttendanceFragment : Fragment(), View.OnClickListener {

    /**
     * Lazy, so the dialog is built on first show, when requireContext needs the fragment to be
     * attached.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(
                requireContext()
        )
    }

    /**
     * Replaced by a new adapter on every non-empty daily response.
     */
    var attedenceAdapter: StudentAttendanceAdapter? = null
    // The daily and monthly requests, cleared with the view they fill.
    private val disposables = CompositeDisposable()
    /**
     * Day, month and year seed the date picker in Calendar form, so month is zero-based (0 is
     * January); year 0 means they have not been set yet.
     */
    var day = 0
    var month = 0
    var year = 0
    var attList: ArrayList<StudentAttendanceListResponse.Att> = ArrayList()
    /**
     * Seconds since the epoch; the shown and requested date is always derived from this through
     * getTimeInFormat.
     */
    var timestamp = System.currentTimeMillis() / 1000

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_attendance, container, false)
    }

    /**
     * Runs from onActivityCreated after the daily list has its layout manager; it seeds the picker
     * fields with today, then shows and loads the timestamp's date.
     */
    fun initControl() {
        val calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)
        requireView().tv_date.text = getTimeInFormat(timestamp)
        add_att_session_list()
        requireView().tv_date.setOnClickListener(this)
        requireView().iv_next.setOnClickListener(this)
        requireView().iv_prev.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_prev -> {
                // 86400 is 24 × 60 × 60 seconds, so the timestamp moves back exactly one day and
                // keeps its time of day.
                timestamp -= 86400
                requireView().tv_date.text = getTimeInFormat(timestamp)
                add_att_session_list()
            }

            R.id.iv_next -> {
                // Moving forward stops at today's date
                if (getTimeInFormat(timestamp) != getTimeInFormat(System.currentTimeMillis()/1000)) {
                    // The check compares formatted dates, so stepping is allowed whenever the
                    // shown day differs from today's.
                    timestamp += 86400
                    requireView().tv_date.text = getTimeInFormat(timestamp)
                    add_att_session_list()
                }
            }
            R.id.tv_date -> {
                openDatePicker()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set before initControl so the daily adapter attached on the first response has a layout
        // manager.
        requireView().rv_attendence_student.layoutManager = LinearLayoutManager(requireContext())
        initControl()
    }
    override fun onResume() {
        super.onResume()
        // The monthly summary is fetched again on every resume, including the first.
        attendance_list_9month()
    }

    override fun onDestroyView() {
        // Disposing pending requests stops their callbacks from calling requireView after the view
        // is gone.
        disposables.clear()
        super.onDestroyView()
    }

    fun openDatePicker() {
        // Fallback for when initControl has not yet seeded the fields.
        if (year == 0) {
            val calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        val datePickerDialog =
                DatePickerDialog(requireContext(), { datePicker, mYear, mMonth, mDay ->
                    year = mYear
                    month = mMonth
                    day = mDay
                    val calendar = Calendar.getInstance()
                    // Sets year, month and day of month only, so the current time of day is kept
                    // on the chosen date.
                    calendar[year, month] = day

                    timestamp = calendar.timeInMillis / 1000
                    // Builds day-month-year with two-digit parts; for example, day 5 with month
                    // index 2 gives "05-03-" followed by the year.
                    val selectedDate = "%02d".format(day) + "-" + "%02d".format(month + 1) + "-" + mYear
                    val currentDat = "%02d".format(Calendar.getInstance()
                            .get(Calendar.DAY_OF_MONTH)) +"-"+ "%02d".format(Calendar.getInstance()
                            .get(Calendar.MONTH)+1) +"-"+Calendar.getInstance()
                            .get(Calendar.YEAR);
                    if (selectedDate == currentDat) {
                        requireView().tv_date.text = getTimeInFormat(calendar.timeInMillis / 1000)
                    } else {
                        requireView().tv_date.text = getTimeInFormat(calendar.timeInMillis / 1000)
                    }

                   add_att_session_list()
                }, year, month, day)
        val datePicker = datePickerDialog.datePicker
        val c = Calendar.getInstance()
        // Caps the picker at now, so future dates cannot be chosen, which matches the next
        // button's limit.
        datePicker.maxDate=c.timeInMillis
        datePickerDialog.show()
    }
    private  fun add_att_session_list()
    {
        // Hidden again in either the success or the failure callback.
        progressDialog.showProgress()

        // The institute, class section and user ids come from shared preferences and default to an
        // empty string; the date argument is the current tv_date text.
        disposables.add((requireContext() as ParentHomeActivity).apiService.std_attendance_list(SharedPreferenceUtil.getInstance(requireContext()).getString("inst_id", "")!!,
                SharedPreferenceUtil.getInstance(requireContext()).getString("class_section", "")!!,
                SharedPreferenceUtil.getInstance(requireContext()).getString("id", "")!!,
                requireView().tv_date.text.toString()

        )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> this.onSucessInstant(response) },
                        { error -> this.onFailureInstant(error) }))

    }

    /**
     * Overload picked by the response type; this one handles the daily list.
     */
    private fun onSucessInstant(response: StudentAttendanceListResponse) {
        progressDialog.hideProgress()

        // Empties the list object the previous adapter was built on before the field is pointed at
        // the response's list.
        attList.clear()
        this.attList = response.attList!!

        // An empty list hides the recycler and shows tv_no_data instead.
        if(response.attList!!.size>0) {
            requireView().rv_attendence_student.visibility=View.VISIBLE
            requireView().tv_no_data.visibility=View.GONE
            attedenceAdapter = StudentAttendanceAdapter(requireContext(), this.attList)
            requireView().rv_attendence_student.adapter = attedenceAdapter
        }
        else
        {
            requireView().tv_no_data.visibility=View.VISIBLE
            requireView().rv_attendence_student.visibility=View.GONE
        }

    }

    private fun  attendance_list_9month()
    {
        progressDialog.showProgress()

        disposables.add((requireContext() as ParentHomeActivity).apiService.attendance_list_9month(SharedPreferenceUtil.getInstance(requireContext()).getString("inst_id", "")!!,
                SharedPreferenceUtil.getInstance(requireContext()).getString("id", "")!!


        )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> this.onSucessInstant(response) },
                        { error -> this.onFailureInstant(error) }))

    }

    /**
     * Overload for the monthly summary response.
     */
    private fun onSucessInstant(response: StudentMothlyAttandenceResponse) {

        progressDialog.hideProgress()
        // On an empty list nothing is changed, so any earlier monthly list stays visible.
        if(response.attList!!.size>0) {
            requireView().rv_monthly_attendence_student.visibility=View.VISIBLE

            requireView().rv_monthly_attendence_student.layoutManager = LinearLayoutManager(requireContext())
            // A fresh adapter is built on every response rather than updating the old one.
            var attendAdapter = MonthlyAttandenceAdapter(requireContext(), response.attList!!)
            requireView().rv_monthly_attendence_student.adapter = attendAdapter
        }
         }


    /**
     * The catch absorbs requireContext failing once the fragment is detached.
     */
    private fun onFailureInstant(error: Throwable) {
        // The dialog is hidden before the toast, so it closes even if the toast step throws.
        progressDialog.hideProgress()
        try {
            showShortToast(requireContext() as ParentHomeActivity, error.message ?: error.toString())
        } catch (ex: Exception) {

        }
    }
}
