/*
 * Lists the institute's sections sorted by section and lets an admin lock or unlock them, all at
 * once through the sc_student switch or one section at a time through section_permit_update. Each
 * request sends the "mobile" value stored in preferences. onResume reads a saved snapshot and then
 * reloads the list, and the load copies the saved statuses onto matching rows by id. onPause
 * writes the current list back. The onSucessInstant overloads are chosen by response type, and
 * they and onFailureInstant all hide the shared progress dialog.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.ClassClassSectionPermitAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.SectionPermitResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_class_section_lock_feature.*

class ClassSectionLockFeatureActivity : BaseActivity(), View.OnClickListener {

    // Built on first use, so one dialog instance is shown and hidden by every request in this
    // screen.
    private val progressDialog by lazy { CustomProgress(this) }
    // Snapshot read back in onResume, used only to copy statuses onto freshly loaded rows.
    var instituteSectionListResponse: InstituteSectionListResponse? = null
    // Latest loaded list with aapList swapped for sortedList; setData serializes this object.
    var response: InstituteSectionListResponse? = null
    // Rows backing the adapter; the switch edits them in place.
    var sortedList: ArrayList<InstituteSectionListResponse.Aap> = arrayListOf()
    var classSectionPermitAdapter: ClassClassSectionPermitAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_section_lock_feature)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        rv_class_section.layoutManager = LinearLayoutManager(this)
        sc_student.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                section_permit_update_all("1")
                showShortToast(getString(R.string.all_class_locked))
            } else {
                section_permit_update_all("0")
                showShortToast(getString(R.string.all_class_unlocked))
            }

            classSectionPermitAdapter?.notifyDataSetChanged()
        }
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v!! throws if a null view is passed.
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard()
                finish()
            }
        }
    }

    private fun section_list() {
        progressDialog.showProgress()
        getApiService().section_list(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile", ""
            )!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSucessInstant(it)
                },
                {
                    onFailureInstant(it)
                })
    }

    private fun section_permit_list() {
        progressDialog.showProgress()
        getApiService().section_permit_list(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile", ""
            )!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSucessInstant(it)
                },
                {
                    onFailureInstant(it)
                })
    }

    // Changes the local rows ("1" locks, "0" unlocks) and sends the same status to the server.
    // status must be numeric or toInt() throws.
    private fun section_permit_update_all(status: String) {
        // Local rows change before the request, and a failed request only hides the dialog, so the
        // shown status is not reverted.
        for (i in 0 until sortedList.size) {
            sortedList[i].status = status.toInt()
        }
        classSectionPermitAdapter?.notifyDataSetChanged()
        progressDialog.showProgress()
        getApiService().section_permit_update_all(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, status)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
    }

    private fun onSucessInstant(response: SectionPermitResponse) {
        progressDialog.hideProgress()
    }

    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress()
        // Sorts rows by section; for sections B, A, C the adapter shows A, B, C.
        sortedList = ArrayList(response.aapList!!.sortedWith(compareBy { it.section }))
        // After this, response and sortedList hold the same row objects, so later status edits
        // reach the saved snapshot.
        response.aapList = sortedList
        // Restore the lock status saved from the previous visit
        if (instituteSectionListResponse != null) {
            // For each new row, any snapshot row with the same id overwrites its status. Example:
            // saved id 5 with status 1 and loaded id 5 with status 0 ends as 1. Rows not in the
            // snapshot keep the server status. A null id throws.
            for (i in 0 until sortedList.size) {
                for (j in 0 until instituteSectionListResponse!!.aapList!!.size) {
                    if (instituteSectionListResponse!!.aapList!![j].id!! == sortedList[i].id!!)
                        sortedList[i].status = instituteSectionListResponse!!.aapList!![j].status
                }
            }
        }
        this.response = response
        // A new adapter is built on every load instead of updating the old one.
        classSectionPermitAdapter = ClassClassSectionPermitAdapter(this, sortedList)
        rv_class_section.adapter = classSectionPermitAdapter
    }

    // Sends one section's id and status. When the server replies with a CommonResponse, its
    // message is shown and the permit list is requested again.
    fun section_permit_update(id: String, status: String) {
        progressDialog.showProgress()
        getApiService().section_permit_update(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile", ""
            )!!, id, status
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSucessInstant(it)
                },
                {
                    onFailureInstant(it)
                })
    }

    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        // message!! throws if the server omits the message.
        showShortToast(response.message!!)
        section_permit_list()
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so each return reapplies the statuses saved in
        // onPause.
        // Saved snapshot from the last pause; skipped when nothing is stored, so the first visit
        // shows server statuses. If the list had not loaded before that pause, Gson wrote "null",
        // which reads back as null and disables the restore.
        if (SharedPreferenceUtil.getInstance(this).getString("CLASS_SECTION_LOCK", "") != "")
            instituteSectionListResponse = Gson().fromJson(
                SharedPreferenceUtil.getInstance(this).getString("CLASS_SECTION_LOCK", ""),
                InstituteSectionListResponse::class.java
            )
        // Runs after the snapshot is read so that the merge in onSucessInstant can use it.
        section_list()
    }

    override fun onPause() {
        super.onPause()
        // Saves on every pause, so statuses changed by the switch survive leaving the screen.
        setData()
    }

    fun setData() {
        // response shares its rows with sortedList, so the saved JSON includes local lock changes.
        SharedPreferenceUtil.getInstance(this).putString(
            "CLASS_SECTION_LOCK",
            Gson().toJson(response)
        )
    }
}
