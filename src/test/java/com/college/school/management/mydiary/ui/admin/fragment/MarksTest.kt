/*
 * Robolectric tests for the admin marks flow. They go from the admin home's second pager page into
 * the exam fragment's marks child fragment, then through choosing a class section, adding and
 * deleting results, and the AddMarksActivity sheet where subjects and marks are edited. Data is
 * seeded with api() calls, and what the screens store is read back from backend.state under its
 * lock. The screens load asynchronously, so the helpers wait until a RecyclerView gets a new
 * adapter instance before reading it. open() must run before view, results and choose, and
 * openSheet before grid, cell and text.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.adapter.AddMarksAdapter
import com.college.school.management.mydiary.ui.admin.activity.AddMarksActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Every test here runs with a 640dp by 1200dp screen qualifier.
 */
@Config(qualifiers = "w640dp-h1200dp")
class MarksTest : JobTest() {
    /**
     * Set only by open(); every helper that reads the fragment throws an uninitialized-property
     * error if open() was not called first.
     */
    private lateinit var f: AdminMarksFragment
    private lateinit var home: AdminHomeActivity
    private fun <T : View> view(id: Int): T = f.requireView().findViewById(id)
    private val results get() = view<RecyclerView>(R.id.rv_result)
    /**
     * Reads the tv_result text of each adapter position in order; adapter!! throws if no section
     * has been chosen yet, so call it only after choose.
     */
    private fun resultNames() = (0 until results.adapter!!.itemCount).map { results.row(it).v<TextView>(R.id.tv_result).text.toString() }

    /** Admin home, "exam" tab, then its marks tab. */
    private fun open() {
        home = launch(AdminHomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        settle()
        val exam = home.supportFragmentManager.fragments.filterIsInstance<AdminExamFragment>().single()
        click(exam.requireView().findViewById(R.id.lay_marks))
        settle()
        f = exam.childFragmentManager.fragments.single() as AdminMarksFragment
    }

    /**
     * A new section counts as loaded only when the list gets a different adapter object, so
     * re-choosing a section works only if each load sets a fresh adapter.
     */
    private fun choose(section: String) {
        val old = results.adapter
        click(view(R.id.tv_select_class_section))
        pick(section)
        waitUntil("the results") { results.adapter !== old }
    }

    /**
     * Creates a result through the API and returns its id; !! throws if the response has no
     * result_id.
     */
    private fun result(sec: String, name: String) = api().institute_result_add(MOBILE, sec, name).blockingFirst().result_id!!
    /**
     * The add call's response is not used for the id; the subject list is fetched and the first
     * entry with that name is taken, so a duplicate name yields the earlier subject.
     */
    private fun subject(sec: String, name: String): String {
        api().subject_add(MOBILE, sec, name).blockingFirst()
        return api().subject_list(MOBILE, sec).blockingFirst().aapList!!.first { it!!.subject_name == name }!!.id!!
    }

    private lateinit var sheet: AddMarksActivity
    private val grid get() = sheet.findViewById<RecyclerView>(R.id.rv_marks)
    /** Row 0 subject names, 1 pass/full, 2.. students, last the save buttons; the last column holds the totals. */
    private fun cell(row: Int, col: Int) = grid.row(row).v<RecyclerView>(R.id.rv_subject).row(col)
    private fun text(row: Int, col: Int, id: Int) = cell(row, col).v<TextView>(id).text.toString()

    private fun openSheet(sec: String, res: String, name: String) {
        // The extras use the same three keys that the results list puts on the intent it starts.
        sheet = launch(AddMarksActivity::class.java, Intent().putExtra("class_section_id", sec).putExtra("result_id", res).putExtra("name", name))
        waitUntil("the marks sheet") { grid.adapter != null }
    }

    /**
     * Same adapter-identity wait as choose, applied to the marks grid after an action that makes
     * the sheet reload.
     */
    private fun reloadAfter(action: () -> Unit) {
        val old = grid.adapter
        action()
        waitUntil("the reloaded sheet") { grid.adapter !== old }
    }

    private fun yes() = click(dialogWith(R.id.tv_yes).findViewById(R.id.tv_yes))
    /**
     * A set of (subject id, student id, obtained marks) triples, so assertions ignore storage
     * order; read under the backend's lock.
     */
    private fun held() = synchronized(backend.state) { backend.state.marks.map { Triple(it.subId, it.stdId, it.obtained) }.toSet() }

    @Test
    fun pickSectionListsResultsAndOpensOne() {
        institute()
        val a = section("10_A", "Asha")
        val b = section("10_B", "Kiran")
        val mid = result(a, "Mid term")
        result(a, "Final")
        result(b, "Unit test")
        open()
        choose("10_A")
        // Results are listed in creation order and only for the chosen section; switching back and
        // forth reloads each time.
        assertEquals(listOf("Mid term", "Final"), resultNames())
        choose("10_B")
        assertEquals(listOf("Unit test"), resultNames())
        choose("10_A")
        click(results.row(0))
        val started = assertStarted(home, AddMarksActivity::class.java)
        // Tapping row 0 (Mid term) starts the sheet with that section id, result id and name.
        assertEquals(listOf(a, mid, "Mid term"), listOf("class_section_id", "result_id", "name").map { started.getStringExtra(it) })
    }

    @Test
    fun createResult() {
        institute()
        val a = section("10_A", "Asha")
        open()
        click(view(R.id.tv_add_result))
        // Adding a result before a section is chosen is refused with a toast.
        assertEquals("Select class section", toast())
        choose("10_A")
        click(view(R.id.tv_add_result))
        val d = dialogWith(R.id.et_result_name)
        // A name of spaces only is rejected like an empty one.
        type(d.findViewById<EditText>(R.id.et_result_name), "  ")
        click(d.findViewById(R.id.tv_save))
        assertEquals("Please enter result name", toast())
        type(d.findViewById<EditText>(R.id.et_result_name), "Final")
        click(d.findViewById(R.id.tv_save))
        waitUntil("the new result") { toast() == "Result added successfully" }
        assertFalse(d.isShowing)
        // The new result's id is looked up in backend state by section and name, then checked
        // against the intent the fragment started.
        val id = synchronized(backend.state) { backend.state.exams.single { it.secId == a && it.name == "Final" }.id }
        val started = assertStarted(home, AddMarksActivity::class.java)
        assertEquals(listOf(a, id, "Final"), listOf("class_section_id", "result_id", "name").map { started.getStringExtra(it) })

        click(view(R.id.tv_add_result))
        // "final" clashes with the existing "Final", so the duplicate check ignores case, and no
        // sheet is started for the refused name.
        type(dialogWith(R.id.et_result_name).findViewById<EditText>(R.id.et_result_name), "final")
        click(dialogWith(R.id.et_result_name).findViewById(R.id.tv_save))
        waitUntil("the refusal") { toast() == "Result final already exists" }
        assertNull(org.robolectric.Shadows.shadowOf(home).nextStartedActivity)
    }

    @Test
    fun deleteResult() {
        institute()
        val a = section("10_A", "Asha")
        result(a, "Mid term")
        val fin = result(a, "Final")
        open()
        choose("10_A")
        // Long-pressing row 0 asks for confirmation; after yes, only Final is left in both the
        // list and the backend.
        results.row(0).performLongClick()
        val old = results.adapter
        yes()
        waitUntil("the list without it") { results.adapter !== old }
        assertEquals("Result deleted successfully", toast())
        assertEquals(listOf("Final"), resultNames())
        assertEquals(listOf(fin), synchronized(backend.state) { backend.state.exams.map { it.id } })
    }

    @Test
    fun marksSheetShowsSubjectsStudentsAndTotals() {
        institute()
        val a = section("10_A", "Asha", "Ravi")
        val maths = subject(a, "Maths")
        val science = subject(a, "Science")
        val res = result(a, "Mid term")
        // Maths is pass 35 out of 100 and Science 20 out of 50; the ids string lists Asha then
        // Ravi, matching the comma-separated marks.
        api().institute_result_subject_add(MOBILE, a, maths, res, "35", "100").blockingFirst()
        api().institute_result_subject_add(MOBILE, a, science, res, "20", "50").blockingFirst()
        val ids = "${studentId("Asha")},${studentId("Ravi")}"
        api().institute_result_list_update(MOBILE, a, res, maths, ids, "80,30").blockingFirst()
        // "40," gives Asha 40 in Science and leaves Ravi's Science mark empty.
        api().institute_result_list_update(MOBILE, a, res, science, ids, "40,").blockingFirst()
        openSheet(a, res, "Mid term")
        assertEquals("Mid term", sheet.findViewById<TextView>(R.id.tv_heading).text.toString())
        val names = sheet.findViewById<RecyclerView>(R.id.rv_marks_student)
        // The name column's row 1 labels the pass/full row; student names start at row 2.
        assertEquals("Pass / Out of", names.row(1).v<TextView>(R.id.tv_name).text.toString())
        assertEquals(listOf("Asha", "Ravi"), (2..3).map { names.row(it).v<TextView>(R.id.tv_student_name).text.toString() })
        assertEquals(listOf("Maths", "Science"), (0..1).map { text(0, it, R.id.tv_subject_name) })
        assertEquals(listOf("35", "100", "20", "50"), (0..1).flatMap { listOf(text(1, it, R.id.et_pass), text(1, it, R.id.et_full)) })
        // Column 2 is the totals column, because there are two subjects in columns 0 and 1; pass
        // total 35+20=55 and full total 100+50=150.
        assertEquals("55.0/150.0", text(1, 2, R.id.tv_total))
        assertEquals(listOf("80", "40", "30", ""), listOf(2 to 0, 2 to 1, 3 to 0, 3 to 1).map { (r, c) -> text(r, c, R.id.et_marks) })
        // Asha's total is 80+40=120.0. Ravi has an empty Science mark, so his total cell shows "A"
        // instead of a sum.
        assertEquals(listOf("120.0", "A"), (2..3).map { text(it, 2, R.id.tv_total) })
        assertEquals(sheet.getColor(R.color.green), cell(2, 2).v<TextView>(R.id.tv_total).currentTextColor)
        // With students in rows 2 and 3, row 4 is the save-button row.
        assertEquals(View.VISIBLE, cell(4, 0).v<View>(R.id.tv_save).visibility)
        // recycled views: a student row on a header row's view, Asha's science marks on her maths cell's view
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, rebound(grid, 0, 2).v<View>(R.id.lay_base).layoutParams.height)
        val asha = grid.row(2).v<RecyclerView>(R.id.rv_subject)
        // Typing into the rebound cell changes Asha's second entry (Science), not Maths, so the
        // edit follows the item bound most recently.
        type(rebound(asha, 0, 1).v(R.id.et_marks), "45")
        assertEquals(listOf("80", "45"), (asha.adapter as AddMarksAdapter).resultList.map { it.obtained_marks })
    }

    @Test
    fun addSubjectWithPassAndFullMarks() {
        institute()
        val a = section("10_A", "Asha", "Ravi")
        val res = result(a, "Mid term")
        openSheet(a, res, "Mid term")
        click(sheet.findViewById(R.id.tv_add_subject))
        // The section has no subjects yet, so the picker is refused.
        waitUntil("the refusal") { toast() == "No subject found" }
        subject(a, "Maths")
        val science = subject(a, "Science")
        click(sheet.findViewById(R.id.tv_add_subject))
        pick("Science")
        val d = dialogWith(R.id.et_pass_marks)
        assertEquals("Science", d.findViewById<EditText>(R.id.et_subject_name).text.toString())
        fun save(pass: String, full: String): String? {
            type(d.findViewById<EditText>(R.id.et_pass_marks), pass)
            type(d.findViewById<EditText>(R.id.et_full_marks), full)
            click(d.findViewById(R.id.tv_save))
            return toast()
        }
        // Validation order: empty pass marks, then empty full marks, then pass greater than full
        // (60 > 50).
        assertEquals("Please enter pass marks", save("", "50"))
        assertEquals("Please enter full marks", save("20", ""))
        assertEquals("Pass marks should not be greater than full marks", save("60", "50"))
        reloadAfter { save("20", "50") }
        assertFalse(d.isShowing)
        assertEquals("Science", text(0, 0, R.id.tv_subject_name))
        assertEquals("20" to "50", text(1, 0, R.id.et_pass) to text(1, 0, R.id.et_full))
        // Only Science is attached to the result; Maths remains a section subject but is not
        // stored for it.
        assertEquals(listOf(Triple(science, "20", "50")),
            synchronized(backend.state) { backend.state.examSubjects.map { Triple(it.subId, it.pass, it.full) } })
    }

    @Test
    fun enterAndSaveMarksForSubject() {
        institute()
        val a = section("10_A", "Asha", "Ravi", "Meena")
        val maths = subject(a, "Maths")
        val res = result(a, "Mid term")
        api().institute_result_subject_add(MOBILE, a, maths, res, "35", "100").blockingFirst()
        openSheet(a, res, "Mid term")
        // Marks go into column 0 of student rows 2, 3 and 4, one per student in section order.
        fun enter(vararg marks: String) = marks.forEachIndexed { i, m -> type(cell(2 + i, 0).v<EditText>(R.id.et_marks), m) }
        enter("120", "45", "70")
        // With three students in rows 2 to 4, row 5 holds the save buttons.
        click(cell(5, 0).v(R.id.tv_save))
        assertEquals("Do you want to save these marks?", dialogWith(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text.toString())
        yes()
        // 120 is over Maths' full marks of 100, so the whole save is refused and nothing is
        // stored, not even the valid 45 and 70.
        assertEquals("Secured marks should not greater than Out off marks.", toast())
        assertEquals(emptySet<Any>(), held())

        enter("90", "30", "70")
        click(cell(5, 0).v(R.id.tv_save))
        reloadAfter { yes() }
        assertEquals(listOf("90", "30", "70"), (2..4).map { text(it, 0, R.id.et_marks) })
        assertEquals(listOf("Asha" to "90", "Ravi" to "30", "Meena" to "70").map { Triple(maths, studentId(it.first), it.second) }.toSet(), held())
        // what a parent's result screen reads
        val seen = api().std_result_details(MOBILE, a, studentId("Ravi"), res).blockingFirst().resultDetails!!.single()
        // The stored mark for Ravi comes back with the subject's pass and full marks.
        assertEquals(listOf("Maths", "30", "35", "100"), listOf(seen.subject_name, seen.marks, seen.pass_marks, seen.total))
    }

    @Test
    fun removeSubjectFromResult() {
        institute()
        val a = section("10_A", "Asha", "Ravi")
        val maths = subject(a, "Maths")
        val science = subject(a, "Science")
        val res = result(a, "Mid term")
        api().institute_result_subject_add(MOBILE, a, maths, res, "35", "100").blockingFirst()
        api().institute_result_subject_add(MOBILE, a, science, res, "20", "50").blockingFirst()
        api().institute_result_list_update(MOBILE, a, res, maths, "${studentId("Asha")},${studentId("Ravi")}", "80,30").blockingFirst()
        openSheet(a, res, "Mid term")
        cell(0, 0).v<TextView>(R.id.tv_subject_name).performLongClick()
        assertEquals("Do you want to delete this subject?", dialogWith(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text.toString())
        // Deleting Maths also removes its stored marks (80 and 30), which held() checks below.
        reloadAfter { yes() }
        assertEquals("Science", text(0, 0, R.id.tv_subject_name))
        // Two items remain in the header row: Science and the totals column.
        assertEquals(2, grid.row(0).v<RecyclerView>(R.id.rv_subject).adapter!!.itemCount)
        assertEquals(listOf(science), synchronized(backend.state) { backend.state.examSubjects.map { it.subId } })
        assertEquals(emptySet<Any>(), held())
    }

    @Test
    fun lockAndLockedSections() {
        institute()
        section("10_A", "Asha")
        lockSection(section("10_B", "Kiran"))
        // With the lock preference on, both the section picker and add-result show a toast and
        // open no popup.
        prefs.putBoolean("IS_MARKS_LOCK", true)
        open()
        click(view(R.id.tv_select_class_section))
        assertEquals("Marks is locked", toast())
        assertNull(popup())
        click(view(R.id.tv_add_result))
        assertEquals("Marks is locked", toast())
        assertNull(popup())

        prefs.putBoolean("IS_MARKS_LOCK", false)
        click(view(R.id.tv_select_class_section))
        waitUntil("the section popup") { popupTitles().isNotEmpty() }
        // 10_B was locked with lockSection, so only 10_A is offered once the preference is off.
        assertEquals(listOf("10_A"), popupTitles())
    }
}
