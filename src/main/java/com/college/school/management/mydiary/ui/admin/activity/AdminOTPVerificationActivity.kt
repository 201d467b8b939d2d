/*
 * Checks a 4-digit code for an institute's mobile number and then moves on to the next step. The
 * number comes from the "mobile" extra, and the presence of a "type" extra picks between verifying
 * a registration and verifying a password reset. Each path calls its own API method on the io
 * scheduler and answers on the main thread. The two onSucessInstant overloads are told apart by
 * response type, and both paths share onFailureInstant. init must set mobile before submit,
 * because both requests and both success handlers assert it non-null.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteRegistrationUpdateResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_otpverification.*

class AdminOTPVerificationActivity : BaseActivity(), View.OnClickListener {

    // Stays null unless the starting intent carried "mobile"; it is set once in init and read in
    // every request.
    var mobile: String? = null
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_otpverification)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        if (intent.hasExtra("mobile")) {
            mobile = intent.getStringExtra("mobile")
        }
    }

    override fun initControl() {
        tv_submit.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

            R.id.tv_submit -> {
                hideKeyboard(this)
                if (isValidInput()) {
                    // Only whether the "type" key exists matters, not its value.
                    if (intent.hasExtra("type")) {
                        institute_forget_password_otp()
                    } else {
                        institute_registration_otp()
                    }

                }
            }
        }
    }

    fun isValidInput(): Boolean {
        // Stops at the first failure and shows a toast rather than a field error. A code of "12"
        // is not empty but trims to length 2, so it gets the invalid-code message.
        if (pin_view.value.isEmpty()) {
            showShortToast(this, getString(R.string.empty_otp))
            return false
        } else if (pin_view.value.trim().length != 4) {
            showShortToast(this, getString(R.string.invalid_otp))
            return false
        }
        return true
    }

    private fun institute_registration_otp() {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        // Sends the code first and the mobile number second. The forget-password call below takes
        // them in the reverse order.
        apiInterface.institute_registration_otp(
            pin_view.value,
            mobile!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: InstituteRegistrationUpdateResponse -> onSucessInstant(response) },
                { e: Throwable -> onFailureInstant(e) }
            )
    }

    // Hides the progress dialog so a failed request does not leave it showing, and shows the error.
    private fun onFailureInstant(e: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, e.message ?: e.toString())
    }

    private fun onSucessInstant(body: InstituteRegistrationUpdateResponse) {
        progressDialog.hideProgress()
        // On registration success it opens the details screen without finishing, so back returns
        // to code entry.
        if (body.status == 1) {
            startActivity(
                Intent(this, AdminRegistrationDetailsActivity::class.java)
                    .putExtra(
                        "mobile", mobile!!
                    )
            )
        }
        showShortToast(this, body.message!!)
    }

    private fun institute_forget_password_otp() {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        apiInterface.institute_forget_password_otp(
            mobile!!,
            pin_view.value
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: CommonResponse -> onSucessInstant(response) },
                { e: Throwable -> onFailureInstant(e) }
            )
    }

    private fun onSucessInstant(body: CommonResponse) {
        progressDialog.hideProgress()
        // On password-reset success it opens the reset screen and finishes this one, so back from
        // the reset screen skips code entry. Failures leave the user here to try again.
        if (body.status == 1) {
            startActivity(
                Intent(this, AdminResetPasswordActivity::class.java)
                    .putExtra(
                        "mobile", mobile!!
                    )
            )
            finish()
        }
        showShortToast(this, body.message!!)

    }
}
