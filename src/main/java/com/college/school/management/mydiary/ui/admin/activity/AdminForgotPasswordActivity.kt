/*
 * Runs the admin password-reset screen. On submit it hides the keyboard, checks the mobile number
 * field, then sends the trimmed number to the API, on an IO thread with results handled on the
 * main thread. The progress dialog stays up until a response or an error arrives. The subscription
 * is kept in a field so onDestroy can dispose it.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_forgot_password.*

/*
 * This activity class contain the implementations of the admin forgot password screen.
 * Opens when admin forget his/her password.
 ** */
class AdminForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    // Lazy, so the dialog is built with this activity as context only when the first request
    // starts.
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_forgot_password)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initControl() {
        tv_submit.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // Only the submit view is handled; a null view throws here.
        when (v!!.id) {
            R.id.tv_submit -> {
                this.hideKeyboard()
                if (isValidInput())
                    institute_forget_password()
            }
        }
    }

    fun isValidInput(): Boolean {
        // when(true) takes the first branch whose condition holds. The empty check reads the raw
        // text and the length check reads trimmed text, so " 9876543210 " passes, while "   "
        // passes the first check but fails the second (length 0).
        when (true) {
            tv_mobile_number.text.isEmpty() -> {
                tv_mobile_number.error = getString(R.string.empty_mobile_number)
                tv_mobile_number.requestFocus()
            }
            (tv_mobile_number.text.trim().length != 10) -> {
                tv_mobile_number.error = getString(R.string.please_enter_10_digit_mobile_number)
                tv_mobile_number.requestFocus()
            }
            else -> return true
        }
        return false
    }

    private fun institute_forget_password() {
        progressDialog.showProgress()
        // The same trimmed number is sent here and later passed to the OTP screen.
        disposable = apiService.institute_forget_password(tv_mobile_number.text.trim().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            onSucessInstant(response) },
                        { error ->
                            onFailureInstant(error) })
    }

    // A failed request dismisses the progress and shows the error, leaving the user on this screen
    // to retry.
    private fun onFailureInstant(error: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, error.message ?: error.toString())
    }

    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        // A null status or any value other than 1 keeps the user on this screen.
        if (null != response.status && response.status == 1) {
            startActivity(
                    Intent(this, AdminOTPVerificationActivity::class.java)
                            .putExtra("type", "Forgot Password")
                            .putExtra("mobile", tv_mobile_number.text.trim().toString())
            )
            // Finishing removes this screen, so Back from the OTP screen does not return here.
            finish()
        }
        // Runs for every response status; a null message throws.
        showShortToast(response.message!!)
    }

    override fun onDestroy() {
        // Disposing stops a pending response from reaching this destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }
}
