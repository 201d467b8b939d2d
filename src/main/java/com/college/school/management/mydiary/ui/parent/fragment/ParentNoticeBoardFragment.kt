/*
 * Shows the parent's notice board for the institution id stored in shared preferences, fetched
 * through the host ParentHomeActivity's API service. Once the activity is created, the list gets
 * its layout manager and the first fetch starts. List and delete requests run on the IO scheduler
 * and report back on the main thread, where the overload of onSucessInstant is picked by response
 * type. A successful delete toasts the server message and then re-fetches the list. Deletion is
 * started from a confirmation dialog.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentNoticeBoardAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.StudentNoticeBoardListResponse
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_parent_notice_board.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentNoticeBoardFragment : Fragment(), View.OnClickListener {


    /**
     * Built on first use, so the fragment must already be attached to a context. Each request
     * shows this progress dialog and each of its callbacks hides it.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }
    // The list and delete requests, cleared with the view they fill.
    private val disposables = CompositeDisposable()


    /**
     * Only inflates the layout; the views are set up later, in onActivityCreated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_notice_board, container, false)
    }

    /**
     * Gives the list a vertical layout manager; this has to happen before the list callback
     * attaches an adapter.
     */
    fun initControl() {

        rv_notice_board.layoutManager=LinearLayoutManager(context!!)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before the fetch so the list is ready when its response arrives.
        initControl()
        std_noticeboard_list()
    }


    /**
     * Reads "inst_id" with an empty default and casts the context to ParentHomeActivity, so this
     * fragment only works inside that activity. The result goes to the
     * StudentNoticeBoardListResponse overload.
     */
    private fun std_noticeboard_list() {
        progressDialog.showProgress()
        disposables.add((context as ParentHomeActivity).apiService.std_noticeboard_list(SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> this.onSucessInstant(response) }
                ) { e -> this.onFailureInstant(e) })
    }

    /**
     * Sends the institution id with the notice id; its CommonResponse goes to the overload that
     * reloads the list.
     */
    fun std_noticeboard_delete(noticeboard_id: String) {
        progressDialog.showProgress()
        disposables.add((context as ParentHomeActivity).apiService.std_noticeboard_delete(SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!, noticeboard_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> this.onSucessInstant(response) }
                ) { e -> this.onFailureInstant(e) })
    }


    /**
     * Handles the delete result: the progress dialog is hidden, then shown again at once by the
     * reload.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        showShortToast(context as ParentHomeActivity, response.message!!)
        std_noticeboard_list()

    }


    /**
     * Builds a new adapter on every load from the list in reverse order, so notices [A, B, C]
     * appear as C, B, A. The fragment itself is passed to the adapter. An empty list shows the
     * no-data text instead.
     */
    private fun onSucessInstant(response: StudentNoticeBoardListResponse) {
        progressDialog.hideProgress()

        if (response.noticeList!!.size > 0) {
            rv_notice_board.visibility = View.VISIBLE
            tv_no_data.visibility = View.GONE
            val adapter = StudentNoticeBoardAdapter(context!!, response.noticeList!!.reversed(), this)
            rv_notice_board.adapter = adapter
        }
        else {
            tv_no_data.visibility = View.VISIBLE
            rv_notice_board.visibility = View.GONE
        }
    }

    /**
     * Hiding the progress dialog first keeps a failed request from leaving it on screen.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        try {
            // The toast shows only while the fragment is visible.
            if (isVisible)
                showShortToast(context as ParentHomeActivity, throwable.message ?: throwable.toString())
        } catch (e: Exception) {
            // the error toast is skipped when it cannot be shown
        }
    }


    /**
     * Not cancelable, so only Yes or No closes it. Yes starts the delete and then dismisses, and
     * the delete's progress dialog takes over.
     */
    fun showDeleteNoticePopup(notice_id: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)
        (dialog.findViewById(R.id.tv_subject) as TextView).setText(getString(R.string.remove_notice))

        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener { v -> dialog.dismiss() }

        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener { v ->
            std_noticeboard_delete(notice_id)
            dialog.dismiss()
        }



        dialog.show()
    }


}
