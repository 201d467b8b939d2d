/*
 * Lets a user set a new password for the mobile number passed in by the previous screen. Tapping
 * submit hides the keyboard, validates both password fields, and sends the trimmed new password
 * together with the mobile number. The response is handled on the main thread, where the progress
 * dialog is closed and the server message is shown. Only a status of 1 returns the user to the
 * login screen and closes this one.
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
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_reset_password.*

class AdminResetPasswordActivity : BaseActivity(), View.OnClickListener {
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this@AdminResetPasswordActivity)
    }

    // Stays empty when the launching intent has no "mobile" extra, in which case the request is
    // sent with an empty number.
    var mobile: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_reset_password)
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
                // The keyboard is hidden before validation, so it closes even when a field then
                // gets an error.
                hideKeyboard(this)
                if (isValidInput())
                    institute_forget_password_change()
            }
        }
    }

    // Checks run in order and stop at the first failure: an empty new password, a trimmed new
    // password under 8 characters, an empty confirmation, then a confirmation that differs after
    // trimming. For example, " abc1234 " trims to 7 characters and fails the length check, while
    // "abc12345" passes it.
    fun isValidInput(): Boolean {
        if (et_new_password.text.isEmpty()) {
            et_new_password.error = getString(R.string.institute_password_empty)
            et_new_password.requestFocus()
            return false
        }
        if (et_new_password.text.toString().trim().length < 8) {
            et_new_password.error = getString(R.string.min_password)
            et_new_password.requestFocus()
            return false
        }
        if (et_confirm_password.text.isEmpty()) {
            et_confirm_password.error = getString(R.string.institute_password_empty)
            et_confirm_password.requestFocus()
            return false
        }
        if (et_confirm_password.text.toString().trim() != et_new_password.text.toString().trim()) {
            et_confirm_password.error = getString(R.string.confirm_password_not_match)
            et_confirm_password.requestFocus()
            return false
        }
        return true
    }

    private fun institute_forget_password_change() {
        progressDialog.showProgress()
        // The new password is trimmed, matching the trimmed values that validation compared.
        apiService.institute_forget_password_change(mobile, et_new_password.text.toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
        showShortToast(this, it?.message ?: it.toString())
    }

    private fun onSucessInstant(it: CommonResponse?) {
        progressDialog.hideProgress()
        if (it!!.status == 1) {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing login screen in the
            // task, and finish closes this screen.
            startActivity(Intent(this@AdminResetPasswordActivity, AdminLoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
        // Runs for every response, so the message is shown on non-success statuses too; in those
        // cases the user stays here and can retry.
        showShortToast(this@AdminResetPasswordActivity, it.message!!)
    }
}
