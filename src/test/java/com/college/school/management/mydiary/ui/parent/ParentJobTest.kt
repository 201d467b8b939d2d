package com.college.school.management.mydiary.ui.parent

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.network.ApiInterface
import com.college.school.management.mydiary.ui.parent.activity.ParentHomeActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentLoginDetailsActivity
import com.college.school.management.mydiary.util.Utility
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The parent side's tests: an institute set up by its admin through the app's own calls, and the parent's screens. */
abstract class ParentJobTest : JobTest() {
    val inst = "9876543210"
    val api: ApiInterface by lazy { ApiInterface.create(backend.baseUrl) }
    lateinit var secA: String
    lateinit var secB: String

    /** Registers, verifies and describes an institute, with two class sections ("5 A", "6 B"). */
    fun institute() {
        api.institute_registration(inst, "secret123").blockingFirst()
        api.institute_registration_otp(backend.lastOtp(inst)!!, inst).blockingFirst()
        api.institute_registration_create(inst, "1 Main Road", "Green Valley School", "India", "Kerala", "Ernakulam", "Kochi").blockingFirst()
        api.institute_profile_update(inst, "A school since 1990", "Mrs Rao, principal", "0484 222333").blockingFirst()
        api.section_add(inst, "5 A").blockingFirst()
        api.section_add(inst, "6 B").blockingFirst()
        api.section_list(inst).blockingFirst().aapList!!.let { secA = it[0].id!!; secB = it[1].id!! }
    }

    fun body(s: String): RequestBody = Utility.getRequestBody(s)

    fun image(name: String): MultipartBody.Part {
        val f = File.createTempFile(name, ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        return MultipartBody.Part.createFormData("image", f.name, RequestBody.create(MediaType.parse("image/*"), f))
    }

    /** A student registered by a parent (pending), as the registration screen sends it; returns its id. */
    fun register(name: String, roll: String, sec: String, mobile: String, dob: String = "05/03/2010"): String {
        api.student_registration(body(inst), body(name), body(roll), body(sec), body(dob), body("Ravi Kumar"), body(mobile),
            body("9000000002"), body("12 Lake View"), body(dob.replace("/", "")), body("USER"), image("photo")).blockingFirst()
        return api.student_pending_list(inst).blockingFirst().studentList!!.first { it.mobile == mobile }.id!!
    }

    /** Opens the date picker of [field] and sets the date (month from 0). */
    fun pickDate(field: View, year: Int, month: Int, day: Int) {
        click(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Fills the parent login screen and taps login (date of birth 5 March 2010 unless [dob] is false). */
    fun login(instId: String, mobile: String, dob: Boolean = true, remember: Boolean = true): ParentLoginDetailsActivity {
        val a = launch(ParentLoginDetailsActivity::class.java)
        type(a.findViewById(R.id.et_institute_id), instId)
        type(a.findViewById(R.id.et_mobile_number), mobile)
        if (dob) pickDate(a.findViewById(R.id.et_dob), 2010, 2, 5)
        a.findViewById<android.widget.CheckBox>(R.id.cb_remeber).isChecked = remember
        click(a.findViewById(R.id.tv_login))
        return a
    }

    lateinit var me: String
    lateinit var other: String

    /** Anu (5 A, approved) logged in as her parent, and Binu (6 B, approved). */
    fun parent() {
        institute()
        me = register("Anu", "7", secA, "9000000001")
        api.student_approved(me).blockingFirst()
        other = register("Binu", "3", secB, "9000000003")
        api.student_approved(other).blockingFirst()
        val a = login(inst, "9000000001")
        waitUntil("login") { a.isFinishing }
        assertStarted(a, ParentHomeActivity::class.java)
    }

    fun home(): ParentHomeActivity = launch(ParentHomeActivity::class.java)

    fun <T : Fragment> find(fm: FragmentManager, c: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull { if (c.isInstance(it)) c.cast(it) else find(it.childFragmentManager, c) }

    fun <T : Fragment> frag(a: FragmentActivity, c: Class<T>): T {
        waitUntil(c.simpleName) { find(a.supportFragmentManager, c)?.view != null }
        return find(a.supportFragmentManager, c)!!
    }

    fun rv(f: Fragment, id: Int): RecyclerView = f.requireView().findViewById(id)

    /** Row [pos] of a list, bound as the list binds it. */
    fun row(rv: RecyclerView, pos: Int): View = rebound(rv, pos)

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
