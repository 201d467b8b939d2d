/*
 * Each row either calls into the hosting ParentHomeActivity (notification toggle, logout), starts
 * another screen, or opens a share chooser, and then dismisses the menu; a tap on the background
 * only dismisses it. The toggle reads notification_status once, when the view is built.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.parent.activity.AdminInstituteActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentSettingActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentHolidayActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil

/** The parent's full-screen menu, shown from ParentHomeActivity like AdminMoreFragment on the admin side. */
class StudentMoreFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; it fills the screen and has
        // a transparent background, so only the inflated layout is drawn.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_student_more_fragment, container, false)
        // The menu must be hosted by ParentHomeActivity; with any other host this cast throws.
        val home = activity as ParentHomeActivity
        // A missing value counts as ON, and the comparison ignores case, so "on" also counts as
        // on.
        val notificationOn = SharedPreferenceUtil.getInstance(home)
            .getString("notification_status", "ON")!!.equals("ON", ignoreCase = true)
        val ivNotification = view.findViewById<ImageView>(R.id.iv_notification_on)
        ivNotification.setImageResource(if (notificationOn) R.drawable.ic_notification else R.drawable.ic_off_notification)
        ivNotification.setOnClickListener {
            // Sends the opposite of the state read when the view was built; the menu closes right
            // away, so its icon is not refreshed.
            home.std_notification_update(if (notificationOn) "OFF" else "ON")
            dismiss()
        }
        view.findViewById<View>(R.id.lay_bg).setOnClickListener { dismiss() }
        open(view, R.id.tv_settings, ParentSettingActivity::class.java)
        open(view, R.id.tv_institute_profile, AdminInstituteActivity::class.java)
        open(view, R.id.tv_holiday, StudentHolidayActivity::class.java)
        view.findViewById<View>(R.id.tv_share).setOnClickListener {
            // The shared text is only the app name, offered through a system chooser.
            val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name))
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)))
            dismiss()
        }
        view.findViewById<View>(R.id.tv_logout).setOnClickListener {
            home.showLogoutPopup()
            dismiss()
        }
        return view
    }

    /**
     * Wires a row to start a screen from the host activity and then close the menu.
     */
    private fun open(view: View, id: Int, screen: Class<*>) {
        view.findViewById<View>(id).setOnClickListener {
            startActivity(Intent(activity, screen))
            dismiss()
        }
    }
}
