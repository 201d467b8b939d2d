/*
 * Admin screen that lists a month's holidays from the API, marks them on a horizontal calendar,
 * and lets the admin add holidays for one picked day or a picked range, or delete one after
 * confirmation. The radio buttons set isRange, which the add dialog reads to choose between one
 * date and a first-to-last range. currentMonth and currentYear start at today's month and follow
 * the calendar's month changes; each fetch, add or delete shows the shared progress dialog, and
 * the handlers hide it. A successful add or delete clears the calendar selection and its marked
 * days, then reloads the holidays of the stored month and year.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.applikeysolutions.cosmocalendar.listeners.OnMonthChangeListener
import com.applikeysolutions.cosmocalendar.model.Month
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AdminHolidayAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.HolidayListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_holiday.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TreeSet

class AdminHolidayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only by the single/range radio buttons; showAddHolidayPopup reads it to choose how the
     * selected dates are shown and sent.
     */
    var isRange = false
    /**
     * Created on first use and shared by every request, so one showProgress is paired with the
     * hideProgress in whichever handler runs.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }
    /**
     * Two-digit month and four-digit year of the month on screen, sent again when the list is
     * reloaded after an add or delete.
     */
    var currentMonth: String = ""
    var currentYear: String = ""
    /**
     * Cleared after the first holiday list is drawn, so only that first response forces a calendar
     * update().
     */
    var isFirstTime = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_holiday)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        rv_holiday.layoutManager = LinearLayoutManager(this)

        calendar_view.setCalendarOrientation(LinearLayoutManager.HORIZONTAL)
        calendar_view.update()

        var calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so 1 is added and the value is padded: month index 2
        // becomes "03".
        currentMonth = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        // A four-digit year keeps all four digits; "%02d" only pads values below 10.
        currentYear = String.format("%02d", calendar.get(Calendar.YEAR))
        var month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        var year = String.format("%02d", calendar.get(Calendar.YEAR))
        holidays_list(month, year)
        var c = Calendar.getInstance()
        c.add(Calendar.YEAR, 2)
        c.add(Calendar.DAY_OF_MONTH, 2)
    }


    /**
     * Adds whole days as fixed 86,400,000 ms blocks, e.g. day 2 adds 172,800,000 ms, with no
     * calendar or time-zone adjustment.
     */
    fun getDate(timestamp: Long, day: Int): Long {
        val oneDayInMilliSec = 24 * 60 * 60 * 1000
        return timestamp + day * oneDayInMilliSec
    }

    /**
     * Maps a three-letter English month abbreviation to its two-digit number, e.g. "Mar" gives
     * "03"; any other text falls through to "1".
     */
    fun getMonthByName(month: String): String {

        when (month) {
            "Jan" -> return "01"
            "Feb" -> return "02"
            "Mar" -> return "03"
            "Apr" -> return "04"
            "May" -> return "05"
            "Jun" -> return "06"
            "Jul" -> return "07"
            "Aug" -> return "08"
            "Sep" -> return "09"
            "Oct" -> return "10"
            "Nov" -> return "11"
            "Dec" -> return "12"
        }
        return "1"
    }

    /**
     * Builds "MonthName day, year" from a timestamp using the device's default time zone; a null
     * timestamp gives an empty string.
     */
    fun getDateString(time: Long?): String {
        var monthName: String = ""
        if (time != null) {
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            // Calendar.MONTH is 0-based, so 0 maps to January and 11 to December.
            when (calendar.get(Calendar.MONTH)) {
                0 -> monthName = "January"
                1 -> monthName = "February"
                2 -> monthName = "March"
                3 -> monthName = "April"
                4 -> monthName = "May"
                5 -> monthName = "June"
                6 -> monthName = "July"
                7 -> monthName = "August"
                8 -> monthName = "September"
                9 -> monthName =
                    "October"
                10 -> monthName =
                    "November"
                11 -> monthName =
                    "December"
            }
            return (monthName + " " + calendar.get(Calendar.DAY_OF_MONTH)
                    + ", " + calendar.get(Calendar.YEAR))
        }
        return ""
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
        rb_single.setOnClickListener(this)
        rb_range.setOnClickListener(this)
        tv_save.setOnClickListener(this)

        calendar_view.setOnMonthChangeListener(object : OnMonthChangeListener {
            override fun onMonthChanged(newMonth: Month) {

                // month name ends with the four-digit year
                currentMonth =
                    getMonthByName(newMonth.monthName.substring(0, 3))
                currentYear =
                    newMonth.monthName.substring(newMonth.monthName.length - 4, newMonth.monthName.length)

                Log.e("MON", "CHANGED")

                // Each month change fetches that month's holidays, and the response adds their
                // days to the calendar's marks.
                holidays_list(currentMonth, currentYear)
            }
        }

        )
    }

    override fun onClick(v: View?) {
        // The handler is attached only to the four views set in initControl, so v is taken as
        // non-null.
        when (v!!.id) {

            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
            R.id.tv_save -> {
                hideKeyboard(this)
                showAddHolidayPopup()

            }
            R.id.rb_range -> {
                hideKeyboard(this)
                isRange = true
                // range selection
                calendar_view.setSelectionType(2)

            }
            R.id.rb_single -> {
                isRange = false
                hideKeyboard(this)
                // single selection
                calendar_view.setSelectionType(0)
            }


        }

    }

    /**
     * Shows the confirmation layout with the holiday wording; "yes" only shows a toast and closes
     * the dialog, and "no" just closes it.
     */
    fun showDeleteClassPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val layout = inflater.inflate(
            R.layout.dialog_confirmation,
            null
        )
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        val tv_sub = dialog.findViewById<TextView>(R.id.tv_subject)
        tv_sub.text = getString(R.string.holiday_confirmation)
        val tv_yes = dialog.findViewById<TextView>(R.id.tv_yes)
        tv_yes.setOnClickListener {
            showShortToast(this, getString(R.string.holiday_successfuly))
            dialog.dismiss()
        }
        val tv_no = dialog.findViewById<TextView>(R.id.tv_no)
        tv_no.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Opens the add dialog for the current calendar selection; with nothing selected it shows a
     * toast and returns before building any dialog.
     */
    fun showAddHolidayPopup() {
        if (calendar_view.selectedDates.isEmpty()) {
            showShortToast(this, "Please select a date.")
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val layout = inflater.inflate(
            R.layout.dialog_add_holiday,
            null
        )
        dialog.setContentView(layout)
        // Not cancelable, so the dialog closes only through its cancel or save buttons.
        dialog.setCancelable(false)
        var tv_cancel = dialog.findViewById<TextView>(R.id.tv_holiday_cancel)
        tv_cancel.setOnClickListener {
            hideKeyboard(this)
            dialog.dismiss()
        }
        // The add dialog opens only with at least one date selected, since index 0 is read in both
        // branches.
        if (isRange) {
            var rangestring = ""


            // Only the first and the last entries of selectedDates are read, giving "first to
            // last" in the dd/MM/yyyy form of getTimeInFormat.
            for (i in 0 until calendar_view.selectedDates.size) {
                if (i == 0) {
                    var mincal = calendar_view.selectedDates.get(i)
                    rangestring = getTimeInFormat(mincal.timeInMillis)
                } else if (i == calendar_view.selectedDates.size - 1) {
                    var mincal = calendar_view.selectedDates.get(i)
                    rangestring += " to " + getTimeInFormat(mincal.timeInMillis)
                }
            }
            dialog.findViewById<TextView>(R.id.tv_date).text = rangestring
        } else {
            dialog.findViewById<TextView>(R.id.tv_date).text =
                getTimeInFormat(calendar_view.selectedDates.get(0).timeInMillis)
        }


        var tv_save = dialog.findViewById<TextView>(R.id.tv_holiday_save)
        tv_save.setOnClickListener {
            hideKeyboard(this)
            var text = ""
            // Comparing the formatted dd/MM/yyyy strings checks whether the first selected day is
            // today whatever its time of day, so today is accepted even though its timestamp may
            // be earlier than now.
            if (getTimeInFormat(calendar_view.selectedDates.get(0).timeInMillis) == getTimeInFormat(
                    System.currentTimeMillis()
                )
            ) {
                // In range mode one holidays_add call is made for every selected day, all with the
                // same name from et_holiday, and each success reloads the list.
                if (isRange) {
                    for (i in 0 until calendar_view.selectedDates.size) {
                        text =
                            getTimeInFormat(calendar_view.selectedDates.get(i).timeInMillis)

                        // The dd/MM/yyyy text is split by position: characters 0–2 give the day,
                        // 3–5 the month and 6–10 the year.
                        holidays_add(
                            dialog.findViewById<EditText>(R.id.et_holiday).text.toString().trim(),
                            text.substring(0, 2), text.substring(3, 5), text.substring(6, 10)
                        )
                    }

                } else {
                    text =
                        getTimeInFormat(calendar_view.selectedDates.get(0).timeInMillis)

                    holidays_add(
                        dialog.findViewById<EditText>(R.id.et_holiday).text.toString().trim(),
                        text.substring(0, 2), text.substring(3, 5), text.substring(6, 10)
                    )
                }
            } else if (calendar_view.selectedDates.get(0).timeInMillis < System.currentTimeMillis()) {
                showShortToast(
                    this,
                    "Not possible for previous date."
                )
            } else {
                if (isRange) {
                    for (i in 0 until calendar_view.selectedDates.size) {
                        text =
                            getTimeInFormat(calendar_view.selectedDates.get(i).timeInMillis)

                        holidays_add(
                            dialog.findViewById<EditText>(R.id.et_holiday).text.toString().trim(),
                            text.substring(0, 2), text.substring(3, 5), text.substring(6, 10)
                        )
                    }

                } else {
                    text =
                        getTimeInFormat(calendar_view.selectedDates.get(0).timeInMillis)

                    holidays_add(
                        dialog.findViewById<EditText>(R.id.et_holiday).text.toString().trim(),
                        text.substring(0, 2), text.substring(3, 5), text.substring(6, 10)
                    )
                }
            }
            // Runs after every branch, including the rejected past date, so the name typed into
            // et_holiday is discarded.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Fetches holidays for the given two-digit month and year, keyed by the "mobile" value saved
     * in SharedPreferences; the request runs on the IO scheduler and its result is handled on the
     * main thread.
     */
    private fun holidays_list(month: String, year: String) {
        progressDialog.showProgress()
        getApiService().holidays_list(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile",
                ""
            )!!, month, year
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(Consumer<HolidayListResponse>
        { holidayListResponse ->
            onSucessInstant(holidayListResponse)
        }, Consumer<Throwable>
        {
            // Errors only hide the progress dialog, so the list and the calendar keep what they
            // showed before.
            onFailureInstant(it)
        })
    }

    /**
     * Sends one holiday for one day; date, month and year are the zero-padded strings cut from the
     * dd/MM/yyyy text.
     */
    private fun holidays_add(
        holiday: String,
        date: String,
        month: String,
        year: String
    ) {
        progressDialog.showProgress()
        getApiService().holidays_add(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile",
                ""
            )!!, holiday, date, month, year
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(Consumer<CommonResponse>
        { commonResponse ->
            onSucessInstant(commonResponse)
        }, Consumer<Throwable>
        {
            onFailureInstant(it)
        })
    }

    /**
     * Shared success path for add and delete: clears the selected days and the marked days, then
     * reloads the holidays of the stored month.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        showShortToast(this, response.message!!)
        calendar_view.clearSelections()
        // Removing the current marks first means the reload draws only the holidays the server now
        // returns.
        calendar_view.connectedDaysManager.setConnectedDaysList(null)
        holidays_list(currentMonth, currentYear)
    }

    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
    }

    /**
     * Deletes one holiday by id and then goes through the same success path as an add.
     */
    private fun holidays_delete(holiday_id: String) {
        progressDialog.showProgress()
        getApiService().holidays_delete(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile",
                ""
            )!!, holiday_id
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(Consumer<CommonResponse>
        { commonResponse ->
            onSucessInstant(commonResponse)
        }, Consumer<Throwable>
        {
            onFailureInstant(it)
        })
    }

    /**
     * Turns each dd/MM/yyyy holiday_date into a timestamp for the calendar marks and fills the
     * list adapter with the same entries.
     */
    private fun onSucessInstant(response: HolidayListResponse) {
        progressDialog.hideProgress()
        var calendar = Calendar.getInstance()
        // TreeSet keeps the marked timestamps in ascending order.
        var dateList: MutableSet<Long> = TreeSet()
        for (i in 0 until response.holidayList!!.size) {
            // set(year, month, day) keeps the current time of day from getInstance, and the month
            // is lowered by 1 because Calendar months start at 0.
            val c = Calendar.getInstance()
            // holiday_date is dd/MM/yyyy
            c.set(
                response.holidayList!!.get(i)!!.holiday_date!!.substring(6, 10).toInt(),
                response.holidayList!!.get(i)!!.holiday_date!!.substring(3, 5).toInt() - 1,
                response.holidayList!!.get(i)!!.holiday_date!!.substring(0, 2).toInt()
            )
            dateList.add(c.timeInMillis)
        }

        // compareBy sorts on the raw dd/MM/yyyy text, so entries are ordered by their day
        // characters first and then by month and year.
        var holidaylist =
            response.holidayList!!.sortedWith(compareBy { it!!.holiday_date })

        rv_holiday.adapter =
            AdminHolidayAdapter(this, holidaylist)

        // Holiday days are drawn with fixed colours given as hex strings to Color.parseColor.
        val days: ConnectedDays = ConnectedDays(
            dateList, Color.parseColor("#ff0000"), Color.parseColor("#ff4000"),
            Color.parseColor("#ff8000")
        )

        calendar_view.addConnectedDays(days)
        // On the first load only, the calendar is updated and the same days are added again after
        // update(); later loads just add them once.
        if (isFirstTime) {
            calendar_view.update()
            calendar_view.addConnectedDays(days)
            isFirstTime = false
        }
    }

    /**
     * Asks for confirmation and, on "yes", starts holidays_delete with the given id before closing
     * the dialog.
     */
    fun showDeletePopup(holiday_id: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val layout = inflater.inflate(
            R.layout.dialog_confirmation,
            null
        )
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        val tv_sub = dialog.findViewById<TextView>(R.id.tv_subject)
        tv_sub.text = getString(R.string.remove_holiday)
        val tv_yes = dialog.findViewById<TextView>(R.id.tv_yes)
        tv_yes.setOnClickListener {
            holidays_delete(holiday_id)
            dialog.dismiss()
        }
        val tv_no = dialog.findViewById<TextView>(R.id.tv_no)
        tv_no.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Formats a timestamp as dd/MM/yyyy in the default time zone; a null timestamp throws inside
     * the try and comes back as an empty string.
     */
    fun getTimeInFormat(timestamp: Long?): String {
        return try {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp!!
            val simpleDateFormat =
                SimpleDateFormat("dd/MM/yyyy")
            simpleDateFormat.format(calendar.time)
        } catch (e: java.lang.Exception) {
            ""
        }
    }
}
