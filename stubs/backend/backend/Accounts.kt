// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the institute account, settings, lock and parent login calls.
package backend

import backend.Router.Companion.APPROVED
import backend.Router.Companion.PENDING
import backend.Router.Companion.day
import backend.Router.Companion.stamp
import java.time.LocalDate

private val LOCKS = listOf(
    "all_students" to "All Students", "attendance" to "Attendance", "diary" to "Diary", "time_table" to "Time Table",
    "marks" to "Marks", "personal" to "Personal", "notice_board" to "Notice Board"
)

private val LOGIN_KEYS = listOf("addedon", "address", "city", "country", "district", "image", "inst_id", "name", "state", "token",
    "village", "about", "head_of_inst", "contact", "notification_status")
private val PARENT_KEYS = listOf("student_status", "id", "inst_id", "name", "roll_no", "class_section", "section_name", "dob",
    "father", "mobile", "alt_mobile", "address", "email", "gender", "photo", "notification_status")
private val SETTING_KEYS = listOf("image", "contact", "about", "head_of_inst")

/** keys zipped with values, or with "" when values is null (so a refusal still carries every field). */
private fun fields(keys: List<String>, values: List<String>?) = keys.zip(values ?: keys.map { "" }).toTypedArray()

private fun onOff(s: String) = s.uppercase().takeIf { it == "ON" || it == "OFF" }

internal fun Router.accountCalls() {
    on("institute_registration") { r ->
        val m = r["mobile"]
        val old = inst(m)
        when {
            m.isEmpty() || r["password"].isEmpty() -> res(0, "Mobile number and password are required", "mobile" to m)
            old != null && old.otpVerified -> res(0, "Mobile number $m is already registered", "mobile" to m)
            else -> {
                val i = old ?: Institute(m, "", now()).also { st.institutes += it }
                if (st.locks.none { it.instId == m }) LOCKS.forEach { (n, l) -> st.locks += Lock(st.nextId(), m, n, l) }
                i.password = r["password"]
                res(1, "OTP sent to $m: ${otp(m, "reg")}", "mobile" to m)
            }
        }
    }
    on("institute_registration_otp") { r ->
        val i = inst(r["inst_id"])
        if (i == null || !takeOtp(i.mobile, "reg", r["otp"])) return@on res(0, "Invalid OTP")
        i.otpVerified = true
        res(1, "OTP verified successfully")
    }
    on("institute_registration_update") { r ->
        val i = inst(r["mobile"])
        when {
            i == null || !i.otpVerified -> res(0, "Verify the mobile number first")
            r["inst_name"].isEmpty() -> res(0, "Institute name is required")
            else -> {
                i.address = r["add"]; i.name = r["inst_name"]; i.country = r["country"]; i.state = r["state"]
                i.district = r["district"]; i.village = r["village"]; i.profileCreated = true
                res(1, "Institute details saved successfully")
            }
        }
    }
    on("institute_login") { r ->
        val i = inst(r["mobile"])
        if (i == null || r["password"].isEmpty() || i.password != r["password"])
            return@on res(0, "Invalid mobile number or password", *fields(LOGIN_KEYS, null), "is_profile_created" to 0, "otp_varify" to 0)
        i.token = r[" token"]
        val msg = if (i.otpVerified) "Login successful" else "OTP sent to ${i.mobile}: ${otp(i.mobile, "reg")}"
        res(1, msg, *fields(LOGIN_KEYS, listOf(stamp(i.created), i.address, i.village, i.country, i.district, i.image, i.mobile,
            i.name, i.state, i.token, i.village, i.about, i.headOfInst, i.contact, i.notificationStatus)),
            "is_profile_created" to (if (i.profileCreated) 1 else 0), "otp_varify" to (if (i.otpVerified) 1 else 0))
    }
    on("institute_forget_password") { r ->
        val i = inst(r["inst_id"]) ?: return@on res(0, "Mobile number is not registered")
        i.forgotVerified = false
        res(1, "OTP sent to ${i.mobile}: ${otp(i.mobile, "forgot")}")
    }
    on("institute_forget_password_otp") { r ->
        val i = inst(r["inst_id"])
        if (i == null || !takeOtp(i.mobile, "forgot", r["otp"])) return@on res(0, "Invalid OTP")
        i.forgotVerified = true
        res(1, "OTP verified successfully")
    }
    on("institute_forget_password_change") { r ->
        val i = inst(r["inst_id"])
        when {
            i == null || !i.forgotVerified -> res(0, "Verify the OTP first")
            r["password"].isEmpty() -> res(0, "Password is required")
            else -> { i.password = r["password"]; i.forgotVerified = false; res(1, "Password changed successfully") }
        }
    }
    on("institute_profile_update") { r ->
        val i = inst(r["mobile"]) ?: return@on mapOf("image" to "", "message" to "Invalid institute", "ststus" to 0)
        i.about = r["about"]; i.headOfInst = r[" head_of_inst"]; i.contact = r[" contact"]
        mapOf("image" to i.image, "message" to "Profile updated successfully", "ststus" to 1)
    }
    on("institute_profile_image") { r ->
        val i = inst(r["inst_id"])
        when {
            i == null -> mapOf("image" to "", "message" to "Invalid institute", "ststus" to 0)
            r.file == null -> mapOf("image" to i.image, "message" to "Please select an image", "ststus" to 0)
            else -> { i.image = upload(r); mapOf("image" to i.image, "message" to "Profile image updated successfully", "ststus" to 1) }
        }
    }
    on("setting_open_password") { r ->
        val i = inst(r["inst_id"])
        if (i == null || r["password"].isEmpty() || i.password != r["password"])
            res(0, "Wrong password", *fields(SETTING_KEYS, null))
        else res(1, "Password verified", *fields(SETTING_KEYS, listOf(i.image, i.contact, i.about, i.headOfInst)))
    }
    on("institute_notification_update") { r ->
        val i = inst(r["inst_id"]) ?: return@on res(0, "Invalid institute")
        val s = onOff(r["status"]) ?: return@on res(0, "Status must be ON or OFF")
        i.notificationStatus = s
        res(1, "Notification $s successfully")
    }
    on("delete_previous_year_data") { r ->
        val id = r["inst_id"]
        inst(id) ?: return@on res(0, "Invalid institute")
        val cut = LocalDate.of(today().year, 1, 1)
        st.sessions.filter { it.instId == id && it.date < cut }.forEach { dropSession(it.id) }
        st.exams.filter { it.instId == id && it.created.toLocalDate() < cut }.forEach { dropExam(it.id) }
        st.notices.removeIf { it.instId == id && it.created.toLocalDate() < cut }
        st.messages.removeIf { it.instId == id && it.created.toLocalDate() < cut }
        st.subjectDetails.removeIf { it.instId == id && it.created.toLocalDate() < cut }
        st.holidays.removeIf { it.instId == id && it.date < cut }
        res(1, "Data before ${day(cut)} deleted successfully")
    }
    on("lock_feature_list") { r ->
        mapOf("LockListList" to st.locks.filter { it.instId == r["inst_id"] }.map {
            mapOf("lock_id" to it.id, "lock_lable" to it.label, "lock_name" to it.name, "status" to it.status)
        })
    }
    on("lock_feature_update") { r ->
        val l = st.locks.find { it.id == r["lock_id"] && it.instId == r["inst_id"] } ?: return@on res(0, "Invalid lock")
        val s = r["status"].toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: return@on res(0, "Status must be 0 or 1")
        l.status = s
        res(1, "${l.label} ${if (s == 1) "locked" else "unlocked"} successfully")
    }
    on("std_institute_profile") { r ->
        mapOf("instituteDetails" to listOfNotNull(inst(r["inst_id"])).map {
            mapOf("about" to it.about, "address" to it.address, "city" to it.village, "contact" to it.contact,
                "country" to it.country, "district" to it.district, "head_of_inst" to it.headOfInst,
                "holiday_created_date" to stamp(it.created), "image" to it.image, "inst_id" to it.mobile,
                "mobile" to it.mobile, "name" to it.name, "state" to it.state, "village" to it.village)
        })
    }
    on("parents_login") { r ->
        val id = r["inst_id"]
        val pw = r["password"]
        inst(id) ?: return@on res(0, "Invalid institute id", *fields(PARENT_KEYS, null))
        val s = st.students.find {
            it.instId == id && it.mobile == r["mobile"] && pw.isNotEmpty() && (it.password == pw || it.dob.filter(Char::isDigit) == pw)
        } ?: return@on res(0, "Invalid mobile number or date of birth", *fields(PARENT_KEYS, null))
        s.token = r[" token"]
        res(1, if (s.status == PENDING) "Wait for institute approval" else "Login successful", *fields(PARENT_KEYS, listOf(
            if (s.status == APPROVED) APPROVED else PENDING, s.id, s.instId, s.name, s.rollNo, s.secId, secName(s.secId), s.dob,
            s.father, s.mobile, s.altMobile, s.address, "", "", s.image, s.notificationStatus)))
    }
    on("std_notification_update") { r ->
        val s = st.students.find { it.id == r["std_id"] && it.instId == r["inst_id"] } ?: return@on res(0, "Invalid student")
        val v = onOff(r["status"]) ?: return@on res(0, "Status must be ON or OFF")
        s.notificationStatus = v
        res(1, "Notification $v successfully")
    }
}
