package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.content.Intent
import android.view.View
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminLoginDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminSettingsActivity
import com.college.school.management.mydiary.ui.admin.fragment.AdminMoreFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Base of the admin-side tests: an institute made and logged in through the app's own calls and screens. */
abstract class AccountJobTest : JobTest() {
    val MOBILE = "9876543210"
    val PASSWORD = "secret123"
    val api get() = ApiInterface.create(backend.baseUrl)

    /** Registers the institute, then goes as far as [steps] say (1 otp, 2 details, 3 profile). */
    fun institute(steps: Int = 3) {
        api.institute_registration(MOBILE, PASSWORD).blockingFirst()
        if (steps > 0) api.institute_registration_otp(backend.lastOtp(MOBILE)!!, MOBILE).blockingFirst()
        if (steps > 1) api.institute_registration_create(MOBILE, "1 Main Road", "Green School", "India", "Goa", "North", "Panaji").blockingFirst()
        if (steps > 2) api.institute_profile_update(MOBILE, "A school", "Mr Head", "0832 123").blockingFirst()
    }

    fun inst() = synchronized(backend.state) { backend.state.institutes.single { it.mobile == MOBILE } }

    /** Waits for the call the last click made and returns the screen it opened. */
    fun awaitStarted(from: Activity, screen: Class<*>): Intent {
        waitUntil("${screen.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        return assertStarted(from, screen)
    }

    fun <T : Activity> follow(from: Activity, screen: Class<T>) = launch(screen, awaitStarted(from, screen))

    fun fill(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> type(a.findViewById(id), text) }

    /** Clicks and waits for the toast it brings, returning its text. */
    fun toastAfter(view: View): String? {
        val before = ShadowToast.shownToastCount()
        click(view)
        waitUntil("a toast") { ShadowToast.shownToastCount() > before }
        return toast()
    }

    /** A registered institute logged in through the login screen: its admin home. */
    fun loginHome(): AdminHomeActivity {
        institute()
        val details = launch(AdminLoginDetailsActivity::class.java)
        fill(details, R.id.et_mobile_number to MOBILE, R.id.et_institue_password to PASSWORD)
        click(details.findViewById(R.id.tv_login))
        return follow(details, AdminHomeActivity::class.java)
    }

    /** Opens the home's "more" menu and returns its view. */
    fun more(home: AdminHomeActivity): View {
        click(home.findViewById(R.id.iv_more))
        return (home.supportFragmentManager.findFragmentByTag(AdminMoreFragment.TAG) as AdminMoreFragment).requireView()
    }

    /** Settings reached as the user does: menu, settings, the password. */
    fun settings(home: AdminHomeActivity = loginHome()): AdminSettingsActivity {
        click(more(home).findViewById(R.id.tv_settings))
        val gate = ShadowDialog.getLatestDialog()
        type(gate.findViewById(R.id.et_password), PASSWORD)
        click(gate.findViewById(R.id.tv_password_done))
        return follow(home, AdminSettingsActivity::class.java)
    }
}
