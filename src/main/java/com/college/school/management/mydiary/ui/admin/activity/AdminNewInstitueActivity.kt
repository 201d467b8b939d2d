/*
 * Registers a new institute. It collects a mobile number and a password, checks them on the
 * device, and sends the trimmed values to the registration API. onCreate sets the layout, then
 * initControl wires the register button to onClick, which hides the keyboard and calls
 * institute_registration only when isValidInput passes. The request runs on the io scheduler and
 * reports back on the main thread to one of two handlers, and each handler hides the progress
 * dialog shown before the call. A status of 1 opens the OTP verification screen with the mobile
 * number in the "mobile" extra.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AdminRegisterResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_new_institue.*

class AdminNewInstitueActivity : BaseActivity(), View.OnClickListener {

    // Built on first use, so it takes the activity as context only once the activity exists;
    // institute_registration and both handlers share this one dialog.
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

            R.id.tv_register -> {
                hideKeyboard(this)
                if (isValidInput()) {
                    institute_registration()
                }
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_new_institue)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
    }

    override fun initControl() {
        tv_register.setOnClickListener(this)
    }

    // Runs the checks in order and stops at the first failure, putting the error on that field and
    // focusing it. For example, a mobile of "12345" trims to length 5, so only the mobile field
    // gets an error and the password fields are not checked.
    fun isValidInput(): Boolean {
        if (et_mobile_number.text.isEmpty()) {
            et_mobile_number.error = getString(R.string.empty_mobile_number)
            et_mobile_number.requestFocus()
            return false
        } else if (et_mobile_number.text.trim().length != 10) {
            et_mobile_number.error = getString(R.string.please_enter_10_digit_mobile_number)
            et_mobile_number.requestFocus()
            return false
        } else if (et_password.text.isEmpty()) {
            et_password.error = getString(R.string.institute_password_empty)
            et_password.requestFocus()
            return false
        } else if (et_password.text.trim().length < 8) {
            et_password.error = getString(R.string.min_password)
            et_password.requestFocus()
            return false
        } else if (et_confirm_password.text.isEmpty()) {
            et_confirm_password.error = getString(R.string.institute_password_empty)
            et_confirm_password.requestFocus()
            return false
        } else if (et_confirm_password.text.trim().toString() != et_password.text.trim().toString()) {
            et_confirm_password.error = getString(R.string.confirm_password_not_match)
            et_confirm_password.requestFocus()
            return false
        }
        return true
    }

    private fun institute_registration() {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        // Sends the same trimmed values that isValidInput checked.
        apiInterface.institute_registration(
            et_mobile_number.text.toString().trim(),
            et_password.text.toString().trim()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: AdminRegisterResponse -> onSucessInstant(response) },
                { e: Throwable -> onFailureInstant(e) }
            )
    }

    private fun onFailureInstant(e: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, e.message ?: e.toString())
    }

    private fun onSucessInstant(body: AdminRegisterResponse) {
        progressDialog.hideProgress()
        // Only status 1 moves on. The server message is toasted either way, and this screen stays
        // on the back stack.
        if (body.status == 1) {
            startActivity(
                Intent(this, AdminOTPVerificationActivity::class.java)
                    .putExtra(
                        "mobile", et_mobile_number.text.toString().trim()
                    )
            )
        }
        showShortToast(this, body.message!!)
    }
}
