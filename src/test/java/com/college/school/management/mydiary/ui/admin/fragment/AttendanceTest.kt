/*
 * Drives the admin attendance screen under Robolectric against the in-process backend. Each test
 * builds an institute, sections, students and sessions through the fixture's API helpers, then
 * opens admin home, finds the attendance fragment inside the today tab, picks a section from the
 * popup and reads or clicks cells of the nested session grid. Changes that must reach the server
 * are checked through backend.state, read under its lock because calls are served on another
 * thread. The default time zone may be changed by notSundayToday and is put back after each test.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone

/**
 * The tall screen lets the lists lay out every row the tests read; row() fails on a null holder
 * for any row that is not laid out.
 */
@Config(qualifiers = "w640dp-h1200dp")
class AttendanceTest : JobTest() {
    private val deviceZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * Set only by open(); view(), grid and students throw until it has run.
     */
    private lateinit var f: AdminAttendanceFragment
    private fun <T : View> view(id: Int): T = f.requireView().findViewById(id)
    /**
     * A getter, so each use finds the view again; the tests compare its adapter by identity,
     * because a reload puts in a new adapter.
     */
    private val grid get() = view<RecyclerView>(R.id.rv_attendence)
    private val students get() = view<RecyclerView>(R.id.rv_attendence_student)
    /** The cell of session [col] in grid row [row] (0 names, 1.. students, then save and totals). */
    private fun cell(row: Int, col: Int) = grid.row(row).v<RecyclerView>(R.id.rv_session).row(col)
    private fun date(d: LocalDate): String = d.format(DAY)

    /** Opens admin home; its "today" tab starts on the attendance screen. */
    private fun open(): AdminHomeActivity {
        // institute() has already stored the mobile and is_login preferences, so home opens as a
        // logged-in admin.
        val home = launch(AdminHomeActivity::class.java)
        // single() also checks that the today tab holds exactly one such fragment and one child.
        val today = home.supportFragmentManager.fragments.filterIsInstance<AdminTodayFragment>().single()
        f = today.childFragmentManager.fragments.single() as AdminAttendanceFragment
        return home
    }

    /** Picks a section and waits for its grid (or the empty-grid toast). */
    private fun choose(section: String) {
        // Both are captured before the click, so the wait ends on either a new adapter or a new
        // toast; a section without students only toasts and keeps the old adapter.
        val old = grid.adapter
        val toasts = ShadowToast.shownToastCount()
        click(view(R.id.tv_select_class_section))
        pick(section)
        waitUntil("the grid") { grid.adapter !== old || ShadowToast.shownToastCount() > toasts }
        settle()
    }

    /**
     * Without a date the session gets the backend's current day; with one, the clock is fixed at
     * 10:00 of that day in the same zone and restored after the call, so on = today minus 1 gives
     * yesterday's session.
     */
    private fun session(secId: String, name: String, on: LocalDate? = null) {
        val clock = backend.clock
        if (on != null) backend.clock = Clock.fixed(on.atTime(10, 0).atZone(clock.zone).toInstant(), clock.zone)
        api().add_att_session(MOBILE, secId, name).blockingFirst()
        backend.clock = clock
    }

    @Test
    fun pickSectionShowsDayGrid() {
        institute()
        section("9_B")
        // 9_B has no students, which gives the empty-grid case; 10_A rows are Asha 1, Ravi 2,
        // Meena 3.
        val sec = section("10_A", "Asha", "Ravi", "Meena")
        session(sec, "Morning")
        session(sec, "Afternoon")
        // Marks session index 1, the Afternoon, with the ids and values matched by position: Asha
        // and Ravi get 1, and Meena is not sent.
        api().add_att_session_update(MOBILE, sec, api().add_att_session_list(MOBILE, sec, date(LocalDate.now())).blockingFirst()
            .stdAttList!![0].attList[1].session_id!!, "${studentId("Asha")},${studentId("Ravi")}", "1,1").blockingFirst()
        open()
        assertEquals(date(LocalDate.now()), view<TextView>(R.id.tv_date).text.toString())

        choose("9_B")
        assertEquals("No student available", toast())
        assertEquals(View.GONE, grid.visibility)
        choose("10_A")
        assertTrue(view<View>(R.id.tv_add_session).isShown && view<View>(R.id.lay_date).isShown)
        assertEquals(listOf("Asha", "Ravi", "Meena"), (1..3).map { students.row(it).v<TextView>(R.id.tv_student_name).text.toString() })
        // Rows of the student list are the header 0, students 1 to 3, save 4 and totals 5; the
        // totals row shows 3 in tv_name.
        assertEquals("3", students.row(5).v<TextView>(R.id.tv_name).text.toString())
        // One holder bound to position 5 and then to 0 must show only the header texts, with
        // nothing left over from the totals binding.
        assertEquals("header on the total's view", listOf("Roll No", "Name"), rebound(students, 5, 0).shown())
        assertEquals("rows on the header's views keep the layout's height", listOf(WRAP_CONTENT, WRAP_CONTENT),
            listOf(rebound(students, 0, 1), rebound(grid, 0, 1)).map { it.v<View>(R.id.lay_base).layoutParams.height })
        assertEquals(listOf("Morning", "Afternoon"), (0..1).map { cell(0, it).v<TextView>(R.id.tv_session_name).text.toString() })
        // Pairs are (row, column): nobody's Morning was marked, and in the Afternoon only Asha and
        // Ravi are present.
        assertEquals(listOf(false, true, true, false), listOf(1 to 0, 1 to 1, 2 to 1, 3 to 1).map { (r, c) -> cell(r, c).v<RadioButton>(R.id.rb_present).isChecked })
        // Asha's absent morning on the view of her present afternoon
        val asha = rebound(grid.row(1).v(R.id.rv_session), 1, 0)
        assertEquals(false to true, asha.v<RadioButton>(R.id.rb_present).isChecked to asha.v<RadioButton>(R.id.rb_absent).isChecked)
        // Totals of the Afternoon column: Asha and Ravi present, Meena absent.
        assertEquals("2" to "1", cell(5, 1).let { it.v<TextView>(R.id.tv_present).text.toString() to it.v<TextView>(R.id.tv_absent).text.toString() })
        assertTrue(cell(4, 0).v<View>(R.id.tv_save).isShown)
    }

    @Test
    fun addSessionToday() {
        // Called before institute() so the backend clock is already in the chosen zone when data
        // is made.
        val today = notSundayToday()
        institute()
        val sec = section("10_A", "Asha", "Ravi")
        open()
        choose("10_A")
        click(view(R.id.tv_add_session))
        val d = dialogWith(R.id.et_session_name)
        // The spaces around the name are dropped: the stored session name is exactly Morning.
        type(d.findViewById<EditText>(R.id.et_session_name), " Morning ")
        val old = grid.adapter
        click(d.findViewById(R.id.tv_save))
        waitUntil("the new session column") { toast() == "Session added successfully" && grid.adapter !== old }
        assertFalse(d.isShowing)
        assertEquals("Morning", cell(0, 0).v<TextView>(R.id.tv_session_name).text.toString())
        val held = synchronized(backend.state) { backend.state.sessions.map { Triple(it.secId, it.name, it.date) } }
        assertEquals(listOf(Triple(sec, "Morning", today)), held)
    }

    @Test
    fun sessionRefusedOnSundaysPastDaysHolidaysAndWhenLocked() {
        val today = notSundayToday()
        institute()
        val sec = section("10_A", "Asha", "Ravi")
        val locked = section("10_B", "Kiran")
        // The holiday falls on today, the day the screen opens on.
        api().holidays_add(MOBILE, "Founders day", "${today.dayOfMonth}", "${today.monthValue}", "${today.year}").blockingFirst()
        lockSection(locked)
        open()
        // Waits for the month's holidays to load, since the holiday refusal depends on them.
        waitUntil("the month's holidays") { f.list.isNotEmpty() }
        click(view(R.id.tv_select_class_section))
        waitUntil("the section popup") { popupTitles().isNotEmpty() }
        // The locked 10_B is left out of the picker.
        assertEquals(listOf("10_A"), popupTitles())
        pick("10_A")
        waitUntil("the grid") { grid.adapter != null }

        click(view(R.id.tv_add_session))
        assertEquals("Can not add session in Holiday", toast())
        // back to the last Sunday, then the Saturday before it
        val sunday = today.minusDays(today.dayOfWeek.value.toLong() % 7)
        repeat((today.toEpochDay() - sunday.toEpochDay()).toInt()) { click(view(R.id.iv_prev)) }
        assertEquals(date(sunday), view<TextView>(R.id.tv_date).text.toString())
        click(view(R.id.tv_add_session))
        assertEquals("Can not add session in Sunday", toast())
        // The Saturday is neither Sunday nor a holiday, so only the past-day rule refuses it.
        click(view(R.id.iv_prev))
        click(view(R.id.tv_add_session))
        assertEquals("Can't add session for previous day.", toast())

        // The lock is read at click time, so it applies at once to both the add button and the
        // section picker.
        prefs.putBoolean("IS_ATTENDANCE_LOCK", true)
        click(view(R.id.tv_add_session))
        assertEquals("Attendance is locked", toast())
        click(view(R.id.tv_select_class_section))
        assertEquals("Attendance is locked", toast())
        assertEquals(null, popup())
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.et_session_name) != null })
        assertTrue(synchronized(backend.state) { backend.state.sessions.isEmpty() })
    }

    @Test
    fun markPresentAbsentAndSaveSessionColumn() {
        val today = LocalDate.now()
        institute()
        val sec = section("10_A", "Asha", "Ravi", "Meena")
        session(sec, "Morning")
        session(sec, "Afternoon")
        open()
        choose("10_A")
        // Ravi is set present and then absent, so his last choice must win.
        click(cell(1, 1).v(R.id.rb_present))
        click(cell(2, 1).v(R.id.rb_present))
        click(cell(2, 1).v(R.id.rb_absent))
        click(cell(3, 1).v(R.id.rb_present))
        val old = grid.adapter
        click(cell(4, 1).v(R.id.tv_save))
        waitUntil("the saved grid") { toast() == "Attendance saved successfully" && grid.adapter !== old }
        assertEquals("2" to "1", cell(5, 1).let { it.v<TextView>(R.id.tv_present).text.toString() to it.v<TextView>(R.id.tv_absent).text.toString() })
        // The Morning column was never saved, and its three unmarked students count as absent.
        assertEquals("0" to "3", cell(5, 0).let { it.v<TextView>(R.id.tv_present).text.toString() to it.v<TextView>(R.id.tv_absent).text.toString() })
        // what a parent's attendance screen reads for each student
        val seen = listOf("Asha", "Ravi", "Meena").map { n ->
            api().std_attendance_list(MOBILE, sec, studentId(n), date(today)).blockingFirst().attList!!.map { it.session to it.attendance }
        }
        assertEquals(listOf(listOf("Morning" to 0, "Afternoon" to 1), listOf("Morning" to 0, "Afternoon" to 0),
            listOf("Morning" to 0, "Afternoon" to 1)), seen)
    }

    @Test
    fun moveBetweenDaysAndPickDate() {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        institute()
        val sec = section("10_A", "Asha", "Ravi")
        session(sec, "Morning")
        // Past-day sessions are made through the fixed clock of session().
        session(sec, "Old class", today.minusDays(1))
        session(sec, "Older class", today.minusDays(3))
        open()
        // Before any section is chosen, the arrow only toasts.
        click(view(R.id.iv_prev))
        assertEquals("Select class section", toast())
        choose("10_A")

        fun step(arrow: Int, expect: LocalDate, session: String, reload: Boolean = true) {
            val old = grid.adapter
            click(view(arrow))
            if (reload) waitUntil("the day's grid") { grid.adapter !== old }
            assertEquals(date(expect), view<TextView>(R.id.tv_date).text.toString())
            assertEquals(session, cell(0, 0).v<TextView>(R.id.tv_session_name).text.toString())
        }
        step(R.id.iv_prev, today.minusDays(1), "Old class")
        click(cell(1, 0).v(R.id.rb_present))
        // The save on yesterday is refused; the empty attMarks check at the end confirms nothing
        // was written.
        click(cell(3, 0).v(R.id.tv_save))
        assertEquals("Previous day not allowed to edit.", toast())
        step(R.id.iv_next, today, "Morning")
        // Next from today stays on today, with no new load, so reload is false.
        step(R.id.iv_next, today, "Morning", reload = false)

        val old = grid.adapter
        click(view(R.id.tv_date))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val d = today.minusDays(3)
        // DatePickerDialog months start at 0, hence the minus 1.
        picker.updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the picked day's grid") { grid.adapter !== old }
        assertEquals(date(d), view<TextView>(R.id.tv_date).text.toString())
        assertEquals("Older class", cell(0, 0).v<TextView>(R.id.tv_session_name).text.toString())
        assertTrue(synchronized(backend.state) { backend.state.attMarks.isEmpty() })
    }

    @Test
    fun callErrorsAreShown() {
        institute()
        section("10_A", "Asha")
        open()
        // With the backend stopped, the section list call fails; the toast is expected to carry
        // the error text, which names the local host 127.0.0.1.
        backend.stop()
        click(view(R.id.tv_select_class_section))
        waitUntil("the error toast") { toast() != null }
        assertTrue(toast()!!, toast()!!.contains("127.0.0.1"))
    }
}
