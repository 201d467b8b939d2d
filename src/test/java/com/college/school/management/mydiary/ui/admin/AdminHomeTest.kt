/*
 * Robolectric tests for the admin home screen, each starting from the screen that loginHome
 * returns and driving it through taps, dialogs and the more menu. Results are checked in three
 * places: the activity's views and started intents, the shared prefs the app writes, and the
 * institute record that inst() reads. Menu actions are reached through more(home), which is called
 * again for each action, and menuClosed checks by fragment tag that the action dismissed the menu.
 * Results that depend on network calls are awaited with waitUntil before any assertion reads them.
 */
package com.college.school.management.mydiary.ui.admin

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentListActivity
import com.college.school.management.mydiary.ui.admin.fragment.*
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentSettingActivity
import com.college.school.management.mydiary.util.getTimeFormatted
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AdminHomeTest : AccountJobTest() {

    /**
     * True when no fragment tagged AdminMoreFragment.TAG is left in the fragment manager. The
     * tests use this to tell that a tapped menu item closed the more menu.
     */
    private fun menuClosed(home: AdminHomeActivity) = home.supportFragmentManager.findFragmentByTag(AdminMoreFragment.TAG) == null

    @Test
    fun h1_homeShowsTabsSwitchesChildrenAndLoadsLocks() {
        val home = loginHome()
        // The expected header date is getTimeFormatted applied to the test's own current time, so
        // both sides go through the same formatter.
        assertEquals(getTimeFormatted(System.currentTimeMillis()), home.findViewById<TextView>(R.id.tv_date).text.toString())
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        // Titles are read in tab index order, which also fixes the order Today, Exam, Info that
        // the pager pages below depend on.
        assertEquals(listOf("Today", "Exam", "Info"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The lock list is filled after the screen opens, so the test waits for lockFeatureReponse
        // to become non-null before reading its LockListList.
        waitUntil("the lock list") { home.lockFeatureReponse != null }
        assertEquals(7, home.lockFeatureReponse!!.LockListList!!.size)
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        // Each row is for one pager page and holds five values: the container fragment class, the
        // child shown first, the layout id to tap, the child shown after the tap, and the
        // underline view that must become visible. forEachIndexed ties row 0 to page 0 (Today),
        // row 1 to Exam and row 2 to Info.
        listOf(
            listOf(AdminTodayFragment::class, AdminAttendanceFragment::class, R.id.lay_diary, AdminDiaryFragment::class, R.id.line_diary),
            listOf(AdminExamFragment::class, AdminTimeTableFragment::class, R.id.lay_marks, AdminMarksFragment::class, R.id.line_marks),
            listOf(AdminInfoFragment::class, AdminPersonalFragment::class, R.id.lay_notice_period, AdminNoticePeriodFragment::class, R.id.line_notice_period)
        ).forEachIndexed { page, (tab, first, lay, second, line) ->
            pager.currentItem = page
            // The lookup uses the tag format FragmentPagerAdapter gives its pages,
            // android:switcher:<pager id>:<position>. The test waits until that fragment has a
            // view before looking inside it.
            waitUntil("page $page") { home.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$page")?.view != null }
            val container = home.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$page") as Fragment
            assertEquals(tab, container::class)
            // child() reads R.id.container again on every call, so the second assertion sees the
            // fragment that replaced the first one after the click.
            fun child() = container.childFragmentManager.findFragmentById(R.id.container)!!::class
            assertEquals(first, child())
            // The rows are a List<Any> because they mix KClass and Int values, so lay and line are
            // cast back to Int before findViewById.
            click(container.requireView().findViewById(lay as Int))
            assertEquals(second, child())
            assertTrue(container.requireView().findViewById<View>(line as Int).visibility == View.VISIBLE)
        }
    }

    @Test
    fun h2_studentListShortcutHonoursItsLock() {
        val home = loginHome()
        click(home.findViewById(R.id.iv_profile))
        assertStarted(home, StudentListActivity::class.java)
        // The lock flag is set after the first, unlocked tap opened StudentListActivity. The
        // second tap therefore shows that the lock is read when the icon is tapped, not when the
        // screen is launched.
        prefs.putBoolean("IS_ALL_STUDENT_LOCK", true)
        click(home.findViewById(R.id.iv_profile))
        assertEquals(home.getString(R.string.all_ottion_locked), toast())
        // peekNextStartedActivity leaves the queue untouched; null means the locked tap started
        // nothing.
        assertNull(shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun h3_notificationsTurnOffAndOn() {
        val home = loginHome()
        // The same iv_notification_on icon toggles both ways: the first tap turns notifications
        // OFF and the second turns them back ON. Each state is checked in prefs and in the
        // backend's institute record.
        assertEquals("Notification OFF successfully", toastAfter(more(home).findViewById(R.id.iv_notification_on)))
        assertEquals("OFF", prefs.getString("notification_status", ""))
        assertEquals("OFF", inst().notificationStatus)
        // The menu is reopened through more(home) for the second tap because the first action
        // closed it.
        assertTrue(menuClosed(home))
        assertEquals("Notification ON successfully", toastAfter(more(home).findViewById(R.id.iv_notification_on)))
        assertEquals("ON", prefs.getString("notification_status", ""))
        assertEquals("ON", inst().notificationStatus)
    }

    @Test
    fun h4_notificationsMuteAndUnmute() {
        val home = loginHome()
        // Mute is a separate toggle stored under notification_mute, where ON means muted and OFF
        // means unmuted. It is checked only in prefs, not on the institute record.
        click(more(home).findViewById(R.id.iv_notification_mute))
        assertEquals("Notification Mute  successfully", toast())
        assertEquals("ON", prefs.getString("notification_mute", ""))
        click(more(home).findViewById(R.id.iv_notification_mute))
        assertEquals("Notification Unmute  successfully", toast())
        assertEquals("OFF", prefs.getString("notification_mute", ""))
        assertTrue(menuClosed(home))
    }

    @Test
    fun h5_shareOffersTheApp() {
        val home = loginHome()
        click(more(home).findViewById(R.id.tv_share))
        // Share goes through a chooser. The outer intent is ACTION_CHOOSER with the share_using
        // title, and the real plain-text intent sits inside EXTRA_INTENT.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(home.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        // The text only has to contain the app's package id, so the rest of the share message can
        // change without breaking the test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.college.school.management.mydiary"))
    }

    @Test
    fun h6_settingsOpenWithThePassword() {
        val home = loginHome()
        // The profile is changed through the API before settings(home) runs. Matching prefs
        // afterwards shows that the settings path stored the server's current values, not older
        // local ones.
        api.institute_profile_update(MOBILE, "Newer words", "Ms Head", "0832 999").blockingFirst()
        settings(home)
        assertEquals(listOf("Newer words", "Ms Head", "0832 999"), listOf("about", "head_of_inst", "contact").map { prefs.getString(it, "") })
    }

    @Test
    fun h6_settingsGateRefusesEmptyAndWrongPassword() {
        val home = loginHome()
        // Tapping settings shows a password gate, which the test picks up as the latest dialog.
        click(more(home).findViewById(R.id.tv_settings))
        val gate = ShadowDialog.getLatestDialog()
        // An empty password is refused with the institute_password_empty toast, and the gate stays
        // open for another try.
        click(gate.findViewById(R.id.tv_password_done))
        assertEquals(home.getString(R.string.institute_password_empty), toast())
        assertTrue(gate.isShowing)
        type(gate.findViewById(R.id.et_password), "wrongpass")
        // Unlike the empty case, a wrong password closes the gate with a "Wrong password" toast
        // and starts no activity.
        assertEquals("Wrong password", toastAfter(gate.findViewById(R.id.tv_password_done)))
        assertFalse(gate.isShowing)
        assertNull(shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun h7_termsOpenTheSettingPages() {
        val home = loginHome()
        click(more(home).findViewById(R.id.tv_terms))
        assertStarted(home, ParentSettingActivity::class.java)
        assertTrue(menuClosed(home))
    }

    @Test
    fun h8_logout() {
        val home = loginHome()
        click(more(home).findViewById(R.id.tv_logout))
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.logout_confirmation), confirm.findViewById<TextView>(R.id.tv_subject).text.toString())
        click(confirm.findViewById(R.id.tv_yes))
        assertStarted(home, StartActivity::class.java)
        assertTrue(home.isFinishing)
        // The default of true means this passes only if is_login was written as false, not merely
        // removed.
        assertFalse(prefs.getBoolean("is_login", true))
    }
}
