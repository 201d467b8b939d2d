/*
 * Checks the read-only screens an admin reaches for one approved student: attendance, diary, time
 * table, results, personal messages and notice board. Before each test, an institute with section
 * `9_A` and the approved student Asha are created. Each test then seeds the backend through the
 * app's own API calls and opens its screen from the student list row's "other details" menu. The
 * list rows are compared by their text, and a row tap is checked through the intent it starts. One
 * last test checks the empty-state toast on each screen.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentAttendanceActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentDiaryActivityActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentNoticeBoardActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentPersonalActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentResultActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminStudentTimeTableActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentOtherDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.parent.activity.StudentResultDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** ST14 to ST19: one approved student's views, reached through the student row's "other details". */
class StudentViewsTest : JobTest() {
    /**
     * These are set in `school()` before every test and are shared by the helpers below.
     */
    private lateinit var api: ApiInterface
    private lateinit var sec: String
    private lateinit var std: String

    @Before
    fun school() {
        api = institute()
        sec = section(api, "9_A")
        // `addStudent` defaults to roll "1" and registration by "ADMIN", so Asha is approved and
        // shows in the student list whose first row `openView` taps.
        std = addStudent(api, sec, "Asha")
    }

    /**
     * Each call launches a fresh student list, opens the first row's "other details", clicks the
     * given entry and launches the screen whose start it asserts.
     */
    private fun <T : Activity> openView(entry: Int, screen: Class<T>): T {
        val other = fromStudentRow(R.id.tv_other_details, StudentOtherDetailsActivity::class.java)
        click(other.findViewById(entry))
        return launch(screen, assertStarted(other, screen))
    }

    private fun subject(name: String): String {
        api.subject_add(INST, sec, name).blockingFirst()
        // The id is read from the backend state by name under its lock. `first` throws if the add
        // did not store the subject.
        return synchronized(backend.state) { backend.state.subjects.first { it.name == name }.id }
    }

    /**
     * Sending to "0" is sent as type "ALL", and any other id as "SINGLE". The message therefore
     * reaches either every student or the one id given.
     */
    private fun message(text: String, to: String = std) =
        api.info_personal_sms_add(rb(INST), rb(sec), rb(to), rb(if (to == "0") "ALL" else "SINGLE"), rb(text), null).blockingFirst()

    @Test
    fun st14ShowsAttendanceByDate() {
        // Two sessions are added but only Morning gets an entry for Asha, so the screen shows one
        // present and one absent session.
        api.add_att_session(INST, sec, "Morning").blockingFirst()
        api.add_att_session(INST, sec, "Evening").blockingFirst()
        val morning = synchronized(backend.state) { backend.state.sessions.first { it.name == "Morning" }.id }
        api.add_att_session_update(INST, sec, morning, std, "1").blockingFirst()
        val a = openView(R.id.tv_attendence, AdminStudentAttendanceActivity::class.java)
        val rv = list(a, R.id.rv_attendence_student)
        // There are four items: the session rows at positions 1 and 2 and a summary row at
        // position 3. Position 0 is not read here.
        assertEquals(4, rv.adapter!!.itemCount)
        assertEquals(listOf("Morning", "P"), rv.texts(1, R.id.tv_session_name, R.id.tv_status_value))
        assertEquals(listOf("Evening", "A"), rv.texts(2, R.id.tv_session_name, R.id.tv_status_value))
        // The summary row shows "2" for the session count and "1/1" as its status.
        assertEquals(listOf("2", "1/1"), rv.texts(3, R.id.tv_session, R.id.tv_status))

        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        click(a.findViewById(R.id.tv_date))
        (dialog() as DatePickerDialog).run {
            // `Calendar.MONTH` is zero-based, like the month argument of `updateDate`, so the
            // value passes through unchanged.
            updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
            click(getButton(DialogInterface.BUTTON_POSITIVE))
        }
        // The screen shows the picked date as dd/MM/yyyy. Yesterday has no attendance, so the wait
        // below expects the no-attendance toast.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(yesterday.time), a.findViewById<TextView>(R.id.tv_date).text.toString())
        waitUntil { toast() == a.getString(R.string.no_attendance) }
    }

    @Test
    fun st15ShowsTheDiarySubjects() {
        val maths = subject("Maths")
        api.subject_details_update(rb(INST), rb(maths), rb("Learn the tables"), null).blockingFirst()
        val a = openView(R.id.tv_diary, AdminStudentDiaryActivityActivity::class.java)
        val rv = list(a, R.id.rv_diary)
        // The diary lists subjects by name, and tapping a row passes that subject's id as
        // "subject_id".
        assertEquals(listOf("Maths"), rv.texts(0, R.id.tv_subject_name))
        click(rv.row(0))
        assertEquals(maths, assertStarted(a, AdminSubjectDetailsActivity::class.java).getStringExtra("subject_id"))
    }

    @Test
    fun st16ShowsTheTimeTable() {
        api.time_table_image_upload(rb(INST), rb(sec), imagePart()).blockingFirst()
        val a = openView(R.id.tv_time_table, AdminStudentTimeTableActivity::class.java)
        click(list(a, R.id.rv_time_table).row(0).findViewById(R.id.iv_time_table))
        // `single()` fails unless exactly one time table was stored. Its image URL is what the
        // full-screen view must receive as "PHOTO".
        val url = synchronized(backend.state) { backend.state.timeTables.single().image }
        assertEquals(url, assertStarted(a, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))
    }

    @Test
    fun st17ShowsResultsAndTheirMarks() {
        val maths = subject("Maths")
        val term = api.institute_result_add(INST, sec, "Term 1").blockingFirst().result_id!!
        // The subject's entry for the term is given "35" and "100", which the marks row shows as
        // "35/100" beside the 80 marks.
        api.institute_result_subject_add(INST, sec, maths, term, "35", "100").blockingFirst()
        api.institute_result_list_update(INST, sec, term, maths, std, "80").blockingFirst()
        val a = openView(R.id.tv_results, AdminStudentResultActivity::class.java)
        val results = list(a, R.id.rv_result)
        assertEquals(listOf("Term 1"), results.texts(0, R.id.tv_result))
        click(results.row(0))
        val d = launch(StudentResultDetailsActivity::class.java, assertStarted(a, StudentResultDetailsActivity::class.java))
        assertEquals("Term 1", d.findViewById<TextView>(R.id.tv_result_name).text.toString())
        val marks = list(d, R.id.rv_result)
        // There are three items: the Maths row at 1 and a Total row at 2, whose sums are shown as
        // decimals, such as "80.0/100.0".
        assertEquals(3, marks.adapter!!.itemCount)
        assertEquals(listOf("Maths", "80", "35/100"), marks.texts(1, R.id.tv_subject_name, R.id.tv_marks, R.id.tv_out_of))
        assertEquals(listOf("Total", "80.0/100.0", "35.0/100.0"), marks.texts(2, R.id.tv_subject_name, R.id.tv_marks, R.id.tv_out_of))
    }

    @Test
    fun st18ShowsTheStudentsMessagesNewestFirst() {
        message("Bring your books")
        message("Exam on Monday", "0")
        // The third message goes to a second student, Zoya, with roll "2". It must not appear on
        // Asha's screen.
        message("For someone else", addStudent(api, sec, "Zoya", "2"))
        val a = openView(R.id.tv_personal, AdminStudentPersonalActivity::class.java)
        val rv = list(a, R.id.rv_personal)
        // Asha sees her own message and the one sent to all, with the later one ("Exam on Monday")
        // first.
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals(listOf("Exam on Monday"), rv.texts(0, R.id.tv_subject_name))
        assertEquals(listOf("Bring your books"), rv.texts(1, R.id.tv_subject_name))
    }

    @Test
    fun st19ShowsTheNoticeBoardNewestFirst() {
        api.notice_board_add(rb(INST), rb("School reopens"), null).blockingFirst()
        api.notice_board_add(rb(INST), rb("Sports day"), null).blockingFirst()
        val a = openView(R.id.tv_notice_board, AdminStudentNoticeBoardActivity::class.java)
        val rv = list(a, R.id.rv_notice_board)
        // The notice added second comes first.
        assertEquals(listOf("Sports day"), rv.texts(0, R.id.tv_subject_name))
        assertEquals(listOf("School reopens"), rv.texts(1, R.id.tv_subject_name))
    }

    @Test
    fun viewsWithNothingToShowSaySo() {
        for ((entry, screen) in listOf(R.id.tv_diary to AdminStudentDiaryActivityActivity::class.java,
                R.id.tv_time_table to AdminStudentTimeTableActivity::class.java,
                R.id.tv_personal to AdminStudentPersonalActivity::class.java,
                R.id.tv_notice_board to AdminStudentNoticeBoardActivity::class.java)) {
            val a = openView(entry, screen)
            // Each empty screen is expected to answer with the no-data toast. The toasts are reset
            // after each one so the next wait cannot match a toast left over from the screen
            // before.
            waitUntil(screen.simpleName) { toast() == a.getString(R.string.no_data_found) }
            ShadowToast.reset()
        }
        // The attendance screen uses its own no-attendance message instead of the no-data one.
        val a = openView(R.id.tv_attendence, AdminStudentAttendanceActivity::class.java)
        waitUntil { toast() == a.getString(R.string.no_attendance) }
    }
}
