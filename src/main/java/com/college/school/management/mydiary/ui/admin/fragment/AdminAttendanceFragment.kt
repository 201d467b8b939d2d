/*
 * Lets an admin pick a class section and a day, see that section's attendance sessions for that
 * day, and add sessions or update a student's mark. On activity creation initControl sets the
 * shown date to now, loads the current month's holidays and wires the controls. Picking a section
 * from the popup built after section_list sets class_section_id and loads the grid through
 * add_att_session_list, which is called again whenever the date changes through the arrows or the
 * picker. Each server call uses the host AdminHomeActivity's apiService with the stored "mobile"
 * value, runs on the io scheduler and returns on the main thread to the onSucessInstant overload
 * matching the response type, or to onFailureInstant. The shared progress dialog is shown before
 * each call and hidden in its handler, and timestamp is the single source for the date shown in
 * tv_date.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AttendenceAdapter
import com.college.school.management.mydiary.adapter.AttendenceStudentAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AttendenceListResponse
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.HolidayListResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.getTimeInFormat
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.isSunday
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminAttendanceFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    var attedenceAdapter: AttendenceAdapter?=null
    /**
     * month, year and day hold the date the picker opens on; a year of 0 means unset, and
     * openDatePicker then falls back to the current date.
     */
    var month = 0
    var year = 0
    var day = 0
    /**
     * Unix time in seconds of the day shown in tv_date; the arrows move it by one day and the
     * picker replaces it.
     */
    var timestamp =  System.currentTimeMillis() / 1000

    /**
     * Holidays of the month loaded at start; tv_add_session compares each holiday_date string with
     * the formatted shown date.
     */
    var list=ArrayList<HolidayListResponse.Holiday>()
    /**
     * Rows given to both attendance adapters; rebuilt with blank padding rows on each session list
     * response.
     */
    var stdAttList: ArrayList<AttendenceListResponse.StdAtt>? = ArrayList<AttendenceListResponse.StdAtt>()
    /**
     * Sections offered in the popup, after removing those the host's cached section list marks
     * with status 1.
     */
    var aapList = ArrayList<InstituteSectionListResponse.Aap>()
    /**
     * Lazy, so requireContext is not called until the first server call, by which time the
     * fragment is attached.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(requireContext())
    }
    /**
     * Empty until a section is picked from the popup; the arrows refuse to move while it is empty,
     * and each session call sends it.
     */
    var class_section_id=""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_admin_attendance, container, false)
        return view
    }

    /**
     * Called from onActivityCreated, once requireView can return the inflated layout. Sets the
     * date fields to now, shows the formatted date, starts the holiday fetch, and sets listeners
     * and layout managers for both lists.
     */
    fun initControl() {
        val cal: Calendar = Calendar.getInstance()
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DAY_OF_MONTH)
        requireView().findViewById<TextView>(R.id.tv_date).text= getTimeInFormat(timestamp)
        // The substrings assume the formatted date is laid out as dd/MM/yyyy: positions 3-4 give
        // the month and 6-9 give the year. Holidays are loaded once, for the month of the starting
        // date only.
        holidays_list(getTimeInFormat(timestamp).substring(3, 5),getTimeInFormat(timestamp).substring(6, 10))
        requireView().findViewById<TextView>(R.id.tv_select_class_section).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_add_session).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_attendence).layoutManager=LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_attendence_student).layoutManager=LinearLayoutManager(context)
        // A frozen RecyclerView does not scroll and defers layout requests, so this list's
        // position is not moved by the user.
        requireView().findViewById<RecyclerView>(R.id.rv_attendence).isLayoutFrozen=true
        requireView().findViewById<TextView>(R.id.tv_date).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_prev).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_next->{
                // Moving the date reloads the grid for the current section, so a section is needed
                // first.
                if (class_section_id==""){
                    (requireContext() as AdminHomeActivity).showShortToast(getString(R.string.select_class_section))
                return
                }
                // When the shown date formats the same as today, the arrow does nothing, so the
                // date cannot pass today; for any earlier shown date it moves one day forward and
                // reloads.
                if (getTimeInFormat(timestamp)==getTimeInFormat( System.currentTimeMillis()/1000)){

                }else{
                    // 24*60*60 = 86400 seconds, one day, since timestamp is in seconds rather than
                    // milliseconds.
                    timestamp= timestamp+(24*60*60)
                    requireView().findViewById<TextView>(R.id.tv_date).text= getTimeInFormat(timestamp)
                    add_att_session_list()
                }

            }
            R.id.iv_prev->{
                if (class_section_id==""){
                    (requireContext() as AdminHomeActivity).showShortToast(getString(R.string.select_class_section))
                    return
                }
                // There is no lower bound going backwards; each tap moves one day back and reloads
                // the grid for it.
                timestamp= timestamp-(24*60*60)
                requireView().findViewById<TextView>(R.id.tv_date).text= getTimeInFormat(timestamp)
                add_att_session_list()

            }
            // The checks run in order: lock flag, Sunday, isTodayDate, then holidays; the first
            // failing one shows its toast and returns, so only a non-Sunday, non-holiday day that
            // passes isTodayDate opens the add dialog.
            R.id.tv_add_session -> {
                // The same "IS_ATTENDANCE_LOCK" preference also blocks picking a section below.
                if ((requireContext() as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean(
                        "IS_ATTENDANCE_LOCK", false)){
                    (requireContext() as AdminHomeActivity).showShortToast(getString(R.string.attendance_is_locked))
                    return
                }
               if( isSunday(timestamp)){
                   (requireContext() as AdminHomeActivity).showShortToast("Can not add session in Sunday")
                   return
               }
                if (!isTodayDate()){
                    (requireContext() as BaseActivity).showShortToast("Can't add session for previous day.")
                    return
                }
                // Every holiday is checked against the shown date; holidays are only those of the
                // month loaded in initControl, so a day in another month never counts as a holiday
                // here.
                var isholiday=false
                for (i in 0..list.size-1) {
                    if (list[i].holiday_date!! == getTimeInFormat(timestamp)){
                        isholiday=true
                    }
                }
                if (!isholiday){
                    showAddSessionPopup()
                }else{
                    (requireContext() as AdminHomeActivity).showShortToast("Can not add session in Holiday")
                }
            }
            R.id.tv_select_class_section -> {
                hideKeyboard(requireContext())
                val isAttendanceLock = (requireContext() as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean(
                    "IS_ATTENDANCE_LOCK", false)
                if (isAttendanceLock){
                    (requireContext() as AdminHomeActivity).showShortToast(getString(R.string.attendance_is_locked))
                    return
                }
                // The section fetch's reply builds and shows the section popup.
                section_list()

            }
            R.id.tv_date -> {
                openDatePicker()
            }
        }

    }

    /**
     * By now the view exists, so initControl's requireView calls find their widgets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initControl()
    }



    /**
     * Requests the section list for the stored mobile; the reply goes to the
     * InstituteSectionListResponse overload, which builds the popup.
     */
    private fun section_list() {
        progressDialog.showProgress()
        val observable = (requireContext() as AdminHomeActivity).apiService.section_list(SharedPreferenceUtil.getInstance(
            requireContext()
        )!!.getString("mobile", "")!!)
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response -> onSucessInstant(response)}, {e -> onFailureInstant(e)})
    }

    /**
     * Copies the sections, drops those marked by the host's cache, and shows the rest by name in a
     * popup under tv_select_class_section. Picking one reveals the add-session button and date
     * row, writes the title to the label, sets class_section_id to the first section with that
     * name and loads its grid.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress()
        aapList.clear()
        aapList.addAll(response.aapList!!)

        // Drop the sections the activity's cached list marks with status 1
        if ((requireContext() as AdminHomeActivity).instituteSectionListResponse != null) {
            // Matching is by id, and removal is from the copy while iterating the response list.
            // Example: response ids A, B, C with the cache holding B at status 1 leaves A and C in
            // the popup.
            for (j in 0..response.aapList!!.size-1){
                for (i in 0..(requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.size-1){
                    if ((requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!![i].id!! == response.aapList!![j].id!!) {
                        if ((requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!![i].status==1){
                            aapList.remove(response.aapList!![j])

                        }
                        }
                }
            }
        }
        // After this toast the popup is still built and shown, with no entries.
        if (aapList.size==0){
            (requireContext() as AdminHomeActivity).showShortToast("No Class_Section found")

        }
        var menu: PopupMenu = PopupMenu(
            context,
            requireView().findViewById<TextView>(R.id.tv_select_class_section)
        )
        for (i in 0..aapList.size - 1) {
            menu.menu.add(aapList[i].section!!)

        }
        menu.show()
        try {
            menu.setOnMenuItemClickListener (object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    requireView().findViewById<TextView>(R.id.tv_add_session).visibility=View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lay_date).visibility=View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_select_class_section).text=item.title
                    for (i in 0..aapList.size - 1) {
                        // Lookup is by name, so two sections sharing a name both resolve to the
                        // first one's id.
                        if (aapList[i].section!! == item.title){
                            class_section_id=aapList[i].id!!
                            add_att_session_list()
                            break
                        }
                    }

                    return true
                }
            })
        } catch (e: Exception) {
        }

    }
    /**
     * Sends the section id and the tv_date text as the date, so callers set tv_date before
     * calling; the reply goes to the AttendenceListResponse overload.
     */
    private fun add_att_session_list() {
        progressDialog.showProgress()
        val observable = (requireContext() as AdminHomeActivity).apiService.add_att_session_list(SharedPreferenceUtil.getInstance(
            requireContext()
        )!!.getString("mobile", "")!!,class_section_id, requireView().findViewById<TextView>(R.id.tv_date).text.toString())
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response -> onSucessInstant(response)}, {e -> onFailureInstant(e)})
    }

    /**
     * Rebuilds stdAttList and gives it to two adapters: AttendenceAdapter, which also receives
     * this fragment, for rv_attendence and AttendenceStudentAdapter for rv_attendence_student.
     * Both read the same list, so both show the same rows in the same order. An empty student list
     * hides both lists instead.
     */
    private fun onSucessInstant(response: AttendenceListResponse) {
        progressDialog.hideProgress()
        stdAttList!!.clear()
        if (response.stdAttList!!.size>0){
            requireView().findViewById<RecyclerView>(R.id.rv_attendence).visibility=View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_attendence_student).visibility=View.VISIBLE
            // Blank row, added once before and twice after the students
            val att=AttendenceListResponse.StdAtt.Att("",0,
                "",
                "")
            // Each blank row gets as many empty Att cells as the first student has sessions, so
            // padding lines up with the real columns. Example: 10 students with 3 sessions each
            // give 13 rows of 3 cells.
            val attList=ArrayList<AttendenceListResponse.StdAtt.Att>()
            for (i in 0..response.stdAttList!![0].attList.size-1){
                attList.add(att)
            }
            val stdAtt=AttendenceListResponse.StdAtt(attList,
                "",
                "",
                "",
                "")
            stdAttList!!.add(stdAtt)
            stdAttList!!.addAll(response.stdAttList!!)
            stdAttList!!.add(stdAtt)
            stdAttList!!.add(stdAtt)
            attedenceAdapter =AttendenceAdapter(requireContext(),stdAttList!!,this)
            requireView().findViewById<RecyclerView>(R.id.rv_attendence).adapter = attedenceAdapter

            val attedenceStudentAdapter =AttendenceStudentAdapter(requireContext(),stdAttList!!)

            requireView().findViewById<RecyclerView>(R.id.rv_attendence_student).adapter = attedenceStudentAdapter
        }else{
            // The toast shows only while the fragment is visible; the lists are hidden either way.
            if (isVisible) {
                (requireContext() as AdminHomeActivity).showShortToast(
                    getString(
                        R.string.no_student_available
                    )
                )
            }
            requireView().findViewById<RecyclerView>(R.id.rv_attendence).visibility=View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_attendence_student).visibility=View.GONE
        }
    }
    /**
     * Creates a session with the given name for the current section; the reply goes to the
     * CommonResponse overload.
     */
    private fun add_att_session(session_name:String) {
        progressDialog.showProgress()
        val observable = (requireContext() as AdminHomeActivity).apiService.add_att_session(SharedPreferenceUtil.getInstance(
            requireContext()
        )!!.getString("mobile", "")!!,class_section_id, session_name)
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response -> onSucessInstant(response)}, {e -> onFailureInstant(e)})
    }

    /**
     * Handles replies from both add_att_session and add_att_session_update: reloads the grid for
     * the shown date so the change appears, then toasts the server message.
     */
    private fun onSucessInstant(response: CommonResponse) {

        progressDialog.hideProgress()
        add_att_session_list()


        (requireContext() as AdminHomeActivity).showShortToast(response.message!!)
    }
    /**
     * Public; sends the session id, student id and status string for the current section, and
     * shares the CommonResponse handler, so each update reloads the grid.
     */
    fun add_att_session_update(session_id:String,std_id:String,att_status:String) {
        progressDialog.showProgress()
        val observable = (requireContext() as AdminHomeActivity).apiService.add_att_session_update(SharedPreferenceUtil.getInstance(
            requireContext()
        )!!.getString("mobile", "")!!,class_section_id, session_id,std_id,att_status)
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response -> onSucessInstant(response)}, {e -> onFailureInstant(e)})
    }

    /**
     * Hides the progress dialog and toasts the throwable's message.
     */
    private fun onFailureInstant(e: Throwable) {

        progressDialog.hideProgress()
        (requireContext() as AdminHomeActivity).showShortToast(e.message!!)
    }

    /**
     * The dialog cannot be closed by tapping outside; Cancel dismisses it, and Save sends the
     * trimmed name as typed and then dismisses.
     */
    fun showAddSessionPopup() {
        val dialog = Dialog(context)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT)
        )
        val inflater =
            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_add_session, null)
        dialog.setContentView(view)

        dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.tv_cancel) .setOnClickListener {
            hideKeyboard(context)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            hideKeyboard(context)

                add_att_session(dialog.findViewById<EditText>(R.id.et_session_name).text.toString().trim())
                dialog.dismiss()
            }
        dialog.show()
    }

    /**
     * Opens a date picker on year, month and day, capped at the current moment so later days
     * cannot be chosen. A pick stores the new fields, sets timestamp to that day, writes the
     * formatted date to tv_date and reloads the grid.
     */
    fun openDatePicker() {
        if (year==0) {
            val cal: Calendar = Calendar.getInstance()
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH)
            day = cal.get(Calendar.DAY_OF_MONTH)
        }
         val datePickerDialog = DatePickerDialog(
            context,
            { view, y, monthOfYear, dayOfMonth ->
                // Display Selected date in textbox
                year = y;
                month = monthOfYear;
                day = dayOfMonth;
                var c= Calendar.getInstance()
                // Kotlin's index-set on Calendar calls set(year, month, day), which keeps the
                // current time of day, so timestamp becomes the picked day at the present clock
                // time.
                c[y, monthOfYear] = dayOfMonth
                c[y, monthOfYear] = dayOfMonth
                timestamp=(c.getTimeInMillis()/1000)

                // Both strings are zero-padded day-month-year; monthOfYear is zero-based, hence
                // +1. Example: day 5 with month index 2 gives "05-03-" followed by the year. Both
                // branches below write the same text.
                val d = String.format("%02d", day)
                val m = String.format("%02d", (month + 1))
                val date_current = d + "-" + m + "-" + y

                val date_today = String.format("%02d", Calendar.getInstance().get(
                    Calendar.DAY_OF_MONTH)
                )+ "-" + String.format("%02d", Calendar.getInstance().get(
                    Calendar.MONTH) + 1
                )+ "-" + Calendar.getInstance().get(
                    Calendar.YEAR)
                if (date_current == date_today ) {
                    requireView().findViewById<TextView>(R.id.tv_date). setText(getTimeInFormat( c.getTimeInMillis()/1000))

                    // date is equal
                } else {
                    requireView().findViewById<TextView>(R.id.tv_date). setText(getTimeInFormat( c.getTimeInMillis()/1000))

                }
                add_att_session_list()


            },
            year,
            month,
            day
        )
        val c2: Calendar = Calendar.getInstance()

        //set max date
        datePickerDialog.datePicker!!.maxDate = c2.timeInMillis

        datePickerDialog.show()
    }

    /**
     * Month and year arrive as strings cut from the formatted date; the reply replaces list.
     */
    private fun holidays_list(month: String,year: String) {
        progressDialog.showProgress()
        val observable = (requireContext() as BaseActivity).apiService.holidays_list(SharedPreferenceUtil.getInstance(
            requireContext()
        )!!.getString("mobile", "")!!,month,year)
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response -> onSucessInstant(response)}, {e -> onFailureInstant(e)})
    }

    /**
     * Replaces the holiday list, which is read only by the add-session check.
     */
    private fun onSucessInstant(response: HolidayListResponse) {
        progressDialog.hideProgress()
        list = response.holidayList!!

    }
    /**
     * Returns true when the shown date formats the same as the current time; tv_add_session
     * refuses to add a session when this returns false.
     */
    fun isTodayDate():Boolean{
        if (getTimeInFormat(timestamp)==getTimeInFormat( System.currentTimeMillis()/1000)){
            return true}else{
            return timestamp >= System.currentTimeMillis()
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminAttendanceFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminAttendanceFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
