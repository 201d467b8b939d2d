/*
 * Collects a new student's details and profile picture and uploads them to the server in one
 * multipart request. Clicks on the screen's views and on the picker dialog's icons all go through
 * onClick. Three flows fill the shared state before submit: the picture picker sets filePath, the
 * section popup sets class_section_id, and the date picker sets dob and year/month/day. Submit
 * runs isValidInput first and calls student_registration only if every check passes. Both network
 * calls show the progress dialog and hide it again in their success or failure handler.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.StudentRegisterResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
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
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_student.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements View.OnClickListener so this one onClick serves the activity's own views and the
 * views inside the image chooser dialog.
 */
class AddStudentActivity : BaseActivity(), View.OnClickListener {
    private val progressDialog by lazy { CustomProgress(this) }
    /**
     * Stays null until a picture is chosen, and isValidInput refuses to submit while it is null.
     */
    var filePath: String? = null
    private var haveImageUrl: String = ""
    var dialog: Dialog? = null
    var instituteSectionListResponse: InstituteSectionListResponse? = null
    var aapList = ArrayList<InstituteSectionListResponse.Aap>()
    /**
     * Empty until a section is picked in the popup; this id, not the shown section title, is sent
     * to the server.
     */
    var class_section_id = ""
    /**
     * Date of birth as digits only in day, month, year order, for example "05032010" for 5 March
     * 2010.
     */
    var dob = ""

    /**
     * Last picked date, with a 0-based month as DatePicker reports it; a year of 0 means nothing
     * has been picked yet.
     */
    var year = 0
    var month = 0
    var day = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student)
        // Both calls come after setContentView because the synthetic view properties look their
        // views up in the inflated layout.
        init(savedInstanceState)
        initControl()

    }

    override fun init(savedInstanceState: Bundle?) {
        // The stored JSON is parsed only when a non-empty value is saved under CLASS_SECTION_LOCK;
        // otherwise the field stays null.
        if (SharedPreferenceUtil.getInstance(this@AddStudentActivity).getString("CLASS_SECTION_LOCK", "") != "") {
            instituteSectionListResponse = Gson().fromJson(SharedPreferenceUtil.getInstance(this@AddStudentActivity).getString("CLASS_SECTION_LOCK", ""), InstituteSectionListResponse::class.java)
        }
        et_father_gaurdian.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
        iv_edit.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        et_dob.setOnClickListener(this)
        et_class_section.setOnClickListener(this)
        // Each inserted chunk is accepted only if all its characters are letters or spaces;
        // otherwise the whole chunk is dropped, so typing "a" works but pasting "Ram2" inserts
        // nothing.
        et_father_gaurdian.filters= arrayOf<InputFilter>(object : InputFilter {
            override fun filter(cs:CharSequence, start:Int, end:Int, spanned:Spanned, dStart:Int, dEnd:Int):CharSequence {
                // An empty source means text is being deleted; the check is needed because "+" in
                // the regex requires at least one character, so an empty source would not match.
                if (cs == "") { // for backspace
                    return cs;
                }
                if (cs.toString().matches("[A-Za-z ]+".toRegex())) {
                    return cs;
                }
                return "";
            }
        })
        // Same letters-and-spaces rule as the guardian field, applied to the student's name.
        et_name.filters= arrayOf<InputFilter>(object : InputFilter {
            override fun filter(cs:CharSequence, start:Int, end:Int, spanned:Spanned, dStart:Int, dEnd:Int):CharSequence {
                if (cs == "") { // for backspace
                    return cs;
                }
                if (cs.toString().matches("[A-Za-z ]+".toRegex())) {
                    return cs;
                }
                return "";
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_edit -> {
                hideKeyboard()
                showImagePickDialog()
            }
            R.id.tv_submit -> {
                hideKeyboard()
                if (isValidInput()) {
                    student_registration()
                }
            }

            R.id.et_dob -> {
                hideKeyboard()
                openDatePicker()
            }
            R.id.et_class_section -> {
                hideKeyboard()
                section_list()
            }
            R.id.iv_gallery -> {
                hideKeyboard()
                // The gallery and camera icons get this listener only in showImagePickDialog,
                // which has already set dialog, so it is non-null here.
                dialog!!.dismiss()
                // The chosen file arrives later through onActivityResult, the callback manager and
                // then onFileChoose.
                filePickUtils.requestImageGallery(111, true, false)
            }
            R.id.iv_camera -> {
                hideKeyboard()
                dialog!!.dismiss()
                filePickUtils.requestImageCamera(115, true, false)
            }
        }
    }

    /**
     * Saves the chosen path, hides the error label that isValidInput shows when no picture is set,
     * and shows a preview.
     */
    private val onFileChoose = object : FilePickUtils.OnFileChoose {
        override fun onFileChoose(path: String, requestCode: Int) {
            Log.e("image", "File= $path")
            filePath = path
            tv_error_profile.visibility = View.GONE
            iv_profile.setImageFromDevice(filePath!!)
        }
    }
    /**
     * Kotlin initializes properties in declaration order, so onFileChoose must stay declared above
     * this line or the picker would receive null.
     */
    var filePickUtils: FilePickUtils = FilePickUtils(this, onFileChoose)
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = filePickUtils.callBackManager

    /**
     * Passes results on to the picker's callback manager, which calls onFileChoose when a file was
     * picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Forwards permission results to the picker's callback manager, which handles the camera and
     * gallery requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        lifeCycleCallBackManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds a new dialog on every call and stores it in dialog, so onClick always dismisses the
     * one currently shown.
     */
    fun showImagePickDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        val iv_gallery = dialog!!.findViewById<ImageView>(R.id.iv_gallery)
        iv_gallery.setOnClickListener(this)
        val iv_camera = dialog!!.findViewById<ImageView>(R.id.iv_camera)
        iv_camera.setOnClickListener(this)
        dialog!!.show()
    }

    /**
     * Checks run in a fixed order and stop at the first failure, marking that field and focusing
     * it; the alternate mobile number is not checked.
     */
    fun isValidInput(): Boolean {
        if (filePath == null) {
            Toast.makeText(this, getString(R.string.error_profile_picture), Toast.LENGTH_SHORT).show()
            tv_error_profile.visibility = View.VISIBLE
            return false
        } else if (et_name.text.length == 0) {
            et_name.setError(getString(R.string.error_name))
            et_name.requestFocus()
            return false
        } else if (et_roll_number.text.length == 0) {
            et_roll_number.setError(getString(R.string.error_roll_no))
            et_roll_number.requestFocus()
            return false
        } else if (et_class_section.text.length == 0) {
            et_class_section.setError(getString(R.string.empty_class_section))
            return false
        } else if (et_dob.text.length == 0) {
            et_dob.setError(getString(R.string.dob_empty))
            et_dob.requestFocus()
            return false
        } else if (et_father_gaurdian.text.length == 0) {
            et_father_gaurdian.setError(getString(R.string.error_father_gaurdian))
            et_father_gaurdian.requestFocus()
            return false
        } else if (et_register_mobile_number.text.length == 0) {
            et_register_mobile_number.setError(getString(R.string.empty_register_number))
            et_register_mobile_number.requestFocus()
            return false
        } else if (et_register_mobile_number.text.toString().length != 10) {
            et_register_mobile_number.setError(getString(R.string.error_register_mobile))
            et_register_mobile_number.requestFocus()
            return false
        } else if (et_address.text.length == 0) {
            et_address.setError(getString(R.string.error_address))
            et_address.requestFocus()
            return false
        }
        return true
    }

    fun openDatePicker() {
        // Opens on today's date the first time, and on the last picked date after that.
        if (year == 0) {
            val c = Calendar.getInstance()
            year = c.get(Calendar.YEAR)
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DAY_OF_MONTH)
        }
        DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                this@AddStudentActivity.year = year
                this@AddStudentActivity.month = monthOfYear
                this@AddStudentActivity.day = dayOfMonth
                // DatePicker months are 0-based, so picking 5 March 2010 gives 2, shown as
                // "05/03/2010" with dob set to "05032010".
                var monthOfYear = monthOfYear
                monthOfYear = monthOfYear + 1
                dob = String.format("%02d", dayOfMonth) + String.format("%02d", monthOfYear) + year
                et_dob.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", monthOfYear) + "/" + year)
            }
        }, year, month, day).show()
    }

    /*
        Fetches the class sections and offers them in a popup menu.
     */
    private fun section_list() {
        progressDialog.showProgress()
        // The logged-in mobile is read from preferences; the !! throws if getString returns null.
        getApiService().section_list(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSucessInstant(it)

                }, {
                    onFailureInstant(it)
                })

    }

    /*
        Sends the student's details together with the profile image to the server.
     */
    private fun student_registration() {
        // filePart stays null, so the image argument is null whenever no file was built.
        var filePart: MultipartBody.Part? = null
        var file: File? = null
        if (filePath != null)
            file = File(filePath!!)
        progressDialog.showProgress()
        // Arguments are passed by position and must follow the order of the api service's
        // parameters; both the slashed display date and the digit-only dob are sent.
        getApiService().student_registration(
                Utility.getRequestBody(SharedPreferenceUtil.getInstance(this@AddStudentActivity).getString("mobile", "")!!),
                Utility.getRequestBody(et_name.text.toString().trim()),
                Utility.getRequestBody(et_roll_number.text.toString().trim()),
                Utility.getRequestBody(class_section_id),
                Utility.getRequestBody(et_dob.text.toString().trim()),
                Utility.getRequestBody(et_father_gaurdian.text.toString().trim()),
                Utility.getRequestBody(et_register_mobile_number.text.toString().trim()),
                Utility.getRequestBody(et_alternate_mobile.text.toString().trim()),
                Utility.getRequestBody(et_address.text.toString().trim()),
                Utility.getRequestBody(dob),
                Utility.getRequestBody("ADMIN"),
                if (file != null) MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)) else filePart
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onStudentRegistrationSucessInstant(it)

                }, {
                    onFailureInstant(it)
                })

    }

    /**
     * Only status 1 counts as success: it shows the server message and closes the screen; any
     * other status shows the message in a popup and keeps the form open.
     */
    private fun onStudentRegistrationSucessInstant(it: StudentRegisterResponse) {
        progressDialog.hideProgress()
        if (it.status != 1) {
            showErrorPopup(this, it.message!!)
        } else {
            showShortToast(it.message!!)
            finish()
        }
    }

    /**
     * Both requests end here on error, so the progress dialog is hidden, the error is shown and
     * the form becomes usable again.
     */
    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
        // Shows toString() when the throwable has no message.
        showShortToast(this, it?.message ?: it.toString())
    }

    /**
     * Hides the progress dialog and builds a popup menu anchored to the section field, with one
     * item for each section title.
     */
    private fun onSucessInstant(it: InstituteSectionListResponse?) {
        progressDialog.hideProgress()
        aapList.clear()

        // Replaces the list with the response's own list; the !! throws if the response or its
        // list is null.
        aapList = it!!.aapList!!
        val popupMenu = PopupMenu(this@AddStudentActivity, et_class_section)
        for (i in 0..aapList.size - 1) {
            popupMenu.menu.add(aapList[i].section!!)
        }
        popupMenu.show()
        // The listener is attached after show() but is in place before the user can tap an item.
        popupMenu.setOnMenuItemClickListener { item ->
            et_class_section.setText(item.title)
            // Finds the id by matching the tapped title, so if two sections share a name, the
            // first one in the list wins.
            for (i in 0..aapList.size - 1) {
                if (aapList.get(i).section!! == item.title) {
                    class_section_id = aapList.get(i).id!!
                    break
                }
            }
            true
        }

    }


}
