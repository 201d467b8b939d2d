// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the student and attendance calls.
package backend

import backend.Router.Companion.APPROVED
import backend.Router.Companion.PENDING
import backend.Router.Companion.csv
import backend.Router.Companion.day
import backend.Router.Companion.parseDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

private val STUDENT_KEYS = listOf("id", "name", "roll_no", "class_section", "class_section_name", "dob", "father",
    "mobile", "alt_mobile", "address", "profile_image")
private val MONTH = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)

internal fun Router.studentCalls() {
    /** A student as the list calls send it; null gives the blank row under the header's p_count. */
    fun studentJson(s: Student?): Json = STUDENT_KEYS.zip(
        if (s == null) STUDENT_KEYS.map { "" } else listOf(s.id, s.name, s.rollNo, s.secId, secName(s.secId), s.dob,
            s.father, s.mobile, s.altMobile, s.address, s.image)
    ).toMap()
    /** class_section may be a section id or a section name. */
    fun findSection(instId: String, v: String) =
        section(instId, v) ?: st.sections.find { it.instId == instId && it.name.equals(v, true) }
    fun rollTaken(secId: String, roll: String, except: String = "") =
        st.students.any { it.secId == secId && it.id != except && it.rollNo.equals(roll, true) }
    fun firstMissing(r: Req) = listOf("name", "roll_no", "dob", "mobile").firstOrNull { r[it].isEmpty() }

    on("student_registration") { r ->
        val id = r["inst_id"]
        val m = r["mobile"]
        inst(id) ?: return@on res(0, "Invalid institute id", "mobile" to m)
        val sec = findSection(id, r["class_section"]) ?: return@on res(0, "Invalid class section", "mobile" to m)
        firstMissing(r)?.let { return@on res(0, "$it is required", "mobile" to m) }
        if (rollTaken(sec.id, r["roll_no"])) return@on res(0, "Roll number ${r["roll_no"]} already exists in ${sec.name}", "mobile" to m)
        val admin = r["created_by"].equals("ADMIN", true)
        st.students += Student(st.nextId(), id, r["name"], r["roll_no"], sec.id, r["dob"], r["password"].ifEmpty { r["dob"].filter(Char::isDigit) },
            r["father"], m, r["alt_mobile"], r["address"], upload(r), if (admin) "ADMIN" else "USER", if (admin) APPROVED else PENDING, now())
        res(1, if (admin) "Student added successfully" else "Registration successful, wait for the institute's approval", "mobile" to m)
    }
    on("student_pending_list") { r ->
        mapOf("studentList" to st.students.filter { it.instId == r["inst_id"] && it.status == PENDING }.map { studentJson(it) })
    }
    on("student_approved_list") { r ->
        val pending = st.students.count { it.instId == r["inst_id"] && it.status == PENDING }
        mapOf("studentList" to listOf(studentJson(null) + ("p_count" to "$pending")) +
            st.students.filter { it.instId == r["inst_id"] && it.status == APPROVED }.map { studentJson(it) + ("p_count" to "") })
    }
    on("student_approved") { r ->
        val s = st.students.find { it.id == r["student_id"] } ?: return@on res(0, "Invalid student")
        if (s.status == APPROVED) return@on res(1, "Student is already approved")
        s.status = APPROVED
        res(1, "Student approved successfully")
    }
    on("student_delete") { r ->
        val s = st.students.find { it.id == r["student_id"] } ?: return@on res(0, "Invalid student")
        dropStudent(s.id)
        res(1, "Student deleted successfully")
    }
    on("student_profile_update") { r ->
        val s = st.students.find { it.id == r["student_id"] } ?: return@on res(0, "Invalid student")
        val sec = findSection(s.instId, r["class_section"]) ?: return@on res(0, "Invalid class section")
        firstMissing(r)?.let { return@on res(0, "$it is required") }
        if (rollTaken(sec.id, r["roll_no"], s.id)) return@on res(0, "Roll number ${r["roll_no"]} already exists in ${sec.name}")
        s.name = r["name"]; s.rollNo = r["roll_no"]; s.secId = sec.id; s.dob = r["dob"]; s.password = r["dob"].filter(Char::isDigit)
        s.father = r["father"]; s.mobile = r["mobile"]; s.altMobile = r["alt_mobile"]; s.address = r["address"]
        res(1, "Student details updated successfully")
    }
    on("student_profile_image_update") { r ->
        val s = st.students.find { it.id == r["std_id"] && it.instId == r["inst_id"] } ?: return@on res(0, "Invalid student")
        if (r.file == null) return@on res(0, "Please select an image")
        s.image = upload(r)
        res(1, "Profile image updated successfully")
    }
    on("attendance_section_student_list") { r ->
        val sec = section(r["inst_id"], r["sec_id"])
        mapOf("attList" to (sec?.let { approvedIn(it.id) } ?: emptyList()).map {
            mapOf("inst_id" to it.instId, "roll_no" to it.rollNo, "sec_id" to it.secId, "sec_name" to (sec?.name ?: ""), "std_id" to it.id, "std_name" to it.name)
        })
    }
}

internal fun Router.attendanceCalls() {
    fun present(sessionId: String, stdId: String) = st.attMarks.find { it.sessionId == sessionId && it.stdId == stdId }?.present ?: 0

    on("add_att_session") { r ->
        val s = section(r["inst_id"], r["sec_id"]) ?: return@on res(0, "Invalid class section")
        if (r["session_name"].isEmpty()) return@on res(0, "Please enter a session name")
        st.sessions += AttSession(st.nextId(), s.instId, s.id, r["session_name"], today(), now())
        res(1, "Session added successfully")
    }
    on("add_att_session_list") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        val d = parseDate(r["date"])
        if (s == null || d == null) return@on mapOf("stdAttList" to emptyList<Any>())
        val sessions = sessionsOn(s.id, d)
        mapOf("stdAttList" to approvedIn(s.id).map { std ->
            mapOf("AttList" to sessions.map {
                mapOf("att_date" to day(it.date), "attendance" to present(it.id, std.id), "session_id" to it.id, "session_name" to it.name)
            }, "name" to std.name, "profile_image" to std.image, "roll_no" to std.rollNo, "std_id" to std.id)
        })
    }
    on("add_att_session_update") { r ->
        val session = st.sessions.find { it.id == r["session_id"] && it.instId == r["inst_id"] && it.secId == r["sec_id"] }
            ?: return@on res(0, "Invalid session")
        val ids = csv(r["std_id"])
        val marks = csv(r["att_status"])
        if (ids.size != marks.size) return@on res(0, "Student ids and attendance values don't match")
        ids.zip(marks).forEach { (id, v) ->
            if (st.students.none { it.id == id && it.secId == session.secId && it.status == APPROVED }) return@forEach
            val p = if (v == "1") 1 else 0
            st.attMarks.find { it.sessionId == session.id && it.stdId == id }?.let { it.present = p } ?: st.attMarks.add(AttMark(session.id, id, p))
        }
        res(1, "Attendance saved successfully")
    }
    on("std_attendance_list") { r ->
        val std = st.students.find { it.id == r["std_id"] && it.instId == r["inst_id"] }
        val d = parseDate(r["date"])
        if (std == null || d == null) return@on mapOf("attList" to emptyList<Any>())
        mapOf("attList" to sessionsOn(r["sec_id"], d).filter { it.instId == std.instId }.map {
            mapOf("att_date" to day(it.date), "att_id" to it.id, "attendance" to present(it.id, std.id), "inst_id" to it.instId,
                "sec_id" to it.secId, "session" to it.name, "status" to "1", "std_id" to std.id)
        })
    }
    on("attendance_list_9month") { r ->
        val std = st.students.find { it.id == r["std_id"] && it.instId == r["inst_id"] }
            ?: return@on mapOf("attList" to emptyList<Any>())
        val thisMonth = YearMonth.from(today())
        mapOf("attList" to (8 downTo 0).map { k ->
            val ym = thisMonth.minusMonths(k.toLong())
            val sessions = st.sessions.filter { it.secId == std.secId && YearMonth.from(it.date) == ym }
            val p = sessions.count { present(it.id, std.id) == 1 }
            mapOf("months" to ym.format(MONTH), "total" to "${sessions.size}", "persent" to "$p", "absent" to "${sessions.size - p}")
        })
    }
}
