/*
 * Exercises the admin diary, time table, personal message and notice board screens under
 * Robolectric against the test backend. AdminTabTest seeds a verified institute and its sections
 * through the API. It also offers steps that open a tab of admin home, pick from popup menus,
 * answer file pickers with files written into the app's files directory, and lay out RecyclerViews
 * so their rows can be read. Each DiaryTest case seeds first, launches a screen, and drives it
 * through clicks and typed text. It then checks both what is shown and what the backend's state
 * holds, reading that state inside synchronized(backend.state).
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Shared steps of the admin diary, time table, personal message and notice board tests. */
abstract class AdminTabTest : JobTest() {
    val mobile = "9876543210"
    /**
     * Lazy, so the client is built on first use, with the backend's base URL as it is at that
     * moment.
     */
    val api by lazy { ApiInterface.create(backend.baseUrl) }

    /** A verified institute with these sections, logged in on the device. */
    fun institute(vararg sections: String) {
        // Sections are added in the order given, and the section popups list them in that order,
        // as the first test asserts with 6A before 6B.
        api.institute_registration(mobile, "secret1").blockingFirst()
        api.institute_registration_otp(backend.lastOtp(mobile)!!, mobile).blockingFirst()
        sections.forEach { api.section_add(mobile, it).blockingFirst() }
        prefs.putBoolean("is_login", true)
        prefs.putString("mobile", mobile)
    }

    /**
     * Asks the server on every call and takes the first section with that name; an unknown name
     * throws.
     */
    fun secId(name: String) = api.section_list(mobile).blockingFirst().aapList!!.first { it.section == name }.id!!

    fun student(name: String, roll: String, section: String) {
        // Each field is sent as a plain RequestBody; the phone number is built from the roll, so
        // roll "12" gives "9000000012".
        val b = { v: String -> Utility.getRequestBody(v) }
        api.student_registration(b(mobile), b(name), b(roll), b(secId(section)), b("01/02/2012"), b("Father"),
            b("90000000$roll"), b(""), b("Town"), b(""), b("ADMIN")).blockingFirst()
    }

    /** Opens a tab of the admin home and returns the screen (a child fragment) shown in it. */
    inline fun <reified T : Fragment> tab(home: AdminHomeActivity, page: Int, open: Int = 0): T {
        // reified lets filterIsInstance match T at run time. When open is given, the view with
        // that id is clicked in whichever page fragment holds it, which switches that tab to
        // another screen; tab<AdminNoticePeriodFragment>(home, 2, R.id.lay_notice_period) opens
        // the notice board this way. The wait then ends once a T exists and has a view.
        home.findViewById<ViewPager>(R.id.view_pager).currentItem = page
        var f: T? = null
        // Looks only one level deep: the child fragments of each fragment attached to admin home.
        val find = { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull() }
        if (open != 0) {
            waitUntil("tab") { home.supportFragmentManager.fragments.any { it.view?.findViewById<View>(open) != null } }
            click(home.supportFragmentManager.fragments.first { it.view?.findViewById<View>(open) != null }.requireView().findViewById(open))
        }
        waitUntil(T::class.java.simpleName) { f = find(); f?.view != null }
        return f!!
    }

    /**
     * The cast to V is unchecked, so a wrong type fails where the value is used, not here.
     */
    fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

    /** Clicks a view that opens a popup menu and waits for it. */
    fun popup(view: View): PopupMenu {
        // Compared by identity, so a menu left from an earlier click does not count as the new
        // one.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        click(view)
        waitUntil("popup") { ShadowPopupMenu.getLatestPopupMenu() !== before }
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    fun PopupMenu.titles() = (0 until menu.size()).map { menu.getItem(it).title.toString() }

    fun PopupMenu.choose(title: String) {
        // Calls the menu's listener directly with the item of that title; a title not in the menu
        // gives index -1, and getItem then fails.
        shadowOf(this).onMenuItemClickListener.onMenuItemClick(menu.getItem(titles().indexOf(title)))
        waitUntil { true }
    }

    /** The shown dialog holding this view. */
    fun dialog(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    fun clickIn(id: Int) = click(dialog(id).findViewById(id))

    /** The rows a RecyclerView shows, laid out. */
    fun rows(rv: RecyclerView): List<View> {
        // A fixed 1080-pixel width and up to 20000 pixels of height let one pass lay out every
        // row, so childCount covers the whole list and not just a screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun waitRows(rv: RecyclerView, n: Int): List<View> {
        // Waits on the adapter's count, not on laid-out views, so an n of 0 works for an empty
        // list.
        waitUntil("$n rows") { rv.adapter?.itemCount == n }
        return rows(rv)
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The four bytes only make the file exist and be non-empty; an existing file of that name is
     * overwritten.
     */
    fun file(name: String) = File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

    /** Answers the picker the screen started last (gallery, document or TakeImageUtil) with data. */
    fun answerPicker(home: Activity, action: String?, data: Intent) {
        // Takes the next activity started for a result and checks its action against the one given
        // (the time table test passes null). It then returns RESULT_OK with data to that same
        // request.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data)
        waitUntil { true }
    }

    fun grantFiles() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    fun s(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}

class DiaryTest : AdminTabTest() {

    @Test
    fun subjectsOfASectionAreListedAddedAndDeleted() {
        // Music is seeded in 6B only, so 6A starts with no subjects and 6B's subject must survive
        // the adds and deletes below.
        institute("6A", "6B")
        api.subject_add(mobile, secId("6B"), "Music").blockingFirst()
        val home = launch(AdminHomeActivity::class.java)
        val diary = tab<AdminDiaryFragment>(home, 0, R.id.lay_diary)
        // Adding a subject before a section is picked is refused.
        click(diary.v(R.id.tv_add_subject))
        assertEquals(s(R.string.please_select_class_section), toast())

        val sections = popup(diary.v(R.id.tv_select_class_section))
        assertEquals(listOf("6A", "6B"), sections.titles())
        sections.choose("6A")
        val rv = diary.v<RecyclerView>(R.id.rv_subject)
        waitRows(rv, 0)
        assertEquals(View.VISIBLE, diary.v<View>(R.id.tv_no_data).visibility)

        click(diary.v(R.id.tv_add_subject))
        // Blank text is refused with a toast, and the dialog stays open.
        type(dialog(R.id.et_subject).findViewById(R.id.et_subject), "  ")
        clickIn(R.id.tv_done)
        assertEquals(s(R.string.subject_name_can_not_be_empty), toast())
        for ((i, name) in listOf("Maths", "English").withIndex()) {
            // The first name reuses the dialog left open after the refused blank entry; later
            // names open a new dialog.
            if (i > 0) click(diary.v(R.id.tv_add_subject))
            type(dialog(R.id.et_subject).findViewById(R.id.et_subject), name)
            clickIn(R.id.tv_done)
            waitUntil(name) { rv.adapter?.itemCount == i + 1 }
        }
        assertEquals("Subject added successfully", toast())
        assertEquals(listOf("Maths", "English"), rows(rv).map { it.text(R.id.tv_subject_name) })
        assertEquals(View.GONE, diary.v<View>(R.id.tv_no_data).visibility)

        // Deleting asks first; yes removes Maths, and only from 6A.
        click(rows(rv)[0].findViewById(R.id.iv_delete))
        assertEquals(s(R.string.remove_subject), dialog(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text)
        clickIn(R.id.tv_yes)
        assertEquals(listOf("English"), waitRows(rv, 1).map { it.text(R.id.tv_subject_name) })
        assertEquals("Subject deleted successfully", toast())
        val (a, b) = secId("6A") to secId("6B")
        synchronized(backend.state) {
            // Sorted by name, so the check does not depend on the order the backend keeps.
            assertEquals(listOf("English" to a, "Music" to b),
                backend.state.subjects.map { it.name to it.secId }.sortedBy { it.first })
        }

        click(rows(rv)[0].findViewById(R.id.iv_edit))
        // The edit icon opens the entry screen with the subject's name and server id as extras.
        val opened = assertStarted(home, AdminSubjectDetailsActivity::class.java)
        assertEquals("English", opened.getStringExtra("subject_name"))
        synchronized(backend.state) { assertEquals(backend.state.subjects.first { it.name == "English" }.id, opened.getStringExtra("subject_id")) }
    }

    @Test
    fun diaryEntriesArePostedWithAttachmentsListedAndDeleted() {
        institute("6A")
        api.subject_add(mobile, secId("6A"), "Science").blockingFirst()
        val subId = api.subject_list(mobile, secId("6A")).blockingFirst().aapList!![0].id!!
        // Kept as a template that each launch copies, so the later read-only launch can add
        // isDetails without changing it.
        val open = Intent().putExtra("subject_id", subId).putExtra("subject_name", "Science")
        val screen = launch(AdminSubjectDetailsActivity::class.java, Intent(open))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_subject_details)
        waitRows(rv, 0)
        assertEquals("Science", screen.findViewById<TextView>(R.id.tv_subject_name).text.toString())
        click(screen.findViewById(R.id.tv_save))
        // Saving with no description is refused.
        assertEquals(s(R.string.please_enter_des), toast())

        // an image from the gallery
        type(screen.findViewById(R.id.et_desc), "Read chapter 1")
        click(screen.findViewById(R.id.iv_attachment))
        clickIn(R.id.iv_gallery)
        // The gallery request is answered with a file URI; the screen then shows a name ending in
        // .jpg.
        answerPicker(screen, Intent.ACTION_GET_CONTENT, Intent().setData(Uri.fromFile(file("page.jpg"))))
        assertTrue(screen.findViewById<TextView>(R.id.tv_name).text.endsWith(".jpg"))
        click(screen.findViewById(R.id.tv_save))
        waitRows(rv, 1)
        assertEquals("Subject details added successfully", toast())
        // A saved entry clears both the description and the attachment name.
        assertEquals("", screen.findViewById<TextView>(R.id.et_desc).text.toString())
        assertEquals("", screen.findViewById<TextView>(R.id.tv_name).text.toString())

        // a document
        grantFiles()
        type(screen.findViewById(R.id.et_desc), "Homework sheet")
        click(screen.findViewById(R.id.iv_attachment))
        clickIn(R.id.iv_document)
        answerPicker(screen, Intent.ACTION_OPEN_DOCUMENT, Intent().setData(Uri.fromFile(file("sheet.pdf"))))
        assertEquals("sheet.pdf", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        click(screen.findViewById(R.id.tv_save))
        val shown = waitRows(rv, 2)
        // Rows show newest first, while the backend keeps oldest first, so shown[0] matches
        // images[1].
        assertEquals(listOf("Homework sheet", "Read chapter 1"), shown.map { it.text(R.id.tv_notice) })
        val images = synchronized(backend.state) { backend.state.subjectDetails.map { it.image } }
        assertTrue(images[0].endsWith(".jpg") && images[1].endsWith(".pdf"))
        click(shown[0].findViewById(R.id.iv_subject))
        // The document opens through a started activity carrying its URI; the image opens the
        // full-screen viewer with its path.
        assertEquals(Uri.parse(images[1]), shadowOf(screen).nextStartedActivity.data)
        click(shown[1].findViewById(R.id.iv_subject))
        assertEquals(images[0], assertStarted(screen, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))

        // Clicking an entry's text asks to delete it.
        click(shown[1].findViewById(R.id.tv_notice))
        assertEquals(s(R.string.remove_subject_details), dialog(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text)
        clickIn(R.id.tv_yes)
        assertEquals(listOf("Homework sheet"), waitRows(rv, 1).map { it.text(R.id.tv_notice) })
        synchronized(backend.state) { assertEquals(listOf("Homework sheet"), backend.state.subjectDetails.map { it.description }) }

        // a text-only entry after an attached one carries no file
        type(screen.findViewById(R.id.et_desc), "Quiz on Thursday")
        click(screen.findViewById(R.id.tv_save))
        waitRows(rv, 2)
        // Checked on the server's row: its image field is the empty string.
        synchronized(backend.state) { assertEquals("", backend.state.subjectDetails.single { it.description == "Quiz on Thursday" }.image) }

        // the read-only view a parent opens: no input row, rows can't be deleted
        prefs.putString("inst_id", mobile)
        // The device now looks like a login without an admin mobile, with inst_id pointing at the
        // institute so the list still loads.
        prefs.putString("mobile", "")
        val view = launch(AdminSubjectDetailsActivity::class.java, Intent(open).putExtra("isDetails", true))
        val row = waitRows(view.findViewById(R.id.rv_subject_details), 2)[0]
        assertFalse(view.findViewById<View>(R.id.iv_attachment).isShown)
        val dialogs = ShadowDialog.getShownDialogs().size
        click(row.findViewById(R.id.tv_notice))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun timeTableSlotsTakeTwoImagesAndLoseOne() {
        institute("7A")
        val home = launch(AdminHomeActivity::class.java)
        val tt = tab<AdminTimeTableFragment>(home, 1)
        // The image slots stay hidden until a section is chosen.
        assertFalse(tt.v<View>(R.id.lay_images).isShown)
        popup(tt.v(R.id.tv_select_class_section)).choose("7A")
        // After the pick both slots are empty: their remove icons are gone while the pictures
        // show.
        waitUntil("empty slots") { tt.v<View>(R.id.iv_remove_pic_1).visibility == View.GONE }
        assertTrue(tt.v<View>(R.id.iv_pic_1).isShown)
        assertEquals(View.GONE, tt.v<View>(R.id.iv_remove_pic_2).visibility)

        for ((slot, remove) in listOf(R.id.iv_pic_1 to R.id.iv_remove_pic_1, R.id.iv_pic_2 to R.id.iv_remove_pic_2)) {
            click(tt.v(slot))
            clickIn(R.id.iv_gallery)
            // This picker is answered with a filePath extra and no action. Each pick uploads at
            // once, leaving two time table images on the server.
            answerPicker(home, null, Intent().putExtra("filePath", file("tt$slot.jpg").path))
            waitUntil("slot filled") { tt.v<View>(remove).visibility == View.VISIBLE }
        }
        val images = synchronized(backend.state) { backend.state.timeTables.map { it.image } }
        assertEquals(2, images.size)
        // A filled slot opens its image full-screen.
        click(tt.v(R.id.iv_pic_1))
        assertEquals(images[0], assertStarted(home, FullScreenImageActivity::class.java).getStringExtra("PHOTO"))

        click(tt.v(R.id.iv_remove_pic_1))
        assertEquals(s(R.string.remove_timetable), dialog(R.id.tv_yes).findViewById<TextView>(R.id.tv_subject).text)
        clickIn(R.id.tv_yes)
        // After the first image is removed, the second moves into slot 1: slot 2's remove icon
        // hides and slot 1's stays.
        waitUntil("one slot") { tt.v<View>(R.id.iv_remove_pic_2).visibility == View.GONE }
        assertEquals(View.VISIBLE, tt.v<View>(R.id.iv_remove_pic_1).visibility)
        synchronized(backend.state) { assertEquals(listOf(images[1]), backend.state.timeTables.map { it.image }) }
    }

    @Test
    fun lockedFeaturesAndSectionsAreRefused() {
        institute("6A", "6B")
        // a section locked on this device (class section lock screen) leaves the pickers
        val locked = api.section_list(mobile).blockingFirst().apply { aapList!!.first { it.section == "6B" }.status = 1 }
        prefs.putString("CLASS_SECTION_LOCK", com.google.gson.Gson().toJson(locked))
        val home = launch(AdminHomeActivity::class.java)
        val diary = tab<AdminDiaryFragment>(home, 0, R.id.lay_diary)
        assertEquals(listOf("6A"), popup(diary.v(R.id.tv_select_class_section)).titles())

        // All four feature locks are set at once; each screen then refuses with its own toast.
        listOf("IS_DIARY_LOCK", "IS_TIME_TABLE_LOCK", "IS_PERSONAL_LOCK", "IS_NOTICE_BOARD_LOCK").forEach { prefs.putBoolean(it, true) }
        // Kept to show later that no popup opened while the screens were locked.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        click(diary.v(R.id.tv_select_class_section))
        assertEquals(s(R.string.diary_is_locked), toast())
        click(diary.v(R.id.tv_add_subject))
        assertEquals(s(R.string.diary_is_locked), toast())

        val tt = tab<AdminTimeTableFragment>(home, 1)
        click(tt.v(R.id.tv_select_class_section))
        assertEquals(s(R.string.time_table_is_locked), toast())
        click(tt.v(R.id.iv_pic_1))
        assertEquals(s(R.string.time_table_is_locked), toast())
        assertTrue(before === ShadowPopupMenu.getLatestPopupMenu())

        val personal = tab<AdminPersonalFragment>(home, 2)
        type(personal.v(R.id.et_message), "Hello")
        click(personal.v(R.id.tv_send))
        assertEquals(s(R.string.personal_message_is_locked), toast())

        // Page 2 shows personal messages first; clicking lay_notice_period switches it to the
        // notice board.
        val notices = tab<AdminNoticePeriodFragment>(home, 2, R.id.lay_notice_period)
        type(notices.v(R.id.et_message), "Hello")
        click(notices.v(R.id.tv_send))
        assertEquals(s(R.string.notice_board_is_locaked), toast())
        // No activity was started, and the server holds no notice or message.
        assertNull(shadowOf(home).nextStartedActivity)
        synchronized(backend.state) { assertTrue(backend.state.notices.isEmpty() && backend.state.messages.isEmpty()) }
    }
}
