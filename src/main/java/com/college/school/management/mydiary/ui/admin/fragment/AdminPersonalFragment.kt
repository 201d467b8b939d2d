/*
 * Sends a personal message to one student or to a whole class section, with an optional attached
 * file, and shows and deletes the sent history. The admin picks a section from a filtered popup
 * after section_list, then either a student from a second popup after
 * attendance_section_student_list or ticks cb_all; isValidInput checks these and the message
 * before info_personal_sms_add posts them. Attachments come from the gallery under request code 1,
 * the camera through FilePickUtils and lifeCycleCallBackManager, or the document picker under
 * request code 3, each storing filePath and showing its name in tv_name. The history loads on
 * start and after every add or delete, shown in reverse of the server's order. Sending is refused
 * while "IS_PERSONAL_LOCK" is set.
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
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.PersonalHistoryAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.PersonalMessageHistoryResponse
import com.college.school.management.mydiary.model.PersonalMessageResponse
import com.college.school.management.mydiary.model.SectionStudentListResponse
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
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody


private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminPersonalFragment : Fragment(), View.OnClickListener {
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
     * The attachment dialog; the gallery, document and camera branches dismiss it, so they rely on
     * showAttachmentPickDialog having set it.
     */
    var dialog: Dialog? = null
    /**
     * Chosen attachment path, or null for a text-only message; set by every attachment route and
     * by setImage, and cleared after a status 1 send.
     */
    var filePath: String? = null
    var filePickUtils: FilePickUtils? = null
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = null
    /**
     * Request code for the permission request, made through the host activity, which receives the
     * result.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 105
    private var haveImageUrl:String = ""
    /**
     * FilePickUtils callback: stores the path and shows the file name.
     */
    private val onFileChoose: FilePickUtils.OnFileChoose = object : FilePickUtils.OnFileChoose {
        override fun onFileChoose(path: String, requestCode: Int) {
            Log.e("image", "File= $path")
            filePath = path
            requireView().findViewById<TextView>(R.id.tv_name).text = File(filePath).name
        }
    }

    /**
     * Sections left after filtering the latest section reply; popup picks resolve against it.
     */
    var aapList = ArrayList<InstituteSectionListResponse.Aap?>()
    /**
     * Replaced by the reply's list on each student fetch; popup picks resolve against it by name.
     */
    var studentList = ArrayList<SectionStudentListResponse.Att>()
    private val progressDialog: CustomProgress by lazy { CustomProgress(requireContext()) }
    /**
     * Empty until a section is picked; required both for fetching students and for sending.
     */
    var class_section_id: String = ""
    /**
     * Empty until a student is picked; required for sending when cb_all is not ticked.
     */
    var student_id: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_admin_personal, container, false)
    }

    /**
     * Called from onActivityCreated; builds FilePickUtils, which the camera branch dereferences,
     * and wires the labels, the send button, the attachment icon and the checkbox.
     */
    fun initControl() {
        filePickUtils = FilePickUtils(this, onFileChoose, requireContext() as AdminHomeActivity)
        lifeCycleCallBackManager =filePickUtils!!.callBackManager
        requireView().findViewById<TextView>(R.id.tv_select_class_section)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_student).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_attachment).setOnClickListener(this)


        requireView().findViewById<CheckBox>(R.id.cb_all)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Ticking "all" resets the student label to its prompt; student_id is kept but
                    // not sent, because sending with cb_all ticked uses "0".
                    if (isChecked) {
                        requireView().findViewById<TextView>(R.id.tv_student)
                            .setText(R.string.select_student)
                    }
                }
            })

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_attachment -> {
                showAttachmentPickDialog()
            }
            R.id.iv_gallery -> {
                hideKeyboard(requireContext())
                dialog!!.dismiss()
                val intent = Intent(requireContext(), TakeImageUtil::class.java)
                intent.putExtra("from", "gallery")
                intent.putExtra("cropType", "rectangle")
                startActivityForResult(intent, 1)
            }
            R.id.iv_document -> {
                hideKeyboard(requireContext())
                dialog!!.dismiss()
                if (checkAndRequestPermissions()) {
                    pdfIntent()
                }
            }
            R.id.iv_camera -> {
                hideKeyboard(requireContext())
                dialog!!.dismiss()
                filePickUtils!!.requestImageCamera(115, true, false)
            }
            R.id.tv_select_class_section -> {
                hideKeyboard(requireContext())
                // Section picking has no lock check; the lock is checked only when sending.
                section_list()
            }
            R.id.tv_student -> {
                hideKeyboard(requireContext())
                // Students are fetched per section, so a section is needed first.
                if (class_section_id == "") {
                    showShortToast(
                        requireContext() as AdminHomeActivity,
                        getString(R.string.please_select_class_section)
                    )
                } else {
                    attendance_section_student_list()
                }
            }
            R.id.tv_send -> {
                hideKeyboard(requireContext())
                var sp = (requireContext() as AdminHomeActivity).sharedPreferenceUtil;
                if(sp!!.getBoolean("IS_PERSONAL_LOCK", false)){
                    showShortToast(requireContext() as AdminHomeActivity,getString(R.string.personal_message_is_locked))
                }else if (isValidInput()) {
                    info_personal_sms_add()
                }
            }


        }
    }

   private fun startGallery() {
       val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
       if (intent.resolveActivity(requireActivity().packageManager) != null) {
           startActivityForResult(intent, 1000)
       }
   }
    /**
     * ACTION_OPEN_DOCUMENT for PDF, .doc and .docx through EXTRA_MIME_TYPES; request code 3 sends
     * the result to onSelectFromPDF.
     */
    private fun pdfIntent() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.setType("application/*")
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
     * Queries the media DATA column for the URI and returns its first row's value.
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor =
            requireContext().contentResolver.query(contentUri!!, proj, null, null, null)!!
        val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Resolves a picked document with FileUtil.getRealPath; for content URIs it also logs every
     * column of the first row. After the scheme branches, filePath is set to the resolved path for
     * any scheme, even an empty one, and tv_name shows its name.
     */
    fun onSelectFromPDF(data: Intent?) {
        var uriString: String? = null
        if (data != null) {
            val uri = data.data!!
            uriString = uri.toString()
            var myfilepath1: String = FileUtil.getRealPath(requireContext(), uri)
            var myFile = File(myfilepath1)
            var displayName: String? = null
            if (uriString.startsWith("content://")) {
                val myCursor = requireContext().contentResolver.query(uri, null, null, null, null)
                if (myCursor != null && myCursor.moveToFirst()) {
                    for (i in 0..myCursor.columnCount - 1) {
                        println(myCursor.getColumnName(i))
                        println(myCursor.getString(myCursor.getColumnIndex(myCursor.getColumnName(i))))
                    }

                    val myfilename =
                        myCursor.getString(myCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) //get the exact filename with its extension
                    displayName = myfilename
                }
                myCursor!!.close()
                if (myfilepath1 != "") {
                    myFile = File(myfilepath1)
                    uriString = myFile.absolutePath
                    filePath = myfilepath1
                }
            } else if (uriString.startsWith("file://")) {
                displayName = myFile.name
                if (myfilepath1 != "") {
                    myFile = File(myfilepath1)
                    uriString = myFile.absolutePath
                    filePath = myfilepath1
                }
            }
            filePath = myfilepath1
            requireView().findViewById<TextView>(R.id.tv_name).text = File(filePath).name

        }
    }
    /**
     * Collects write storage, read storage and camera permissions not yet granted; returns false
     * after requesting any missing ones together, and true only when all three are granted.
     */
    fun checkAndRequestPermissions(): Boolean {
        val readPermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val writePermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        val cameraPermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
            )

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
            ActivityCompat.requestPermissions(
                requireContext() as AdminHomeActivity, listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3 checks permissions again before reading the document; 1 reads the gallery
        // path from the "filePath" extra; anything else, such as the camera's 115, goes to the
        // callback manager.
        if (requestCode == 3) {
            if (checkAndRequestPermissions()) {
                onSelectFromPDF(data)
            }
        } else if (requestCode == 1) {
            filePath = data!!.getStringExtra("filePath")
            requireView().findViewById<TextView>(R.id.tv_name).text = File(filePath).name
        } else {
            lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Checks in order: section chosen, then a student unless cb_all is ticked, then a non-blank
     * message; the first failure toasts and returns false.
     */
    private fun isValidInput(): Boolean {
        if (class_section_id == "") {
            showShortToast(
                requireContext() as AdminHomeActivity,
                getString(R.string.please_select_class_section)
            )
            return false
        }
        val isAll = requireView().findViewById<CheckBox>(R.id.cb_all).isChecked
        if (isAll == false) {
            if (student_id == "") {
                showShortToast(
                    requireContext() as AdminHomeActivity,
                    getString(R.string.please_select_student)
                )
                return false
            }
        }

        val message = requireView().findViewById<EditText>(R.id.et_message).text.toString()
        if (message.trim().toString() == "") {
            showShortToast(
                requireContext() as AdminHomeActivity,
                getString(R.string.pleas_enter_message)
            )
            return false
        }
        return true

    }

    /**
     * initControl must run before anything else, since it creates filePickUtils; the history then
     * loads into rv_history.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
        requireView().findViewById<RecyclerView>(R.id.rv_history)
            .setLayoutManager(LinearLayoutManager(context))
        info_personal_sms_list()
    }

    /**
     * Fetches sections for the stored mobile; the reply builds the section popup.
     */
    private fun section_list() {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.section_list(
            SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSucessInstant(it) },
                { onFailureInstant(it) }
            )
    }

    /**
     * Fetches the students of class_section_id; the reply builds the student popup.
     */
    private fun attendance_section_student_list() {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.attendance_section_student_list(
            SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!,
            class_section_id
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSucessInstant(it) },
                { onFailureInstant(it) }
            )
    }

    /**
     * Loads the sent history; the reply goes to onInfoPersonalSmsListSucessInstant.
     */
    private fun info_personal_sms_list() {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.info_personal_sms_list(
            SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onInfoPersonalSmsListSucessInstant(it) },
                { onFailureInstant(it) }
            )
    }

    private fun info_personal_sms_add() {

        var file: File? = null
        if (filePath != null) {
            file = File(filePath)
        }
        var target: String
        var std_id: String
        var isAll = requireView().findViewById<CheckBox>(R.id.cb_all).isChecked
        // Example: cb_all unticked with student_id "42" sends target "SINGLE" and std_id "42";
        // ticked sends "ALL" and "0" whatever student_id holds.
        if (isAll == false) {
            target = "SINGLE"
            std_id = student_id
        } else {
            target = "ALL"
            std_id = "0"
        }
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.info_personal_sms_add(
            Utility.getRequestBody(
                SharedPreferenceUtil.getInstance(requireContext()).getString(
                    "mobile",
                    ""
                )!!
            ),
            Utility.getRequestBody(class_section_id),
            Utility.getRequestBody(std_id),
            Utility.getRequestBody(target),
            Utility.getRequestBody(
                requireView().findViewById<EditText>(R.id.et_message).text.toString()
                    .trim()
                    .toString()
            ),
            if (file != null) MultipartBody.Part.createFormData(
                "image",
                file.name,
                RequestBody.create(MediaType.parse("image/*"), file)
            ) else null
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onIAddPersonalInstant(it) },
                { onFailureInstant(it) }
            )
    }


    /**
     * Only hides the progress dialog; failures show no message here.
     */
    private fun onFailureInstant(it: Throwable?) {
        progressDialog.hideProgress()
    }

    /**
     * Copies the sections, drops those the host's cache marks with status 1, and shows the rest by
     * name in a popup. A pick writes the title to the label and sets class_section_id to the first
     * section with that name; nothing loads until the student label is tapped.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse?) {
        progressDialog.hideProgress()
        progressDialog.hideProgress()
        aapList.clear()
        aapList.addAll(response!!.aapList!!)
        // drop the sections that the activity's section list marks with status 1
        if ((requireContext() as AdminHomeActivity).instituteSectionListResponse != null) {
            // Pairwise id comparison between reply and cache. Example: reply A, B with cache A at
            // status 1 leaves B.
            for (position in 0 until response.aapList!!.size) {
                for (position1 in 0 until (requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.size) {
                    if ((requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.get(
                            position1
                        )!!.id!! ==
                        response.aapList!!.get(position)!!.id!!
                    ) {
                        if ((requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.get(
                                position1
                            )!!.status == 1
                        ) {
                            aapList.remove(response.aapList!!.get(position)!!)
                        }
                    }
                }
            }


        }
        // The popup is still shown after this toast, with no entries.
        if (aapList.size == 0) {
            showShortToast(
                requireContext() as AdminHomeActivity
                , "No Class_Section found"
            )
        }

        var menu = PopupMenu(
            requireContext(),
            requireView().findViewById<TextView>(R.id.tv_select_class_section)
        )
        for (position in 0..aapList.size - 1) {
            menu.getMenu().add(aapList.get(position)!!.section!!)
        }
        menu.show()
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                requireView().findViewById<TextView>(R.id.tv_select_class_section)
                    .setText(item!!.title)
                for (position in 0..aapList.size - 1) {
                    if (aapList.get(position)!!.section!! == item.title) {
                        class_section_id = aapList.get(position)!!.id!!
                        break
                    }
                }

                return true
            }
        })
    }

    /**
     * Replaces studentList with the reply's list and shows every student name in a popup. A pick
     * writes the name to the label, unticks cb_all so the message goes to one student, and sets
     * student_id to the first student with that name.
     */
    private fun onSucessInstant(response: SectionStudentListResponse?) {
        progressDialog.hideProgress()
        studentList.clear()
        studentList = response!!.attList!!
        var menu =
            PopupMenu(requireContext(), requireView().findViewById<TextView>(R.id.tv_student))
        for (position in 0..studentList.size - 1) {
            menu.getMenu().add(studentList.get(position)!!.std_name!!)
        }
        menu.show()
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                requireView().findViewById<TextView>(R.id.tv_student).setText(item!!.title)
                requireView().findViewById<CheckBox>(R.id.cb_all).isChecked = false
                for (position in 0..studentList.size - 1) {
                    if (studentList.get(position)!!.std_name!! == item.title) {
                        student_id = studentList.get(position)!!.std_id!!
                        break
                    }
                }

                return true
            }
        })
    }

    /**
     * Gives a reversed copy of the history and this fragment to PersonalHistoryAdapter;
     * showDeleteSmsPopup is public for calls from outside this class. tv_no_data shows when the
     * list is empty.
     */
    private fun onInfoPersonalSmsListSucessInstant(response: PersonalMessageHistoryResponse?) {
        progressDialog.hideProgress()
        requireView().findViewById<RecyclerView>(R.id.rv_history)
            .setAdapter(
                PersonalHistoryAdapter(
                    requireContext(),
                    response!!.smsList!!.reversed(),
                    this
                )
            )
        if (response.smsList!!.size > 0) {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        }

    }

    /**
     * Reloads the history before checking the reply; only status 1 clears the attachment, its name
     * and the message, and the server message is toasted either way.
     */
    private fun onIAddPersonalInstant(response: PersonalMessageResponse?) {
        progressDialog.hideProgress()
        info_personal_sms_list()
        if (response!!.status != null && response.status == 1) {
            filePath = null
            requireView().findViewById<TextView>(R.id.tv_name).setText("")
            requireView().findViewById<EditText>(R.id.et_message).setText("")
        }
        showShortToast(
            requireContext() as AdminHomeActivity, response.message!!
        )
    }

    /**
     * A cancellable dialog whose three icons all use this fragment's onClick; stored in dialog so
     * those branches can dismiss it.
     */
    fun showAttachmentPickDialog() {
        dialog = Dialog(requireContext())
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_attachments_upload)

        dialog!!.findViewById<ImageView>(R.id.iv_gallery).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_document).setOnClickListener(this)
        dialog!!.show()

    }

    /**
     * Deletes one sent message by id; the reply only reloads the history, with no toast.
     */
    private fun info_personal_sms_delete(sms_id: String) {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.info_personal_sms_delete(
            SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!,
            sms_id
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSucessInstant(it) },
                { onFailureInstant(it) }
            )
    }

    /**
     * Handles delete replies by reloading the history.
     */
    private fun onSucessInstant(response: CommonResponse?) {
        progressDialog.hideProgress()
        info_personal_sms_list()
    }

    /**
     * Confirmation for removing sms_id; Yes deletes and dismisses, No only dismisses, and tapping
     * outside does not close it.
     */
    fun showDeleteSmsPopup(sms_id: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(
            (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.dialog_confirmation, null)
        )
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_subject).setText(getString(R.string.remove_sms))
        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.findViewById<TextView>(R.id.tv_yes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    info_personal_sms_delete(sms_id)
                    dialog.dismiss()
                }
            })
        dialog.show()
    }

    /**
     * Sets filePath directly without updating tv_name; the next send attaches this file.
     */
    fun setImage(path: String) {
        this.filePath = path
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminPersonalFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminPersonalFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
