/*
 * Lets an admin pick a class section, list its results, add a result and delete one. Picking a
 * section sets class_section_id and calls institute_result_total_list, whose reply goes to
 * AdminResultAdapter together with the section id and this fragment. Adding posts a name and, when
 * the reply's status is not 0, opens AddMarksActivity with the section, the returned result_id and
 * the name. Deleting goes through showDeletePopup, then toasts and reloads. Replies land on the
 * onSucessInstant overload matching their type, and "IS_MARKS_LOCK" blocks both section picking
 * and adding.
 */
package com.college.school.management.mydiary.ui.admin.fragment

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
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AdminResultAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AddResultResponse
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteResultListResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.ui.admin.activity.AddMarksActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_admin_marks.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminMarksFragment : Fragment(), View.OnClickListener {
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
     * Empty until a section is picked; adding a result requires it.
     */
    var class_section_id = ""
    /**
     * Sections left after filtering; popup entries are built from it and picks are resolved
     * against it.
     */
    var aapList: ArrayList<InstituteSectionListResponse.Aap> = arrayListOf()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
           savedInstanceState: Bundle?
   ): View? {

       return inflater.inflate(R.layout.fragment_admin_marks, container, false)

    }

    /**
     * Uses synthetic view properties, so it must run after the view exists, as it does from
     * onActivityCreated.
     */
    fun initControl() {
        tv_select_class_section.setOnClickListener(this)
        tv_add_result.setOnClickListener(this)
        rv_result.layoutManager = LinearLayoutManager(context)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_add_result -> {
                // The lock is checked before the section, so a locked screen toasts the lock
                // message even with no section chosen.
                hideKeyboard(context!!)

                if((context as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_MARKS_LOCK",false)) {
                    (context as AdminHomeActivity).showShortToast(getString(R.string.marks_is_locked))
                }
                else {

                    if (class_section_id != "") {
                        showAddResulttPopup()
                    } else {
                        (context as AdminHomeActivity).showShortToast(getString(R.string.select_class_section))
                    }
                }
            }

            R.id.tv_select_class_section -> {
                hideKeyboard(context!!)
                if((context as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_MARKS_LOCK",false)){
                    (context as AdminHomeActivity).showShortToast(getString(R.string.marks_is_locked))
                }
                else{
                section_list()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }

    /**
     * Lazy, so the context is read at the first server call; declared after onActivityCreated but
     * created on first use.
     */
    private val progressDialog by lazy { CustomProgress(context!!) }

    /**
     * Fetches sections for the stored mobile; the reply builds the popup.
     */
    private fun section_list() {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService
                .section_list(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                   onSucessInstant(it)
                },
                        {
                            onFailureInstant(it)
                        })

    }

    /**
     * Only hides the progress dialog; no message is shown on failure.
     */
    private fun onFailureInstant(it: Throwable) {
        progressDialog.hideProgress()
    }

    /**
     * Sends the result name for the current section and hands the name on to the reply handler so
     * it can be passed to AddMarksActivity.
     */
    private fun institute_result_add(resultName: String) {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService.institute_result_add(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, class_section_id, resultName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSucessInstant(it, resultName)
                }, {
                    onFailureInstant(it)
                })
    }

    /**
     * Deletes by result id; the reply goes to the CommonResponse overload, which toasts and
     * reloads.
     */
    private fun institute_result_delete(result_id: String) {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService.institute_result_delete(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, result_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSucessInstant(it)
                }, {
                    onFailureInstant(it)
                })

    }

    /**
     * Loads the results of class_section_id; called after a pick and after each delete.
     */
    private fun institute_result_total_list() {
        progressDialog.showProgress()
        (context as AdminHomeActivity).apiService.institute_result_total_list(SharedPreferenceUtil.getInstance(context!!).getString("mobile", "")!!, class_section_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSucessInstant(it)
                }, {
                    onFailureInstant(it)
                })
    }

    /**
     * A new adapter on each load; it receives this fragment, and showDeletePopup is public for
     * calls from outside this class.
     */
    private fun onSucessInstant(response: InstituteResultListResponse) {
        progressDialog.hideProgress()
        rv_result.adapter = AdminResultAdapter(context!!, response.resultList, class_section_id,this)
    }

    /**
     * Status 0 only toasts; any other status toasts and then opens AddMarksActivity with the new
     * result_id.
     */
    private fun onSucessInstant(response: AddResultResponse,resultName: String) {
        progressDialog.hideProgress()
        if (response.status == 0) {
            (context as AdminHomeActivity).showShortToast(response.message!!)
        } else {
            (context as AdminHomeActivity).showShortToast(response.message!!)

            startActivity(Intent(context!!, AddMarksActivity::class.java)
                    .putExtra("class_section_id", class_section_id)
                    .putExtra("result_id", response.result_id)
                    .putExtra("name", resultName))

        }
    }

    /**
     * Copies the sections, drops those marked with status 1 in the host's cache, and shows the
     * rest by name in a popup.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse) {

        progressDialog.hideProgress()
        progressDialog.hideProgress()
        aapList.clear()
        aapList.addAll(response.aapList!!)
        // Leave out sections that have status 1 in the activity's cached section list
        if ((context as AdminHomeActivity).instituteSectionListResponse != null) {
            // Pairwise id comparison between reply and cache. Example: reply A, B, C with cache A
            // at status 1 leaves B and C.
            for (h in 0..response.aapList!!.size - 1) {
                for (o in 0..(context as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.size - 1) {
                    if ((context as AdminHomeActivity).instituteSectionListResponse!!.aapList!![o].id!!
                            == response.aapList!![h].id!!) {
                        if ((context as AdminHomeActivity).instituteSectionListResponse!!.aapList!![o].status == 1) {
                            aapList.remove(response.aapList!![h])
                        }
                    }
                }
            }
        }

        // The popup is still shown after this toast, with no entries.
        if (aapList.size == 0) {
            (context as AdminHomeActivity).showShortToast("No Class_Section found")
        }

        val menu = PopupMenu(context, tv_select_class_section)
        for (i in 0..aapList.size - 1) {
            menu.menu.add(aapList[i].section!!)
        }
        menu.show()
        // The reload runs after the loop even if no name matched, so it then uses the previous
        // class_section_id.
        menu.setOnMenuItemClickListener { item ->
            tv_select_class_section.text = item.title
            for (i in 0..aapList.size - 1) {
                if (aapList[i].section!! == item.title) {
                    class_section_id = aapList[i].id!!
                    break
                }
            }
            institute_result_total_list()
            true
        }
    }

    /**
     * Handles delete replies: toasts the message and reloads the list.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        (context as AdminHomeActivity).showShortToast(response.message!!)
        institute_result_total_list()
    }


    /**
     * Full-width dialog that cannot be closed by tapping outside. Save rejects a name that is
     * blank after trimming, and otherwise sends the text as typed and dismisses.
     */
    private fun showAddResulttPopup() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_result, null)
        dialog.setContentView(view)
        dialog.window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.et_result_name).text.toString().trim() == "") {
                (context as AdminHomeActivity).showShortToast(getString(R.string.empty_result_name))
            } else {
                institute_result_add(dialog.findViewById<EditText>(R.id.et_result_name).text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Confirmation for removing result_is, the id of a result; Yes deletes and dismisses, No only
     * dismisses.
     */
    fun showDeletePopup(result_is: String) {
        val remove_dialog = Dialog(context)
        remove_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        remove_dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_confirmation, null)
        remove_dialog.setContentView(view)
        remove_dialog.setCancelable(false)
        remove_dialog.findViewById<TextView>(R.id.tv_subject).text=getString(R.string.remove_result)

        remove_dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener {
            remove_dialog.dismiss()
        }
        remove_dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            institute_result_delete(result_is)
            remove_dialog.dismiss()
        }
        remove_dialog.show()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminMarksFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminMarksFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
