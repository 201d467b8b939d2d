/*
 * Robolectric tests for the admin settings screen that settings() returns. They check where each
 * item navigates, the delete-previous-year-data flow against the test backend, and the back arrow.
 * Navigation checks take the started intent from assertStarted and, for the admin screens, launch
 * it to confirm the target shows its layout. The deletion test seeds holidays on either side of
 * the current year's start, using the backend's clock, then reads backend.state under its lock to
 * see which ones survived.
 */
package com.college.school.management.mydiary.ui.admin

import android.view.ViewGroup
import android.widget.TextView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.*
import com.college.school.management.mydiary.ui.common.activity.AboutUsActivity
import com.college.school.management.mydiary.ui.common.activity.PrivacyPolicyActivity
import com.college.school.management.mydiary.ui.common.activity.TermsConditionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class AdminSettingsTest : AccountJobTest() {

    @Test
    fun s1to5_settingsOpenTheirScreensAndS8GoesBack() {
        val settings = settings()
        // Each pair maps an item id to the activity it must open; only the profile entry carries
        // an extra, checked below.
        listOf(R.id.tv_profile to AdminCreateProfileActivity::class.java, R.id.tv_holiday to AdminHolidayActivity::class.java,
            R.id.tv_class_section to ClassSectionActivity::class.java, R.id.tv_lock_features to AdminLockFeatureActivity::class.java,
            R.id.tv_class_section_permit to ClassSectionLockFeatureActivity::class.java
        ).forEach { (item, screen) ->
            click(settings.findViewById(item))
            val intent = assertStarted(settings, screen)
            if (item == R.id.tv_profile) assertEquals("profile", intent.getStringExtra("activity"))
            // The target is launched from the exact intent the settings screen built. One child
            // under android.R.id.content shows its layout was set.
            val opened = launch(screen, intent)
            assertEquals(1, opened.findViewById<ViewGroup>(android.R.id.content).childCount)
        }
        click(settings.findViewById(R.id.iv_back))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun s6_deletePreviousYearData() {
        val settings = settings()
        // The year comes from backend.clock, so both seeded dates fall on the intended side of the
        // 01/01/year cutoff named in the toast.
        val year = LocalDate.now(backend.clock).year
        api.holidays_add(MOBILE, "Old day", "15", "8", "${year - 1}").blockingFirst()
        api.holidays_add(MOBILE, "New day", "15", "8", "$year").blockingFirst()
        click(settings.findViewById(R.id.tv_delete_previous_year_data))
        // Deletion takes two dialogs: the first offers tv_delete, and the second is a yes/no
        // confirmation with the remove_history text.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete))
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(settings.getString(R.string.remove_history), confirm.findViewById<TextView>(R.id.tv_subject).text.toString())
        assertEquals("Data before 01/01/$year deleted successfully", toastAfter(confirm.findViewById(R.id.tv_yes)))
        // Only "Old day", dated 15/08 of the previous year, is removed; "New day" from the current
        // year remains.
        assertEquals(listOf("New day"), synchronized(backend.state) { backend.state.holidays.map { it.name } })
        // With the server gone, the failure is told.
        backend.stop()
        click(settings.findViewById(R.id.tv_delete_previous_year_data))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete))
        assertTrue(toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes))!!.contains("127.0.0.1"))
    }

    @Test
    fun s7_aboutPrivacyAndTermsOpen() {
        val settings = settings()
        listOf(R.id.tv_about_us to AboutUsActivity::class.java, R.id.tv_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.tv_terms_conditions to TermsConditionActivity::class.java
        ).forEach { (item, screen) ->
            click(settings.findViewById(item))
            assertStarted(settings, screen)
        }
    }
}
