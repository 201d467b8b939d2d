/*
 * Runs the administrator home screen: a three-tab pager with a tab bar, a date label, and two
 * buttons that open a more-options dialog fragment or the student list. Public helpers show a
 * logout confirmation and a password prompt. The password goes to the settings endpoint, and
 * institute details are cached before the settings screen opens. Each resume reloads a cached
 * class-section lock list from preferences and fetches the feature lock list again. Every network
 * call subscribes on the io scheduler, delivers on the main thread, and shows the shared progress
 * indicator until its success or failure callback hides it.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.LockFeatureListResponse
import com.college.school.management.mydiary.model.SettingLoginResponse
import com.college.school.management.mydiary.ui.admin.fragment.AdminExamFragment
import com.college.school.management.mydiary.ui.admin.fragment.AdminInfoFragment
import com.college.school.management.mydiary.ui.admin.fragment.AdminMoreFragment
import com.college.school.management.mydiary.ui.admin.fragment.AdminTodayFragment
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.getTimeFormatted
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_home.*
import java.util.Calendar

class AdminHomeActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_home)
        // The views from setContentView must exist before init wires the pager and initControl
        // attaches click listeners, so this order is needed.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val adapter = MyPagerAdapter(fragmentManager, this)
        view_pager.adapter = adapter

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Shows the current moment through getTimeFormatted. setDate can replace the text later.
        tv_date.text = getTimeFormatted(calendar.timeInMillis)

        // Runs after the adapter is set, so the tabs take their labels from the adapter's
        // getPageTitle.
        tab_layout.setupWithViewPager(view_pager)
    }

    override fun initControl() {
        iv_more.setOnClickListener(this)
        iv_profile.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view throws here. The branch is chosen by the clicked view's id.
        when (v!!.id) {
            R.id.iv_more -> {
                hideKeyboard(this)
                openPopupMenu()
            }
            R.id.iv_profile -> {
                hideKeyboard(this)
                // The key defaults to false when absent. When it is true, a toast replaces
                // navigation to the student list.
                if (sharedPreferenceUtil.getBoolean("IS_ALL_STUDENT_LOCK", false)) {
                    showShortToast(this, getString(R.string.all_ottion_locked))
                } else {
                    startActivity(Intent(this, StudentListActivity::class.java))
                }
            }
            R.id.lay_class_section -> {
                hideKeyboard(this)
                startActivity(Intent(this, ClassSectionActivity::class.java))
            }
        }
    }


    /**
     * A fixed three-page adapter that holds the activity only to resolve title strings. Page 0 is
     * today, page 1 is exam, and any other position maps to info.
     */
    class MyPagerAdapter(
        fm: FragmentManager,
        var activity: AdminHomeActivity
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return 3
        }

        /**
         * Creates a new fragment each time it is called. FragmentPagerAdapter keeps fragments it
         * has already added, so this runs when a position has none.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 ->
                    AdminTodayFragment()
                1-> AdminExamFragment()
                else -> AdminInfoFragment()
            }
        }

        /**
         * Titles follow the same position mapping as getItem, so tab labels match page content.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> activity.getString(R.string.today)
                1 -> activity.getString(R.string.exam)
                else -> activity.getString(R.string.Info)
            }

        }
    }

    /**
     * show(ft, tag) adds the dialog fragment under the tag "FullScreenDialog" and commits the
     * transaction.
     */
    fun openPopupMenu() {
        val dialogFragment = AdminMoreFragment()
        val ft = supportFragmentManager.beginTransaction()
        dialogFragment.show(ft, "FullScreenDialog")
    }

    fun showFullImageView(url: String) {
        //TODO :  on Image Click
    }

    /**
     * The dialog is not cancelable, so only the yes or no buttons close it.
     */
    fun showLogoutPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(
            (getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater).inflate(R.layout.dialog_confirmation, null)
        )
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.logout_confirmation)

        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            // Clears both the admin and the student login flags, whichever role was signed in.
            SharedPreferenceUtil.getInstance(this).putBoolean("is_login",false)
            SharedPreferenceUtil.getInstance(this).putBoolean("is_student_login",false)

            // CLEAR_TOP removes activities above StartActivity if it is already in the stack.
            // finish then closes this screen as well.
            startActivity(Intent(this, StartActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    /**
     * Inflates the password dialog. Done validates the field and calls the settings endpoint, and
     * cancel only hides the keyboard and closes the dialog.
     */
    fun showEnterPasswordPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(
            (getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater).inflate(R.layout.dialog_enter_password, null)
        )
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_password_cancel).setOnClickListener {
            hideKeyboard(this)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_password_done).setOnClickListener {
            hideKeyboard(this)
            // Checks the untrimmed text for emptiness, while the value sent is trimmed.
            if (dialog.findViewById<EditText>(R.id.et_password).text.isEmpty()) {
                showShortToast(this, resources.getString(R.string.institute_password_empty))
            } else {
                setting_open_password(dialog.findViewById<EditText>(R.id.et_password).text.toString().trim())
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Sends the stored mobile number with the password. A null result from getString throws at the
     * !!.
     */
    private fun setting_open_password(password: String) {
        progressDialog.showProgress()
        apiService.setting_open_password(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, password).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onSucessInstant(response) }) { throwable -> onFailureInstant(throwable) }
    }

    /**
     * Success is only a non-null status equal to 1. The four institute fields are then saved
     * before AdminSettingsActivity starts, and each one is forced non-null.
     */
    private fun onSucessInstant(response: SettingLoginResponse) {
        progressDialog.hideProgress()
        if(response.status!= null && response.status == 1){
            SharedPreferenceUtil.getInstance(this).putString("image",response.image!!)
            SharedPreferenceUtil.getInstance(this).putString("about",response.about!!)
            SharedPreferenceUtil.getInstance(this).putString("head_of_inst",response.head_of_inst!!)
            SharedPreferenceUtil.getInstance(this).putString("contact",response.contact!!)

            startActivity(Intent(this,AdminSettingsActivity::class.java))

        } else {
            // On any other status the server message is shown, and it must be non-null.
            showShortToast(this, response.message!!)
        }
    }

    /**
     * All three requests share this failure path. It only hides progress, so the user gets no
     * message.
     */
    private fun onFailureInstant(t: Throwable?) {
        progressDialog.hideProgress()
    }

    /**
     * Set in onResume from JSON cached under CLASS_SECTION_LOCK. It keeps its previous value when
     * that key is empty.
     */
    var instituteSectionListResponse : InstituteSectionListResponse? = null
    /**
     * Holds the latest lock list from lock_feature_list, and may be null before the first reply.
     */
    var lockFeatureReponse : LockFeatureListResponse? = null

    /**
     * Runs on every return to the screen. An empty string means nothing is cached, so parsing is
     * skipped, and the lock list is then requested again.
     */
    override fun onResume() {
        super.onResume()

        if (SharedPreferenceUtil.getInstance(this).getString("CLASS_SECTION_LOCK", "") != "") {
            instituteSectionListResponse = Gson().fromJson(SharedPreferenceUtil.getInstance(this).getString("CLASS_SECTION_LOCK", ""), InstituteSectionListResponse::class.java)
        }
        lock_feature_list()

    }

    /**
     * The status string is saved to preferences only after the server replies successfully. The
     * reply is handled by the CommonResponse overload.
     */
    fun institute_notification_update(status: String) {
        progressDialog.showProgress()
        apiService.institute_notification_update(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, status).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onSucessInstant(response,status) }) { throwable -> onFailureInstant(throwable) }
    }

    /**
     * Kotlin picks this overload by its CommonResponse parameter type. The message is forced
     * non-null, and the stored status is the one sent, not one taken from the reply.
     */
    private fun onSucessInstant(response: CommonResponse, status: String) {
        progressDialog.hideProgress()
        showShortToast(this, response.message!!)
        SharedPreferenceUtil.getInstance(this).putString("notification_status",status)

    }

    fun setDate(date : String){
        tv_date.text = date
    }

    /**
     * Lock flags all start false.
     */
    var isAttendenceLock = false
    var isMarksLock = false
    var isTimeTableLock = false
    var isPersonalLock = false
    var isNoticeBoardLock = false
    var isDiaryLock = false

    /**
     * Shows progress on each resume. The LockFeatureListResponse overload receives the reply.
     */
    private fun lock_feature_list(){
        progressDialog.showProgress()
        apiService.lock_feature_list(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onSucessInstant(response) }) { throwable -> onFailureInstant(throwable) }
    }

    /**
     * Stores the reply as is, null included, with no check of its status.
     */
    private fun onSucessInstant(response: LockFeatureListResponse?) {
        progressDialog.hideProgress()
        lockFeatureReponse = response
    }

    /**
     * Created when the activity object is constructed. onClick reads the student lock flag through
     * it.
     */
    var sharedPreferenceUtil: SharedPreferenceUtil = SharedPreferenceUtil.getInstance(context = this)

    /**
     * Lazy, so the indicator is built on first use. All requests then share one instance.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }

}
