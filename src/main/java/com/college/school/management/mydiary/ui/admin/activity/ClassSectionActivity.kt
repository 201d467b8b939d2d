/*
 * An admin screen for listing, adding, renaming and deleting class sections held on a server.
 * Opening the screen loads the list once. Three dialogs collect input or confirmation, and each
 * one leads to a single request that carries the "mobile" value from shared preferences. Every
 * request runs on the io scheduler and delivers its result on the main thread. Add, update and
 * delete each reload the whole list after they succeed, so the RecyclerView always shows the
 * server's state. All failures go to one shared handler.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AdminClassSectionAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteAddSectionResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_class_section.*

class ClassSectionActivity : BaseActivity(), View.OnClickListener {

    // Created on first use and shared by all four requests. Each request shows it, and each
    // success or failure handler hides it.
    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_section)
        // Runs after setContentView because the synthetic view references such as rv_class look up
        // views in the inflated layout. It also starts the first list load.
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Set before section_list so that the adapter assigned in the response handler has a
        // layout manager to lay it out.
        rv_class.layoutManager = LinearLayoutManager(this)
        section_list()
    }

    override fun initControl() {
        iv_back.setOnClickListener(this)
        tv_add_class_section.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The !! throws if the view is null. Only the two views registered in initControl route
        // here, and any other id matches no branch and does nothing.
        when (v!!.id) {
            R.id.iv_back -> {
                hideKeyboard(this)
                onBackPressed()
            }
            R.id.tv_add_class_section -> {
                hideKeyboard(this)
                showAddClassPopup()
            }
        }
    }

    private fun showAddClassPopup() {
        // A new Dialog is built on each call. The transparent window background leaves only the
        // inflated layout visible.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_add_new_class_section, null))
        // Called after setContentView so the dialog spans the full screen width while its height
        // fits the content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dialog is not cancelable, so back presses and outside touches are ignored and only
        // Cancel or Done close it.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_done).setOnClickListener {
            if (isValidInput(dialog)){
                // Sent as "<class>_<section>" with all spaces removed
                val classSection = "${dialog.findViewById<EditText>(R.id.et_add_class_name).text.toString().trim().replace(" ","")}_" +
                        "${dialog.findViewById<EditText>(R.id.et_add_section_name).text.toString().trim().replace(" ","")}"
                // For example, a class of " 10 A" and a section of "Blue" are sent as "10A_Blue".
                section_add(classSection)
            }
            // This runs whether or not validation passed. After an empty field the user sees a
            // toast, the dialog closes, and the dialog must be reopened to try again.
            dialog.dismiss()
        }

        dialog.show()
    }

    // Checks the class field before the section field and returns at the first empty one, so each
    // call shows at most one toast. Because the text is trimmed first, input made only of
    // whitespace counts as empty.
    fun isValidInput(dialog: Dialog): Boolean {
        if (dialog.findViewById<EditText>(R.id.et_add_class_name).text.toString().trim().isEmpty()) {
            showShortToast(this, getString(R.string.empty_class_name))
            return false
        }
        if (dialog.findViewById<EditText>(R.id.et_add_section_name).text.toString().trim().isEmpty()) {
            showShortToast(this, getString(R.string.empty_section))
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // Only the presence of the "type" key is checked, not its value. When the key is present
        // the admin home screen is started before this one finishes. Otherwise the activity just
        // finishes.
        if (intent.hasExtra("type")){
            startActivity(Intent(this, AdminHomeActivity::class.java))
        }
        finish()
    }

    // Asks for confirmation before deleting. Yes sends the delete request and then dismisses the
    // dialog, and the list reloads once the server replies.
    fun showDeleteClassPopup(section_id: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.delete_subject)
        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            this.section_delete(section_id)
            dialog.dismiss()
        }

        dialog.show()
    }

    // Unlike the add dialog, this one stays open while either field is empty and closes only after
    // the request is sent. It trims only the ends of the text, so inner spaces remain: "10 A" and
    // " Red " become "10 A_Red".
    fun showEditClassPopup(section_id: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_edit_class_section, null))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_edit_class_cancel).setOnClickListener {
            hideKeyboard(this)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_edit_class_done).setOnClickListener {
            hideKeyboard(this)
            val className = dialog.findViewById<EditText>(R.id.et_class_name).text.toString()
            // Comparing the trimmed text with "" has the same effect as the isEmpty check in
            // isValidInput.
            if (className.trim().equals("")){
                showShortToast(this, this.getString(R.string.please_enter_class_name))
            } else {
                val sectionName = dialog.findViewById<EditText>(R.id.et_section_name).text.toString()
                if (sectionName.trim().equals("")){
                    showShortToast(this, this.getString(R.string.please_enter_section_name))
                } else {
                    this.section_update(section_id, "${dialog.findViewById<EditText>(R.id.et_class_name).text.toString().trim()}_" +
                            "${dialog.findViewById<EditText>(R.id.et_section_name).text.toString().trim()}")
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    // Any call to getString that returns null makes the !! throw before the request is built. A
    // missing key yields the default "" instead.
    private fun section_list() {
        progressDialog.showProgress()
        val apiService: ApiInterface = getApiService()
        // The network call is made on an io thread. observeOn moves the callbacks to the main
        // thread so they can update views.
        apiService.section_list(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { throwable -> onFailureInstant(throwable) }
                )
    }

    // Every request shares this handler. It hides the progress dialog, shows the error and leaves
    // the current list unchanged.
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }

    // Replaces the adapter on every load instead of updating the old one.
    private fun onSucessInstant(response: InstituteSectionListResponse?) {
        progressDialog.hideProgress()
        // A null response or null aapList throws here. An empty list shows the no-data label and
        // an empty adapter in place of the previous one.
        if (response!!.aapList!!.size > 0) {
            tv_no_data.visibility = View.GONE
            // Each item is non-null asserted and the list is sorted ascending by its section
            // value. The sorted copy is wrapped in an ArrayList before it is given to the adapter.
            response.aapList!!.sortedBy { it!!.section }.let {
                rv_class.adapter = AdminClassSectionAdapter(this, ArrayList(it))
            }
        } else {
            tv_no_data.visibility = View.VISIBLE
            rv_class.adapter = AdminClassSectionAdapter(this, ArrayList())
        }
    }

    // section_name is the combined "<class>_<section>" string built in the add dialog.
    private fun section_add(section_name: String) {
        progressDialog.showProgress()
        val apiService: ApiInterface = getApiService()
        apiService.section_add(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, section_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onAddClassSucess(response) },
                        { throwable -> onFailureInstant(throwable) }
                )
    }

    // Sends the existing id together with the new combined name, so the server renames that
    // section in place.
    private fun section_update(section_id: String, section_name: String) {
        progressDialog.showProgress()
        val apiService: ApiInterface = getApiService()
        apiService.section_update(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, section_id, section_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onUpdateClassSucess(response) },
                        { throwable -> onFailureInstant(throwable) }
                )
    }

    // Only the id is sent along with the mobile value.
    private fun section_delete(section_id: String) {
        progressDialog.showProgress()
        val apiService: ApiInterface = getApiService()
        apiService.section_delete(SharedPreferenceUtil.getInstance(this).getString("mobile", "")!!, section_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onDeleetClassSucess(response) },
                        { throwable -> onFailureInstant(throwable) }
                )
    }

    // message!! throws if the server omits a message. section_list then shows the progress dialog
    // again while the list reloads.
    private fun onAddClassSucess(response: InstituteAddSectionResponse) {
        hideKeyboard(this)
        progressDialog.hideProgress()
        showShortToast(this, response.message!!)
        this.section_list()
    }

    // A null response or a null message throws before the list reloads.
    private fun onUpdateClassSucess(response: CommonResponse?) {
        hideKeyboard(this)
        progressDialog.hideProgress()
        showShortToast(this, response!!.message!!)
        this.section_list()
    }

    // Unlike the add and update handlers, this one does not hide the keyboard, since no text entry
    // leads here.
    private fun onDeleetClassSucess(response: CommonResponse?) {
        progressDialog.hideProgress()
        showShortToast(this, response!!.message!!)
        this.section_list()
    }
}
