/*
 * Shows an admin screen listing seven lockable sections, each paired with a lock flag read from
 * shared preferences, and talks to the server to fetch and change those locks. onCreate builds the
 * list once in init and hands it to AdminLockFeatureAdapter. onResume then asks the server for the
 * lock list. A change sent through lock_feature_update is followed by another list request once
 * the server answers. Both requests share one lazily built progress dialog, shown before each call
 * and hidden in whichever callback runs.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AdminLockFeatureAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AdminLock
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.LockFeatureListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_lock_feature.*

class AdminLockFeatureActivity : BaseActivity(), View.OnClickListener {

    // Built on first access, so this one dialog is shared by both requests and all their
    // callbacks.
    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_lock_feature)
        // init must run after setContentView because it reaches the layout's views, iv_back and
        // rv_lock_feature, through synthetic properties.
        init(savedInstanceState)
        initControl()
    }

    override fun initControl() {
    }

    override fun init(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener(this)

        val sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this)

        rv_lock_feature.layoutManager = LinearLayoutManager(this)
        // Each row's checked state comes from a stored boolean that defaults to false, so a flag
        // that was never written shows as unlocked; the order of the adds below fixes the row
        // order the adapter shows.
        val lockFeatureList: ArrayList<AdminLock> = ArrayList()

        // all student lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.all_students),
                sharedPreferenceUtil.getBoolean("IS_ALL_STUDENT_LOCK", false)
            )
        )

        // attendance lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.attendance),
                sharedPreferenceUtil.getBoolean("IS_ATTENDANCE_LOCK", false)
            )
        )

        // diary lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.diary),
                sharedPreferenceUtil.getBoolean("IS_DIARY_LOCK", false)
            )
        )

        // time table lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.time_table),
                sharedPreferenceUtil.getBoolean("IS_TIME_TABLE_LOCK", false)
            )
        )

        // marks lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.marks),
                sharedPreferenceUtil.getBoolean("IS_MARKS_LOCK", false)
            )
        )

        // personal lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.personal),
                sharedPreferenceUtil.getBoolean("IS_PERSONAL_LOCK", false)
            )
        )

        // notice board lock feature option
        lockFeatureList.add(
            AdminLock(
                getString(R.string.notice_board),
                sharedPreferenceUtil.getBoolean("IS_NOTICE_BOARD_LOCK", false)
            )
        )

        // The adapter gets this list built once here; the server responses handled in this file do
        // not rebuild it.
        rv_lock_feature.adapter = AdminLockFeatureAdapter(this, lockFeatureList)

    }

    override fun onClick(view: View?) {
        // view!! throws if a null view is passed; only iv_back is registered here, so any other id
        // falls through the when with no effect.
        when (view!!.id) {

            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
        }
    }

    // Fetches the lock list for the stored mobile number; the request runs on an IO thread and its
    // result is delivered on the main thread, where the callbacks touch the dialog.
    private fun lock_feature_list() {
        progressDialog.showProgress()

        val apiInterface = getApiService()
        val mobile =
            SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        apiInterface.lock_feature_list(mobile).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                onSucessInstant(response)
            },
                Consumer { throwable: Throwable ->
                    onFailureInstant(throwable)
                })

    }

    // Any request error only hides the dialog; nothing is shown to the user.
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
    }

    // Kotlin picks this overload for the list request because that call's response is a
    // LockFeatureListResponse; it hides the dialog and leaves the list unchanged.
    private fun onSucessInstant(response: LockFeatureListResponse) {
        progressDialog.hideProgress()

    }

    // Sends one feature's id and status with the stored mobile number; on success the
    // CommonResponse overload below shows the server message and fetches the list again.
    fun lock_feature_update(id: String, status: String) {
        progressDialog.showProgress()

        val apiInterface = getApiService()
        val mobile =
            SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        apiInterface.lock_feature_update(mobile, id, status).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                onSucessInstant(response)
            },
                Consumer { throwable: Throwable ->
                    onFailureInstant(throwable)
                })
    }

    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()

        // If message is null, !! throws here before the toast and the list refresh run.
        val message = response.message!!
        showShortToast(this, message)

        lock_feature_list()
    }

    // Runs after onCreate and on every return to this screen, so the list request repeats each
    // time the activity comes back to the foreground.
    override fun onResume() {
        super.onResume()
        lock_feature_list()
    }

}
