/*
 * Drives the admin's feature locks and class-section locks through their screens against the
 * in-test backend, then checks what the admin home's attendance picker does with those locks. Each
 * test first registers an institute under one mobile, adds sections and stores that mobile in
 * prefs. Lock state is checked in three places: `backend.state` for section permits, prefs for
 * feature flags, and the drawable resource id behind each row's switch icon. The list helpers lay
 * out a RecyclerView by hand, so rows can be read and clicked without a real screen.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminLockFeatureActivity
import com.college.school.management.mydiary.ui.admin.activity.ClassSectionLockFeatureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

class LockFeatureTest : JobTest() {
    private val mobile = "9876543210"

    /**
     * Registers the institute and adds each named section in the order given, blocking on each
     * call so the backend holds them before any screen opens. The mobile goes into prefs last, so
     * screens launched afterwards act for this institute.
     */
    private fun institute(vararg sections: String) {
        val api = ApiInterface.create(backend.baseUrl)
        api.institute_registration(mobile, "secret123").blockingFirst()
        for (s in sections) api.section_add(mobile, s).blockingFirst()
        prefs.putString("mobile", mobile)
    }

    /**
     * Reads every section's permit under the backend state's lock and sorts by name, so the order
     * does not depend on the order of adding. For example, sections added as C3, A1, B2 come back
     * as "A1=…", "B2=…", "C3=…", which makes index 1 always B2.
     */
    private fun permits() = synchronized(backend.state) { backend.state.sections.sortedBy { it.name }.map { "${it.name}=${it.permit}" } }

    /** The list rows after a layout pass. */
    private fun Activity.rows(id: Int): List<View> {
        val rv = findViewById<RecyclerView>(id)
        // The width is exact and the height is unspecified, so the list lays out every row as a
        // child instead of only those a fixed height would fit. The child count then matches the
        // number of rows checked below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.name() = findViewById<TextView>(R.id.tv_class_section).text.toString()
    /**
     * This is the drawable resource id the icon was loaded from, which the tests compare with
     * `ic_lock_close` or `ic_lock_open`.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.iv_switch).drawable).createdFromResId
    /**
     * Clicks the switch icon of the first row whose label matches. It throws
     * `NoSuchElementException` when no row has that name.
     */
    private fun Activity.toggle(id: Int, name: String) = click(rows(id).first { it.name() == name }.findViewById(R.id.iv_switch))

    /** The admin home's attendance section picker: the toast it gives, or the sections it offers. */
    private fun attendancePicker(): Pair<String?, List<String>> {
        val home = launch(AdminHomeActivity::class.java)
        waitUntil("the attendance tab") { home.findViewById<View>(R.id.tv_select_class_section) != null }
        // The popup shown before the click is kept so the wait below can tell a newly opened
        // picker from an old one.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        // Clears earlier toasts so a lock message from the setup is not read as this picker's
        // answer.
        ShadowToast.reset()
        click(home.findViewById(R.id.tv_select_class_section))
        // A toast right after the click means the screen refused synchronously, so there is no
        // popup to wait for.
        if (toast() != null) return toast() to emptyList() // refused before any call
        waitUntil("the picker") { ShadowPopupMenu.getLatestPopupMenu() !== before }
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The toast is null when the picker opened without complaint, as in the section-lock test,
        // which expects `null` paired with the unlocked names.
        return toast() to (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun adminLocksAndUnlocksFeatures() {
        institute("A1")
        val a = launch(AdminLockFeatureActivity::class.java)
        val rows = R.id.rv_lock_feature
        // The feature screen lists its seven features in this fixed order, whatever the backend
        // holds.
        assertEquals(listOf("All Students", "Attendance", "Diary", "Time Table", "Marks", "Personal", "Notice Board"), a.rows(rows).map { it.name() })
        a.toggle(rows, "Attendance")
        assertEquals("Attendance locked successfuly.", toast())
        // Diary is toggled twice, so it ends unlocked and its toast is the unlock message.
        // Attendance and Marks each end locked once.
        a.toggle(rows, "Diary")
        a.toggle(rows, "Marks")
        a.toggle(rows, "Diary")
        assertEquals("Diary unlocked successfuly.", toast())
        // Feature locks are kept as prefs booleans that default to false. The order Attendance,
        // Diary, Marks gives true, false, true.
        assertEquals(listOf(true, false, true), listOf("IS_ATTENDANCE_LOCK", "IS_DIARY_LOCK", "IS_MARKS_LOCK").map { prefs.getBoolean(it, false) })
        assertEquals(listOf(R.drawable.ic_lock_close, R.drawable.ic_lock_open, R.drawable.ic_lock_close),
            listOf("Attendance", "Diary", "Marks").map { n -> a.rows(rows).first { it.name() == n }.icon() })

        // The locked feature is refused on its screen.
        assertEquals("Attendance is locked" to emptyList<String>(), attendancePicker())
    }

    @Test
    fun adminLocksOneSectionAndItLeavesThePickers() {
        institute("C3", "A1", "B2")
        // The screen is built through a controller so the test can pause it later, before it opens
        // the admin home.
        val c = Robolectric.buildActivity(ClassSectionLockFeatureActivity::class.java).setup()
        val a = c.get()
        val rows = R.id.rv_class_section
        // Rows come from an asynchronous fetch, so the test waits for all three before reading
        // them. The names show sorted as A1, B2, C3, although they were added as C3, A1, B2.
        waitUntil("the sections") { a.rows(rows).size == 3 }
        assertEquals(listOf("A1", "B2", "C3"), a.rows(rows).map { it.name() })
        a.toggle(rows, "B2")
        waitUntil("the lock") { permits()[1] == "B2=1" }
        assertEquals("B2 locked successfully", toast())
        a.toggle(rows, "C3")
        a.toggle(rows, "B2")
        // After C3 is locked and B2 is toggled back, only C3 holds permit 1.
        waitUntil("the unlock") { permits() == listOf("A1=0", "B2=0", "C3=1") }
        assertEquals(listOf(R.drawable.ic_lock_open, R.drawable.ic_lock_open, R.drawable.ic_lock_close), a.rows(rows).map { it.icon() })
        c.pause()
        // Only the locked section C3 is left out of the picker, and no toast is given.
        assertEquals(null to listOf("A1", "B2"), attendancePicker())
    }

    @Test
    fun adminLocksAndUnlocksAllSections() {
        institute("A1", "B2")
        val rows = R.id.rv_class_section
        // An earlier visit leaves its snapshot: both sections open.
        Robolectric.buildActivity(ClassSectionLockFeatureActivity::class.java).setup().also { v -> waitUntil("the sections") { v.get().rows(rows).size == 2 } }.pause()
        val c = Robolectric.buildActivity(ClassSectionLockFeatureActivity::class.java).setup()
        val a = c.get()
        waitUntil("the sections") { a.rows(rows).size == 2 }
        val all = a.findViewById<SwitchCompat>(R.id.sc_student)
        // Setting `isChecked` fires the switch's change listener, as a tap would. That listener
        // locks every section at once.
        all.isChecked = true
        waitUntil("the lock") { permits() == listOf("A1=1", "B2=1") }
        assertEquals(listOf(R.drawable.ic_lock_close, R.drawable.ic_lock_close), a.rows(rows).map { it.icon() })
        all.isChecked = false
        waitUntil("the unlock") { permits() == listOf("A1=0", "B2=0") }
        assertEquals(listOf(R.drawable.ic_lock_open, R.drawable.ic_lock_open), a.rows(rows).map { it.icon() })
        all.isChecked = true
        waitUntil("the lock") { permits() == listOf("A1=1", "B2=1") }
        // The current adapter instance is kept so the reload after resume can be detected by a new
        // instance replacing it.
        val shown = a.classSectionPermitAdapter
        c.pause().resume()
        waitUntil("the reload") { a.classSectionPermitAdapter !== shown }
        // After the reload the icons come from the backend's permits, which are all locked, rather
        // than from the earlier snapshot.
        assertEquals(listOf(R.drawable.ic_lock_close, R.drawable.ic_lock_close), a.rows(rows).map { it.icon() })
        c.pause()
        // With every section locked, the picker refuses with a toast and offers nothing.
        assertEquals("No Class_Section found" to emptyList<String>(), attendancePicker())
    }
}
