/*
 * Shows the parent's class timetable in a two-column grid and fetches it again from the API each
 * time the fragment resumes. onActivityCreated sets the grid layout manager before any fetch.
 * onResume then sends the request with the institute id and class section read from shared
 * preferences. The RxJava chain runs the request on the io scheduler and delivers the result on
 * the main thread. On success the list and a no-data label are swapped, and on failure a toast is
 * shown; both hide the progress dialog shown at the start, and pending requests are disposed in
 * onDestroyView.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentTimeTableAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentTimeTableListResponse
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentScheduleFragment : Fragment(), View.OnClickListener {

    /**
     * Created on first use, which is the first fetch in onResume when a context is attached; the
     * same dialog is shown and hidden on every later fetch.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }
    // The timetable requests, cleared with the view they fill.
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_schedule, container, false)
    }

    fun initControl() {
        // Two items per row; the manager is set once per view and stays when later fetches replace
        // the adapter.
        view!!.findViewById<RecyclerView>(R.id.rv_time_table).layoutManager =
            GridLayoutManager(context!!, 2)


    }

    override fun onResume() {
        super.onResume()
        std_timetable_details()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        val id = v!!.id
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }


    /**
     * Runs on every onResume, so coming back to this fragment fetches again, and the progress
     * dialog stays up until one of the two callbacks runs.
     */
    private fun std_timetable_details() {

        progressDialog.showProgress()
        // The context is cast to ParentHomeActivity, so the fragment must be hosted by that
        // activity; both preference reads fall back to their given defaults when the keys are
        // missing.
        disposables.add((context as ParentHomeActivity).getApiService().std_timetable_details(
            SharedPreferenceUtil.getInstance(context!!)
                .getString("inst_id", "")!!,
            SharedPreferenceUtil.getInstance(context!!)
                .getString("class_section", "")!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onSucessInstant(it) },
                { this.onFailureInstant(it) }
            ))
    }

    private fun onSucessInstant(response: StudentTimeTableListResponse) {
        progressDialog.hideProgress()

        // tiletableList must be non-null or the !! throws; a list of size 0 takes the else branch,
        // which shows tv_no_data and hides the grid.
        if (response.tiletableList!!.size > 0) {
            view!!.findViewById<RecyclerView>(R.id.rv_time_table).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            // A new adapter is built for each response, so each fetch replaces the whole grid
            // content.
            val adapter = StudentTimeTableAdapter(context!!, response.tiletableList!!)
            view!!.findViewById<RecyclerView>(R.id.rv_time_table).adapter = adapter
        }else{
            view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rv_time_table).visibility = View.GONE
        }

    }

    private fun onFailureInstant(e: Throwable) {
        // Shows the exception's message, or its toString when the message is null.
        progressDialog.hideProgress()
        (context as ParentHomeActivity).showShortToast(e.message ?: e.toString())
    }
}
