/*
 * Shows the admin settings menu and opens a different screen for each tapped row, except one row
 * that starts a two-dialog flow ending in a request to delete previous-year data. After onCreate
 * inflates the layout, initControl makes this activity the one click listener for every row, and
 * onClick picks the action by view id. The delete path runs showDeleteDataPopup, then
 * showConfirmDeleteDataPopup, then delete_previous_year_data, and the request ends in
 * onSucessInstant or onFailureInstant. The lazily built progressDialog is shown before the request
 * and hidden in both outcomes.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.ui.common.activity.AboutUsActivity
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.PrivacyPolicyActivity
import com.college.school.management.mydiary.ui.common.activity.TermsConditionActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_settings.*

class AdminSettingsActivity : BaseActivity(), View.OnClickListener {

    // Built on first use with this activity as its context, so the same instance is both shown
    // before the request and hidden in either callback.
    private val progressDialog by lazy {
        CustomProgress(this)
    }

    // The layout must be set before initControl, because the synthetic view properties it uses
    // look their views up in this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_settings)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    // Each row listed here sends its taps to onClick below, so a new row needs both a line here
    // and a matching id branch there.
    override fun initControl() {
        iv_back.setOnClickListener(this)
        tv_profile.setOnClickListener(this)
        tv_holiday.setOnClickListener(this)
        tv_class_section.setOnClickListener(this)
        tv_lock_features.setOnClickListener(this)
        tv_class_section_permit.setOnClickListener(this)
        tv_delete_previous_year_data.setOnClickListener(this)
        tv_about_us.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        tv_terms_conditions.setOnClickListener(this)
    }

    // The !! throws if a null view is passed, and an id with no branch does nothing; every branch
    // hides the keyboard before it acts.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this@AdminSettingsActivity)
                finish()
            }
            R.id.tv_profile -> {
                hideKeyboard(this@AdminSettingsActivity)
                // The "activity" extra is set to "profile" for the profile screen.
                startActivity(
                    Intent(this@AdminSettingsActivity, AdminCreateProfileActivity::class.java)
                        .putExtra("activity", "profile")
                )
            }
            R.id.tv_holiday -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, AdminHolidayActivity::class.java))
            }
            R.id.tv_class_section -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, ClassSectionActivity::class.java))
            }
            R.id.tv_lock_features -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, AdminLockFeatureActivity::class.java))
            }
            R.id.tv_class_section_permit -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(
                    Intent(
                        this@AdminSettingsActivity,
                        ClassSectionLockFeatureActivity::class.java
                    )
                )
            }
            // This row opens no screen; it starts the confirmation dialogs instead.
            R.id.tv_delete_previous_year_data -> {
                hideKeyboard(this@AdminSettingsActivity)
                showDeleteDataPopup()
            }
            R.id.tv_about_us -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, AboutUsActivity::class.java))
            }
            R.id.tv_privacy_policy -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, PrivacyPolicyActivity::class.java))
            }
            R.id.tv_terms_conditions -> {
                hideKeyboard(this@AdminSettingsActivity)
                startActivity(Intent(this@AdminSettingsActivity, TermsConditionActivity::class.java))
            }
        }
    }

    // The first dialog can be cancelled with back or an outside tap, and tv_delete dismisses it
    // before the second dialog opens, so only one is on screen at a time.
    fun showDeleteDataPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the inflated layout draw its own shape; the !!
        // assumes the dialog already has a window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_permanently_delete, null))
        dialog.setCancelable(true)

        val tv_delete = dialog.findViewById(R.id.tv_delete) as TextView
        tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                showConfirmDeleteDataPopup()
            }
        })
        dialog.show()
    }

    // The second dialog cannot be cancelled, so the user must tap tv_yes or tv_no, and its subject
    // line is filled from the remove_history string.
    fun showConfirmDeleteDataPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)
        val tv_subject = dialog.findViewById(R.id.tv_subject) as TextView
        tv_subject.text = getString(R.string.remove_history)
        val tv_no = dialog.findViewById(R.id.tv_no) as TextView
        tv_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        val tv_yes = dialog.findViewById(R.id.tv_yes) as TextView
        tv_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The request and the progress dialog start before this confirmation dialog is
                // dismissed.
                delete_previous_year_data()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    // The request is sent for the "mobile" value from shared preferences, and the !! throws if
    // getString returns null. It runs on the io scheduler, and results come back on the main
    // thread, so the callbacks can touch the progress dialog and show toasts.
    private fun delete_previous_year_data() {
        progressDialog.showProgress()
        apiService.delete_previous_year_data(
            SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onSucessInstant(response)
            }, { throwable ->
                onFailureInstant(throwable)
            })
    }

    // If the throwable has no message, its toString text is shown instead, so the toast never gets
    // a null.
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }

    // The progress dialog is hidden before the server's message is shown; both !! operators throw
    // if the response or its message is null.
    private fun onSucessInstant(response: CommonResponse?) {
        progressDialog.hideProgress()
        showShortToast(this, response!!.message!!)
    }
}
