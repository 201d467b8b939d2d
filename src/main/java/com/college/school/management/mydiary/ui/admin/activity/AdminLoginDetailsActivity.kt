/*
 * Signs an admin in with a mobile number and institute password. A tap on tv_login hides the
 * keyboard, checks the fields with isValidInput, then sends institute_login on an IO thread and
 * handles the reply on the main thread. The reply's status, otp_varify and is_profile_created
 * fields decide the next screen: OTP verification, profile setup, or the admin home screen. Before
 * home is opened, the profile fields are saved to shared preferences and the back stack is
 * cleared. A shared progress dialog covers the request.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.InstituteLoginResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_login_details.*

class AdminLoginDetailsActivity : BaseActivity(), View.OnClickListener {

    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_login_details)

        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initControl() {
        tv_login.setOnClickListener(this)
        tv_forgot_password.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_login -> {
                hideKeyboard(this)
                if (isValidInput()) {
                    institute_registration()
                }
            }

            // Opens the reset screen without validating any field.
            R.id.tv_forgot_password -> {
                hideKeyboard(this)
                val intent = Intent(this, AdminForgotPasswordActivity::class.java)
                startActivity(intent)
            }
        }
    }

    // Checks run in order and stop at the first failure, which sets an error on that field and
    // focuses it. The empty check uses the raw text, so "   " passes it but fails the length
    // check, whose trimmed length 0 is not 10. " 1234567890 " passes, since only leading and
    // trailing spaces are dropped and digits are not checked.
    fun isValidInput(): Boolean {

        if (et_mobile_number.text.isEmpty()) {
            et_mobile_number.error = getString(R.string.empty_mobile_number)
            et_mobile_number.requestFocus()
            return false
        } else if (et_mobile_number.text.trim().length != 10) {
            et_mobile_number.error = getString(R.string.please_enter_10_digit_mobile_number)
            et_mobile_number.requestFocus()
            return false
        } else if (et_institue_password.text.isEmpty()) {
            et_institue_password.error = getString(R.string.institute_password_empty)
            et_institue_password.requestFocus()
            return false
        }

        return true
    }

    private fun institute_registration() {
        progressDialog.showProgress()

        val apiInterface = getApiService()

        // These trimmed values are what gets sent, matching the trimmed length rule in
        // isValidInput.
        val mobile = et_mobile_number.text.toString().trim()
        val password = et_institue_password.text.toString().trim()

        apiInterface.institute_login(mobile,password,"token").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response -> onSucessInstant(response) },
                Consumer { throwable: Throwable -> onFailureInstant(throwable) })
    }

    // Closes the dialog and shows the error.
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }

    private fun onSucessInstant(response: InstituteLoginResponse) {
        progressDialog.hideProgress()

        // Only status 1 counts as success; any other or missing status skips all navigation, and
        // only the toast at the end runs.
        if (response.status != null && response.status == 1) {

            // A null otp_varify is treated like a verified number; only an explicit 0 sends the
            // user to OTP verification with the mobile number attached.
            if (response.otp_varify == null || response.otp_varify != 0) {

                // Likewise, a null is_profile_created counts as created; only 0 leads to profile
                // setup, passing the mobile number along.
                if (response.is_profile_created == null || response.is_profile_created != 0) {

                    // The mobile saved here is the key AdminLockFeatureActivity later reads for
                    // its requests; each !! below throws on a null field, stopping the remaining
                    // saves, the login flag and the navigation.
                    SharedPreferenceUtil.getInstance(this)
                        .putString("mobile", et_mobile_number.text.toString().trim())
                    SharedPreferenceUtil.getInstance(this)
                        .putString("address", response.address!!)
                    SharedPreferenceUtil.getInstance(this)
                        .putString("image", response.image!!)
                    SharedPreferenceUtil.getInstance(this)
                        .putString("about", response.about!!)
                    SharedPreferenceUtil.getInstance(this)
                        .putString("head_of_inst", response.head_of_inst!!)
                    SharedPreferenceUtil.getInstance(this).putString("name", response.name!!)
                    SharedPreferenceUtil.getInstance(this)
                        .putString("contact", response.contact!!)
                    SharedPreferenceUtil.getInstance(this)
                        .putString("notification_status", response.notification_status!!)

                    // is_login is written after the profile fields, so it is set only once all of
                    // them were saved.
                    SharedPreferenceUtil.getInstance(this).putBoolean("is_login", true)

                    val intent = Intent(this, AdminHomeActivity::class.java)
                    // NEW_TASK with CLEAR_TASK empties the existing task, so Back from the home
                    // screen does not return to the login screens; finish also removes this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    // Redirect to Profile Page
                    startActivity(
                        Intent(
                            this,
                            AdminRegistrationDetailsActivity::class.java
                        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("mobile", et_mobile_number.text.toString().trim())
                    )
                }

            } else {
                // Redirect to OTP
                startActivity(
                    Intent(this, AdminOTPVerificationActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("mobile", et_mobile_number.text.toString().trim()))
            }
        }
        // Shown on every reply, success or not, so the server's message appears even after a new
        // screen is started; a null message throws here.
        showShortToast(this, response.message!!)
    }
}
