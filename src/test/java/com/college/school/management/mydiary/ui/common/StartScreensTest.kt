/*
 * Robolectric tests for the entry screens. The splash screen is stepped through its delay and then
 * routed according to two login flags in prefs. The start screen opens either the admin login or
 * the parent login.
 */
package com.college.school.management.mydiary.ui.common

import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminLoginActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentLoginActivity
import com.college.school.management.mydiary.ui.common.activity.SplashActivity
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.view.View
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartScreensTest : JobTest() {

    /**
     * After 2900 ms of main-looper time the splash must still be open, and after 200 ms more it
     * must be finishing, so its delay lies between those points. It returns the class of the
     * activity it started.
     */
    private fun splashOpens(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertFalse("the splash waits its delay", splash.isFinishing)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashRoutesByLoginState() {
        // With no flag it goes to StartActivity, and with the student flag to the parent home.
        // is_login is added while the student flag is still true, so the admin flag takes
        // precedence.
        assertEquals(StartActivity::class.java, splashOpens())
        prefs.putBoolean("is_student_login", true)
        assertEquals(ParentHomeActivity::class.java, splashOpens())
        prefs.putBoolean("is_login", true)
        assertEquals(AdminHomeActivity::class.java, splashOpens())
    }

    @Test
    fun startOpensEitherSide() {
        val start = launch(StartActivity::class.java)
        click(start.findViewById(R.id.tv_institute))
        // Each button's started intent is launched to check that the login screen shows its main
        // control.
        val admin = launch(AdminLoginActivity::class.java, assertStarted(start, AdminLoginActivity::class.java))
        assertTrue(admin.findViewById<View>(R.id.tv_login).isShown)
        click(start.findViewById(R.id.tv_parent))
        val parent = launch(ParentLoginActivity::class.java, assertStarted(start, ParentLoginActivity::class.java))
        assertTrue(parent.findViewById<View>(R.id.tv_new_student).isShown)
    }
}
