/*
 * Shows a pending student's admission details for an administrator to edit, approve or remove. The
 * student arrives as a parcelable extra and fills the form in init, then initControl sends every
 * click through onClick, which opens dialogs, pickers or one of the API calls. Each API call shows
 * the shared progress dialog, runs on an IO thread, returns to the main thread and ends in the
 * onSucessInstant overload whose parameter type matches the response, or in onFailureInstant. A
 * picked image is previewed and uploaded at once, and a successful approve or delete closes the
 * screen.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.PendingStudentResponse
import com.college.school.management.mydiary.model.StudentApprovedResponse
import com.college.school.management.mydiary.model.StudentDeleteResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.Utility
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.setImageFromDevice
import com.college.school.management.mydiary.util.showShortToast
import com.google.gson.Gson
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_admission_permit_details.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AdmissionPermitDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set once in init from the intent extra; every later use dereferences it with !!, so the
     * screen cannot work without that extra.
     */
    var student: PendingStudentResponse.Student? = null
    /**
     * Filled from the CLASS_SECTION_LOCK preference only when that value is non-empty; otherwise
     * it stays null.
     */
    var instituteSectionListResponse: InstituteSectionListResponse? = null
    /**
     * Created on first use and shared by every request; each request shows it before starting and
     * each handler hides it again.
     */
    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }
    var filePath: String? = null
    /**
     * Replaced by the server's list on each section list response and searched again when a
     * section is chosen from the popup.
     */
    var aapList: ArrayList<InstituteSectionListResponse.Aap> = ArrayList()
    /**
     * Starts as the student's own section id and changes only when an item is picked from the
     * section popup.
     */
    var class_section_id = ""
    /**
     * Holds the picked date as ddMMyyyy digits with no separators, for example 05032010, and stays
     * empty until the date picker is used.
     */
    var dob = ""
    /**
     * Runs when the picker returns a file: it records the path, previews the file in iv_profile
     * and starts the upload straight away, so the photo has no separate save step.
     */
    private val onFileChoose: FilePickUtils.OnFileChoose =
        FilePickUtils.OnFileChoose { file, _ ->
            Log.e("image", "File= $file")
            filePath=file
            setImageFromDevice(iv_profile, file)
            student_profile_image_update()
        }
    /**
     * Built in a field initializer with this activity; its callback manager has to receive
     * activity and permission results, which the two overrides below pass on.
     */
    var filePickUtils: FilePickUtils =  FilePickUtils(this, onFileChoose)
    var lifeCycleCallBackManager: LifeCycleCallBackManager? =
        filePickUtils.callBackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admission_permit_details)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // An empty stored value means no saved section list, so parsing is skipped.
        if (SharedPreferenceUtil.getInstance(this)
                .getString("CLASS_SECTION_LOCK", "") != ""
        ) {
            val schoolDetails = SharedPreferenceUtil.getInstance(this)
                .getString("CLASS_SECTION_LOCK", "")
            instituteSectionListResponse =
                Gson().fromJson(schoolDetails, InstituteSectionListResponse::class.java)
        }
        student = intent.getParcelableExtra("myClass")
        et_name.setText(student!!.name)
        et_roll_number.setText(student!!.roll_no)
        et_class_section.setText(student!!.class_section_name)
        et_dob.setText(student!!.dob)
        et_father_gaurdian.setText(student!!.father)
        et_register_mobile_number.setText(student!!.mobile)
        et_alternate_mobile.setText(student!!.alt_mobile)
        et_address.setText(student!!.address)
        // class_section must be non-null here, or !! throws before the screen is shown.
        class_section_id = student!!.class_section!!
        // The placeholder shows while the image loads and also when the URL is null or fails to
        // load.
        Glide.with(this)
            .load(student!!.profile_image)
            .apply(RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder))
            .into(iv_profile)
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
        tv_add_to_database.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_update.setOnClickListener(this)
        et_class_section.setOnClickListener(this)
        et_dob.setOnClickListener(this)
        iv_edit.setOnClickListener(this)
        iv_profile.setOnClickListener(this)
        // Only letters and spaces are accepted
        et_father_gaurdian.filters = arrayOf(InputFilter { s, _, _, _, _, _ ->
            if (s == "") return@InputFilter s
            // Each inserted chunk is kept or dropped as a whole: typing A passes, but pasting Ann1
            // inserts nothing, because returning empty text rejects the whole insertion.
            if (s.toString().matches(Regex("[A-Za-z ]+"))) {
                return@InputFilter s
            }
            ""
        })
        // Same letters-and-spaces rule as the guardian field.
        et_name.filters = arrayOf(InputFilter { s, _, _, _, _, _ ->
            if (s == "") return@InputFilter s
            if (s.toString().matches(Regex("[A-Za-z ]+"))) {
                return@InputFilter s
            }
            ""
        })
    }


    override fun onClick(v: View?) {
        // Every branch except iv_profile hides the keyboard first; iv_gallery and iv_camera are
        // views in the image chooser dialog, not in the activity layout.
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
            R.id.tv_update -> {
                hideKeyboard(this)
                if (isValidInput()) {
                    student_profile_update()
                }
            }
            R.id.iv_edit -> {
                hideKeyboard(this)
                showImagePickDialog()
            }
            R.id.iv_gallery -> {
                hideKeyboard(this)
                // dialog is set by showImagePickDialog, the only place these two views get this
                // listener, so it is non-null when this branch runs.
                dialog!!.dismiss()
                filePickUtils.requestImageGallery(111, true, false)
            }
            R.id.iv_camera -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                filePickUtils.requestImageCamera(115, true, false)
            }
            R.id.et_class_section -> {
                hideKeyboard(this)
                section_list()
            }
            R.id.et_dob -> {
                hideKeyboard(this)
                openDatePicker()
            }
            R.id.tv_add_to_database -> {
                hideKeyboard(this)
                showApproveStudentPopup()
            }
            R.id.tv_delete -> {
                hideKeyboard(this)
                showDeleteStudentPopup()
            }
            R.id.iv_profile -> {
                // The full-screen viewer opens only for a non-null, non-empty image URL; otherwise
                // the tap does nothing.
                if (student!!.profile_image != null && student!!.profile_image != "") {
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java)
                            .putExtra("PHOTO", student!!.profile_image)
                    )
                }
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result on lets the picker receive the gallery or camera result and call
        // onFileChoose; without it the picked image never arrives.
        lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results are passed to the picker's callback manager.
        lifeCycleCallBackManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Kept as a field so the gallery and camera branches of onClick can dismiss the chooser; each
     * call to showImagePickDialog replaces it.
     */
    var dialog: Dialog? = null

    fun showImagePickDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        dialog!!.findViewById<ImageView>(R.id.iv_gallery)!!.setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera)!!.setOnClickListener(this)
        dialog!!.show()
    }

    var day = 0
    var month: Int = 0
    var year: Int = 0

    fun openDatePicker() {
        // A year of 0 means the picker has never been used, so the first opening starts at today
        // and later openings start at the last picked date.
        if (year == 0) {
            val cal = Calendar.getInstance()
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH)
            day = cal.get(Calendar.DAY_OF_MONTH)
        }
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            this.year = year
            this.month = monthOfYear
            this.day = dayOfMonth
            // The month is zero-based, so it is shifted by one: picking 5 March 2010 gives
            // monthOfYear 2, dob 05032010 and the field text 05/03/2010.
            val dia = String.format("%02d", dayOfMonth)
            val mon = String.format("%02d", monthOfYear + 1)
            this.dob = "$dia$mon$year"
            et_dob.setText("$dia/$mon/$year")
        }, year, month, day)
        datePickerDialog.show()
    }


    /**
     * Checks the fields in form order and stops at the first failure, marking that field with an
     * error; the class section field gets the error but no focus request.
     */
    fun isValidInput(): Boolean {
        if (et_name.text.isEmpty()) {
            et_name.error = getString(R.string.error_name)
            et_name.requestFocus()
            return false
        } else if (et_roll_number.text.isEmpty()) {
            et_roll_number.error = getString(R.string.error_roll_no)
            et_roll_number.requestFocus()
            return false
        } else if (et_class_section.text.isEmpty()) {
            et_class_section.error = getString(R.string.empty_class_section)
            return false
        } else if (et_dob.text.isEmpty()) {
            et_dob.error = getString(R.string.dob_empty)
            et_dob.requestFocus()
            return false
        } else if (et_father_gaurdian.text.isEmpty()) {
            et_father_gaurdian.error = getString(R.string.error_father_gaurdian)
            et_father_gaurdian.requestFocus()
            return false
        } else if (et_register_mobile_number.text.isEmpty()) {
            et_register_mobile_number.error = getString(R.string.empty_register_number)
            et_register_mobile_number.requestFocus()
            return false
        } else if (et_register_mobile_number.text.toString().length != 10) {
            et_register_mobile_number.error = getString(R.string.error_register_mobile)
            et_register_mobile_number.requestFocus()
            return false
        } else {
            return true
        }
    }

    /**
     * Sends only the student id; the handler is chosen at compile time by the response type of the
     * call.
     */
    private fun student_approved() {
        progressDialog.showProgress()
        apiService.student_approved(student?.id!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    /**
     * Requests sections for the mobile number stored in preferences, or an empty string if none is
     * stored; the result fills the section popup.
     */
    private fun section_list() {
        progressDialog.showProgress()
        apiService.section_list(
            SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    /**
     * Lists every section name in a popup anchored to the class field; a null response or a null
     * list throws at !!.
     */
    private fun onSucessInstant(it: InstituteSectionListResponse?) {
        progressDialog.hideProgress()
        aapList.clear()
        aapList = it?.aapList!!

        val popup = PopupMenu(this, et_class_section)
        for (i in 0..(aapList.size - 1)) {
            popup.menu.add(aapList.get(i).section!!)
        }
        popup.show()
        popup.setOnMenuItemClickListener { item ->
            et_class_section.setText(item.title)
            // The first entry whose name equals the chosen title supplies class_section_id, so
            // duplicate names resolve to the earliest one; with no match the id stays unchanged.
            for (i in 0..(aapList.size - 1)) {
                if (aapList.get(i).section!! == item.title) {
                    class_section_id = aapList.get(i).id!!
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    private fun student_profile_image_update() {
        val file = filePath?.let { File(it) }
        progressDialog.showProgress()
        apiService.student_profile_image_update(
            Utility.getRequestBody(
                SharedPreferenceUtil.getInstance(this).getString(
                    "mobile", ""
                )!!
            ),Utility.getRequestBody(student?.id!!), file?.let {
                MultipartBody.Part.createFormData(
                    "image",
                    it.name,
                    RequestBody.create(MediaType.parse("image/*"), it)
                )
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }


    /**
     * Sends the id and the trimmed text of each form field, including the class section name and
     * the dob as they appear on screen.
     */
    private fun student_profile_update() {
        progressDialog.showProgress()
        apiService.student_profile_update(
            student?.id!!,et_name.text.toString().trim(),
            et_roll_number.text.toString().trim(),
            et_class_section.text.toString().trim(),
            et_dob.text.toString().trim(),
            et_father_gaurdian.text.toString().trim(),
            et_register_mobile_number.text.toString().trim(),
            et_alternate_mobile.text.toString().trim(),
            et_address.text.toString().trim()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    /**
     * The confirmation dialog cannot be closed with back or an outside tap, so only No or Yes
     * closes it; Yes starts the delete and then dismisses the dialog.
     */
    fun showDeleteStudentPopup() {
        val confirmDialog = Dialog(this)
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        confirmDialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        confirmDialog.setCancelable(false)
        confirmDialog.findViewById<TextView>(R.id.tv_subject)!!.text = getString(R.string.remove_student)
        confirmDialog.findViewById<TextView>(R.id.tv_no)!!.setOnClickListener {
            confirmDialog.dismiss()
        }
        confirmDialog.findViewById<TextView>(R.id.tv_yes)!!.setOnClickListener {
            student_delete()
            confirmDialog.dismiss()
        }
        confirmDialog.show()
    }

    /**
     * Uses the same confirmation layout as the delete popup with a different subject; Yes starts
     * the approval.
     */
    fun showApproveStudentPopup() {
        val confirmDialog = Dialog(this)
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        confirmDialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        confirmDialog.setCancelable(false)
        confirmDialog.findViewById<TextView>(R.id.tv_subject)!!.text = getString(R.string.approve_student)
        confirmDialog.findViewById<TextView>(R.id.tv_no)!!.setOnClickListener {
            confirmDialog.dismiss()
        }
        confirmDialog.findViewById<TextView>(R.id.tv_yes)!!.setOnClickListener {
            student_approved()
            confirmDialog.dismiss()
        }
        confirmDialog.show()
    }

    /**
     * Removes the student by id.
     */
    private fun student_delete() {
        progressDialog.showProgress()
        apiService.student_delete(student?.id!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }


    /**
     * Handles replies that only need their message shown; the screen stays open.
     */
    private fun onSucessInstant(it: CommonResponse?) {
        progressDialog.hideProgress()
        showShortToast(this, it!!.message!!)
    }

    private fun onSucessInstant(it: StudentApprovedResponse?) {
        progressDialog.hideProgress()
        // Status 1 finishes the activity, but the toast runs in both cases, so the message is
        // shown even when the screen closes.
        if (it!!.status == 1){
            finish()
        }
        showShortToast(this, it.message!!)
    }

    private fun onSucessInstant(it: StudentDeleteResponse?) {
        progressDialog.hideProgress()
        // Same rule as the approval handler: status 1 closes the screen and the message is always
        // shown.
        if (it!!.status == 1){
            finish()
        }
        showShortToast(this, it.message!!)
    }

    /**
     * Failures hide the progress and show the error.
     */
    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
        // A null message falls back to the throwable's toString text.
        showShortToast(this, it?.message ?: it.toString())
    }

}
