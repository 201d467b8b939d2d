/*
 * Posts notice board messages with an optional attached file, and lists and deletes past notices.
 * A file comes from one of three routes in the attachment dialog: gallery through TakeImageUtil,
 * whose path arrives in the "filePath" extra under request code 1; camera through FilePickUtils,
 * whose result reaches onFileChoose through lifeCycleCallBackManager; or the document picker under
 * request code 3, resolved in onSelectFromPDF. Each route stores filePath and shows the file name
 * in tv_name, and notice_board_add sends it as the multipart part "image" when set. A reply with
 * status 1 clears the message, name and filePath, and every add or delete reloads the list.
 * Sending is refused while "IS_NOTICE_BOARD_LOCK" is set.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.NoticeBoardAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.NoticeBoardHistoryResponse
import com.college.school.management.mydiary.model.NoticeBoardResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.util.FileUtil
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.TakeImageUtil
import com.college.school.management.mydiary.util.Utility
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_admin_notice_period.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody


private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminNoticePeriodFragment : Fragment(),View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Request code for the permission request; it is made through the host activity, so the result
     * is delivered there.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 105
    /**
     * Built in initControl with onFileChoose; the camera branch dereferences it, so initControl
     * must have run.
     */
    var filePickUtils: FilePickUtils? = null
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = null
    /**
     * The attachment dialog; the gallery, camera and document branches dismiss it, so they run
     * only after showAttachmentPickDialog set it.
     */
    var dialog:Dialog? = null
    /**
     * Path of the chosen attachment, or null for a text-only notice; cleared after a successful
     * send.
     */
    var filePath:String? = null
    private var haveImageUrl = ""
    /**
     * Receives the path from FilePickUtils, stores it and shows just the file name.
     */
    private val onFileChoose = FilePickUtils.OnFileChoose { fileUrl, requestCode ->
        Log.e("image", "File= $fileUrl")
        filePath= fileUrl
        requireView().tv_name.text = File(filePath).name
    }
    var aapList = ArrayList<InstituteSectionListResponse.Aap>()
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }
    var class_section_id = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_admin_notice_period, container, false)
    }

    /**
     * Called from onActivityCreated; creates FilePickUtils with this fragment and the host
     * activity, and keeps its callback manager for onActivityResult.
     */
    fun initControl() {

        filePickUtils = FilePickUtils(this, onFileChoose, context as AdminHomeActivity)
        lifeCycleCallBackManager = filePickUtils!!.callBackManager

        requireView().tv_send.setOnClickListener(this)
        requireView().iv_attachment.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.iv_attachment -> {
                showAttachmentPickDialog()
            }

            R.id.iv_gallery -> {
                hideKeyboard(context)
                dialog!!.dismiss()
                dialog!!.dismiss()
                val intent = Intent(context, TakeImageUtil::class.java)
                intent.putExtra("from", "gallery")
                intent.putExtra("cropType","rectangle")
                // Request code 1 is matched in onActivityResult, which reads the "filePath" extra.
                startActivityForResult(intent, 1)
            }
            R.id.iv_camera -> {
                hideKeyboard(context)
                dialog!!.dismiss()
                // Request code 115 is not matched by onActivityResult's own branches, so its
                // result goes to the callback manager and then to onFileChoose.
                filePickUtils!!.requestImageCamera(115, true, false)
            }

            R.id.iv_document -> {
                hideKeyboard(context)
                dialog!!.dismiss()

                // If any permission is missing, they are requested and the picker is not opened; a
                // later tap after granting opens it.
                if(checkAndRequestPermissions()) {
                    pdfIntent()
                }

            }

            R.id.tv_send -> {
                hideKeyboard(context!!)
                if ((context as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_NOTICE_BOARD_LOCK",false)) {
                    (context as AdminHomeActivity).showShortToast(getString(R.string.notice_board_is_locaked))
                }else {
                    // An attachment without text is not sent; the message is required and checked
                    // after trimming.
                    if (requireView().et_message.text.toString()
                            .trim() == ""
                    ) {
                        (context as AdminHomeActivity).showShortToast(getString(R.string.pleas_enter_message))
                    } else {
                        notice_board_add()
                    }
                }
            }
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT with a broad application type narrowed by EXTRA_MIME_TYPES to PDF, .doc
     * and .docx; request code 3 routes the result to onSelectFromPDF.
     */
    private fun pdfIntent() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "application/*"
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES, arrayOf(
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            )
        )
        startActivityForResult(intent, 3)
    }

    /**
     * Queries the media DATA column for the URI and returns its value in the first row.
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context!!.contentResolver.query(contentUri!!, proj, null, null, null)
        val column_index = cursor!!.getColumnIndex(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Resolves a picked document to a file path with FileUtil.getRealPath. For content URIs it
     * also logs every column of the first row and reads the display name; for both content and
     * file URIs, filePath and tv_name change only when the path is non-empty. Other schemes and a
     * null intent leave filePath unchanged.
     */
    fun onSelectFromPDF(data: Intent?) {
        if (data != null) {
            val contentUri = data.data!!
            val scheme = contentUri.toString()
            val path = FileUtil.getRealPath(context!!, contentUri)
            val file = File(path)

            if (scheme.startsWith("content://")) {
                val cursor = context!!.contentResolver.query(contentUri, null, null, null, null)
                var fileName = "test"
                if (cursor != null && cursor.moveToFirst()) {
                    val ncols = cursor.columnCount
                    for (i in 0 until ncols) {
                        println(cursor.getColumnName(i))
                        println(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))))
                    }
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
                // Closes the cursor after reading; a null cursor throws here.
                cursor!!.close()


                if (path != "") {
                    val f = File(path)
                    filePath = path
                    requireView().tv_name.text = File(filePath).name
                }
            } else if (scheme.startsWith("file://")) {
                val fileName = file.name
                if (path != "") {
                    val f = File(path)
                    filePath = path
                    requireView().tv_name.text = File(filePath).name
                }
            }
        }
    }



    /**
     * Collects write storage, read storage and camera permissions not yet granted; if any are
     * missing it requests them in one call and returns false, and returns true only when all three
     * are granted.
     */
    fun checkAndRequestPermissions(): Boolean {
        val readpermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writepermission =
            ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        val camerapermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()

        if (writepermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (readpermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)

        if (camerapermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA)

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(
                context as AdminHomeActivity,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        } else
            return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Permissions are checked again here because the document path is read from storage.
        if (requestCode == 3) {
            if (checkAndRequestPermissions()) {
                onSelectFromPDF(data)
            }
        } else if (requestCode == 1) {
            //select image
            try {
                filePath = data!!.getStringExtra("filePath")
                requireView().tv_name.text = File(filePath).name
            } catch (e: Exception) {
            }
        }else {
            // Every other request code, such as the camera's 115, goes to the file picker's
            // callback manager.
            if (lifeCycleCallBackManager != null) {
                lifeCycleCallBackManager!!.onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        }
    }

    /**
     * A cancellable dialog whose gallery, camera and document icons all use this fragment's
     * onClick; stored in dialog so those branches can dismiss it.
     */
    fun showAttachmentPickDialog() {
        dialog = Dialog(context!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_attachments_upload)

        val iv_gallery = dialog!!.findViewById(R.id.iv_gallery) as ImageView
        iv_gallery.setOnClickListener(this)

        val iv_camera = dialog!!.findViewById(R.id.iv_camera) as ImageView
        iv_camera.setOnClickListener(this)

        val iv_document = dialog!!.findViewById(R.id.iv_document) as ImageView
        iv_document.setOnClickListener(this)

        dialog!!.show()

    }

    /**
     * initControl must run first, since it creates filePickUtils; the list loads once the layout
     * manager is set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()



        requireView().rv_notice_board.layoutManager = LinearLayoutManager(context)
        notice_board_list()


    }


    /**
     * Loads all notices for the stored mobile; the reply fills rv_notice_board.
     */
    private fun notice_board_list() {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
            .notice_board_list(SharedPreferenceUtil.getInstance(this.context!!).getString("mobile","")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onSucessInstant(response)
            },{throwable ->
                onFailureInstant(throwable)
            })


    }

    /**
     * Only hides the progress dialog; failures show no message here.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()

    }

    private fun notice_board_add() {
        val image = if (filePath != null)
            File(filePath)
        else null

        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
            .notice_board_add(Utility.getRequestBody(SharedPreferenceUtil.getInstance(this.context!!).getString("mobile","")!!),Utility.getRequestBody(requireView().et_message.text.toString().trim()),
                if (image != null) {
                    val file = File(image.path)
                    val requestBody =
                        RequestBody.create(MediaType.parse("image/*"), file)
                    val part = MultipartBody.Part.createFormData("image", file.name, requestBody)
                    part
                } else {
                    null
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onIAddPersonalInstant(response)
            },{throwable ->
                onFailureInstant(throwable)
            })


    }

    /**
     * Gives the notice list and this fragment to NoticeBoardAdapter; showDeleteNoticePopup is
     * public for calls from outside this class. The copied list is used only to decide whether
     * tv_no_data shows.
     */
    private fun onSucessInstant(response: NoticeBoardHistoryResponse) {
        progressDialog.hideProgress()
        requireView().rv_notice_board.adapter = NoticeBoardAdapter(context!!, response.noticeList, this)

        val noticeList: ArrayList<NoticeBoardHistoryResponse.Notice> = ArrayList()

        noticeList.addAll(response.noticeList!!)
        if (noticeList.size>0) {
            requireView().tv_no_data.visibility = View.GONE
        }else {
            requireView().tv_no_data.visibility = View.VISIBLE
        }

    }

    /**
     * Reloads the list before checking the reply; only status 1 clears the input and attachment,
     * and the server message is toasted either way.
     */
    private fun onIAddPersonalInstant(response: NoticeBoardResponse) {
        progressDialog.hideProgress()
        notice_board_list()
        if (response.status!=null && response.status==1) {
            requireView().et_message.setText("")
            requireView().tv_name.setText("")
            filePath = null
        }
        (context as AdminHomeActivity).showShortToast(response.message!!)
    }

    /**
     * Deletes one notice by id; the reply only reloads, with no toast.
     */
    private fun notice_board_delete(notice_id: String) {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
            .notice_board_delete(SharedPreferenceUtil.getInstance(this.context!!).getString("mobile","")!!,notice_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onSucessInstant(response)
            },{throwable ->
                onFailureInstant(throwable)
            })


    }

    /**
     * Handles delete replies by reloading the list.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        notice_board_list()
    }

    /**
     * Confirmation for removing notice_id; Yes deletes and dismisses, No only dismisses, and
     * tapping outside does not close it.
     */
    fun showDeleteNoticePopup(notice_id: String) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_confirmation, null)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.remove_notice)

        val tv_no = dialog.findViewById(R.id.tv_no) as TextView
        tv_no.setOnClickListener { dialog.dismiss() }

        val tv_yes = dialog.findViewById(R.id.tv_yes) as TextView
        tv_yes.setOnClickListener {
            notice_board_delete(notice_id)
            dialog.dismiss()
        }
        dialog.show()
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminNoticePeriodFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminNoticePeriodFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
