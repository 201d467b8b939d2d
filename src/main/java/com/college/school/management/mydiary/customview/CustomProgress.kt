/*
 * Wraps one ProgressDialog per instance that cannot be cancelled and starts with the message
 * "Please Wait". showProgress can replace the message before showing, and hideProgress dismisses
 * the dialog only when it is visible.
 */
package com.college.school.management.mydiary.customview

import android.app.ProgressDialog
import android.content.Context

class CustomProgress(ctx: Context) {
    internal var progress: ProgressDialog? = null
    internal var ctx: Context = ctx

    init {
        progress = ProgressDialog(this.ctx)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
    }

    fun isShowing(): Boolean {
        return progress!!.isShowing
    }

    fun showProgress() {
        progress!!.show()
    }

    fun showProgress(msg: String) {
        progress!!.setMessage("" + msg)
        progress!!.show()
    }

    fun hideProgress() {
        // Checking isShowing first makes repeated hide calls harmless, because a dialog that is
        // already hidden is left alone.
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.hide()
                progress!!.dismiss()
            }
        }
    }
}
