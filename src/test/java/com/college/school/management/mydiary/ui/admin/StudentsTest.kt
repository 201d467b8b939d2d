/*
 * Tests the admin's student screens: the approved and pending lists, search, adding students,
 * approving, rejecting, editing, photo changes and deletion. All of them run against the in-test
 * backend. The top-level helpers are internal so other tests in this package share them; they make
 * sections and students through the same API the app calls. Form input goes through the screens'
 * own controls (image chooser, section popup, date dialog). Each result is checked twice: in
 * `backend.state` and in what the screen shows.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AddStudentActivity
import com.college.school.management.mydiary.ui.admin.activity.AdmissionPermitDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.NewStudentPermitActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentListActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentOtherDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.Utility
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * The institute mobile passed as the institute argument of every API call in these tests.
 */
internal const val INST = "9876543210"

internal fun rb(s: String) = Utility.getRequestBody(s)

/**
 * This is a three-byte temporary ".jpg" file, deleted when the JVM exits. Its content is never
 * decoded by the tests.
 */
internal fun photo(): File = File.createTempFile("face", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }

internal fun imagePart() = photo().let { MultipartBody.Part.createFormData("image", it.name, RequestBody.create(MediaType.parse("image/*"), it)) }

/** A section of the institute, made through the app's call; its id. */
internal fun section(api: ApiInterface, name: String): String {
    api.section_add(INST, name).blockingFirst()
    // The section's id is found by listing and matching on name, because adding it does not return
    // one here. With duplicate names the first match wins, and a missing name throws.
    return api.section_list(INST).blockingFirst().aapList!!.first { it.section == name }.id!!
}

/** A student registered by the admin (approved) or by a parent ("USER", pending); its id. */
internal fun JobTest.addStudent(api: ApiInterface, secId: String, name: String, roll: String = "1", by: String = "ADMIN"): String {
    // The dob, father, mobile and address are fixed values, and the password is sent as the dob's
    // digits, "05032010". `by` decides whether the student is approved ("ADMIN") or pending
    // ("USER").
    val r = api.student_registration(rb(INST), rb(name), rb(roll), rb(secId), rb("05/03/2010"), rb("Ravi"), rb("9123456780"),
        rb(""), rb("Main road"), rb("05032010"), rb(by), imagePart()).blockingFirst()
    // The response status must be 1, and the backend's message is used as the failure text.
    assertEquals(r.message, 1, r.status)
    // Takes the id of the last stored student, which relies on the backend appending each new
    // registration.
    return synchronized(backend.state) { backend.state.students.last().id }
}

internal fun JobTest.list(a: Activity, id: Int): RecyclerView =
    a.findViewById<RecyclerView>(id).also { rv -> waitUntil("the list") { rv.adapter != null } }

/** Opens the row menu of the approved list's first row and follows one of its entries. */
internal fun <T : Activity> JobTest.fromStudentRow(entry: Int, screen: Class<T>,
        students: StudentListActivity = launch(StudentListActivity::class.java)): T {
    // The default argument launches a new list screen. A caller passes its own when it needs to
    // resume that screen later, as the delete test does.
    click(list(students, R.id.rv_student).row(0))
    click(dialog().text(entry))
    return launch(screen, assertStarted(students, screen))
}

class StudentsTest : JobTest() {
    /**
     * Takes a copy under the backend state's lock, so later changes to the backend do not alter
     * what a test asserts on.
     */
    private fun students() = synchronized(backend.state) { backend.state.students.toList() }
    private fun Activity.et(id: Int) = findViewById<EditText>(id)

    /** Returns to a list screen, which refetches on resume, and counts the rows it then shows. */
    private fun ActivityController<out Activity>.rowsAfterReturn(list: Int): Int {
        // Pause then resume triggers the screen's refetch. The wait is for the no-data view, so
        // this helper only suits tests expecting the list to end up empty.
        pause().resume()
        waitUntil("the empty list") { get().findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        return get().findViewById<RecyclerView>(list).adapter!!.itemCount
    }

    /** Image chooser, gallery, and the picked file handed back as the gallery would. */
    private fun pickPhoto(a: Activity) {
        click(a.findViewById(R.id.iv_edit))
        click(dialog().findViewById(R.id.iv_gallery))
        // The gallery choice starts a `GET_CONTENT` request for a result. The test answers it with
        // a new photo's file URI as `RESULT_OK`, as a gallery would.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
    }

    /** Taps the class section field and picks a section from the popup that the loaded list fills. */
    private fun pickSection(a: Activity, name: String) {
        // The previous popup is kept so the wait only succeeds once the click has opened a new
        // one. The section list is loaded first, which is why the wait is needed.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        click(a.findViewById(R.id.et_class_section))
        waitUntil("the section popup") { ShadowPopupMenu.getLatestPopupMenu().let { it != null && it !== before } }
        val p: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until p.menu.size()).map { p.menu.getItem(it) }.first { it.title == name }
        // The shadow's listener is called directly with the matching item, as a tap on it would.
        // `first` throws if no section has that title.
        shadowOf(p).onMenuItemClickListener.onMenuItemClick(item)
        assertEquals(name, a.et(R.id.et_class_section).text.toString())
    }

    private fun pickDate(a: Activity, y: Int, m: Int, d: Int) {
        click(a.et(R.id.et_dob))
        (dialog() as DatePickerDialog).run { updateDate(y, m, d); click(getButton(DialogInterface.BUTTON_POSITIVE)) }
    }

    /**
     * The mobile is a parameter so a test can pass a nine-digit number and hit the mobile check.
     * All other fields are always valid.
     */
    private fun fillAddForm(a: AddStudentActivity, mobile: String) {
        type(a.et(R.id.et_name), "Asha Rao")
        type(a.et(R.id.et_roll_number), "7")
        pickSection(a, "9_A")
        pickDate(a, 2010, 2, 5)
        assertEquals("05/03/2010", a.et(R.id.et_dob).text.toString())
        type(a.et(R.id.et_father_gaurdian), "Ravi Rao")
        type(a.et(R.id.et_register_mobile_number), mobile)
        type(a.et(R.id.et_address), "Main road")
    }

    @Test
    fun st1ListsApprovedStudentsWithThePendingCount() {
        val api = institute()
        val empty = launch(StudentListActivity::class.java)
        // An empty institute shows the no-data view and a pending count of "(0)".
        waitUntil { empty.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals("(0)", empty.findViewById<TextView>(R.id.tv_pending_count).text.toString())
        val sec = section(api, "9_A")
        addStudent(api, sec, "Zoya", "2")
        addStudent(api, sec, "Asha", "1")
        // Pia is registered by "USER", so she is pending. She counts in the "(1)" but not in the
        // approved total of 2.
        addStudent(api, sec, "Pia", "3", "USER")
        val a = launch(StudentListActivity::class.java)
        val rv = list(a, R.id.rv_student)
        assertEquals("(1)", a.findViewById<TextView>(R.id.tv_pending_count).text.toString())
        assertEquals("2", a.findViewById<TextView>(R.id.tv_all_student).text.toString())
        // Asha (roll 1) is first although Zoya (roll 2) was added before her. The row shows name,
        // section name and roll.
        assertEquals(listOf("Asha", "9_A", "1"), rv.texts(0, R.id.tv_student_name, R.id.tv_class_section, R.id.tv_roll_number))
        assertEquals(listOf("Zoya"), rv.texts(1, R.id.tv_student_name))
    }

    @Test
    fun st2SearchesStudentsByName() {
        val api = institute()
        val sec = section(api, "9_A")
        addStudent(api, sec, "Zoya", "2")
        addStudent(api, sec, "Asha", "1")
        val a = launch(StudentListActivity::class.java)
        list(a, R.id.rv_student)
        // The search matches regardless of case: "zO" finds Zoya only. A name with no match leaves
        // zero rows and shows the no-data view.
        type(a.et(R.id.et_search), "zO")
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rv_student).adapter!!.itemCount)
        assertEquals(listOf("Zoya"), a.findViewById<RecyclerView>(R.id.rv_student).texts(0, R.id.tv_student_name))
        type(a.et(R.id.et_search), "Mira")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_no_data).visibility)
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rv_student).adapter!!.itemCount)
    }

    @Test
    fun st3ShowsAStudentPhotoFullScreen() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha")
        val a = launch(StudentListActivity::class.java)
        click(list(a, R.id.rv_student).row(0).findViewById(R.id.iv_profile_picture))
        // Tapping the row's picture passes the stored image URL to the full-screen view as
        // "PHOTO".
        assertEquals(students()[0].image, assertStarted(a, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))
    }

    @Test
    fun st10RowMenuOpensBioDataAndOtherDetails() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha")
        val bio = fromStudentRow(R.id.tv_bio_data, StudentDetailsActivity::class.java)
        assertEquals("Asha", bio.et(R.id.et_name).text.toString())
        val other = fromStudentRow(R.id.tv_other_details, StudentOtherDetailsActivity::class.java)
        // The other-details screen holds the chosen student as `student`.
        assertEquals("Asha", other.student!!.name)
    }

    @Test
    fun st4AdminAddsAnApprovedStudent() {
        val api = institute()
        val sec = section(api, "9_A")
        val a = launch(AddStudentActivity::class.java)
        pickPhoto(a)
        fillAddForm(a, "9123456780")
        click(a.findViewById(R.id.tv_submit))
        waitUntil { a.isFinishing }
        assertEquals("Student added successfully", toast())
        val s = students().single()
        // The password was never typed: the stored "05032010" is the dob's digits. A student added
        // by the admin is stored as "APPROVED".
        assertEquals(listOf("Asha Rao", "7", sec, "05/03/2010", "05032010", "Ravi Rao", "9123456780", "Main road", "APPROVED"),
            listOf(s.name, s.rollNo, s.secId, s.dob, s.password, s.father, s.mobile, s.address, s.status))
        assertTrue(s.image.endsWith(".jpg"))
    }

    @Test
    fun st4RefusesNoPhotoAnEmptyNameAShortMobileAndATakenRollNumber() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Zoya", "7")
        val a = launch(AddStudentActivity::class.java)
        // The mobile here is nine digits, and the existing Zoya already has roll 7, which this
        // form also uses. Each submit below clears one error to reach the next, in the order
        // photo, name, mobile, then the backend's roll check.
        fillAddForm(a, "912345678")
        click(a.findViewById(R.id.tv_submit))
        // With no photo picked, the screen answers with a toast and an error label before checking
        // any field.
        assertEquals(a.getString(R.string.error_profile_picture), toast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_error_profile).visibility)
        pickPhoto(a)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_error_profile).visibility)
        type(a.et(R.id.et_name), "")
        click(a.findViewById(R.id.tv_submit))
        assertEquals(a.getString(R.string.error_name), a.et(R.id.et_name).error)
        type(a.et(R.id.et_name), "Asha Rao")
        click(a.findViewById(R.id.tv_submit))
        assertEquals(a.getString(R.string.error_register_mobile), a.et(R.id.et_register_mobile_number).error)
        type(a.et(R.id.et_register_mobile_number), "9123456780")
        click(a.findViewById(R.id.tv_submit))
        waitUntil { dialog() is androidx.appcompat.app.AlertDialog }
        // The duplicate roll is refused by the backend and shown in an alert. The screen stays
        // open, and only Zoya is stored.
        assertEquals("Roll number 7 already exists in 9_A", dialog().text(android.R.id.message).text.toString())
        assertFalse(a.isFinishing)
        assertEquals(listOf("Zoya"), students().map { it.name })
    }

    /**
     * Opens the first pending row's details. A caller passes its own list screen when it must
     * resume that list later.
     */
    private fun openPending(pending: NewStudentPermitActivity = launch(NewStudentPermitActivity::class.java)): AdmissionPermitDetailsActivity {
        click(list(pending, R.id.rv_student_permit).row(0))
        return launch(AdmissionPermitDetailsActivity::class.java, assertStarted(pending, AdmissionPermitDetailsActivity::class.java))
    }

    @Test
    fun st5ListsAndSearchesPendingStudents() {
        val api = institute()
        val sec = section(api, "9_A")
        addStudent(api, sec, "Zoya", "2", "USER")
        addStudent(api, sec, "Asha", "1", "USER")
        addStudent(api, sec, "Mira", "3")
        val a = launch(NewStudentPermitActivity::class.java)
        val rv = list(a, R.id.rv_student_permit)
        // Only the two students registered by "USER" are listed. Asha comes first, and Mira, added
        // by the admin, is left out.
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals(listOf("Asha", "9_A", "1"), rv.texts(0, R.id.tv_student_name, R.id.tv_class_section, R.id.tv_roll_number))
        type(a.et(R.id.et_search), "zoy")
        assertEquals(listOf("Zoya"), a.findViewById<RecyclerView>(R.id.rv_student_permit).texts(0, R.id.tv_student_name))
        type(a.et(R.id.et_search), "xyz")
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rv_student_permit).adapter!!.itemCount)
    }

    @Test
    fun st6ApprovesAPendingStudent() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha", by = "USER")
        val pending = Robolectric.buildActivity(NewStudentPermitActivity::class.java).setup()
        val a = openPending(pending.get())
        assertEquals(listOf("Asha", "9_A", "05/03/2010"), listOf(R.id.et_name, R.id.et_class_section, R.id.et_dob).map { a.et(it).text.toString() })
        click(a.findViewById(R.id.tv_add_to_database))
        // Approving asks for confirmation first. The dialog's subject is the approve-student text,
        // and "yes" sends the approval.
        assertEquals(a.getString(R.string.approve_student), dialog().text(R.id.tv_subject).text.toString())
        click(dialog().text(R.id.tv_yes))
        waitUntil { a.isFinishing }
        assertEquals("Student approved successfully", toast())
        assertEquals("APPROVED", students().single().status)
        // Once approved, the student leaves the pending list, so the refetched list is empty.
        assertEquals(0, pending.rowsAfterReturn(R.id.rv_student_permit))
    }

    @Test
    fun st7RejectsAPendingStudent() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha", by = "USER")
        val a = openPending()
        click(a.findViewById(R.id.tv_delete))
        assertEquals(a.getString(R.string.remove_student), dialog().text(R.id.tv_subject).text.toString())
        click(dialog().text(R.id.tv_yes))
        waitUntil { a.isFinishing }
        // Rejecting removes the pending student from the backend entirely.
        assertEquals("Student deleted successfully", toast())
        assertTrue(students().isEmpty())
    }

    @Test
    fun st8EditsAPendingStudentAndRefusesAShortMobile() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha", by = "USER")
        val sec10 = section(api, "10_B")
        val a = openPending()
        type(a.et(R.id.et_name), "Asha Sen")
        type(a.et(R.id.et_register_mobile_number), "912345678")
        click(a.findViewById(R.id.tv_update))
        assertEquals(a.getString(R.string.error_register_mobile), a.et(R.id.et_register_mobile_number).error)
        type(a.et(R.id.et_register_mobile_number), "9000000001")
        pickSection(a, "10_B")
        // Month 6 is July, so the dob becomes "09/07/2011".
        pickDate(a, 2011, 6, 9)
        click(a.findViewById(R.id.tv_update))
        waitUntil { toast() == "Student details updated successfully" }
        val s = students().single()
        assertEquals(listOf("Asha Sen", "9000000001", sec10, "09/07/2011", "09072011", "PENDING"),
            listOf(s.name, s.mobile, s.secId, s.dob, s.password, s.status))
        assertFalse(a.isFinishing)
    }

    @Test
    fun st9ChangesAPendingStudentsPhoto() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha", by = "USER")
        val old = students().single().image
        val a = openPending()
        pickPhoto(a)
        // Picking a photo on this screen uploads it at once, with no separate save.
        waitUntil { toast() == "Profile image updated successfully" }
        assertNotEquals(old, students().single().image)
        click(a.findViewById(R.id.iv_profile))
        // The profile image still opens the URL the screen loaded with, which is the old one, not
        // the newly stored image.
        assertEquals(old, assertStarted(a, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))
    }

    @Test
    fun st11EditsAnApprovedStudentsBioData() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha")
        val sec10 = section(api, "10_B")
        val a = fromStudentRow(R.id.tv_bio_data, StudentDetailsActivity::class.java)
        type(a.et(R.id.et_name), "Asha Sen")
        type(a.et(R.id.et_roll_number), "4")
        pickSection(a, "10_B")
        click(a.findViewById(R.id.tv_update))
        waitUntil { toast() == "Student details updated successfully" }
        val s = students().single()
        // The roll and the section both change, and the section is stored by the id of `10_B`.
        assertEquals(listOf("Asha Sen", "4", sec10), listOf(s.name, s.rollNo, s.secId))
    }

    @Test
    fun st11RefusesAnEmptyAddressAndATakenRollNumber() {
        val api = institute()
        val sec = section(api, "9_A")
        addStudent(api, sec, "Asha", "1")
        addStudent(api, sec, "Zoya", "2")
        val a = fromStudentRow(R.id.tv_bio_data, StudentDetailsActivity::class.java)
        type(a.et(R.id.et_address), "")
        click(a.findViewById(R.id.tv_update))
        // An empty address is refused on the field itself before any call is made.
        assertEquals(a.getString(R.string.error_address), a.et(R.id.et_address).error)
        type(a.et(R.id.et_address), "Hill road")
        type(a.et(R.id.et_roll_number), "2")
        click(a.findViewById(R.id.tv_update))
        waitUntil { dialog() is androidx.appcompat.app.AlertDialog }
        assertEquals("Roll number 2 already exists in 9_A", dialog().text(android.R.id.message).text.toString())
        // The refused update stored nothing, so Asha keeps the address she was registered with.
        assertEquals("Main road", students().first { it.name == "Asha" }.address)
    }

    @Test
    fun st12ChangesAnApprovedStudentsPhoto() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha")
        val old = students().single().image
        val a = fromStudentRow(R.id.tv_bio_data, StudentDetailsActivity::class.java)
        pickPhoto(a)
        waitUntil { toast() == "Profile image updated successfully" }
        // The stored image URL changes as soon as the photo is picked.
        assertNotEquals(old, students().single().image)
    }

    @Test
    fun st13DeletesAnApprovedStudent() {
        val api = institute()
        addStudent(api, section(api, "9_A"), "Asha")
        val list = Robolectric.buildActivity(StudentListActivity::class.java).setup()
        // The list's controller is kept so the test can return to that same screen after the
        // delete.
        val a = fromStudentRow(R.id.tv_bio_data, StudentDetailsActivity::class.java, list.get())
        click(a.findViewById(R.id.tv_delete))
        assertEquals(a.getString(R.string.remove_student), dialog().text(R.id.tv_subject).text.toString())
        click(dialog().text(R.id.tv_yes))
        waitUntil { a.isFinishing }
        assertEquals("Student deleted successfully", toast())
        assertTrue(students().isEmpty())
        // The deleted student is gone from the refetched list as well as from the backend.
        assertEquals(0, list.rowsAfterReturn(R.id.rv_student))
    }
}
