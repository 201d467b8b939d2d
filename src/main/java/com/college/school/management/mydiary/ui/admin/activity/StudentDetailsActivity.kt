/*
 * Shows an approved student's record in editable fields and lets the user change the details, pick
 * a class section, replace the profile photo or delete the student. onCreate fills the fields from
 * the launching intent, then routes every click (including the buttons inside the image-chooser
 * dialog) through the single onClick dispatcher. Each server call shows the shared progress
 * dialog, runs on the io scheduler, and delivers its result on the main thread to a matching
 * onSucessInstant overload or to onFailureInstant. The fields student, class_section_id, aapList,
 * filePath and dialog carry state between these steps. Photo picking goes through FilePickUtils,
 * whose callback manager must receive this activity's result and permission callbacks.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.StudentDeleteResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.Utility
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.setImageFromDevice
import com.college.school.management.mydiary.util.showShortToast
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class StudentDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set once in init from the intent extra; every later step dereferences it with !!, so it must
     * stay non-null after onCreate.
     */
    var student: ApprovedStudentListResponse.Student? = null
    /**
     * Non-null with no initializer, so it has to be assigned in the init block below.
     */
    var filePickUtils: FilePickUtils
    /**
     * Path of the most recently picked image; the image upload reads it to build the multipart
     * part.
     */
    var filePath: String? = null
    /**
     * Holds the image-chooser dialog so the gallery and camera branches of onClick can dismiss it;
     * those buttons exist only inside that dialog, so it is set whenever they fire.
     */
    var dialog: Dialog? = null
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = null

    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }

    /**
     * Runs after FilePickUtils returns a picked file: it stores the path, previews the file in the
     * profile view straight away and uploads it at once, without waiting for the Update button.
     * The request code is ignored.
     */
    private val onFileChoose = FilePickUtils.OnFileChoose { path, requestCode ->
        Log.e("image", "File= $path")

        filePath = path
        val ivProfile = findViewById<RoundedImageView>(R.id.iv_profile)
        setImageFromDevice(ivProfile, path)
        student_profile_image_update()

    }

    /**
     * Relies on declaration order: onFileChoose is declared above, so it is already initialized
     * when this block hands it to FilePickUtils.
     */
    init {
        filePickUtils = FilePickUtils(this, onFileChoose)
        lifeCycleCallBackManager = filePickUtils.callBackManager
    }

    /**
     * Sections from the latest section-list response, used to map a chosen menu title back to its
     * id.
     */
    var aapList = ArrayList<InstituteSectionListResponse.Aap>()
    /**
     * Starts as the student's current section id and is what the profile update sends, not the
     * text in et_class_section.
     */
    var class_section_id = ""
    var class_sec = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_details)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {

        // The launching intent must carry the student under "myClass"; without it the !! on the
        // next line throws.
        student = intent.getParcelableExtra("myClass")
        findViewById<EditText>(R.id.et_name).setText(student!!.name)
        findViewById<EditText>(R.id.et_roll_number).setText(student!!.roll_no)
        findViewById<EditText>(R.id.et_class_section).setText(student!!.class_section_name)
        findViewById<EditText>(R.id.et_dob).setText(student!!.dob)
        findViewById<EditText>(R.id.et_father_gaurdian).setText(student!!.father)
        findViewById<EditText>(R.id.et_register_mobile_number).setText(student!!.mobile)
        findViewById<EditText>(R.id.et_alternate_mobile).setText(student!!.alt_mobile)
        findViewById<EditText>(R.id.et_address).setText(student!!.address)
        // Seeds the id so an update without a new section choice keeps the existing section.
        class_section_id = student!!.class_section!!
        // The placeholder is shown while the image loads and again if loading fails.
        Glide.with(this).load(((student!!.profile_image))).apply(
            RequestOptions().placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
        ).into(findViewById<RoundedImageView>(R.id.iv_profile))
    }

    override fun initControl() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update).setOnClickListener(this)
        findViewById<EditText>(R.id.et_class_section).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_profile).setOnClickListener(this)

        // Names accept only letters and spaces
        findViewById<EditText>(R.id.et_father_gaurdian).filters =
            arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                if (source == "") {
                    return@InputFilter source;
                } else {
                    val re = source.toString()
                    val pattern = "[A-Za-z ]+".toRegex()
                    return@InputFilter if (re.matches(pattern)) source else ""
                }

            })
        findViewById<EditText>(R.id.et_name).filters =
            arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                if (source == "") {
                    return@InputFilter source;
                } else {
                    val re = source.toString()
                    val pattern = "[A-Za-z ]+".toRegex()
                    return@InputFilter if (re.matches(pattern)) source else ""
                }

            })
    }

    override fun onClick(v: View?) {
        // Shared by the screen's views and the chooser dialog's buttons, because
        // showImagePickDialog registers this activity as their listener.
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this@StudentDetailsActivity)
                finish()
            }
            R.id.et_class_section -> {
                hideKeyboard(this@StudentDetailsActivity)
                section_list()
            }
            R.id.iv_edit -> {
                hideKeyboard(this@StudentDetailsActivity)
                showImagePickDialog()
            }
            R.id.iv_gallery -> {
                hideKeyboard(this@StudentDetailsActivity)

                dialog!!.dismiss()

                // 111 and 115 are the request codes handed to FilePickUtils. The picked path comes
                // back through onFileChoose once the forwarded activity result reaches the
                // callback manager.
                filePickUtils.requestImageGallery(111, true, false)
            }

            R.id.iv_camera -> {
                hideKeyboard(this@StudentDetailsActivity)

                dialog!!.dismiss()
                filePickUtils.requestImageCamera(115, true, false)
            }

            R.id.iv_profile -> {
                // Opens the full-screen viewer only when the student has a non-null, non-empty
                // image URL taken from the intent extra.
                if(student!!.profile_image!=null) {
                    if(student!!.profile_image!="") {
                        val i = Intent(this, FullScreenImageActivity::class.java)
                        startActivity(i.putExtra("PHOTO", student!!.profile_image))
                    }
                }}

            R.id.tv_delete -> {
                hideKeyboard(this@StudentDetailsActivity)
                showDeleteStudentPopup()
            }
            R.id.tv_update -> {
                hideKeyboard(this@StudentDetailsActivity)
                // The profile update is sent only after every required field passes validation.
                if (isValidInput()) {
                    student_profile_update()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarding is required for the gallery and camera picks to reach onFileChoose.
        if (lifeCycleCallBackManager != null) lifeCycleCallBackManager!!.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards permission results so FilePickUtils can go on with a camera or gallery request
        // after the user answers the permission prompt.
        if (lifeCycleCallBackManager != null) lifeCycleCallBackManager!!.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Creates a new dialog on each call and overwrites the dialog field, so onClick dismisses the
     * most recently shown chooser.
     */
    fun showImagePickDialog() {
        dialog = Dialog(this@StudentDetailsActivity)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        (dialog!!.findViewById(R.id.iv_gallery) as ImageView).setOnClickListener(this)
        (dialog!!.findViewById(R.id.iv_camera) as ImageView).setOnClickListener(this)
        dialog!!.show()

    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets the error message;
     * only that field is flagged. The class-section field is flagged but not focused, because it
     * is filled from a popup menu rather than by typing.
     */
    fun isValidInput(): Boolean {
        if (findViewById<EditText>(R.id.et_name).getText().toString().length == 0) {
            findViewById<EditText>(R.id.et_name).setError(getString(R.string.error_name))
            findViewById<EditText>(R.id.et_name).requestFocus()
            return false
        }
        else if (findViewById<EditText>(R.id.et_roll_number).getText().toString().length == 0) {
            findViewById<EditText>(R.id.et_roll_number).setError(getString(R.string.error_roll_no))
            findViewById<EditText>(R.id.et_roll_number).requestFocus()
            return false
        } else if (findViewById<EditText>(R.id.et_class_section).getText().toString().length == 0) {
            findViewById<EditText>(R.id.et_class_section).setError(getString(R.string.empty_class_section))

            return false
        }
        else if (findViewById<EditText>(R.id.et_dob).getText().toString().length == 0) {
            findViewById<EditText>(R.id.et_dob).setError(getString(R.string.dob_empty))
            findViewById<EditText>(R.id.et_dob).requestFocus()
            return false
        }
        else if (findViewById<EditText>(R.id.et_father_gaurdian).getText()
                .toString().length == 0
        ) {
            findViewById<EditText>(R.id.et_father_gaurdian).setError(
                getString(
                    R.string.error_father_gaurdian
                )
            )
            findViewById<EditText>(R.id.et_father_gaurdian).requestFocus()
            return false
        }
        else if (findViewById<EditText>(R.id.et_register_mobile_number).getText()
                .toString().length == 0
        ) {
            findViewById<EditText>(R.id.et_register_mobile_number).setError(
                getString(
                    R.string.empty_register_number
                )
            )
            findViewById<EditText>(R.id.et_register_mobile_number).requestFocus()
            return false
        }

        else if (findViewById<EditText>(R.id.et_register_mobile_number).getText()
                .toString().length != 10
        ) {
            findViewById<EditText>(R.id.et_register_mobile_number).setError(
                getString(
                    R.string.error_register_mobile
                )
            )
            findViewById<EditText>(R.id.et_register_mobile_number).requestFocus()
            return false
        } else if (findViewById<EditText>(R.id.et_address).getText().toString().length == 0) {
            findViewById<EditText>(R.id.et_address).setError(getString(R.string.error_address))
            findViewById<EditText>(R.id.et_address).requestFocus()
            return false
        }

        return true
    }

    /**
     * Sends the logged-in mobile number stored in preferences under "mobile" and, on success,
     * opens the section menu.
     */
    private fun section_list() {
        progressDialog.showProgress()

        getApiService().section_list(
            SharedPreferenceUtil.getInstance(this)
                .getString("mobile", "")!!
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<InstituteSectionListResponse> { response ->
                onSucessInstant(response)
            }, Consumer<Throwable> { e ->
                onFailureInstant(e)
            })
    }

    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress();
        // Empties the previous list before the field is pointed at the new response list.
        aapList.clear()
        aapList = response.aapList!!

        val popup = PopupMenu(this, findViewById<EditText>(R.id.et_class_section))
        // One menu item per section, with the section name as its title and in response order.
        for (i in 0..aapList.size - 1) {

            popup.getMenu().add(
                aapList.get(i).section!!
            )

        }
        popup.show()
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                findViewById<EditText>(R.id.et_class_section).setText(item.getTitle())
                // Maps the chosen title back to an id by name. With duplicate names the first
                // match wins, and with no match class_section_id keeps its old value even though
                // the text field changes.
                for (i in 0..aapList.size - 1) {
                    if (aapList.get(i).section!! == item.title) {
                        class_section_id = aapList.get(i).id!!

                        return true
                    }
                }
                return true
            }
        })
    }

    private fun student_profile_image_update() {
        var filepart: MultipartBody.Part? = null
        var file: File? = null
        if (filePath != null) {
            file = File(filePath)
        }
        progressDialog.showProgress()

        getApiService().student_profile_image_update(
            Utility.getRequestBody(
                SharedPreferenceUtil.getInstance(this)
                    .getString("mobile", "")!!
            ),
            Utility.getRequestBody(student!!.id!!),
            if (file != null) MultipartBody.Part.createFormData(
                "image",
                file.name, RequestBody.create(MediaType.parse("image/*"), file)
            ) else filepart
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CommonResponse> { response ->
                onSucessInstant(response, true)
            }, Consumer<Throwable> { e ->
                onFailureInstant(e)
            })
    }

    /**
     * Called from the delete confirmation. The response is handled by the StudentDeleteResponse
     * overload of onSucessInstant.
     */
    private fun student_delete() {
        progressDialog.showProgress()

        getApiService().student_delete(student!!.id!!)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<StudentDeleteResponse> { response ->
                onSucessInstant(response)
            }, Consumer<Throwable> { e ->
                onFailureInstant(e)
            })
    }

    /**
     * Failures close the progress dialog and show the error.
     */
    private fun onFailureInstant(e: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, e.message ?: e.toString())
    }

    private fun onSucessInstant(response: StudentDeleteResponse) {
        progressDialog.hideProgress()
        // Only status 1 closes the screen. Any other status leaves it open and just shows the
        // server message.
        if (response.status == 1) {
            finish()
            showShortToast(this, response.message!!)
        } else
            showShortToast(this, response.message!!)
    }

    /**
     * Uses a local dialog rather than the dialog field. It cannot be cancelled, so only the yes or
     * no buttons close it.
     */
    fun showDeleteStudentPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)
        (dialog.findViewById(R.id.tv_subject) as TextView).text = getString(R.string.remove_student)
        (dialog.findViewById(R.id.tv_no) as TextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        (dialog.findViewById(R.id.tv_yes) as TextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog closes as soon as the request starts, and the progress dialog then
                // covers the wait.
                student_delete()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * isImageUpload is true for the image upload and false for the profile update. The upload
     * always shows a toast whatever the status. The profile update shows an error popup when status
     * is not 1.
     */
    private fun onSucessInstant(response: CommonResponse, isImageUpload: Boolean) {
        progressDialog.hideProgress()
        if (isImageUpload) {
            showShortToast(this, response.message!!)
        } else {
            if (response.status != 1) {
                showErrorPopup(this, response.message!!)
            } else {
                showShortToast(this, response.message!!)
            }
        }
    }

    /**
     * Sends trimmed values of all fields plus class_section_id. The alternate mobile number is
     * sent even when empty, since validation does not cover it.
     */
    private fun student_profile_update() {
        progressDialog.showProgress()

        getApiService().student_profile_update(
            student!!.id!!,
            findViewById<EditText>(R.id.et_name).getText().toString().trim(),
            findViewById<EditText>(R.id.et_roll_number).getText().toString().trim(),
            class_section_id,
            findViewById<EditText>(R.id.et_dob).getText().toString().trim(),
            findViewById<EditText>(R.id.et_father_gaurdian).getText().toString()
                .trim(),
            findViewById<EditText>(R.id.et_register_mobile_number).getText()
                .toString().trim(),
            findViewById<EditText>(R.id.et_alternate_mobile).getText().toString()
                .trim(),
            findViewById<EditText>(R.id.et_address).getText().toString().trim()

        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CommonResponse> { response ->
                onSucessInstant(response, false)
            }, Consumer<Throwable> { e ->
                onFailureInstant(e)
            })
    }
}
