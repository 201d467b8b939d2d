/*
 * Robolectric tests of the parent home screen and the screens opened from it, each starting from
 * parent(), which logs in Anu of section "5 A". Each test seeds data through the API, opens
 * ParentHomeActivity, and moves to a ViewPager page with tab() or taps through to a sub-screen. It
 * then waits until the list's adapter is set before reading any rows. Rows are read through row()
 * and rebound(), and deletions go through longPressAndConfirm(), which drives the confirm dialog.
 * One test installs a global RxJava error handler, so resetRx() runs after every test to undo it.
 */
package com.college.school.management.mydiary.ui.parent

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.ui.parent.activity.AdminInstituteActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentSettingActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentHolidayActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentProfileActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentResultDetailsActivity
import com.college.school.management.mydiary.ui.parent.fragment.ParentAttendanceFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentDiaryFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentExamFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentInfoFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentNoticeBoardFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentPersonalFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentResultFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentScheduleFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentTodayFragment
import com.college.school.management.mydiary.ui.parent.fragment.StudentMoreFragment
import com.college.school.management.mydiary.util.getTimeInFormat
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

class ParentHomeTest : ParentJobTest() {

    private fun tab(home: ParentHomeActivity, page: Int) {
        // Setting currentItem only queues the page change. idle() runs the queued main-thread work
        // so the page's views exist before they are looked up.
        home.findViewById<ViewPager>(R.id.view_pager).currentItem = page
        idle()
    }

    private fun subjects(): List<String> {
        api.subject_add(inst, secA, "Maths").blockingFirst()
        api.subject_add(inst, secA, "Science").blockingFirst()
        api.subject_add(inst, secB, "Art").blockingFirst()
        // Only secA's subject ids are returned, in the order subject_list gives them. Callers
        // destructure them as (maths, science), so that order must stay Maths then Science.
        return api.subject_list(inst, secA).blockingFirst().aapList!!.map { it.id!! }
    }

    /** Confirms the dialog that a long press on the row opened, with the question it asks. */
    private fun longPressAndConfirm(row: View): String {
        row.performLongClick()
        idle()
        // The latest dialog is the one the long press opened. Its tv_subject text is returned so
        // callers can compare it with a string resource.
        val dialog = ShadowDialog.getLatestDialog()
        val question = dialog.findViewById<android.widget.TextView>(R.id.tv_subject).text.toString()
        click(dialog.findViewById(R.id.tv_yes))
        return question
    }

    @Test
    fun attendanceByDayAndByMonth() {
        parent()
        api.add_att_session(inst, secA, "Morning").blockingFirst()
        api.add_att_session(inst, secA, "Afternoon").blockingFirst()
        // getTimeInFormat takes seconds, hence the division of the millisecond clock by 1000.
        val today = getTimeInFormat(System.currentTimeMillis() / 1000)
        val sessions = api.add_att_session_list(inst, secA, today).blockingFirst().stdAttList!![0].attList.map { it.session_id!! }
        // Morning is marked "1" and Afternoon "0" for Anu, which should show as P and A.
        api.add_att_session_update(inst, secA, sessions[0], me, "1").blockingFirst()
        api.add_att_session_update(inst, secA, sessions[1], me, "0").blockingFirst()

        val f = frag(home(), ParentAttendanceFragment::class.java)
        val day = rv(f, R.id.rv_attendence_student)
        val month = rv(f, R.id.rv_monthly_attendence_student)
        waitUntil("attendance") { day.adapter != null && month.adapter != null }
        val date = f.requireView().findViewById<android.widget.TextView>(R.id.tv_date)
        assertEquals(today, date.text.toString())
        // There are four rows: a header at 0, one row per session at 1 and 2, and a totals row at
        // 3.
        assertEquals(4, day.adapter!!.itemCount)
        assertEquals(listOf("Morning", "P", "Afternoon", "A"),
            (1..2).flatMap { listOf(row(day, it).text(R.id.tv_session_name), row(day, it).text(R.id.tv_status_value)) })
        // The totals row shows the 2 sessions and "1/1", from one present and one absent mark.
        assertEquals(listOf("2", "1/1"), row(day, 3).let { listOf(it.text(R.id.tv_session), it.text(R.id.tv_status)) })
        // recycled rows: the totals and the header on a session's view, the header on the totals' view
        assertEquals(listOf(listOf("2", "1/1"), listOf("Session", "Status"), listOf("Session", "Status")),
            listOf(rebound(day, 1, 3), rebound(day, 1, 0), rebound(day, 3, 0)).map { it.shown() })
        assertEquals(10, month.adapter!!.itemCount)
        // The month is formatted with Locale.ENGLISH so the expected "MMM yyyy" text does not
        // depend on the machine's locale. Row 9 holds the current month: 2 sessions, 1 present, 1
        // absent.
        assertEquals(listOf(YearMonth.now().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)), "2", "1", "1"),
            row(month, 9).let { r -> listOf(R.id.tv_month_value, R.id.tv_total_value, R.id.tv_present_name, R.id.tv_absent_value).map { r.text(it) } })
        assertEquals(listOf("Month", "Total", "Present", "Absent"), rebound(month, 9, 0).shown())

        val noData = f.requireView().findViewById<View>(R.id.tv_no_data)
        click(f.requireView().findViewById(R.id.iv_prev))
        // iv_prev steps back one day (86400 seconds). No sessions exist that day, so tv_no_data
        // shows and the list is hidden.
        assertEquals(getTimeInFormat(System.currentTimeMillis() / 1000 - 86400), date.text.toString())
        waitUntil("no sessions the day before") { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, day.visibility)
        click(f.requireView().findViewById(R.id.iv_next))
        // The first tap returns from yesterday to today. The second must not move past today.
        click(f.requireView().findViewById(R.id.iv_next))
        assertEquals("not past today", today, date.text.toString())
        waitUntil("today again") { day.visibility == View.VISIBLE }
        assertEquals(View.GONE, noData.visibility)
    }

    @Test
    fun diaryListsTheSubjectsThenOpensTheirEntries() {
        parent()
        val (maths, science) = subjects()
        // Only Maths gets an image, so only its row may show iv_subject.
        api.subject_details_update(body(inst), body(maths), body("Learn tables 1 to 5"), image("tables")).blockingFirst()
        api.subject_details_update(body(inst), body(science), body("Read chapter 2")).blockingFirst()

        val home = home()
        click(frag(home, ParentTodayFragment::class.java).requireView().findViewById(R.id.lay_diary))
        val list = rv(frag(home, ParentDiaryFragment::class.java), R.id.rv_diary)
        waitUntil("subjects") { list.adapter != null }
        assertEquals(listOf("Maths", "Science"), (0..1).map { row(list, it).text(R.id.tv_subject_name) })
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.iv_subject).visibility)
        assertEquals("no attachment", View.GONE, row(list, 1).findViewById<View>(R.id.iv_subject).visibility)
        click(row(list, 1))
        val open = assertStarted(home, AdminSubjectDetailsActivity::class.java)
        // Row 1 is Science, so its id and isDetails=true must be passed to the details screen.
        assertEquals(science, open.getStringExtra("subject_id"))
        assertTrue(open.getBooleanExtra("isDetails", false))
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun timeTableShowsTheSectionsImages() {
        parent()
        // Two images go to secA and one to secB, and the schedule list must hold only secA's two.
        api.time_table_image_upload(body(inst), body(secA), image("week1")).blockingFirst()
        api.time_table_image_upload(body(inst), body(secA), image("week2")).blockingFirst()
        api.time_table_image_upload(body(inst), body(secB), image("other")).blockingFirst()

        val lost = ArrayList<Throwable>()
        // Errors that RxJava cannot deliver to a subscriber go to this handler and are collected
        // in lost.
        RxJavaPlugins.setErrorHandler { lost += it }
        val screen = Robolectric.buildActivity(ParentHomeActivity::class.java)
        // Turned before the answers come: they must not reach the screens that are gone.
        synchronized(backend.state) { frag(screen.setup().get(), ParentScheduleFragment::class.java); screen.recreate() }
        val home = screen.get()
        tab(home, 1)
        val list = rv(frag(home, ParentScheduleFragment::class.java), R.id.rv_time_table)
        waitUntil("time table") { list.adapter != null }
        assertEquals(2, list.adapter!!.itemCount)
        click(row(list, 1).findViewById(R.id.iv_time_table))
        // Row 1 opens week2, so rows follow upload order.
        assertTrue(assertStarted(home, FullScreenImageActivity::class.java).getStringExtra("PHOTO")!!.contains("week2"))
        // The sleep and idle() give late answers to the destroyed screens time to arrive. Any
        // error they raise inside RxJava would land in lost, which must stay empty.
        Thread.sleep(500)
        idle()
        assertEquals("answers that reached the turned screen", listOf<Throwable>(), lost)
    }

    @Test
    fun resultsListThenMarksOfOneResult() {
        parent()
        val (maths, science) = subjects()
        val mid = api.institute_result_add(inst, secA, "Mid term").blockingFirst().result_id!!
        api.institute_result_add(inst, secA, "Final").blockingFirst()
        // Mid term gets pass/full marks of 35/100 for Maths and 20/50 for Science. Anu scores 72
        // and 15, so Science is below its pass mark.
        api.institute_result_subject_add(inst, secA, maths, mid, "35", "100").blockingFirst()
        api.institute_result_subject_add(inst, secA, science, mid, "20", "50").blockingFirst()
        api.institute_result_list_update(inst, secA, mid, maths, me, "72").blockingFirst()
        api.institute_result_list_update(inst, secA, mid, science, me, "15").blockingFirst()

        val home = home()
        tab(home, 1)
        click(frag(home, ParentExamFragment::class.java).requireView().findViewById(R.id.lay_results))
        val list = rv(frag(home, ParentResultFragment::class.java), R.id.rv_result)
        waitUntil("results") { list.adapter != null }
        assertEquals(listOf("Mid term", "Final"), (0..1).map { row(list, it).text(R.id.tv_result) })
        click(row(list, 0))
        // Launching with the started intent gives the details screen the same extras the result
        // row sent.
        val details = launch(StudentResultDetailsActivity::class.java, assertStarted(home, StudentResultDetailsActivity::class.java))
        assertEquals("Mid term", details.findViewById<android.widget.TextView>(R.id.tv_result_name).text.toString())
        val marks = details.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_result)
        waitUntil("marks") { marks.adapter != null }
        // The totals row adds the marks, 72+15 = 87 of 100+50 = 150, and the pass marks, 35+20 =
        // 55 of 150, and shows them as decimals.
        assertEquals(listOf(listOf("Subject", "Marks", "Pass/Full"), listOf("Maths", "72", "35/100"), listOf("Science", "15", "20/50"),
            listOf("Total", "87.0/150.0", "55.0/150.0")),
            (0..3).map { p -> row(marks, p).let { r -> listOf(R.id.tv_subject_name, R.id.tv_marks, R.id.tv_out_of).map { r.text(it) } } })
        // the header on a recycled view of a failed subject
        val header = rebound(marks, 2, 0)
        assertEquals(listOf("Subject", "Marks", "Pass/Full"), header.shown())
        // A header bound onto the failed Science row's view must get back the header's text
        // colour, so the colour is compared with the first row's.
        assertEquals(row(marks, 0).findViewById<android.widget.TextView>(R.id.tv_marks).currentTextColor,
            header.findViewById<android.widget.TextView>(R.id.tv_marks).currentTextColor)
    }

    @Test
    fun personalMessagesReadThenOneDeleted() {
        parent()
        // One message goes to Anu alone, one to all of secA (student id "0", with an image), and
        // one to Binu in secB. Only the first two belong on Anu's list.
        api.info_personal_sms_add(body(inst), body(secA), body(me), body("SINGLE"), body("Anu did well today")).blockingFirst()
        api.info_personal_sms_add(body(inst), body(secA), body("0"), body("ALL"), body("Picnic on Friday"), image("picnic")).blockingFirst()
        api.info_personal_sms_add(body(inst), body(secB), body(other), body("SINGLE"), body("Bring the atlas")).blockingFirst()

        val home = home()
        tab(home, 2)
        val f = frag(home, ParentPersonalFragment::class.java)
        val list = rv(f, R.id.rv_personal)
        waitUntil("messages") { list.adapter != null }
        // The "ALL" message was added later and is listed first.
        assertEquals("newest first", listOf("Picnic on Friday", "Anu did well today"), (0..1).map { row(list, it).text(R.id.tv_subject_name) })
        assertEquals(home.getString(R.string.remove_sms), longPressAndConfirm(row(list, 1)))
        waitUntil("deleted") { toast() == "Message deleted successfully" && list.adapter!!.itemCount == 1 }
        assertEquals("Picnic on Friday", row(list, 0).text(R.id.tv_subject_name))
        // Only the pressed message is removed from the backend. Binu's message in secB stays.
        assertEquals(listOf("Picnic on Friday", "Bring the atlas"), synchronized(backend.state) { backend.state.messages.map { it.message } })
    }

    @Test
    fun noticeBoardReadThenOneDeleted() {
        parent()
        api.notice_board_add(body(inst), body("School closed on Monday")).blockingFirst()
        api.notice_board_add(body(inst), body("Sports day on 5th"), image("sports")).blockingFirst()

        val home = home()
        tab(home, 2)
        click(frag(home, ParentInfoFragment::class.java).requireView().findViewById(R.id.lay_notice_period))
        val list = rv(frag(home, ParentNoticeBoardFragment::class.java), R.id.rv_notice_board)
        waitUntil("notices") { list.adapter != null }
        // The later notice, with its image, comes first, so deleting row 0 removes "Sports day on
        // 5th".
        assertEquals(listOf("Sports day on 5th", "School closed on Monday"), (0..1).map { row(list, it).text(R.id.tv_subject_name) })
        assertEquals(home.getString(R.string.remove_notice), longPressAndConfirm(row(list, 0)))
        waitUntil("deleted") { toast() == "Notice deleted successfully" && list.adapter!!.itemCount == 1 }
        assertEquals(listOf("School closed on Monday"), synchronized(backend.state) { backend.state.notices.map { it.message } })
    }

    @Test
    fun studentProfileFromTheHomePhoto() {
        parent()
        val home = home()
        click(home.findViewById(R.id.iv_profile))
        val p = launch(StudentProfileActivity::class.java, assertStarted(home, StudentProfileActivity::class.java))
        // These values are register()'s defaults: father, alternate mobile, address and date of
        // birth, with "5 A" as secA's name.
        assertEquals(listOf("Anu", "7", "5 A", "05/03/2010", "Ravi Kumar", "9000000001", "9000000002", "12 Lake View"),
            listOf(R.id.et_name, R.id.et_roll_number, R.id.et_class_section, R.id.et_dob, R.id.et_father_gaurdian,
                R.id.et_register_mobile_number, R.id.et_alternate_mobile, R.id.et_address).map { p.text(it) })
        click(p.findViewById(R.id.iv_profile))
        val photo = synchronized(backend.state) { backend.state.students.first { it.id == me }.image }
        // The full-screen view must get exactly the image URL stored for Anu.
        assertEquals(photo, assertStarted(p, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))
    }

    @Test
    fun moreMenuTogglesNotificationsOpensScreensAndLogsOut() {
        parent()
        val home = home()
        // The more panel is opened again before each item is tapped.
        fun menu(item: Int) {
            click(home.findViewById(R.id.iv_more))
            click(frag(home, StudentMoreFragment::class.java).requireView().findViewById(item))
        }
        // Notifications are ON after login, so this tap turns them OFF both in the preferences and
        // on the backend.
        menu(R.id.iv_notification_on)
        waitUntil("notifications off") { toast() == "Notification OFF successfully" }
        assertEquals("OFF", prefs.getString("notification_status", ""))
        assertEquals("OFF", synchronized(backend.state) { backend.state.students.first { it.id == me }.notificationStatus })
        menu(R.id.tv_settings)
        assertStarted(home, ParentSettingActivity::class.java)
        menu(R.id.tv_holiday)
        assertStarted(home, StudentHolidayActivity::class.java)
        menu(R.id.tv_share)
        // Share must go through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, org.robolectric.Shadows.shadowOf(home).nextStartedActivity.action)
        menu(R.id.tv_logout)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.logout_confirmation), dialog.findViewById<android.widget.TextView>(R.id.tv_subject).text.toString())
        click(dialog.findViewById(R.id.tv_yes))
        assertStarted(home, StartActivity::class.java)
        assertTrue(home.isFinishing)
        // getBoolean defaults to true here, so the check fails unless the key is actually stored
        // as false.
        assertFalse(prefs.getBoolean("is_student_login", true))
    }

    @Test
    fun instituteProfileFromTheMenu() {
        parent()
        api.institute_profile_image(body(inst), image("logo")).blockingFirst()
        val home = home()
        click(home.findViewById(R.id.iv_more))
        click(frag(home, StudentMoreFragment::class.java).requireView().findViewById(R.id.tv_institute_profile))
        val p = launch(AdminInstituteActivity::class.java, assertStarted(home, AdminInstituteActivity::class.java))
        val name = p.findViewById<android.widget.TextView>(R.id.tv_institute_name)
        // The name comes from institute(), and the test waits until the profile has loaded.
        waitUntil("profile") { name.text.toString() == "Green Valley School" }
        val about = p.findViewById<View>(R.id.et_about_institute)
        assertFalse(about.isShown)
        // tv_about_header toggles the about text. It is hidden at first, shown after one tap, and
        // hidden again after the second tap below.
        click(p.findViewById(R.id.tv_about_header))
        assertTrue(about.isShown)
        click(p.findViewById(R.id.tv_about_head))
        click(p.findViewById(R.id.tv_contact))
        // These texts are the ones institute() sent with institute_profile_update.
        assertEquals(listOf("A school since 1990", "Mrs Rao, principal", "0484 222333"),
            listOf(R.id.et_about_institute, R.id.et_about_head_of_institute, R.id.et_contact).map { p.text(it) })
        click(p.findViewById(R.id.tv_about_header))
        assertFalse(about.isShown)
        click(p.findViewById(R.id.iv_profile))
        assertTrue(assertStarted(p, FullScreenImageActivity::class.java).getStringExtra("PHOTO")!!.contains("logo"))
    }
}
