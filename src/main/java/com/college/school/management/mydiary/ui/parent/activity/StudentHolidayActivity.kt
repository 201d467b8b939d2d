/*
 * Shows the institute's holidays for one month at a time, both as marked days on a calendar and as
 * a list. On start, init requests holidays for the current month and year. Each calendar page
 * change requests the newly shown month. Every request goes through holidays_list: a progress
 * dialog is shown, the API is called off the main thread, and the result comes back on the main
 * thread. A success turns each holiday_date into a timestamp for the calendar and fills the list.
 * A failure hides the progress dialog and shows a toast.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.applikeysolutions.cosmocalendar.listeners.OnMonthChangeListener
import com.applikeysolutions.cosmocalendar.model.Month
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentHolidayAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.HolidayListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_student_holiday.*

import java.util.Calendar
import java.util.TreeSet

class StudentHolidayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Two-digit month of the page being shown. Set in init and again on every month change.
     */
    var currentMonth = ""
    /**
     * Year of the page being shown, taken as text from the calendar's month name after the first
     * page change.
     */
    var currentYear = ""
    /**
     * Stays true until the first successful response. Only that response calls
     * calendar_view.update().
     */
    var isFirstTime = true


    private val progressDialog by lazy {
        CustomProgress(this)
    }
    // The holiday requests, disposed with the activity.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before init and initControl, because both reach views such as
        // rv_holiday and calendar_view through synthetic properties.
        setContentView(R.layout.activity_student_holiday)
        init(savedInstanceState)
        initControl()

    }

    override fun onDestroy() {
        // Disposing cancels requests still in flight, so their callbacks cannot touch views after
        // the activity is destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    private fun onSucessInstant(response: HolidayListResponse) {
        progressDialog.hideProgress()
        // The TreeSet keeps the timestamps unique and in ascending order.
        val calendarTreeSet: MutableSet<Long> = TreeSet()
        for (i in 0 until response.holidayList!!.size) {
            // set(year, month, day) below changes only the date fields. The timestamp therefore
            // keeps the current time of day.
            val date = Calendar.getInstance()
            // Year, month and day are read from fixed positions of holiday_date
            val year = response.holidayList!![i].holiday_date!!.substring(6, 10).toInt()
            // Calendar months start at 0, so a month field of "08" becomes 7.
            val month = response.holidayList!![i].holiday_date!!.substring(3, 5).toInt() - 1
            val day = response.holidayList!![i].holiday_date!!.substring(0, 2).toInt()
            date.set(year, month, day)
            calendarTreeSet.add(date.timeInMillis)
        }

        // The list order comes from comparing the holiday_date strings as text.
        var sortedlist = response.holidayList!!.sortedWith(compareBy {it.holiday_date})

        rv_holiday.adapter=StudentHolidayAdapter(this,sortedlist)

        val textColor = Color.parseColor("#ff0000")
        val selectedTextColor = Color.parseColor("#ff4000")
        val disabledTextColor = Color.parseColor("#ff8000")


        // Every successful response adds another ConnectedDays set, and none of the sets added
        // earlier are removed here.
        calendar_view.addConnectedDays(
                ConnectedDays(
                    calendarTreeSet, textColor, selectedTextColor, disabledTextColor
                )
            )
        if (isFirstTime) {
            calendar_view.update()

            isFirstTime = false
        }


    }

    /**
     * Maps a three-letter English month abbreviation to "01" through "12". Any other input,
     * including a different case, gives "1".
     */
    fun getMonthByName(month: String): String {
        var currentMonth: String = "1"
        when (month) {
            "Jan" -> currentMonth = "01"
            "Feb" -> currentMonth = "02"
            "Mar" -> currentMonth = "03"
            "Apr" -> currentMonth = "04"
            "May" -> currentMonth = "05"
            "Jun" -> currentMonth = "06"
            "Jul" -> currentMonth = "07"
            "Aug" -> currentMonth = "08"
            "Sep" -> currentMonth = "09"
            "Oct" -> currentMonth = "10"
            "Nov" -> currentMonth = "11"
            "Dec" -> currentMonth = "12"
        }
        return currentMonth
    }

    public override fun init(savedInstanceState: Bundle?) {
        rv_holiday.layoutManager = LinearLayoutManager(this)
        val calendar: Calendar = Calendar.getInstance()
        currentMonth = String.format("%02d",calendar.get(Calendar.MONTH) + 1)
        // A four-digit year already has more than two digits, so the format leaves it unchanged.
        currentYear = String.format("%02d",calendar.get(Calendar.YEAR) )
        holidays_list(
            String.format("%02d",calendar.get(Calendar.MONTH) + 1 ),
            String.format("%02d",calendar.get(Calendar.YEAR) ))
        val nextYear: Calendar = Calendar.getInstance()
        nextYear.add(Calendar.YEAR, 2)
        val nextTime: Calendar = Calendar.getInstance()
        nextTime.add(Calendar.DAY_OF_MONTH, 2)
    }

    public override fun initControl() {
        iv_back.setOnClickListener(this)
        calendar_view.setCalendarOrientation(0)
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            calendar_view.resetPivot()
        }

        calendar_view.setOnMonthChangeListener (object : OnMonthChangeListener{
            override  fun onMonthChanged(month: Month?) {
                // A null month throws at month!!. Otherwise the first three letters of monthName
                // are turned into a two-digit month by getMonthByName.
                currentMonth=month!!.monthName.substring(0,3)
                currentMonth= getMonthByName(currentMonth)
                // The year is read as the last four characters of monthName.
                currentYear=month.monthName.substring(month.monthName.length-4,month.monthName.length)
                Log.e("MON","CHANGED")
                holidays_list(currentMonth,currentYear)
            }

        })

    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()

            }
        }
    }

    /**
     * Sends the institute id saved under "inst_id" along with the month and year text. The
     * subscription is added to disposables so onDestroy can cancel it.
     */
    fun holidays_list(month: String, year: String) {
        progressDialog.showProgress()
        disposables.add(getApiService().holidays_list(
            SharedPreferenceUtil.getInstance(this).getString(
                "inst_id",
                ""
            )!!,
            month,
            year
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSucessInstant(response) },
                { throwable -> onFailureInstant(throwable) }))
    }

    /**
     * On failure the progress indicator is hidden and the error is shown; the list and calendar
     * keep their previous content.
     */
    private fun onFailureInstant(e: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, e.message ?: e.toString())
    }
}
