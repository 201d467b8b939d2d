/*
 * Lets an admin pick a class section and manage its subjects: list, add and delete. Tapping the
 * section label fetches sections and shows them in a popup; picking one sets class_section_id and
 * calls subject_list, whose reply fills rv_subject through AdminSubjectAdapter, which also
 * receives this fragment. Adding and deleting each call the server and reload the list when the
 * reply has status 1; showDeleteSubjectPopup is public so it can be called from outside this
 * class. Picking a section and adding are both refused while the "IS_DIARY_LOCK" preference is
 * set. Views are reached through Kotlin synthetic properties on view!!, so they work only while
 * the fragment's view exists.
 */
package com.college.school.management.mydiary.ui.admin.fragment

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
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AdminSubjectAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AddSubjectResponse
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.SubjectListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_admin_diary.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminDiaryFragment : Fragment(), View.OnClickListener {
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
     * Empty until a section is picked; adding a subject requires it, and every subject call sends
     * it.
     */
    var class_section_id = ""

    /**
     * Filled from each section reply after filtering; elements are nullable and unwrapped with !!
     * where read.
     */
    var aapList = ArrayList<InstituteSectionListResponse.Aap?>()

    /**
     * Lazy, so the context is first read at the first server call, once attached.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_diary, container, false)
    }

    /**
     * Runs from onActivityCreated, when view!! is non-null; wires both labels and gives rv_subject
     * a vertical layout.
     */
    fun initControl() {
        view!!.tv_select_class_section.setOnClickListener(this)
        view!!.tv_add_subject.setOnClickListener(this)
        view!!.rv_subject.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Both branches hide the keyboard and check the diary lock before anything else.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_select_class_section -> {
                context!!.hideKeyboard()
                val sharedPreferenceUtil = (context as AdminHomeActivity).sharedPreferenceUtil!!
                if (sharedPreferenceUtil.getBoolean("IS_DIARY_LOCK", false)) {
                    (context as AdminHomeActivity).showShortToast(getString(R.string.diary_is_locked))
                } else {
                    section_list()
                }
            }
            R.id.tv_add_subject -> {
                context!!.hideKeyboard()
                val sharedPreferenceUtil = (context as AdminHomeActivity).sharedPreferenceUtil!!
                if (sharedPreferenceUtil.getBoolean("IS_DIARY_LOCK", false)) {
                    (context as AdminHomeActivity).showShortToast(getString(R.string.diary_is_locked))
                } else {
                    // A subject is added to the current section, so one must be picked first.
                    if (class_section_id == ""){
                        (context as AdminHomeActivity).showShortToast(getString(R.string.please_select_class_section))
                    } else {
                        showAddSubjectPopup()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }

    /**
     * Full-width dialog that cannot be closed by tapping outside. Done rejects blank (after trim)
     * input with a toast and keeps the dialog open; otherwise it sends the trimmed name and
     * dismisses.
     */
    private fun showAddSubjectPopup() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_add_new_subject, null))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        dialog.findViewById<TextView>(R.id.tv_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val editText = dialog.findViewById<EditText>(R.id.et_subject)
                if (editText.text.toString().trim() == ""){
                    (context as AdminHomeActivity).showShortToast(getString(R.string.subject_name_can_not_be_empty))
                } else {
                    subject_add(dialog.findViewById<EditText>(R.id.et_subject).text.toString().trim())
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Reuses the shared confirmation layout with the remove-subject text; Yes deletes the given
     * subject id and dismisses, No just dismisses.
     */
    fun showDeleteSubjectPopup(subject_id: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.remove_subject)

        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                subject_delete(subject_id)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Fetches sections for the stored mobile; the reply builds the popup in onSucessInstant.
     */
    private fun section_list() {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
                .section_list(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { e -> onFailureInstant(e) }
                )
    }

    /**
     * Loads subjects for class_section_id; the reply replaces rv_subject's adapter.
     */
    private fun subject_list() {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
                .subject_list(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, class_section_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSubjectListSucessInstant(response) },
                        { e -> onFailureInstant(e) }
                )
    }

    /**
     * Sends the new subject for the current section; the reply is handled by
     * onAddSubjectSucessInstant.
     */
    private fun subject_add(subject: String) {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
                .subject_add(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, class_section_id, subject)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onAddSubjectSucessInstant(response) },
                        { e -> onFailureInstant(e) }
                )
    }

    /**
     * Deletes by subject id alone, without the section id.
     */
    private fun subject_delete(subject_id: String) {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
                .subject_delete(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, subject_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onDeleteSubjectSucessInstant(response) },
                        { e -> onFailureInstant(e) }
                )
    }

    /**
     * Only hides the progress dialog; failures show no message in this fragment.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
    }

    /**
     * Copies the sections, drops those the host's cache marks with status 1, and shows the rest by
     * name in a popup.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress()

        aapList.clear()
        aapList.addAll(response.aapList!!)

        // Drop sections that the activity's cached list marks with status 1
        if ((context as AdminHomeActivity).instituteSectionListResponse != null){
            // Ids are compared pairwise between the reply and the cache. Example: reply A, B with
            // cache B at status 1 leaves only A.
            for (i in 0..response.aapList!!.size - 1){
                for (j in 0..(context as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.size - 1){
                    if ((context as AdminHomeActivity).instituteSectionListResponse!!.aapList!![j]!!.id!! == response.aapList!![i]!!.id!!){
                        if ((context as AdminHomeActivity).instituteSectionListResponse!!.aapList!![j]!!.status == 1){
                            aapList.remove(response.aapList!![i]!!)
                        }
                    }
                }
            }
        }

        // The popup is still shown after this toast, with no entries.
        if (aapList.size == 0){
            (context as AdminHomeActivity).showShortToast("No Class_Section found")
        }
        val menu = PopupMenu(context, view!!.tv_select_class_section)
        for (i in 0..aapList.size - 1) {
            menu.menu.add(aapList[i]!!.section!!)
        }
        menu.show()

        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The label changes before the lookup, so if no name matches, the label shows the
                // pick while class_section_id and the subject list stay as before.
                view!!.tv_select_class_section.setText(item.title)
                for (i in 0..aapList.size - 1) {
                    // Lookup is by name, so the first section with the picked name wins.
                    if (aapList[i]!!.section!! == item.title) {
                        class_section_id = aapList[i]!!.id!!
                        subject_list()
                        return true
                    }
                }
                return true
            }
        })
    }

    /**
     * Builds a new adapter on each load; tv_no_data is shown when the subject list is empty and
     * hidden otherwise.
     */
    private fun onSubjectListSucessInstant(response: SubjectListResponse) {
        progressDialog.hideProgress()
        view!!.rv_subject.adapter =
                AdminSubjectAdapter(context!!, this, response.aapList!!)
        if (response.aapList!!.size > 0) {
            view!!.tv_no_data.visibility = View.GONE
        } else {
            view!!.tv_no_data.visibility = View.VISIBLE
        }
    }

    /**
     * Reloads only when status is 1; the server message is toasted whatever the status.
     */
    private fun onAddSubjectSucessInstant(response: AddSubjectResponse) {
        progressDialog.hideProgress()
        if (response.status != null && response.status == 1) {
            subject_list()
        }
        (context as AdminHomeActivity).showShortToast(response.message!!)
    }

    /**
     * Same as for add: reload on status 1, then toast the message.
     */
    private fun onDeleteSubjectSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        if (response.status != null && response.status == 1) {
            subject_list()
        }
        (context as AdminHomeActivity).showShortToast(response.message!!)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminDiaryFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminDiaryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
