/*
 * Edits an institute's admin profile: three text fields (about the institute, about its head,
 * contact) and a profile image. The mode depends on whether the launching intent has an "activity"
 * extra. With it, the screen is an edit screen pre-filled from SharedPreferenceUtil, with a back
 * button. Without it, mobile comes from the "mobile" extra and a successful submit moves on to
 * ClassSectionActivity. A picked image is previewed and uploaded at once through the FilePickUtils
 * callback, which only fires if activity and permission results are forwarded to its callback
 * manager. Both requests run on the io scheduler, deliver on the main thread and share the
 * progress dialog and failure handler.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteImageUpdateResponse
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
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AdminCreateProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Identifies the institute in the profile update request. init sets it from preferences in
     * edit mode, or from the "mobile" intent extra otherwise.
     */
    var mobile: String? = null
    /**
     * The gallery/camera chooser built by showImagePickDialog. The gallery and camera clicks in
     * onClick dismiss it, and those views exist only in its layout.
     */
    var dialog: Dialog? = null

    /**
     * Lazy, so the CustomProgress is built on first use, after the activity exists, and is then
     * shared by both requests.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }
    private var haveImageUrl: String = ""
    /**
     * Runs after the user picks or captures an image. It stores the path, shows it in iv_profile
     * and starts the upload right away, without waiting for submit.
     */
    private val onFileChoose: FilePickUtils.OnFileChoose = object : FilePickUtils.OnFileChoose {
        override fun onFileChoose(uri: String?, requestCode: Int) {
            Log.e("image", "File= $uri")
            // Must be set before institute_profile_image runs, because that method reads the file
            // from filePath.
            filePath = uri
            setImageFromDevice(findViewById<RoundedImageView>(R.id.iv_profile), uri)
            institute_profile_image()
        }
    }

    /**
     * Path of the last picked image. When null, the upload sends a null image part.
     */
    var filePath: String? = null

    /**
     * Built with the activity and the callback above. onClick calls it with separate request codes
     * for gallery and camera.
     */
    var filePickUtils = FilePickUtils(this, onFileChoose)
    /**
     * Taken once from filePickUtils. onActivityResult and onRequestPermissionsResult pass results
     * to it, which is how a pick reaches onFileChoose.
     */
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = filePickUtils.callBackManager

    /**
     * The layout must be set before init and initControl, because both look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_create_profile)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        if (intent.hasExtra("activity")) {
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_header).text = getString(R.string.profile)
            // Shows the cached image URL, falling back to user_placeholder while loading or when
            // the load fails.
            Glide.with(this)
                .load(SharedPreferenceUtil.getInstance(this).getString("image", ""))
                .apply(RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder))
                .into(findViewById<RoundedImageView>(R.id.iv_profile))
            findViewById<EditText>(R.id.et_about_institute).setText(
                SharedPreferenceUtil.getInstance(this).getString("about", ""))
            findViewById<EditText>(R.id.et_about_head_of_institute).setText(
                SharedPreferenceUtil.getInstance(this).getString("head_of_inst", ""))
            findViewById<EditText>(R.id.et_contact).setText(
                SharedPreferenceUtil.getInstance(this).getString("contact", ""))
            // In edit mode the mobile number comes from preferences, not from the intent.
            mobile = SharedPreferenceUtil.getInstance(this).getString("mobile", "")

            // A tap on the photo opens it full screen only when a non-empty cached image URL
            // exists. This listener is attached only in edit mode.
            findViewById<RoundedImageView>(R.id.iv_profile).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity).getString("image", "") != null &&
                        !(SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity).getString("image", "").equals(""))
                    ) {
                        startActivity(Intent(this@AdminCreateProfileActivity, FullScreenImageActivity::class.java)
                            .putExtra("PHOTO", SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity).getString("image", "")))
                    }
                }
            })

        } else {
            // In registration mode the fields start empty and only mobile is taken from the
            // launching intent.
            mobile = intent.getStringExtra("mobile")
        }
    }


    private fun institute_profile_image() {
        val file = filePath?.let { File(it) };
        progressDialog.showProgress()
        getApiService()
            .institute_profile_image(
                Utility.getRequestBody(
                    SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!
                ),
                if (file != null) MultipartBody.Part.createFormData(
                    "image",
                    file.name,
                    RequestBody.create(MediaType.parse("image/*"), file)
                ) else null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSucessInstant(response) },
                { throwable -> onFailureInstant(throwable) }
            )

    }

    /**
     * Overload for a CommonResponse result. Kotlin picks between this and the
     * InstituteImageUpdateResponse overload by the API's declared response type.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        showShortToast(this, response.message!!)
    }

    /**
     * Gallery and camera are not wired here because their views live in the dialog layout;
     * showImagePickDialog wires them.
     */
    override fun initControl() {
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Nothing is sent unless isValidInput passes. On failure the first empty field already
            // shows an error.
            R.id.tv_submit -> {
                if (isValidInput()) {
                    hideKeyboard(this)
                    institute_profile_update()
                }
            }
            // Opens the chooser. The chosen source then leads through FilePickUtils to
            // onFileChoose and the upload.
            R.id.iv_edit -> {
                hideKeyboard(this)
                showImagePickDialog()
            }
            R.id.iv_gallery -> {
                hideKeyboard(this)
                // The chooser is dismissed before the picker request so it is not left open behind
                // the picker.
                dialog!!.dismiss()
                filePickUtils.requestImageGallery(111, true, false)
            }
            R.id.iv_camera -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                filePickUtils.requestImageCamera(115, true, false)
            }
            // Leaves without saving. Any image already uploaded stays uploaded.
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
        }
    }


    /**
     * Each call builds a fresh dialog and replaces the dialog reference, so onClick always
     * dismisses the most recently shown one.
     */
    fun showImagePickDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the shape of dialog_image_chooser show instead of
        // the default frame.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        dialog!!.findViewById<ImageView>(R.id.iv_gallery).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        dialog!!.show()

    }

    /**
     * super runs first, then the result goes to FilePickUtils so it can resolve the picked or
     * captured image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results for the gallery or camera request go to FilePickUtils, which uses them to
     * continue the pick.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (lifeCycleCallBackManager != null)
            lifeCycleCallBackManager?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )

    }

    fun isValidInput(): Boolean {
        // Checks the trimmed length, the form that is sent, so a field of only spaces counts as
        // empty. Fields are checked in order and only the first empty one gets an error and focus.
        if (findViewById<EditText>(R.id.et_about_institute).text.trim().length == 0) {
            findViewById<EditText>(R.id.et_about_institute).error = getString(R.string.error_about_institute)
            findViewById<EditText>(R.id.et_about_institute).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_about_head_of_institute).text.trim().length == 0) {
            findViewById<EditText>(R.id.et_about_head_of_institute).error =
                getString(R.string.error_about_head_of_institute)
            findViewById<EditText>(R.id.et_about_head_of_institute).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_contact).text.trim().length == 0) {
            findViewById<EditText>(R.id.et_contact).error = getString(R.string.error_contact)
            findViewById<EditText>(R.id.et_contact).requestFocus()
            return false
        }
        return true
    }


    /**
     * Sends the same trimmed values that validation checked and that onProfileSucessInstant later
     * caches, so the cache matches what the server received.
     */
    private fun institute_profile_update() {
        progressDialog.showProgress()
        getApiService()
            .institute_profile_update(
                mobile!!,
                findViewById<EditText>(R.id.et_about_institute).text.toString().trim(),
                findViewById<EditText>(R.id.et_about_head_of_institute).text.toString().trim(),
                findViewById<EditText>(R.id.et_contact).text.toString().trim()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onProfileSucessInstant(response) },
                { throwable -> onFailureInstant(throwable) }
            )
    }

    /**
     * Hides the progress and shows the error; a failed request leaves the form as it was.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }

    /**
     * Result of the image upload. The returned URL is cached under "image" only when ststus is 1.
     * For example, a ststus of null or 0 leaves the old cached URL in place and only the message
     * toast appears.
     */
    private fun onSucessInstant(response: InstituteImageUpdateResponse) {
        progressDialog.hideProgress()
        if (null != response.ststus && response.ststus!! == 1) {
            // Caching the URL makes the next edit-mode screen and the full-screen tap use the new
            // image.
            SharedPreferenceUtil.getInstance(this)
                .putString("image", response.image!!)
        }
        showShortToast(this, response.message!!)
    }

    /**
     * Only ststus 1 caches the trimmed field values (so the next edit-mode screen shows them) and
     * moves registration on. The message toast shows either way.
     */
    private fun onProfileSucessInstant(response: InstituteImageUpdateResponse) {
        progressDialog.hideProgress()
        if (response.ststus != 1) {
            showShortToast(this, response.message!!)
            return
        }
        SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity)
            .putString(
                "about",
                findViewById<EditText>(R.id.et_about_institute).text.toString().trim()
            )
        SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity)
            .putString(
                "head_of_inst",
                findViewById<EditText>(R.id.et_about_head_of_institute).text.toString().trim()
            )
        SharedPreferenceUtil.getInstance(this@AdminCreateProfileActivity)
            .putString(
                "contact",
                findViewById<EditText>(R.id.et_contact).text.toString().trim()
            )
        // Only registration mode (no "activity" extra) moves on to ClassSectionActivity with type
        // "registration". Edit mode stays on this screen, and this activity is not finished either
        // way.
        if (!intent.hasExtra("activity")) {
            startActivity(Intent(this@AdminCreateProfileActivity, ClassSectionActivity::class.java)
                .putExtra("type", "registration"))
        }
        showShortToast(this, response.message!!)
    }
}
