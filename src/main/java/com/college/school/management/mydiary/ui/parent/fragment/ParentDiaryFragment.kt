/*
 * Shows the subject list for a parent's diary, reloaded each time the fragment resumes.
 * onActivityCreated gives the RecyclerView a linear layout manager. onResume shows a progress
 * dialog and asks the host's apiService for subjects, passing two values read from shared
 * preferences. The RxJava request runs on the io scheduler and reports on the main thread, where
 * success fills or hides the list and failure shows a toast. Pending requests are kept in a
 * CompositeDisposable that is cleared with the view, and the host activity must be a
 * ParentHomeActivity or the cast throws.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentSubjectAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentSubjectListResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class ParentDiaryFragment : Fragment(), View.OnClickListener {
    /**
     * Built on first use, so the fragment must be attached by then or context!! throws; the
     * request start and both result handlers share this one dialog.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(this@ParentDiaryFragment.context!!)
    }
    // The subject requests, cleared with the view they fill.
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_parent_diary, container, false)
    }

    @SuppressLint("WrongConstant")
    fun initControl() {
        // Only the layout manager is set here; the adapter is attached later in onSucessInstant,
        // once subjects arrive.
        requireView().findViewById<RecyclerView>(R.id.rv_diary).layoutManager =
            LinearLayoutManager(context!!)
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back to the screen sends a fresh request and
        // replaces the adapter.
        std_subject_list()
    }

    override fun onDestroyView() {
        // clear() disposes the pending requests but leaves the container open, so the next view's
        // requests can still be added; dispose() would make later add calls dispose them at once.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }

    private fun std_subject_list() {
        progressDialog.showProgress()
        // A missing preference key yields the given default rather than null, so the request is
        // still sent; each call looks up SharedPreferenceUtil again through context!!.
        disposables.add((context as ParentHomeActivity).apiService.std_subject_list(
            SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!,
            SharedPreferenceUtil.getInstance(context!!).getString("class_section", "")!!
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { s -> onSucessInstant(s) },
                { t -> onFailureInstant(t) }
            ))
    }

    /**
     * Hides the progress dialog before any view work. subList must be non-null; an empty list
     * shows tv_no_data and hides rv_diary, and a non-empty one shows rv_diary with a new adapter.
     */
    private fun onSucessInstant(response: StudentSubjectListResponse) {
        progressDialog.hideProgress()
        if (response.subList!!.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_diary).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            // A new adapter is built for each response, so a list shown after an earlier resume is
            // dropped rather than updated.
            val subjectAdapter = StudentSubjectAdapter(context!!, response.subList!!)
            requireView().findViewById<RecyclerView>(R.id.rv_diary).adapter = subjectAdapter
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_diary).visibility = View.GONE
        }
    }

    /**
     * The catch covers a context that is missing or not a BaseActivity; then no toast appears.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        try {
            (context as BaseActivity).showShortToast(throwable.message ?: throwable.toString())
        } catch (e: Exception) {
        }
    }

}
