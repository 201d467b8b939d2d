/*
 * Shows a subject's detail entries and, in edit mode, lets the user post a new entry with an
 * optional file or delete an entry. Data flows from init, which reads the subject id and institute
 * id, into subject_details_list, whose response replaces the list adapter. An attachment reaches
 * filePath by one of two routes: camera or gallery picks arrive through onFileChoose via
 * FilePickUtils, and documents arrive through onActivityResult with request code 3.
 * subject_details_update sends filePath with the description, and both update and delete end by
 * refetching the list.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.SubjectDetailsAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.SubjectDetailsListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.FileUtil
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.Utility
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_admin_subject_details.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AdminSubjectDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request code passed to requestPermissions when storage or camera permission is missing.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 105
    private var haveImageUrl: String = ""
    var subject_id = ""
    var ins_id = ""
    var isDeletable = true
    /**
     * Callback for camera and gallery picks: it stores the picked path in filePath and shows only
     * the file name in tv_name.
     */
    private val onFileChoose: FilePickUtils.OnFileChoose = object : FilePickUtils.OnFileChoose {
        override fun onFileChoose(realPath: String, requestCode: Int) {
            Log.e("image", "File= $realPath")
            filePath = realPath
            findViewById<TextView>(R.id.tv_name).setText(File(filePath).name)
        }

    }
    /**
     * Built during construction with this activity. Its callBackManager must receive the activity
     * results for the camera and gallery request codes.
     */
    var filePickUtils: FilePickUtils = FilePickUtils(this, onFileChoose)
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = filePickUtils.callBackManager
    var aapList = ArrayList<ArrayList<SubjectDetailsListResponse.Holiday>>()
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }
    var class_section_id = ""

    /**
     * ins_id starts as the "mobile" preference. With the "isDetails" extra, the screen becomes
     * read-only: the input views are hidden, ins_id switches to "inst_id" when that value is
     * non-empty, and entries are not deletable.
     */
    override fun init(savedInstanceState: Bundle?) {
        subject_id = intent.getStringExtra("subject_id")
        val pref = SharedPreferenceUtil.getInstance(this)
        ins_id = pref.getString("mobile", "")!!
        tv_subject_name.text = intent.getStringExtra("subject_name")
        rv_subject_details.layoutManager = LinearLayoutManager(this)
        if (intent.hasExtra("isDetails")) {
            et_desc.visibility = View.GONE
            tv_save.visibility = View.GONE
            lay_desc.visibility = View.GONE
            if (!pref.getString("inst_id", "")!!.equals("")) {
                ins_id = pref.getString("inst_id", "")!!
            }
            isDeletable = false
        }
        // Runs after subject_id and ins_id are set, because the request sends both.
        subject_details_list()
    }

    override fun initControl() {
        tv_save.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_attachment.setOnClickListener(this)

    }

    /**
     * The camera, gallery and document ids exist only in the attachment dialog. Those branches
     * therefore rely on showAttachmentPickDialog having set dialog first.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this)
                finish()
            }
            R.id.tv_save -> if (isValidInput()) {
                subject_details_update()
            }
            R.id.iv_attachment -> showAttachmentPickDialog()

            R.id.iv_camera -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                // Request codes 115 and 111 are not 3, so their results go to
                // lifeCycleCallBackManager in onActivityResult.
                filePickUtils.requestImageCamera(115, true, false)
            }
            R.id.iv_gallery -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                filePickUtils.requestImageGallery(111, true, false)
            }
            R.id.iv_document -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                // If any permission is missing, the request is made and the picker does not open;
                // the user must tap again after granting.
                if (checkAndRequestPermissions()) {
                    pdfIntent()
                }
            }
        }
    }

    /**
     * Rejects a description that is blank after trimming; for example, "   " trims to length 0,
     * shows a toast and returns false.
     */
    fun isValidInput(): Boolean {
        val desc = et_desc.text.toString()
        if (desc.trim().length == 0) {
            showShortToast(this, getString(R.string.please_enter_des))
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_subject_details)
        // init must run before initControl and the list fetch, because it fills the ids and the
        // view state they depend on.
        init(savedInstanceState)
        initControl()
        subject_details_list()
    }

    private fun pdfIntent() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "application/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
        startActivityForResult(intent, 3)
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query result and returns it as
     * the file path.
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
        val cursor: Cursor = contentResolver.query(contentUri!!, proj, null, null, null)!!
        val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Null data leaves everything unchanged. filePath is set only when FileUtil yields a non-empty
     * path. For content URIs, tv_name is updated only in that case. For file URIs, tv_name shows
     * the name even when the path is empty.
     */
    fun onSelectFromPDF(data: Intent?) {
        var selectedImagePath = ""
        if (data != null) {
            val selectedImage = data.data!!
            val uri = selectedImage.toString()
            selectedImagePath = FileUtil.getRealPath(this, selectedImage)
            val selectedFile = File(selectedImagePath)

            if (uri.startsWith("content://")) {
                var displayname = ""
                var cursor: Cursor? = null
                cursor = contentResolver.query(selectedImage, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // Dump every column of the picked document
                    for (i in 0..cursor.columnCount - 1) {
                        println(cursor.getColumnName(i))
                        println(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))))
                    }
                    // Reads the provider's display name; filePath and tv_name still come from the
                    // resolved path.
                    displayname = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
                cursor!!.close()

                if (!selectedImagePath.equals("")) {
                    val file = File(selectedImagePath)
                    filePath = selectedImagePath
                    findViewById<TextView>(R.id.tv_name).setText(file.name)


                }
            } else if (uri.startsWith("file://")) {
                val fileName = selectedFile.name
                findViewById<TextView>(R.id.tv_name).setText(fileName)
                if (!selectedImagePath.equals("")) {
                    val file = File(selectedImagePath)
                    filePath = selectedImagePath

                }
            }
        }
    }

    /**
     * Checks write storage, read storage and camera, then requests every missing one in a single
     * call. It returns true only if all three are already granted. For example, if only the camera
     * is granted, two permissions are requested and the method returns false.
     */
    fun checkAndRequestPermissions(): Boolean {
        val readPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 3 is the document picker. If permissions are missing at this point, they are
        // requested and the picked document is dropped.
        if (requestCode == 3) {
            if (checkAndRequestPermissions()) {
                onSelectFromPDF(data)
            }
        } else {
            if (lifeCycleCallBackManager != null) {
                lifeCycleCallBackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    var filePath: String? = null
    var dialog: Dialog? = null
    /**
     * Stored in the dialog field so onClick can dismiss it. Each call replaces the field with a
     * new dialog. The three icons route back to this activity's onClick.
     */
    fun showAttachmentPickDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)

        dialog!!.setContentView(R.layout.dialog_attachments_upload)
        dialog!!.findViewById<ImageView>(R.id.iv_gallery).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_document).setOnClickListener(this)

        dialog!!.show()

    }

    /**
     * Errors only hide the progress, so a failed fetch leaves the previous adapter in place.
     */
    private fun subject_details_list() {
        progressDialog.showProgress()
        getApiService().subject_details_list(ins_id, subject_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })


    }

    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
    }

    private fun subject_details_update() {
        progressDialog.showProgress()
        val file = if (filePath != null) File(filePath) else null
        getApiService().subject_details_update(
                Utility.getRequestBody(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!),
                Utility.getRequestBody(subject_id),
                Utility.getRequestBody(et_desc.text.toString().trim()),
                if (file != null)
                    MultipartBody.Part.createFormData("image", file.name,
                            RequestBody.create(MediaType.parse("image/*"), file))
                else null
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    /**
     * The list is reversed before display. A new adapter is created on each response, carrying the
     * isDeletable flag from init.
     */
    private fun onSucessInstant(response: SubjectDetailsListResponse?) {
        progressDialog.hideProgress()
        rv_subject_details.adapter = SubjectDetailsAdapter(this, response!!.holidayList!!.reversed(), isDeletable)
    }

    private fun onIAddPersonalInstant(response: CommonResponse?) {
        progressDialog.hideProgress()
        subject_details_list()
        showShortToast(this, response!!.message!!)
    }

    private fun subject_details_delete(notice_id: String) {
        progressDialog.showProgress()
        getApiService().subject_details_delete(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, notice_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSucessInstant(it) }, { onFailureInstant(it) })
    }

    /**
     * Clears the description, the shown file name and filePath so the next post starts without an
     * attachment, then refetches the list.
     */
    private fun onSucessInstant(response: CommonResponse) {
        et_desc.setText("")
        tv_name.text = ""
        filePath = null
        subject_details_list()
        showShortToast(this, response.message!!)
        progressDialog.hideProgress()
    }

  /**
   * The dialog cannot be cancelled, so only the no or yes buttons close it. Yes starts the delete
   * request for the given id, then dismisses the dialog.
   */
  fun showDeletePopup(notice_id: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView((getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_subject).setText(getString(R.string.remove_subject_details))
        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            subject_details_delete(notice_id)
            dialog.dismiss()
        }
        dialog.show()
    }
}
