/*
 * Shared helpers for the admin UI tests, plus Robolectric tests for the class-section list screen:
 * listing, adding, renaming and deleting sections, and the validation around each. institute()
 * registers an account through the app's own ApiInterface and marks it logged in through prefs, so
 * screens opened afterwards work against that account on the test backend. Each test opens
 * ClassSectionActivity through open(), drives its popups through dialog(), and compares list rows
 * with the section names in backend.state. row and texts force a layout pass so list rows exist as
 * views before they are read.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminClassSectionDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.ClassSectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An institute that registered (its mobile is the key of every call) and is logged in on this device. */
internal fun JobTest.institute(mobile: String = INST): ApiInterface {
    // The client points at backend.baseUrl, and blockingFirst makes registration finish before any
    // screen is opened.
    val api = ApiInterface.create(backend.baseUrl)
    api.institute_registration(mobile, "secret").blockingFirst()
    // Only mobile and is_login=true are written to prefs here; the password is given to the
    // backend only.
    prefs.putString("mobile", mobile)
    prefs.putBoolean("is_login", true)
    return api
}

/** Row i of a list, laid out tall enough to hold every row. */
internal fun RecyclerView.row(i: Int): View {
    // An exact 1080 by 20000 pixel measure makes the list tall enough to bind every row. Without
    // it, findViewHolderForAdapterPosition could return null for rows outside the visible area.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    // The !! fails the test outright when no holder exists at that position, for example when i is
    // past the adapter's end.
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * row(i) is called once per id, re-measuring the list each time, and the texts come back in the
 * order the ids were given.
 */
internal fun RecyclerView.texts(i: Int, vararg ids: Int) = ids.map { row(i).findViewById<TextView>(it).text.toString() }

/**
 * Tests call this again after each click because a new popup may have replaced the previous one.
 */
internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()

internal fun Dialog.text(id: Int) = findViewById<TextView>(id)

class ClassSectionTest : JobTest() {
    // These are the names as the backend stores them, read under the same lock used on
    // backend.state elsewhere.
    private fun sections() = synchronized(backend.state) { backend.state.sections.map { it.name } }

    // The wait accepts either outcome because an institute with no sections is shown through
    // tv_no_data rather than through rows.
    private fun open(): ClassSectionActivity = launch(ClassSectionActivity::class.java).also { a ->
        waitUntil("the section list") { rv(a).adapter != null || a.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
    }

    private fun rv(a: ClassSectionActivity) = a.findViewById<RecyclerView>(R.id.rv_class)

    @Test
    fun c1ListsSectionsInNameOrder() {
        val api = institute()
        assertEquals(View.VISIBLE, open().findViewById<View>(R.id.tv_no_data).visibility)
        api.section_add(INST, "9_A").blockingFirst()
        api.section_add(INST, "10_B").blockingFirst()
        val list = rv(open())
        assertEquals(2, list.adapter!!.itemCount)
        // 10_B sorts before 9_A because names are compared as strings, where '1' comes before '9',
        // not as class numbers.
        assertEquals(listOf("10_B"), list.texts(0, R.id.tv_class_section))
        assertEquals(listOf("9_A"), list.texts(1, R.id.tv_class_section))
    }

    @Test
    fun c2CreatesASection() {
        institute()
        val a = open()
        click(a.findViewById(R.id.tv_add_class_section))
        val d = dialog()
        // On the add form the class name loses all its spaces, inner ones included, and is joined
        // to the section with '_'. So " Class 9 " with "A" becomes Class9_A.
        type(d.text(R.id.et_add_class_name), " Class 9 ")
        type(d.text(R.id.et_add_section_name), "A")
        click(d.text(R.id.tv_done))
        waitUntil { rv(a).adapter!!.itemCount == 1 }
        assertEquals("Class section added successfully", toast())
        assertEquals(listOf("Class9_A"), rv(a).texts(0, R.id.tv_class_section))
        assertEquals(listOf("Class9_A"), sections())
        // The section details screen's add-subject control opens the subject form.
        click(launch(AdminClassSectionDetailsActivity::class.java).findViewById(R.id.tv_add_subject))
        assertNotNull(dialog().findViewById<View>(R.id.et_subject))
    }

    @Test
    fun c3RenamesASection() {
        institute().section_add(INST, "9_A").blockingFirst()
        val a = open()
        click(rv(a).row(0).findViewById(R.id.iv_edit))
        val d = dialog()
        // The edit form only drops the trailing space and keeps the inner one. So "Class 10 " with
        // "B" becomes Class 10_B, unlike the add form.
        type(d.text(R.id.et_class_name), "Class 10 ")
        type(d.text(R.id.et_section_name), "B")
        click(d.text(R.id.tv_edit_class_done))
        waitUntil { rv(a).texts(0, R.id.tv_class_section) == listOf("Class 10_B") }
        assertEquals("Class section updated successfully", toast())
        assertEquals(listOf("Class 10_B"), sections())
    }

    @Test
    fun c4DeletesAnEmptySection() {
        institute().section_add(INST, "9_A").blockingFirst()
        val a = open()
        click(rv(a).row(0).findViewById(R.id.iv_delete))
        val d = dialog()
        // The delete confirmation reuses the delete_subject string as its question.
        assertEquals(a.getString(R.string.delete_subject), d.text(R.id.tv_subject).text.toString())
        click(d.text(R.id.tv_yes))
        waitUntil { a.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals("Class section deleted successfully", toast())
        // After the only section is deleted, the list shows tv_no_data over an empty adapter and
        // the backend holds no sections.
        assertEquals(0, rv(a).adapter!!.itemCount)
        assertEquals(emptyList<String>(), sections())
    }

    @Test
    fun c5BackOpensHomeOnlyAfterRegistration() {
        institute()
        val plain = open()
        // Opened without extras, back simply finishes the screen and starts nothing.
        click(plain.findViewById(R.id.iv_back))
        assertTrue(plain.isFinishing)
        assertNull(shadowOf(plain).nextStartedActivity)
        // With type=registration, the extra the profile step sends at the end of sign-up, back
        // opens AdminHomeActivity and finishes the screen.
        val afterRegistration = launch(ClassSectionActivity::class.java, Intent().putExtra("type", "registration"))
        afterRegistration.onBackPressed()
        assertStarted(afterRegistration, AdminHomeActivity::class.java)
        assertTrue(afterRegistration.isFinishing)
    }

    @Test
    fun refusesEmptyNamesAndDeletingASectionWithStudents() {
        val api = institute()
        val a = open()
        click(a.findViewById(R.id.tv_add_class_section))
        // The class name is checked first and the section second. In both cases the add popup
        // closes anyway and nothing reaches the backend.
        type(dialog().text(R.id.et_add_section_name), "A")
        click(dialog().text(R.id.tv_done))
        assertEquals(a.getString(R.string.empty_class_name), toast())
        click(a.findViewById(R.id.tv_add_class_section))
        type(dialog().text(R.id.et_add_class_name), "9")
        // A section name of two spaces counts as empty.
        type(dialog().text(R.id.et_add_section_name), "  ")
        click(dialog().text(R.id.tv_done))
        assertEquals(a.getString(R.string.empty_section), toast())
        assertFalse("the add popup closes even when invalid", dialog().isShowing)
        assertEquals(emptyList<String>(), sections())

        api.section_add(INST, "9_A").blockingFirst()
        // The id of the one section is read back from section_list so that addStudent can attach a
        // student to it.
        val secId = api.section_list(INST).blockingFirst().aapList!![0].id!!
        addStudent(api, secId, "Asha")
        val b = open()
        click(rv(b).row(0).findViewById(R.id.iv_edit))
        type(dialog().text(R.id.et_section_name), "B")
        // The class name field is left untouched, and the please_enter_class_name toast shows it
        // counts as empty.
        click(dialog().text(R.id.tv_edit_class_done))
        assertEquals(a.getString(R.string.please_enter_class_name), toast())
        type(dialog().text(R.id.et_class_name), "10")
        type(dialog().text(R.id.et_section_name), "")
        click(dialog().text(R.id.tv_edit_class_done))
        assertEquals(a.getString(R.string.please_enter_section_name), toast())
        // Unlike the add popup, the edit popup stays open on invalid input and has to be closed
        // with cancel.
        assertTrue("the edit popup stays open", dialog().isShowing)
        click(dialog().text(R.id.tv_edit_class_cancel))

        click(rv(b).row(0).findViewById(R.id.iv_delete))
        // When a section holds a student, an alert with you_cant_delete appears instead of the
        // yes/no confirmation, and the section is kept.
        assertEquals(b.getString(R.string.you_cant_delete), dialog().text(android.R.id.message).text.toString())
        assertEquals(listOf("9_A"), sections())
    }
}
