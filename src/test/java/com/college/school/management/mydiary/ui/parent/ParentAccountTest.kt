/*
 * Robolectric tests for the parent's account screens, run against the test backend. Both tests
 * first call institute(), which fills inst, secA and secB, so it must run before anything reads
 * those values. The first test fills the registration form one field at a time and checks each
 * validation error before the next input. It then reads back the student record the backend
 * stored. The second test registers a student through the API, checks that refused logins stay on
 * the screen, then approves the student and checks the saved preferences and push token.
 */
package com.college.school.management.mydiary.ui.parent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import com.college.school.management.mydiary.ui.parent.activity.NewStudentResgistrationActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

class ParentAccountTest : ParentJobTest() {

    @Test
    fun parentRegistersAStudentWhoWaitsForApproval() {
        institute()
        val a = launch(NewStudentResgistrationActivity::class.java)
        fun et(id: Int) = a.findViewById<EditText>(id)
        val photoError = a.findViewById<View>(R.id.tv_error_profile)
        // An empty submit must first report the missing photo.
        click(a.findViewById(R.id.tv_submit))
        assertTrue("a photo is required", photoError.isShown)
        click(a.findViewById(R.id.iv_edit))
        // The gallery choice starts an activity for result. The test answers it with the file Uri
        // of a three-byte temp image, and idle() runs the result handling before the error is
        // checked again.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery))
        val photo = File.createTempFile("anu", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        assertFalse(photoError.isShown)

        // With no institute id entered, tapping the section field puts an error on the institute
        // field instead of opening the section menu.
        click(et(R.id.et_class_section))
        assertEquals("sections need the institute first", a.getString(R.string.please_enter_class_sec), et(R.id.et_institute_id).error)
        // This id is one digit shorter than inst, so no institute matches it, and submitting
        // reports error_institute_id.
        type(et(R.id.et_institute_id), "987654321")
        click(a.findViewById(R.id.tv_submit))
        assertEquals(a.getString(R.string.error_institute_id), et(R.id.et_institute_id).error)
        type(et(R.id.et_institute_id), inst)
        type(et(R.id.et_name), "Anu Mary")
        type(et(R.id.et_roll_number), "7")
        click(et(R.id.et_class_section))
        // The section menu only appears after the sections for inst have been fetched, so the test
        // waits for it.
        waitUntil("sections") { ShadowPopupMenu.getLatestPopupMenu() != null }
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf("5 A", "6 B"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // Item 1 is "6 B", so the stored secId must be secB.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.getItem(1))
        // Months count from 0, so 2 is March, shown day first as 05/03/2010.
        pickDate(et(R.id.et_dob), 2010, 2, 5)
        assertEquals("05/03/2010", et(R.id.et_dob).text.toString())
        type(et(R.id.et_father_gaurdian), "Ravi Kumar")
        // Nine digits are rejected with error_register_mobile. The ten-digit number typed next
        // passes.
        type(et(R.id.et_register_mobile_number), "900000001")
        type(et(R.id.et_address), "12 Lake View")
        click(a.findViewById(R.id.tv_submit))
        assertEquals(a.getString(R.string.error_register_mobile), et(R.id.et_register_mobile_number).error)
        type(et(R.id.et_register_mobile_number), "9000000001")
        click(a.findViewById(R.id.tv_submit))

        waitUntil("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_ok) != null }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok))
        assertEquals("registration", assertStarted(a, StartActivity::class.java).getStringExtra("type"))
        val s = synchronized(backend.state) { backend.state.students.single() }
        // The password is the date of birth without slashes, the same value register() derives
        // with dob.replace("/", "").
        assertEquals(listOf("Anu Mary", "7", secB, "05/03/2010", "05032010", "9000000001", "PENDING", "USER"),
            listOf(s.name, s.rollNo, s.secId, s.dob, s.password, s.mobile, s.status, s.createdBy))
        assertTrue(s.image.startsWith(backend.baseUrl))
    }

    @Test
    fun parentLogsInOnceTheInstituteApproves() {
        institute()
        val id = register("Anu", "7", secA, "9000000001")
        var a = login("987654321", "9000000001")
        assertEquals(a.getString(R.string.error_institute_id), a.findViewById<EditText>(R.id.et_institute_id).error)
        a = login(inst, "9000000001", dob = false)
        assertEquals(a.getString(R.string.empty_dob), a.findViewById<EditText>(R.id.et_dob).error)

        a = login(inst, "9000000001")
        // This text differs from the backend's message for a pending login, so the toast comes
        // from the app's own text.
        waitUntil("refusal") { toast() == "Wait for Institute approvel." }
        assertFalse("a pending student stays out", a.isFinishing)
        // A refused login must leave the stored "id" empty.
        assertEquals("", prefs.getString("id", ""))
        a = login(inst, "9000000009")
        waitUntil("unknown mobile") { toast() == "Invalid mobile number or date of birth" }
        assertFalse(a.isFinishing)

        api.student_approved(id).blockingFirst()
        a = login(inst, "9000000001")
        waitUntil("login") { a.isFinishing }
        assertStarted(a, ParentHomeActivity::class.java)
        assertEquals(listOf(inst, id, secA, "5 A", "Anu", "7", "ON"),
            listOf("inst_id", "id", "class_section", "section_name", "name", "roll_no", "notification_status").map { prefs.getString(it, "") })
        assertTrue(prefs.getBoolean("is_student_login", false))
        val token = synchronized(backend.state) { backend.state.students.single().token }
        // Checking for a non-empty token first stops the next assertion from passing on two empty
        // values.
        assertNotEquals("", token)
        assertEquals(FirebaseInstanceId.getInstance().token, token)
    }
}
