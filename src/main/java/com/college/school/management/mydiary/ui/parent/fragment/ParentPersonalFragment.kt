/*
 * Shows a parent's personal messages in a list and lets them remove one after a confirmation
 * dialog. onActivityCreated gives the RecyclerView a vertical linear layout, then every onResume
 * fetches the list through the host ParentHomeActivity's apiService, with institute, class section
 * and user id read from SharedPreferenceUtil. Requests run on the io scheduler and deliver on the
 * main thread to the overloaded onSucessInstant handlers. A successful delete toasts the server
 * message and reloads the list. The host must be a ParentHomeActivity, because each request casts
 * context to it.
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
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.StudentPersonalMessageAdapter
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.StudentPersonalMessageListResponse
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentPersonalFragment : Fragment(), View.OnClickListener {
    /**
     * Built on first use, which is the first showProgress call, so context must be attached by
     * then or the !! throws. The list and delete requests share this one dialog.
     */
    private val progressDialog: CustomProgress by lazy {
        CustomProgress(context!!)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_personal, container, false)
    }

    /**
     * Must run after the view exists, since requireView throws before onCreateView returns, and
     * onActivityCreated meets that need. It only sets the layout manager; the adapter arrives with
     * the first list response.
     */
    fun initControl() {
        val rv_personal = requireView().findViewById<RecyclerView>(R.id.rv_personal)
        val linearLayoutManager = LinearLayoutManager(context!!)
        rv_personal.layoutManager = linearLayoutManager
    }

    /**
     * Reloads on every resume, so returning to this screen refreshes the messages.
     */
    override fun onResume() {
        super.onResume()
        std_message_list()
    }

    override fun onClick(v: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
    }

    /**
     * Sends the message id together with the stored institute id, or an empty string when none is
     * stored. Which onSucessInstant overload runs is fixed at compile time by the type the request
     * emits.
     */
    private fun std_message_delete(sms_id: String) {
        progressDialog.showProgress()
        ((context as ParentHomeActivity).apiService.std_message_delete(
            SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!,
            sms_id
        ))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSucessInstant(response) },
                { e -> onFailureInstant(e) })
    }

    /**
     * All three keys fall back to empty strings when absent, so the request is still sent. A
     * successful delete also ends up here, because the delete handler calls this method.
     */
    private fun std_message_list() {
        progressDialog.showProgress()
        ((context as ParentHomeActivity).apiService.std_message_list(
            SharedPreferenceUtil.getInstance(context!!).getString("inst_id", "")!!,
            SharedPreferenceUtil.getInstance(context!!).getString("class_section", "")!!,
            SharedPreferenceUtil.getInstance(context!!).getString("id", "")!!
        ))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSucessInstant(response) },
                { e -> onFailureInstant(e) })
    }

    /**
     * Refreshes the list once the server confirms a delete. The message must be non-null, or the
     * !! throws inside the subscriber.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()
        (context as ParentHomeActivity).showShortToast(
            response.message!!.toString()
        )
        std_message_list()
    }

    private fun onSucessInstant(response: StudentPersonalMessageListResponse) {
        progressDialog.hideProgress()
        // A null messageList throws here. An empty list hides the RecyclerView and shows the
        // tv_no_data label in its place.
        if (response.messageList!!.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_personal).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            // The list is shown reversed, so a server list [a, b, c] appears as c, b, a. Each load
            // builds a new adapter that replaces the old one, and the fragment itself is passed to
            // it.
            val mAdapter =
                StudentPersonalMessageAdapter(context!!, response.messageList!!.reversed(), this)
            requireView().findViewById<RecyclerView>(R.id.rv_personal).adapter = mAdapter
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_personal).visibility = View.GONE
        }
    }

    /**
     * Exceptions from the toast are swallowed, such as a null message hitting !! or a context that
     * is not a ParentHomeActivity. In that case a failed request only hides the progress dialog.
     */
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        try {
            (context as ParentHomeActivity).showShortToast(throwable.message!!)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens a confirmation dialog with no title, a transparent window background and cancelable
     * set to false, so only the yes and no buttons close it.
     */
    fun showDeleteMessagePopup(sms_id: String) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirmation, null))
        dialog.setCancelable(false)
        val tv_subject = dialog.findViewById<TextView>(R.id.tv_subject)
        tv_subject.text = getString(R.string.remove_sms)
        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener {
            dialog.dismiss()
        }
        // Starts the delete request before dismissing the dialog; its result arrives later through
        // the subscriber.
        dialog.findViewById<TextView>(R.id.tv_yes)
            .setOnClickListener {
                std_message_delete(sms_id)
                dialog.dismiss()
            }
        dialog.show()
    }
}
