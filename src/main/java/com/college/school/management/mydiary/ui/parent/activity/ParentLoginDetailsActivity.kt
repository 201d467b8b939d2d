/*
 * Parent login screen: it collects an institute id, a mobile number and a date of birth picked
 * from a dialog, validates them and sends them with a Firebase instance-id token to the API. The
 * token arrives asynchronously after init, and validation blocks login until it is present. An
 * accepted, non-pending response stores the profile fields in SharedPreferenceUtil and replaces
 * the task with ParentHomeActivity. Any other outcome shows a toast. The day, month and year
 * fields persist between picker openings, so the dialog reopens on the last chosen date.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ParentLoginResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_parent_login_details.*
import java.util.Calendar

class ParentLoginDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily on first use. It is shown before the request and hidden in both the success
     * and the failure handler.
     */
    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }
    /**
     * A year of 0 means no date has been chosen yet. Month is zero-based, as returned by Calendar.
     */
    var day = 0
    var month = 0
    var year = 0
    /**
     * Stays empty until the Firebase success listener fills it. isValidInput refuses to log in
     * while it is empty.
     */
    var newToken: String = ""
    var timestamp : Long = System.currentTimeMillis()/1000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_login_details)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
            // Firebase is initialized before the instance id is requested. The listener is
            // registered with this activity, so it is tied to the activity's lifecycle.
            FirebaseApp.initializeApp(this)
         val mFirebaseInstance = FirebaseInstanceId.getInstance()
            mFirebaseInstance.instanceId
                    .addOnSuccessListener(this, { instanceIdResult ->
                        newToken = instanceIdResult.token
                    })
    }

    override fun initControl() {
        tv_login.setOnClickListener(this)
        et_dob.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the two views registered in initControl reach this handler.
        when (view!!.id) {
            R.id.et_dob -> openDatePicker()
            R.id.tv_login -> {
                hideKeyboard(this)
                if(isValidInput()){
                    parents_login()
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failing field gets the error and focus. The
     * institute id is checked untrimmed for exactly 10 characters. The mobile number is trimmed
     * first, so " 9876543210 " passes while "   " passes the empty check but fails the length
     * check.
     */
    fun isValidInput(): Boolean {

            if(et_institute_id.text.isEmpty()){
                et_institute_id.error = getString(R.string.institute_id_empty)
                et_institute_id.requestFocus()
                return false
            }
            if(et_institute_id.text.length != 10){
                et_institute_id.error = getString(R.string.error_institute_id)
                et_institute_id.requestFocus()
                return false
            }
            if(et_mobile_number.text.isEmpty()){
                et_mobile_number.error = getString(R.string.empty_mobile_number)
                et_mobile_number.requestFocus()
                return false
            }
            if(et_mobile_number.text.trim().length != 10){
                et_mobile_number.error = getString(R.string.please_enter_10_digit_mobile_number)
                et_mobile_number.requestFocus()
                return false
            }
            if(et_dob.text.isEmpty()){
                et_dob.error = getString(R.string.empty_dob)
                et_dob.requestFocus()
                return false
            }
            // The token check comes last and shows a toast instead of a field error, because the
            // user cannot fix it.
            if(newToken.isEmpty()){
                showShortToast(this,"Please wait sometime for token generation")
                et_dob.requestFocus()
                return false
            }
            return true
    }

    private fun parents_login() {
        progressDialog.showProgress()
        // Mobile and DOB are sent trimmed, and the institute id is sent as typed. The request runs
        // on the io scheduler, and results come back on the main thread so the handlers can touch
        // views.
        getApiService().parents_login(et_mobile_number.text.toString().trim(),
                et_dob.text.toString().trim(),
                et_institute_id.text.toString(),
                newToken).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ loginResponse ->
              onLoginSucessInstant(loginResponse)
        }, {
             onFailureInstant(it)
        })
    }

    private fun onLoginSucessInstant(loginResponse: ParentLoginResponse) {
        progressDialog.hideProgress()
        // Status 1 means accepted. Any other value shows the server message, or a plain one
        // without it.
        if (loginResponse.status == 1){
            // This check is reached only when status is 1. An exact, case-sensitive "PENDING"
            // keeps the user on this screen.
            if(loginResponse.student_status!!.equals("PENDING")){
                showShortToast(this,"Wait for Institute approvel.")
            }else {
                // The login flags are written only when the remember box is checked. The profile
                // fields below are stored either way.
                if (cb_remeber.isChecked) {
                    SharedPreferenceUtil.getInstance(this).putBoolean("is_login", false)
                    SharedPreferenceUtil.getInstance(this).putBoolean("is_student_login", true)
                }

                // Profile fields are saved under these fixed keys before navigating home.
                SharedPreferenceUtil.getInstance(this).putString("inst_id", loginResponse.inst_id!!)
                SharedPreferenceUtil.getInstance(this).putString("address", loginResponse.address!!)
                SharedPreferenceUtil.getInstance(this).putString("alt_mobile", loginResponse.alt_mobile!!)
                SharedPreferenceUtil.getInstance(this).putString("class_section", loginResponse.class_section!!)
                SharedPreferenceUtil.getInstance(this).putString("dob", loginResponse.dob!!)
                SharedPreferenceUtil.getInstance(this).putString("email", loginResponse.email!!)
                SharedPreferenceUtil.getInstance(this).putString("gender", loginResponse.gender!!)
                SharedPreferenceUtil.getInstance(this).putString("id", loginResponse.id!!)
                SharedPreferenceUtil.getInstance(this).putString("mobile", loginResponse.mobile!!)
                SharedPreferenceUtil.getInstance(this).putString("name", loginResponse.name!!)
                SharedPreferenceUtil.getInstance(this).putString("photo", loginResponse.photo!!)
                SharedPreferenceUtil.getInstance(this).putString("notification_status", loginResponse.notification_status!!)
                SharedPreferenceUtil.getInstance(this).putString("father", loginResponse.father!!)
                SharedPreferenceUtil.getInstance(this).putString("roll_no", loginResponse.roll_no!!)
                SharedPreferenceUtil.getInstance(this).putString("section_name", loginResponse.section_name!!)

                val intent = Intent(this, ParentHomeActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // the home screen does not return to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }else{
            showShortToast(this,loginResponse.message ?: "Login failed")
        }

    }

    /**
     * Hides the progress dialog and shows the error.
     */
    private fun onFailureInstant(throwable: Throwable) {
        // Falls back to toString() when the throwable has no message.
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }


    public fun openDatePicker(){
        // The first opening defaults to today. Later openings start from the last selected date.
        if (year == 0) {
            val mCalendar = Calendar.getInstance()
            year = mCalendar.get(Calendar.YEAR)
            month = mCalendar.get(Calendar.MONTH)
            day = mCalendar.get(Calendar.DAY_OF_MONTH)
        }

        val datePickerDialog = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    this.year = year
                    this.month = monthOfYear
                    this.day = dayOfMonth
                    var c = Calendar.getInstance()
                    c.set(year, month,day)
                    timestamp = c.getTimeInMillis()/1000
                    // Formats the date as ddMMyyyy with no separators and adds 1 to the zero-based
                    // month, so 5 March 2010 becomes "05032010".
                    et_dob.setText(String.format("%02d", day) + String.format("%02d", month + 1) + year.toString())
                }, year, month, day)

        // A maximum of now stops future dates from being picked.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }

}
