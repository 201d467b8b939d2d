/*
 * Robolectric tests for the two holiday calendar screens: the admin's AdminHolidayActivity and the
 * parent's StudentHolidayActivity. Holidays are seeded through ApiInterface, and each screen is
 * opened with the institute's mobile in prefs: under mobile for the admin and under inst_id for
 * the parent. The tests then read the month's rows from rv_holiday and the red or black text
 * colour of calendar day cells. Cells are found by content description, which also names the month
 * arrows. stored() reads the backend's holidays under its lock, formatted dd/MM/yyyy like the
 * screen.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.applikeysolutions.cosmocalendar.view.CalendarView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminHolidayActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentHolidayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class HolidayTest : JobTest() {
    private val mobile = "9876543210"
    /**
     * Days that hold a holiday are expected in this red; other days are expected in Color.BLACK.
     */
    private val red = Color.parseColor("#ff0000")
    /**
     * now and next are fixed once per test instance, so every date a test uses is relative to the
     * same day.
     */
    private val now = LocalDate.now()
    private val next = now.plusMonths(1)

    private fun fmt(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    /** A registered institute with holidays added through the app's own call. */
    private fun institute(vararg holidays: Pair<String, LocalDate>) {
        val api = ApiInterface.create(backend.baseUrl)
        api.institute_registration(mobile, "secret123").blockingFirst()
        for ((name, d) in holidays)
            // Day and month are sent zero-padded to two digits, so 5 March goes out as "05" and
            // "03", followed by the four-digit year.
            api.holidays_add(mobile, name, "%02d".format(d.dayOfMonth), "%02d".format(d.monthValue), "${d.year}").blockingFirst()
    }

    /**
     * The list is sorted so comparisons do not depend on the order the backend stored the entries
     * in.
     */
    private fun stored() = synchronized(backend.state) { backend.state.holidays.map { "${it.name} ${fmt(it.date)}" }.sorted() }

    /**
     * A depth-first walk that collects every TextView under v; this is how the calendar's day
     * cells and arrows are reached.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v)
        else -> emptyList()
    }

    /** A day cell of the shown month or an arrow, by its content description. */
    private fun Activity.cell(what: Any) =
        texts(findViewById<CalendarView>(R.id.calendar_view)).first { it.contentDescription?.toString() == "$what" }

    /** "name date" of each list row, after a layout pass. */
    private fun Activity.rows(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.rv_holiday)
        // An unspecified height lets the list size itself to all its rows, so childCount covers
        // every entry of the shown month.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { i ->
            rv.getChildAt(i).let { "${it.findViewById<TextView>(R.id.tv_holiday).text} ${it.findViewById<TextView>(R.id.tv_date).text}" }
        }
    }

    /** Opens dialog_add_holiday, checks the date it shows, names the holiday and saves. */
    private fun Activity.save(shown: String, name: String) {
        // Save is tapped after a day or range is selected; the dialog it opens must show the
        // selected date text before the name is typed.
        click(findViewById(R.id.tv_save))
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(shown, dialog.findViewById<TextView>(R.id.tv_date).text.toString())
        type(dialog.findViewById(R.id.et_holiday), name)
        click(dialog.findViewById(R.id.tv_holiday_save))
    }

    @Test
    fun adminSeesTheMonthsHolidaysListedAndMarked() {
        // Two holidays fall in the current month and one in the next, so only two rows show until
        // the next-month arrow is tapped.
        institute("Founders" to now.withDayOfMonth(28), "Spring" to now.withDayOfMonth(1), "Fair" to next.withDayOfMonth(15))
        prefs.putString("mobile", mobile)
        val a = launch(AdminHolidayActivity::class.java)
        waitUntil("the month") { a.rows().size == 2 }
        // Rows come in date order, so Spring on the 1st comes before Founders on the 28th even
        // though Founders was added first.
        assertEquals(listOf("Spring ${fmt(now.withDayOfMonth(1))}", "Founders ${fmt(now.withDayOfMonth(28))}"), a.rows())
        // Days 1 and 28 must be red, and day 2 serves as the plain black control.
        assertEquals(listOf(red, red, Color.BLACK), listOf(1, 28, 2).map { a.cell(it).currentTextColor })
        click(a.cell("next month"))
        waitUntil("the next month") { a.rows() == listOf("Fair ${fmt(next.withDayOfMonth(15))}") }
        assertEquals(red, a.cell(15).currentTextColor)
    }

    @Test
    fun adminDeclaresADayAndARangeButNoPastDate() {
        institute()
        prefs.putString("mobile", mobile)
        val a = launch(AdminHolidayActivity::class.java)
        // With no day selected, save is refused with a toast and no dialog opens.
        click(a.findViewById(R.id.tv_save))
        assertEquals("Please select a date.", toast())
        // The test works in next month so that the picked days are never in the past.
        click(a.cell("next month"))
        click(a.cell(10))
        a.save(fmt(next.withDayOfMonth(10)), "Sports Day")
        waitUntil("the new holiday") { a.rows().size == 1 }
        assertEquals("Holiday added for ${fmt(next.withDayOfMonth(10))}", toast())
        // After switching to range mode, save is refused again until two days are picked.
        click(a.findViewById(R.id.rb_range))
        click(a.findViewById(R.id.tv_save))
        assertEquals("Please select a date.", toast())
        click(a.cell(20))
        click(a.cell(22))
        // The range 20 to 22 is shown in the dialog as "<first> to <last>". It is stored as one
        // holiday per day, so Break appears three times.
        a.save("${fmt(next.withDayOfMonth(20))} to ${fmt(next.withDayOfMonth(22))}", "Break")
        // Each of the three adds clears the marks and refetches, so wait for the last refetch too.
        waitUntil("the range") { a.rows().size == 4 && a.cell(21).currentTextColor == red }
        assertEquals(red, a.cell(21).currentTextColor)
        // The expected entries are built as, for example, "Break 20/<month>/<year>" for next
        // month, in the same sorted order that stored() returns.
        val declared = listOf("Break 20", "Break 21", "Break 22", "Sports Day 10").map { "$it/${"%02d".format(next.monthValue)}/${next.year}" }
        assertEquals(declared, stored())

        // A past day is refused (the 1st of last month), today is accepted.
        click(a.cell("previous month"))
        // Two taps back from next month reach last month.
        click(a.cell("previous month"))
        click(a.cell(1))
        a.save(fmt(now.minusMonths(1).withDayOfMonth(1)), "Too late")
        // The past date is refused only on saving, after the name dialog, and nothing is stored
        // for it.
        assertEquals("Not possible for previous date.", toast())
        click(a.cell("next month"))
        // Back in the current month, in single mode with today selected, the day is accepted,
        // raising the stored count to five.
        click(a.findViewById(R.id.rb_single))
        click(a.cell(now.dayOfMonth))
        a.save(fmt(now), "Today")
        waitUntil("today's holiday") { stored().size == 5 }
        assertEquals((declared + "Today ${fmt(now)}").sorted(), stored())
    }

    @Test
    fun adminDeletesAHoliday() {
        institute("Spring" to now.withDayOfMonth(1), "Founders" to now.withDayOfMonth(28))
        prefs.putString("mobile", mobile)
        val a = launch(AdminHolidayActivity::class.java)
        waitUntil("the month") { a.rows().size == 2 }
        val rv = a.findViewById<RecyclerView>(R.id.rv_holiday)
        // Row 0 is Spring on the 1st, the earlier of the two dates.
        click(rv.getChildAt(0).findViewById(R.id.iv_delete))
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.remove_holiday), confirm.findViewById<TextView>(R.id.tv_subject).text.toString())
        click(confirm.findViewById(R.id.tv_yes))
        waitUntil("the reload") { a.rows().size == 1 }
        assertEquals("Holiday deleted successfully", toast())
        assertEquals(listOf("Founders ${fmt(now.withDayOfMonth(28))}"), a.rows())
        // Day 1 turns back to black after the deletion, showing that the calendar marks are
        // rebuilt along with the list.
        assertEquals(Color.BLACK, a.cell(1).currentTextColor)
        assertEquals(listOf("Founders ${fmt(now.withDayOfMonth(28))}"), stored())
    }

    @Test
    fun parentSeesTheInstitutesHolidays() {
        institute("Founders" to now.withDayOfMonth(28), "Spring" to now.withDayOfMonth(1), "Fair" to next.withDayOfMonth(15))
        // The parent screen finds the institute through inst_id, not mobile, and must show the
        // same rows and marks as the admin screen.
        prefs.putString("inst_id", mobile)
        val s = launch(StudentHolidayActivity::class.java)
        waitUntil("the month") { s.rows().size == 2 }
        assertEquals(listOf("Spring ${fmt(now.withDayOfMonth(1))}", "Founders ${fmt(now.withDayOfMonth(28))}"), s.rows())
        assertEquals(listOf(red, red, Color.BLACK), listOf(1, 28, 2).map { s.cell(it).currentTextColor })
        click(s.cell("next month"))
        waitUntil("the next month") { s.rows() == listOf("Fair ${fmt(next.withDayOfMonth(15))}") }
        assertEquals(red, s.cell(15).currentTextColor)
    }
}
