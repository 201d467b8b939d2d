/*
 * Loads the marks sheet for one class section and result, shows it in two lists, and lets the user
 * add subjects, update marks and delete subjects. institute_result_list fetches the sheet, and its
 * handler pads the student rows and gives the same list to both adapters. Adding a subject runs
 * from tv_add_subject through subject_list, a popup menu of subjects and a marks dialog to
 * institute_result_subject_add. Every request shows the one shared progress dialog, and its
 * handler hides it. The overloaded onSubjectListSucessInstant is picked by response type, and each
 * write reloads the whole sheet unless the server status is exactly 0.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AddMarkrtStudentAdapter
import com.college.school.management.mydiary.adapter.AddMarksSubjectAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteResultAddSubjectResponse
import com.college.school.management.mydiary.model.InsttuteResultSubjectDetailsResponse
import com.college.school.management.mydiary.model.SubjectListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_marks.*

class AddMarksActivity : BaseActivity(), View.OnClickListener {

    // Created on first use and shared by every request, so each showProgress is paired with a
    // hideProgress in that request's success or failure handler.
    private val progressDialog by lazy {
        CustomProgress(this)
    }

    // Filled from intent extras in init and sent with every API call, so init must run before any
    // request is made.
    var class_section_id = ""
    var result_id = ""
    // One list instance is cleared and refilled on each load, and both adapters are handed this
    // same instance.
    var stsResultList: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult>? =
        ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_marks)
        // init runs before initControl, so the first sheet load starts before the click listeners
        // are attached.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        tv_heading.text = intent.getStringExtra("name")
        class_section_id = intent.getStringExtra("class_section_id")
        result_id = intent.getStringExtra("result_id")
        rv_marks_student.layoutManager = LinearLayoutManager(this)
        rv_marks.layoutManager = LinearLayoutManager(this)
        institute_result_list()
    }

    override fun initControl() {
        tv_add_subject.setOnClickListener(this)
        iv_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_add_subject -> {
                subject_list()
            }
        }
    }

    private fun subject_list() {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        // Work is subscribed on the IO scheduler and observed on the main thread, so the handlers
        // can touch views and dialogs directly.
        apiInterface.subject_list(mobile, class_section_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response -> onSubjectListSucessInstant(response) },
                { onFailureInstant(it) })

    }

    // On failure the spinner is hidden and the error is shown. The list is not reloaded.
    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, it.message ?: it.toString())
    }

    private fun onSubjectListSucessInstant(response: SubjectListResponse) {
        progressDialog.hideProgress()
        // An empty subject list shows a toast and opens no menu.
        if (response.aapList!!.size == 0) {
            showShortToast(getString(R.string.no_subject_found))
        } else {
            val popup = PopupMenu(
                this,
                tv_add_subject
            )
            // Each subject becomes a menu item titled by its subject_name, in the order of
            // aapList.
            for (i in 0..response.aapList!!.size - 1) {
                popup.menu.add(response.aapList!![i]!!.subject_name!!)
            }
            popup.show()
            // The listener is set after show, which still works because menu clicks can only
            // arrive later on the main thread.
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    for (i in 0..response.aapList!!.size - 1) {
                        // The clicked title is matched back to a subject id by name; if two
                        // subjects share a name, the first match wins because of the break.
                        if (response.aapList!![i]!!.subject_name!! == item!!.title) {
                            showAddSubjectPopup(item.title.toString(), response.aapList!![i]!!.id!!)
                            break
                        }
                    }
                    return true
                }
            })
        }
    }

    private fun institute_result_list() {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        apiInterface.institute_result_list(mobile, class_section_id, result_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response -> onSubjectListSucessInstant(response) },
                { onFailureInstant(it) })

    }

    // Picked for InsttuteResultSubjectDetailsResponse. It rebuilds stsResultList from scratch and
    // recreates both adapters on every load.
    private fun onSubjectListSucessInstant(response: InsttuteResultSubjectDetailsResponse) {
        progressDialog.hideProgress()
        stsResultList!!.clear()
        if (response.stsResultList!!.size > 0) {
            rv_marks_student.visibility = View.VISIBLE
            rv_marks.visibility = View.VISIBLE

            // One blank cell instance with all fields empty, reused for every column of the
            // padding rows.
            val blankResult: InsttuteResultSubjectDetailsResponse.StsResult.Result =
                InsttuteResultSubjectDetailsResponse.StsResult.Result(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
                )

            val list: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult.Result> =
                ArrayList()

            // The padding row gets as many cells as the first real student has results, so its
            // column count follows row 0. For example, with 3 subjects the list holds 3 references
            // to blankResult.
            for (i in 0..response.stsResultList!![0]!!.resultList!!.size - 1) {
                list.add(blankResult)
            }

            // A single padding row object that is added three times, so all padding positions
            // refer to the same instance.
            val sts: InsttuteResultSubjectDetailsResponse.StsResult =
                InsttuteResultSubjectDetailsResponse.StsResult(
                    "",
                    "",
                    list,
                    "",
                    ""
                )

            // Blank rows are placed before and after the actual results
            stsResultList!!.add(sts)
            // With 5 students the list has 8 entries: positions 0 and 1 are padding, 2 to 6 are
            // the students, and 7 is padding.
            stsResultList!!.add(sts)
            stsResultList!!.addAll(response.stsResultList!!)
            stsResultList!!.add(sts)

            // Both adapters share one list, so a change made through either one is seen by the
            // other.
            rv_marks_student.adapter = AddMarkrtStudentAdapter(this, stsResultList)
            rv_marks.adapter = AddMarksSubjectAdapter(this, stsResultList)
        } else {
            // When the server returns no students, both lists are hidden and stsResultList stays
            // empty after the clear above.
            rv_marks_student.visibility = View.GONE
            rv_marks.visibility = View.GONE
        }
    }

    private fun institute_result_subject_add(
        subject_name: String,
        subject_id: String,
        full_marks: String,
        pass_marks: String
    ) {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        // The API takes pass_marks before full_marks, which is the reverse of this method's
        // parameter order.
        apiInterface.institute_result_subject_add(
            mobile,
            class_section_id,
            subject_id,
            result_id,
            pass_marks,
            full_marks
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response -> onSubjectListSucessInstant(response) },
                { onFailureInstant(it) })
    }

    // Public so that code outside this class can send one student's mark for one subject. A
    // success reloads the whole sheet rather than patching a single row.
    fun institute_result_list_update(subject_id: String, student_id: String, marks: String) {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        apiInterface.institute_result_list_update(
            mobile,
            class_section_id,
            result_id,
            subject_id,
            student_id,
            marks
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response -> onSubjectListSucessInstant(response) },
                { onFailureInstant(it) })
    }

    // Normally reached through showDeletePopup after the user confirms. A success reloads the
    // sheet, which drops the subject's columns.
    fun instiute_delete_result_subject(subject_id: String) {
        progressDialog.showProgress()
        val apiInterface = getApiService()
        val mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        apiInterface.instiute_delete_result_subject(
            mobile,
            class_section_id,
            result_id,
            subject_id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response -> onSubjectListSucessInstant(response) },
                { onFailureInstant(it) })
    }

    private fun onSubjectListSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        // Only an explicit status of 0 is treated as a refusal and shows the server message. Null
        // or any other value, for example 1, triggers a full reload.
        if (response.status == null || response.status != 0) {
            institute_result_list()
        } else {
            showShortToast(response.message!!)
        }
    }

    private fun onSubjectListSucessInstant(response: InstituteResultAddSubjectResponse) {
        progressDialog.hideProgress()
        // Same rule as the CommonResponse handler, applied to the add-subject response type.
        if (response.status == null || response.status != 0) {
            institute_result_list()
        } else {
            showShortToast(response.message!!)
        }
    }

    // The subject name is shown prefilled, and the dialog is not cancelable, so it closes only
    // through tv_cancel or a save that passes validation.
    private fun showAddSubjectPopup(subjectName: String, subjectId: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_add_subject, null))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<EditText>(R.id.et_subject_name).setText(subjectName)

        dialog.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The checks run in order: pass marks empty, full marks empty, then pass greater than
            // full. For example, pass 40 with full 33 is rejected, while pass 33 with full 33 is
            // accepted.
            if (dialog.findViewById<EditText>(R.id.et_pass_marks).text.toString().trim() == "") {
                showShortToast(getString(R.string.empty_pass_marks))
            } else if (dialog.findViewById<EditText>(R.id.et_full_marks).text.toString()
                    .trim() == ""
            ) {
                showShortToast(getString(R.string.empty_full_marks))
            } else if (dialog.findViewById<EditText>(R.id.et_pass_marks).text.toString().trim()
                    .toDouble() > dialog.findViewById<EditText>(R.id.et_full_marks).text.toString()
                    .toDouble()
            ) {
                showShortToast(getString(R.string.pass_marks_should_not_greater))
            } else {
                institute_result_subject_add(
                    subjectName,
                    subjectId,
                    dialog.findViewById<EditText>(R.id.et_full_marks).text.toString(),
                    dialog.findViewById<EditText>(R.id.et_pass_marks).text.toString().trim()
                )
                // The dialog closes as soon as the request is sent, before the server answers; a
                // failure then shows only a toast.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    // Public entry point for removing a subject from this result. Only tv_yes sends the delete,
    // and it closes the dialog straight away.
    fun showDeletePopup(subjectId: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_subject).text =
            getString(R.string.remove_subject)

        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            instiute_delete_result_subject(subjectId)
            dialog.dismiss()
        }

        dialog.show()
    }
}
