/*
 * Shows a class section's details screen with a vertical subject list, and opens modal dialogs for
 * adding, editing or deleting subjects and for editing the class section. onCreate sets the
 * layout, then init gives the list a linear layout manager, and initControl wires the back, edit
 * and add-subject views to onClick, which dispatches on the view id. Each popup builds its own
 * untitled Dialog from an inflated layout and makes it non-cancelable, so back presses and outside
 * taps do not close it. On confirm, each popup shows a short toast and dismisses without reading
 * input or changing any data.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.showShortToast
import kotlinx.android.synthetic.main.activity_admin_class_section_details.*

class AdminClassSectionDetailsActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init and initControl, because both look up views inside
        // it.
        setContentView(R.layout.activity_admin_class_section_details)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Only a layout manager is attached here, so rows stack top to bottom once the list has
        // content.
        val rv_subject: RecyclerView = findViewById(R.id.rv_subject)
        rv_subject.layoutManager = LinearLayoutManager(this)
    }

    override fun initControl() {
        this.iv_back.setOnClickListener(this)
        this.iv_edit.setOnClickListener(this)
        this.tv_add_subject.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v!! throws if a null view arrives; ids that match no branch do nothing.
        when (v!!.id) {
            R.id.iv_back -> {
                // The soft keyboard is closed first so it does not stay over the dialog or outlive
                // the screen.
                hideKeyboard(this)
                finish()
            }
            R.id.iv_edit -> {
                hideKeyboard(this)
                showEditClassPopup()
            }
            R.id.tv_add_subject -> {
                hideKeyboard(this)
                showAddSubjectPopup()
            }
        }
    }

    private fun showAddSubjectPopup() {
        val dialog = Dialog(this)
        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The layout is inflated with a null parent, so its root layout params are dropped; the
        // explicit setLayout below restores full width with wrapped height.
        val layoutInflater =
            getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(
            layoutInflater.inflate(
                R.layout.dialog_add_new_subject,
                null
            )
        )

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        // Views are found in the dialog's content, not the activity; if an id is missing,
        // assigning null to the non-null TextView throws.
        val tv_cancel: TextView = dialog.findViewById(R.id.tv_cancel)
        tv_cancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        val tv_done: TextView = dialog.findViewById(R.id.tv_done)
        // Done only toasts and dismisses; nothing typed in the dialog is read.
        tv_done.setOnClickListener(View.OnClickListener {
            showShortToast(this,getString(R.string.new_subject_added_sucessfully))
            dialog.dismiss()
        })
        dialog.show()
    }

    // Uses the same dialog pattern as the add popup, with ids specific to the edit-subject layout.
    fun showEditSubjectPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutInflater =
            getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(
            layoutInflater.inflate(
                R.layout.dialog_edit_subject,
                null
            )
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        val tv_cancel: TextView = dialog.findViewById(R.id.tv_edit_subject_cancel)
        tv_cancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        val tv_done: TextView = dialog.findViewById(R.id.tv_edit_subject_done)
        tv_done.setOnClickListener(View.OnClickListener {
            showShortToast(this,getString(R.string.subject_name_updated_sucessfully))
            dialog.dismiss()
        })
        dialog.show()
    }


    // This popup skips setLayout, so the window keeps the default dialog width rather than
    // matching the parent.
    fun showDeleteSubjectPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutInflater =
            getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(
            layoutInflater.inflate(
                R.layout.dialog_confirmation,
                null
            )
        )
        dialog.setCancelable(false)
        val tv_subject = dialog.findViewById<TextView>(R.id.tv_subject)
        // The shared confirmation layout gets its message text here, so the same layout can serve
        // other confirmations.
        tv_subject.setText(getString(R.string.remove_subject))
        dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            showShortToast(this, getString(R.string.successfully_class_deleted))
            dialog.dismiss()
        }
        dialog.show()
    }

    // Uses the same pattern for the class-section layout: full width, non-cancelable, and
    // toast-then-dismiss on done.
    private fun showEditClassPopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutInflater =
            getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog.setContentView(
            layoutInflater.inflate(
                R.layout.dialog_edit_class_section,
                null
            )
        )

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        val tv_cancel: TextView = dialog.findViewById(R.id.tv_edit_class_cancel)
        tv_cancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        val tv_done: TextView = dialog.findViewById(R.id.tv_edit_class_done)
        tv_done.setOnClickListener(View.OnClickListener {
            showShortToast(this, getString(R.string.class_section_updated_sucessfully))
            dialog.dismiss()
        })
        dialog.show()
    }
}
