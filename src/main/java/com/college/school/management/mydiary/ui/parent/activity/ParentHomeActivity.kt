/*
 * Runs the parent home screen: a three-tab pager, a profile photo read from stored preferences,
 * and buttons that open a full-screen menu fragment or the profile screen. onCreate sets the
 * layout, then init wires the pager and tabs, then initControl attaches the click listeners.
 * showLogoutPopup and std_notification_update are public. The logout confirmation clears the
 * stored login flags and returns to StartActivity. The notification update sends the stored
 * inst_id and id with a status, and keeps that status only when the call succeeds. One lazily
 * built progress dialog is shown before the request and hidden in both result callbacks.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.ui.parent.fragment.ParentExamFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentInfoFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentTodayFragment
import com.college.school.management.mydiary.ui.parent.fragment.StudentMoreFragment
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ParentHomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the dialog is built with this activity as its context on first use rather than
     * during construction.
     */
    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_home)
        // Must follow setContentView, because init and initControl look up view_pager, iv_profile,
        // tab_layout and iv_more by id in the inflated layout.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // The adapter keeps the activity so it can resolve page titles from string resources.
        val myPagerAdapter = MyPagerAdapter(supportFragmentManager,this);
        findViewById<ViewPager>(R.id.view_pager).adapter = myPagerAdapter

        // An absent "photo" key loads the empty string, and the placeholder drawable is shown both
        // while loading and when loading fails.
        Glide.with(this).load(SharedPreferenceUtil.getInstance(this).getString("photo","")!!).apply(RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder))
                .into(findViewById<RoundedImageView>(R.id.iv_profile))

        // Called after the adapter is set, so the tab layout builds one tab per page and takes
        // each tab's text from getPageTitle.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
    }

    override fun initControl() {
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_profile).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the two views registered in initControl send clicks here; any other id matches no
        // branch and does nothing.
        when (v!!.id) {
            R.id.iv_more-> openPopupMenu()
            R.id.iv_profile-> startActivity(Intent(this, StudentProfileActivity::class.java))
        }
    }

    fun openPopupMenu() {
        val dialogFragment = StudentMoreFragment()
        val ft = supportFragmentManager.beginTransaction()
        dialogFragment.show(ft, "FullScreenDialog")

    }

    fun showLogoutPopup() {

        val dialog = Dialog(this)
        // The no-title feature is requested before setContentView, because Android rejects window
        // feature requests after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        // Not cancelable, so back presses and outside touches leave it open; only tv_no or tv_yes
        // dismiss it.
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.logout_confirmation)

        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both login flags are cleared before navigating. StartActivity is then started
                // with CLEAR_TOP, and this activity finishes so it does not stay behind it.
                SharedPreferenceUtil.getInstance(this@ParentHomeActivity).putBoolean("is_login", false)
                SharedPreferenceUtil.getInstance(this@ParentHomeActivity).putBoolean("is_student_login", false)
                startActivity(Intent(this@ParentHomeActivity, StartActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                dialog.dismiss()
                finish()
            }
        })



        dialog.show()
    }

    fun std_notification_update(status: String) {
        // The progress dialog is shown before subscribing; each callback hides it.
        progressDialog.showProgress()
        apiService.std_notification_update(
                SharedPreferenceUtil.getInstance(this).getString("inst_id","")!!,
                SharedPreferenceUtil.getInstance(this).getString("id","")!!,
                status).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response: CommonResponse -> onSucessInstant(response,status)
                }, Consumer { throwable: Throwable -> onFailureInstant(throwable) })
    }

    private fun onSucessInstant(response: CommonResponse, status: String) {
        progressDialog.hideProgress()
        showShortToast(this, response.message!!)
        // Stored only after a successful response. For example, calling with "1" stores "1" under
        // notification_status, while a failure leaves the earlier value.
        SharedPreferenceUtil.getInstance(this).putString("notification_status",status)
    }

    private fun onFailureInstant(throwable: Throwable) {
        // A failure closes the progress dialog and shows the error; the stored status is unchanged.
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }

    /**
     * Maps position 0 to today, 1 to exam, and any other position (only 2, given the count of 3)
     * to info, for both fragments and titles.
     */
    class MyPagerAdapter(fm: FragmentManager, var activity: ParentHomeActivity) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {

                0 -> ParentTodayFragment()
                1 -> ParentExamFragment()
                else -> {
                    return ParentInfoFragment()
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> activity.getString(R.string.today)
                1 -> activity.getString(R.string.exam)
                else -> {
                    return activity.getString(R.string.Info)
                }
            }
        }

        override fun getCount(): Int {
            // Must match the branches in getItem and getPageTitle; a larger count would show extra
            // info pages.
            return 3
        }

    }

}
