package com.college.school.management.mydiary.ui.admin.fragment

import android.app.Dialog
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.network.ApiInterface
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** Shared set-up of the attendance and marks tests: an institute, its sections and students, made with the app's calls. */
internal const val MOBILE = "9876543210"

internal fun JobTest.api() = ApiInterface.create(backend.baseUrl)

internal fun JobTest.institute() {
    api().institute_registration(MOBILE, "secret123").blockingFirst()
    api().institute_registration_otp(backend.lastOtp(MOBILE)!!, MOBILE).blockingFirst()
    api().institute_registration_create(MOBILE, "Main road", "Sunrise School", "India", "State", "District", "City").blockingFirst()
    prefs.putString("mobile", MOBILE)
    prefs.putBoolean("is_login", true)
}

/** A section with the given students (roll number = position + 1); returns the section id. */
internal fun JobTest.section(name: String, vararg students: String): String {
    api().section_add(MOBILE, name).blockingFirst()
    val id = api().section_list(MOBILE).blockingFirst().aapList!!.first { it.section == name }.id!!
    fun t(v: String) = RequestBody.create(MediaType.parse("text/plain"), v)
    students.forEachIndexed { i, s ->
        api().student_registration(t(MOBILE), t(s), t("${i + 1}"), t(id), t("01/01/2015"), t("Father"), t("900000000$i"),
            t(""), t("Road"), t("01012015"), t("ADMIN")).blockingFirst()
    }
    return id
}

internal fun JobTest.studentId(name: String) = synchronized(backend.state) { backend.state.students.first { it.name == name }.id }

/** Marks a section locked (status 1) in the cached section list that the pickers read. */
internal fun JobTest.lockSection(id: String) {
    val sections = api().section_list(MOBILE).blockingFirst()
    sections.aapList!!.forEach { it.status = if (it.id == id) 1 else 0 }
    prefs.putString("CLASS_SECTION_LOCK", Gson().toJson(sections))
}

internal val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Sets the device and server time zone to one where today is not a Sunday (one of these always is),
 * so the add-session path runs on any day of the week. Returns today's date there.
 */
internal fun JobTest.notSundayToday(): LocalDate {
    val zone = listOf("UTC", "Etc/GMT+12", "Etc/GMT-14").map { ZoneId.of(it) }
        .first { LocalDate.now(it).dayOfWeek != DayOfWeek.SUNDAY }
    TimeZone.setDefault(TimeZone.getTimeZone(zone))
    backend.clock = Clock.system(zone)
    return LocalDate.now(zone)
}

/** Lets posted frames run too, so new adapter rows are laid out. */
internal fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

internal fun RecyclerView.row(i: Int): View {
    settle()
    return findViewHolderForAdapterPosition(i)!!.itemView
}

internal fun <T : View> View.v(id: Int): T = requireViewById(id)

/** The shown dialog holding the view [id] (the progress dialog is skipped). */
internal fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

private fun lists(v: View): List<ListView> =
    if (v is ListView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()

/** The list of the popup menu shown last, if any. */
internal fun popup(): ListView? {
    val g = WindowManagerGlobal.getInstance()
    return g.viewRootNames.mapNotNull { g.getRootView(it) }.filter { it.isShown }.flatMap { lists(it) }
        .lastOrNull { it.adapter != null && it.adapter.count > 0 && it.adapter.getItem(0) is MenuItem }
}

internal fun popupTitles(): List<String> = popup()?.let { l -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as MenuItem).title.toString() } } ?: emptyList()

/** Waits for a popup menu with [title] and picks it. */
internal fun JobTest.pick(title: String) {
    waitUntil("a popup with $title") { title in popupTitles() }
    val l = popup()!!
    val i = popupTitles().indexOf(title)
    l.performItemClick(null, i, l.adapter.getItemId(i))
    shadowOf(Looper.getMainLooper()).idle()
}
