/*
 * Collects an institute's name, country, state, district, city and address, and submits them as a
 * registration request along with the mobile number supplied by the launching screen. Tapping
 * submit runs validation first, then the network call. The call runs on an IO thread and its
 * result is handled on the main thread, where the progress dialog is closed. On a status of 1 the
 * user moves to profile creation, and the login flag and mobile number are saved to shared
 * preferences; any other status shows the server message in an error popup.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.InstituteRegistrationUpdateResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_registration_details.*

class AdminRegistrationDetailsActivity : BaseActivity(), View.OnClickListener {

    // Built lazily on first use, so it is only created once the activity exists. The same instance
    // is shown before the request and hidden in both result handlers.
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this@AdminRegistrationDetailsActivity)
    }

    // Read from the "mobile" extra in init. It is sent with the request and forwarded to the next
    // screen, so the launching intent must supply it.
    var mobile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_registration_details)
        // init reads the intent and sets input types before initControl attaches the click
        // listener, so the fields are configured before submit can be tapped.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        mobile = intent.getStringExtra("mobile")
        // Each address field is single-line text that capitalizes the first letter of each
        // sentence.
        tv_name_of_institute.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        tv_country.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        tv_state.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        tv_district.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        tv_city.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        tv_address.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }

    override fun initControl() {
        tv_submit.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the submit view is registered with this listener, so any other id falls through the
        // when with no action.
        when (view!!.id) {
            R.id.tv_submit -> {
                if (isValidInput()) {
                    // The keyboard is hidden only after validation passes; on failure it stays
                    // open for the field that received focus.
                    hideKeyboard(this)
                    institute_registration_update()
                }
            }
        }
    }

    // Checks the fields from top to bottom and stops at the first empty one, setting its error
    // text, focusing it and returning false. For example, with a name but no country, the country
    // field gets the error and state is never checked. The test is on raw text, so a field holding
    // only spaces passes here, while the request later sends the trimmed value.
    fun isValidInput(): Boolean {
        if (tv_name_of_institute.text.isEmpty()) {
            tv_name_of_institute.error = getString(R.string.error_institute_name)
            tv_name_of_institute.requestFocus()
            return false
        }

        if (tv_country.text.isEmpty()) {
            tv_country.error = getString(R.string.error_country)
            tv_country.requestFocus()
            return false
        }

        if (tv_state.text.isEmpty()) {
            tv_state.error = getString(R.string.error_state)
            tv_state.requestFocus()
            return false
        }

        if (tv_district.text.isEmpty()) {
            tv_district.error = getString(R.string.error_district)
            tv_district.requestFocus()
            return false
        }

        if (tv_city.text.isEmpty()) {
            tv_city.error = getString(R.string.error_city)
            tv_city.requestFocus()
            return false
        }

        if (tv_address.text.isEmpty()) {
            tv_address.error = getString(R.string.error_address)
            tv_address.requestFocus()
            return false
        }
        return true

    }

    private fun institute_registration_update() {
        progressDialog.showProgress()
        // Every field is trimmed before sending. The argument order is mobile, address, name,
        // country, state, district, city.
        apiService.institute_registration_create(mobile!!, tv_address.text.toString().trim(), tv_name_of_institute.text.toString().trim(), tv_country.text.toString().trim(), tv_state.text.toString().trim(), tv_district.text.toString().trim(),
                tv_city.text.toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
        // Falls back to the throwable's toString when it has no message.
        showShortToast(this, it?.message ?: it.toString())
    }

    private fun onSucessInstant(it: InstituteRegistrationUpdateResponse?) {
        progressDialog.hideProgress()
        // A status of 1 means success. Any other status shows the server's message in a popup and
        // leaves the user on this screen.
        if (it!!.status == 1) {
            startActivity(Intent(this, AdminCreateProfileActivity::class.java).putExtra("mobile", mobile!!))
            // Stores the login flag and the mobile number so later screens can read them from
            // shared preferences.
            SharedPreferenceUtil.getInstance(this@AdminRegistrationDetailsActivity).putBoolean("is_login", true)
            SharedPreferenceUtil.getInstance(this).putString("mobile", mobile!!)
            showShortToast(this@AdminRegistrationDetailsActivity, it.message!!)
        } else {
            showErrorPopup(this@AdminRegistrationDetailsActivity, it.message!!)
        }
    }
}
