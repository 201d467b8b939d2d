/*
 * Collects a new student's registration on one screen: a photo from gallery or camera, institute
 * id, name, roll number, a class section fetched for that institute, a birth date from a picker,
 * guardian, mobile numbers and address. Clicks all go through onClick. Asynchronous results write
 * shared fields (filePath, class_section_id, dob, aapList), and the submit step reads those fields
 * back. Submitting validates first, then sends one multipart request, and success shows a dialog
 * that leads to StartActivity. Both network calls are held in disposables and dropped in
 * onDestroy.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.StudentRegisterResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.util.Utility
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.setImageFromDevice
import com.college.school.management.mydiary.util.showShortToast
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_new_student_resgistration.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class NewStudentResgistrationActivity : BaseActivity(),View.OnClickListener {

    /**
     * Created on first use, so it is built once per activity and only when a request starts;
     * showProgress and hideProgress are paired across each request and its callbacks.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this)
    }
    /**
     * The image chooser dialog; the gallery and camera branches of onClick dismiss it with !!,
     * which holds because those buttons only exist inside this dialog after showImagePickDialog
     * has set it.
     */
    var dialog: Dialog? = null
    /**
     * month, day and year hold the last picked date, with month zero-based as DatePicker gives it;
     * year 0 means nothing picked yet.
     */
    var month: Int=0
    var day: Int=0
    var year: Int=0
    /**
     * Set only when an item is picked from the section popup, and sent as the section id on
     * submit.
     */
    var class_section_id: String = ""
    /**
     * Date of birth as ddMMyyyy with no separators, for example "05032010"; it is sent next to the
     * slash-separated text shown in et_dob.
     */
    var dob:String=""
    /**
     * Sections from the latest lookup, kept so a picked popup title can be mapped back to its id.
     */
    var aapList: ArrayList<InstituteSectionListResponse.Aap> = ArrayList()
    var filePickUtils: FilePickUtils
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = null
    /**
     * Null until the picker reports a file; isValidInput refuses to submit while it is null.
     */
    var filePath: String? = null
    private var haveImageUrl:String=""
    // The section and registration requests, disposed with the activity.
    private val disposables = CompositeDisposable()
    /**
     * Receives the picked image: it stores the path, shows it in iv_profile and hides the
     * missing-photo error that validation may have shown.
     */
    private val onFileChoose: FilePickUtils.OnFileChoose = object : FilePickUtils.OnFileChoose {
        override fun onFileChoose(uri: String?, requestCode: Int) {
            Log.e("image", "File= $uri")
            filePath = uri

            setImageFromDevice(findViewById(R.id.iv_profile), uri)
            findViewById<TextView>(R.id.tv_error_profile).visibility= View.GONE

        }
    }

    /**
     * Runs at construction, before onCreate, so the picker and its callback manager already exist
     * when results or permission answers are forwarded to them.
     */
    init {
        filePickUtils = FilePickUtils(this, onFileChoose);
        lifeCycleCallBackManager = filePickUtils.callBackManager
    }

    /**
     * Passes every result to the picker's manager, which matches it against the request codes 111
     * and 115 used in onClick and then calls onFileChoose.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        lifeCycleCallBackManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The layout must be set first, because init and initControl look up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_student_resgistration)
        init(savedInstanceState)
        initControl()

    }

    /**
     * Disposing before super drops pending request callbacks, so they cannot hide progress or open
     * popups on a destroyed screen.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Capitalizes the first letter of each sentence typed into the name field.
     */
    override fun init(savedInstanceState: Bundle?) {
        findViewById<EditText>(R.id.et_name).setInputType(
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
    }

    override fun initControl() {
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_dob).setOnClickListener(this)
        findViewById<EditText>(R.id.et_class_section).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener(this)


        // Accepts an inserted chunk only if every character is a letter or space; otherwise the
        // whole chunk is replaced by "". Typing "a" is kept, but pasting "Ann2" drops all four
        // characters, not just the "2".
        findViewById<EditText>(R.id.et_father_gaurdian).filters= arrayOf(object : InputFilter {
            // Here we can restrict name only with letters
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence {
                // A deletion arrives as an empty source; returning it unchanged lets the deletion
                // go through.
                if (source == "") {
                    return source
                }
                return if (source.toString().matches("[A-Za-z ]+".toRegex())) {
                    source
                } else ""
            }
        })


        // Same letters-and-spaces rule for the student's name.
        findViewById<EditText>(R.id.et_name).filters= arrayOf(object : InputFilter {
            // Here we can restrict name only with letters
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence {
                if (source == "") {
                    return source
                }
                return if (source.toString().matches("[A-Za-z ]+".toRegex())) {
                    source
                } else ""
            }
        })

    }

    /**
     * Every view wired to this listener is non-null when clicked, which the !! relies on.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_edit -> {
                hideKeyboard(this)
                showImagePickDialog()
            }
            R.id.tv_submit -> {
                hideKeyboard(this)
                if(isValidInput()) {
                    student_registration()
                }
            }
            R.id.iv_gallery -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                // Gallery and camera use different request codes, 111 and 115, so the forwarded
                // results can be told apart.
                filePickUtils.requestImageGallery(111, true, false)
            }
            R.id.iv_camera -> {
                hideKeyboard(this)
                dialog!!.dismiss()
                filePickUtils.requestImageCamera(115, true, false)
            }
            R.id.et_class_section -> {
                hideKeyboard(this)
                // The section lookup is keyed by institute id, so an empty id stops it and puts
                // the error on that field instead.
                if (et_institute_id.text.toString().trim().isEmpty()) {
                    et_institute_id.error = getString(R.string.please_enter_class_sec)
                    et_institute_id.requestFocus()
                } else {
                    section_list()
                }
            }
            R.id.et_dob -> {
                hideKeyboard(this)
                openDatePicker()
            }
        }
    }


    /**
     * Each call builds a fresh dialog and replaces the previous reference; its two buttons route
     * back into onClick.
     */
    fun showImagePickDialog() {
         dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        dialog!!.findViewById<ImageView>(R.id.iv_gallery).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        dialog!!.show()
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only that one field is
     * marked. With no photo and an empty name, only the photo error appears. The alternate mobile
     * number is never checked.
     */
    fun isValidInput(): Boolean {

        if(filePath==null) {
            findViewById<TextView>(R.id.tv_error_profile).visibility=View.VISIBLE
            return false
        }
        else
                if (findViewById<EditText>(R.id.et_institute_id).text.length == 0) {
                    findViewById<EditText>(R.id.et_institute_id).error =
                        getString(R.string.institute_id_empty)
                    findViewById<EditText>(R.id.et_institute_id).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_institute_id).text.length != 10) {
                    findViewById<EditText>(R.id.et_institute_id).error =
                        getString(R.string.error_institute_id)
                    findViewById<EditText>(R.id.et_institute_id).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_name).text.length == 0) {
                    findViewById<EditText>(R.id.et_name).error = getString(R.string.error_name)
                    findViewById<EditText>(R.id.et_name).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_roll_number).text.length == 0) {
                    findViewById<EditText>(R.id.et_roll_number).error = getString(R.string.error_roll_no)
                    findViewById<EditText>(R.id.et_roll_number).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_class_section).text.length == 0) {
                    // Unlike the other checks, this one sets no focus, since the section field
                    // opens a lookup when clicked.
                    findViewById<EditText>(R.id.et_class_section).error =
                        getString(R.string.empty_class_section)
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_dob).text.length == 0) {
                    findViewById<EditText>(R.id.et_dob).error = getString(R.string.dob_empty)
                    findViewById<EditText>(R.id.et_dob).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_father_gaurdian).text.length == 0) {
                    findViewById<EditText>(R.id.et_father_gaurdian).error = getString(R.string.error_father_gaurdian)
                    findViewById<EditText>(R.id.et_father_gaurdian).requestFocus()
                    return false
                }
                else
                if (findViewById<EditText>(R.id.et_register_mobile_number).text.length == 0) {
                    findViewById<EditText>(R.id.et_register_mobile_number).error =
                        getString(R.string.empty_register_number)
                    findViewById<EditText>(R.id.et_register_mobile_number).requestFocus()
                    return false
                }
                else
                if ( findViewById<EditText>(R.id.et_register_mobile_number).text.toString().length != 10) {
                    findViewById<EditText>(R.id.et_register_mobile_number).error = getString(R.string.error_register_mobile)
                    findViewById<EditText>(R.id.et_register_mobile_number).requestFocus()
                    return false
                } else if (findViewById<EditText>(R.id.et_address).text.length == 0) {
                    findViewById<EditText>(R.id.et_address).error = getString(R.string.error_address)
                    findViewById<EditText>(R.id.et_address).requestFocus()
                    return false
                }

        // Reached only when no earlier check returned false.
        return true
    }


    /**
     * Opens on the last picked date, or on today's date the first time, since year 0 means nothing
     * has been picked yet.
     */
    fun openDatePicker() {
        if (year == 0) {
            val calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                year = selectedYear
                month = selectedMonth
                day = selectedDay

                // Zero-pads the day: 5 becomes "05".
                val date: String = String.format("%02d",selectedDay)
                        // DatePicker months are zero-based, so 1 is added: picking 5 March 2010
                        // gives selectedMonth = 2 and month1 = "03".
                        val month1: String = String.format("%02d",selectedMonth+1)

                // ddMMyyyy
                dob=date+month1+year
                // Shows dd/MM/yyyy, for example "05/03/2010", while dob holds "05032010" for the
                // same pick.
                et_dob.setText(String.format("%02d", selectedDay) + "/" + String.format("%02d", selectedMonth+1) + "/" + selectedYear)
            }
        }, year, month, day).show()
    }

    /**
     * Sends the trimmed institute id on the io scheduler and handles the result on the main
     * thread; the progress shown here is hidden by whichever callback runs.
     */
    private fun section_list() {
        progressDialog.showProgress()
        disposables.add(apiService.section_list(et_institute_id.text.toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { error -> onFailureInstant(error) }
                ));
    }

    /**
     * Sends each trimmed field as its own text part, plus the fixed value "USER". Arguments are
     * passed by position, so reordering them changes which value goes into which part.
     */
    private fun student_registration() {
        progressDialog.showProgress()

            // Null only if no image was picked, which validation already rules out before this is
            // called.
            val file = filePath?.let { File(it) }

           disposables.add(apiService.student_registration(
               Utility.getRequestBody(et_institute_id.text.toString().trim()),
                Utility.getRequestBody(et_name.text.toString().trim()),
                Utility.getRequestBody(et_roll_number.text.toString().trim()),
                Utility.getRequestBody(class_section_id),
                Utility.getRequestBody(et_dob.text.toString().trim()),
                Utility.getRequestBody(et_father_gaurdian.text.toString().trim()),
                Utility.getRequestBody(et_register_mobile_number.text.toString().trim()),
                Utility.getRequestBody(et_alternate_mobile.text.toString().trim()),
               Utility.getRequestBody(et_address.text.toString().trim()),
               Utility.getRequestBody(dob),
               Utility.getRequestBody("USER"),
               if (file != null) (MultipartBody.Part.createFormData(
                   "image",
                   file.name,
                   RequestBody.create(MediaType.parse("image/*"), file)
               ))  else
                   null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> onStudentRegistrationSucessInstant(response) },
                    { error -> onFailureInstant(error) }
                ));

    }

    /**
     * Only a status of 1 counts as success; any other status, or a missing one, shows the server's
     * message, or "Registration failed" when there is none.
     */
    private fun onStudentRegistrationSucessInstant(response: StudentRegisterResponse?) {
        progressDialog.hideProgress()
       // Only a status of 1 counts as success; any other status, or none, shows the server's
       // message, or a plain one when it sends none.
       if(response!!.status!=null&&response.status==1) {
           showSuccessfilPopup()
       }
       else {
           showErrorPopup(this,response.message ?: "Registration failed")
       }

    }


    /**
     * Shared by both requests: it shows the error's message, or the error's toString when the
     * message is null.
     */
    private fun onFailureInstant(throwable: Throwable?) {
        progressDialog.hideProgress()
        showShortToast(this,throwable!!.message ?: throwable.toString())
    }

    /**
     * Replaces aapList with the server's list and shows a popup with one entry per section, in
     * list order. Picking an entry copies its title into the field and stores the id of the first
     * section whose name equals it, so with duplicate names the first id wins.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress()
        aapList.clear()
        aapList = response.aapList!!
        var popup: PopupMenu = PopupMenu(this, findViewById(R.id.et_class_section))
        var i = 0
        // Walks indices 0 to size-1; an empty list gives a popup with no entries.
        while (i <= aapList.size - 1) {
            popup.menu.add(aapList[i].section!!)
            i++
        }
        popup.show()
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                findViewById<EditText>(R.id.et_class_section).setText(item.title)
                var i = 0
                while (i <= aapList.size - 1) {
                    if (aapList[i].section!! == item.title) {
                            class_section_id= aapList[i].id!!
                        return true
                    }
                    i++
                }
                // With no match, class_section_id keeps its earlier value, but the field text
                // still changes.
                return true
            }
        })
    }

    /**
     * Not cancelable, so the OK button is the only way out. It opens StartActivity with type
     * "registration"; CLEAR_TOP means that if a StartActivity already exists in the task, every
     * activity above it, this one included, is finished.
     */
    fun showSuccessfilPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var inflater: LayoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_successful, null))
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                    dialog.dismiss()
                startActivity(
                    Intent(this@NewStudentResgistrationActivity, StartActivity::class.java).putExtra("type","registration")
                    .setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                )
            }

        })
        dialog.show()
    }


}
