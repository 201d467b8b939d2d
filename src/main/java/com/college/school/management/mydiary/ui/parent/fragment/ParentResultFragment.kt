/*
 * Loads exam results for the parent's class section and shows them in a RecyclerView.
 * onActivityCreated calls initControl, which sets a linear layout manager and at once requests the
 * list through the host ParentHomeActivity's apiService. Responses come back on the main thread to
 * fill the adapter or show the no-data label. This fetch runs once per created view rather than on
 * every resume.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentResultListAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentResultListResponse
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentResultFragment : Fragment(), View.OnClickListener {
    /**
     * Built lazily on the first showProgress call, which needs an attached context.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_result, container, false)
    }

    /**
     * Runs once per view creation, so results are fetched when the view is created, not each time
     * the fragment resumes.
     */
    fun initControl() {
        val rv_result = requireView().findViewById<RecyclerView>(R.id.rv_result)
        val linearLayoutManager = LinearLayoutManager(context!!)
        rv_result.layoutManager = linearLayoutManager
        std_result_list()
    }

    override fun onClick(v: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }

    /**
     * Institute id and class section come from shared preferences and are empty strings when
     * unset. The request is dispatched on io and observed on the main thread.
     */
    private fun std_result_list() {
        progressDialog.showProgress()
        ((context as ParentHomeActivity).apiService.std_result_list(
            SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!,
            SharedPreferenceUtil.getInstance(context!!).getString("class_section", "")!!
        ))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSucessInstant(response) },
                { e -> onFailureInstant(e) })
    }

    /**
     * A null resultList throws at the !! check. The empty-list label is toggled, but the
     * RecyclerView stays visible and gets an adapter even for an empty list. The stored user id is
     * passed to the adapter along with the results.
     */
    private fun onSucessInstant(response: StudentResultListResponse) {
        progressDialog.hideProgress()
        if (response.resultList!!.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        }
        val rv_result = requireView().findViewById<RecyclerView>(R.id.rv_result)
        val mAdapter = StudentResultListAdapter(
            context!!,
            response.resultList!!,
            SharedPreferenceUtil.getInstance(context!!).getString("id", "")!!
        )
        rv_result.adapter = mAdapter
    }

    /**
     * Only hides the progress dialog and shows no message; any exception from hiding it is
     * swallowed.
     */
    private fun onFailureInstant(throwable: Throwable) {
        try {
            progressDialog.hideProgress()
        } catch (e: Exception) {
        }
    }
}
