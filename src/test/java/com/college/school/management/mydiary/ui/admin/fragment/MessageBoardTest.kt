/*
 * Robolectric tests for the admin's third home tab. One test covers the personal-message fragment
 * and the other the notice-board fragment, which is reached through lay_notice_period. Each posts
 * through the UI, waits for the history list with waitRows, and compares it with the messages or
 * notices held in backend.state.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageBoardTest : AdminTabTest() {

    @Test
    fun personalMessagesGoToOneStudentOrTheSectionAndAreDeleted() {
        institute("8A", "8B")
        student("Asha", "11", "8A")
        student("Ravi", "12", "8A")
        val home = launch(AdminHomeActivity::class.java)
        val pm = tab<AdminPersonalFragment>(home, 2)
        val rv = pm.v<RecyclerView>(R.id.rv_history)
        // Neither the history nor tv_no_data is read until the initial load has produced zero
        // rows.
        waitRows(rv, 0)
        assertEquals(View.VISIBLE, pm.v<View>(R.id.tv_no_data).visibility)

        // The student picker and send both require a section first; once a section is chosen, send
        // then requires a student.
        click(pm.v(R.id.tv_student))
        assertEquals(s(R.string.please_select_class_section), toast())
        type(pm.v(R.id.et_message), "Ravi did well")
        click(pm.v(R.id.tv_send))
        assertEquals(s(R.string.please_select_class_section), toast())
        popup(pm.v(R.id.tv_select_class_section)).choose("8A")
        click(pm.v(R.id.tv_send))
        assertEquals(s(R.string.please_select_student), toast())

        // one student, with a document attached
        pm.v<CheckBox>(R.id.cb_all).isChecked = true
        val students = popup(pm.v(R.id.tv_student))
        assertEquals(listOf("Asha", "Ravi"), students.titles())
        students.choose("Ravi")
        assertFalse(pm.v<CheckBox>(R.id.cb_all).isChecked)
        grantFiles()
        click(pm.v(R.id.iv_attachment))
        clickIn(R.id.iv_document)
        // The document picker's result carries the file as a Uri in the intent data; only the file
        // name is displayed.
        answerPicker(home, Intent.ACTION_OPEN_DOCUMENT, Intent().setData(Uri.fromFile(file("report.pdf"))))
        assertEquals("report.pdf", pm.v<TextView>(R.id.tv_name).text.toString())
        click(pm.v(R.id.tv_send))
        waitRows(rv, 1)
        assertEquals("Message sent successfully", toast())
        // A successful send clears both the text and the attachment name.
        assertEquals("", pm.v<TextView>(R.id.et_message).text.toString())
        assertEquals("", pm.v<TextView>(R.id.tv_name).text.toString())

        // the whole section, text only; a blank message is refused first
        pm.v<CheckBox>(R.id.cb_all).isChecked = true
        // Text of spaces only is refused with the same message as empty text.
        type(pm.v(R.id.et_message), "   ")
        click(pm.v(R.id.tv_send))
        assertEquals(s(R.string.pleas_enter_message), toast())
        type(pm.v(R.id.et_message), "Holiday tomorrow")
        click(pm.v(R.id.tv_send))
        val shown = waitRows(rv, 2)
        // The list shows the newest first; a section-wide message is labelled "All students", and
        // the attachment icon appears only on the message that has a document.
        assertEquals(listOf("Holiday tomorrow", "Ravi did well"), shown.map { it.text(R.id.tv_message) })
        assertEquals(listOf("All students", "Ravi"), shown.map { it.text(R.id.tv_student_name) })
        assertEquals(listOf("8A", "8A"), shown.map { it.text(R.id.tv_class_section_name) })
        assertEquals(listOf(View.GONE, View.VISIBLE), shown.map { it.findViewById<View>(R.id.iv_subject).visibility })
        val ravi = synchronized(backend.state) { backend.state.students.first { it.name == "Ravi" }.id }
        synchronized(backend.state) {
            // The backend keeps send order, oldest first, so index 0 is Ravi's message with the
            // pdf; a whole-section message is stored as type ALL with student id "0".
            assertEquals(listOf("SINGLE" to ravi, "ALL" to "0"), backend.state.messages.map { it.type to it.stdId })
            assertTrue(backend.state.messages[0].image.endsWith(".pdf"))
        }

        // shown[1] is Ravi's message, and its delete icon asks for confirmation first.
        click(shown[1].findViewById(R.id.iv_delete))
        assertEquals(s(R.string.remove_sms), dialog(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text)
        clickIn(R.id.tv_yes)
        assertEquals(listOf("Holiday tomorrow"), waitRows(rv, 1).map { it.text(R.id.tv_message) })
        synchronized(backend.state) { assertEquals(listOf("Holiday tomorrow"), backend.state.messages.map { it.message }) }
    }

    @Test
    fun noticesArePostedListedAndDeleted() {
        institute()
        val home = launch(AdminHomeActivity::class.java)
        // Same tab page as personal messages, switched to the notice board through
        // lay_notice_period.
        val nb = tab<AdminNoticePeriodFragment>(home, 2, R.id.lay_notice_period)
        val rv = nb.v<RecyclerView>(R.id.rv_notice_board)
        waitRows(rv, 0)
        assertEquals(View.VISIBLE, nb.v<View>(R.id.tv_no_data).visibility)
        click(nb.v(R.id.tv_send))
        assertEquals(s(R.string.pleas_enter_message), toast())

        type(nb.v(R.id.et_message), "Sports day on Friday")
        click(nb.v(R.id.iv_attachment))
        clickIn(R.id.iv_gallery)
        // The gallery picker is answered with no action and a "filePath" extra instead of a data
        // Uri.
        answerPicker(home, null, Intent().putExtra("filePath", file("sports.jpg").path))
        assertEquals("sports.jpg", nb.v<TextView>(R.id.tv_name).text.toString())
        click(nb.v(R.id.tv_send))
        waitRows(rv, 1)
        assertEquals("Notice added successfully", toast())
        assertEquals("", nb.v<TextView>(R.id.tv_name).text.toString())
        type(nb.v(R.id.et_message), "Parents meeting on Saturday")
        click(nb.v(R.id.tv_send))
        val shown = waitRows(rv, 2)
        // Unlike personal messages, notices are listed oldest first.
        assertEquals(listOf("Sports day on Friday", "Parents meeting on Saturday"), shown.map { it.text(R.id.tv_notice) })
        assertEquals(listOf(View.VISIBLE, View.GONE), shown.map { it.findViewById<View>(R.id.iv_subject).visibility })
        assertEquals(View.GONE, nb.v<View>(R.id.tv_no_data).visibility)
        synchronized(backend.state) { assertTrue(backend.state.notices[0].image.endsWith("sports.jpg")) }

        // A long press on the first notice, not an icon, opens the delete confirmation.
        shown[0].performLongClick()
        assertEquals(s(R.string.remove_notice), dialog(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text)
        clickIn(R.id.tv_yes)
        assertEquals(listOf("Parents meeting on Saturday"), waitRows(rv, 1).map { it.text(R.id.tv_notice) })
        synchronized(backend.state) { assertEquals(listOf("Parents meeting on Saturday"), backend.state.notices.map { it.message }) }
    }
}
