/*
 * Waits Constant.DELAY_FOR_NEXT_SCREEN milliseconds on the main looper, then picks the next screen
 * from the stored login flags and finishes, so Back does not return to the splash.
 */
package com.college.school.management.mydiary.ui.common.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.util.Constant
import com.college.school.management.mydiary.util.SharedPreferenceUtil

/** The launcher: after a short delay it opens the home of whoever is logged in, else the start choice. */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
    }

    override fun initControl() {
        // Posted on the main looper, so a test can pass the delay by idling that looper for the
        // same time.
        Handler(Looper.getMainLooper()).postDelayed({ openNextScreen() }, Constant.DELAY_FOR_NEXT_SCREEN)
    }

    private fun openNextScreen() {
        val preferences = SharedPreferenceUtil.getInstance(this)
        val next = when {
            // The admin flag is checked first, so if both flags are true the admin home opens;
            // with neither flag set the start choice opens.
            preferences.getBoolean(Constant.IS_ADMIN_LOGIN, false) -> AdminHomeActivity::class.java
            preferences.getBoolean(Constant.IS_STUDENT_LOGIN, false) -> ParentHomeActivity::class.java
            else -> StartActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
