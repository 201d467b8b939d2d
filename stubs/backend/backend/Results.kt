// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the result (exam) and marks calls.
package backend

import backend.Router.Companion.csv
import backend.Router.Companion.day
import backend.Router.Companion.num
import backend.Router.Companion.stamp

internal fun Router.resultCalls() {
    fun subjectsOf(e: Exam) = st.examSubjects.filter { it.resultId == e.id }
    fun obtained(e: Exam, subId: String, stdId: String) =
        st.marks.find { it.resultId == e.id && it.subId == subId && it.stdId == stdId }?.obtained ?: ""
    fun examJson(e: Exam) = linkedMapOf<String, Any?>("inst_id" to e.instId, "result_date" to day(e.created.toLocalDate()),
        "result_id" to e.id, "result_name" to e.name, "sec_id" to e.secId, "year" to e.created.year.toString())

    on("institute_result_add") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        val name = r["result_name"]
        when {
            s == null -> res(0, "Invalid class section", "result_id" to "")
            name.isEmpty() -> res(0, "Result name is required", "result_id" to "")
            st.exams.any { it.secId == s.id && it.name.equals(name, true) } -> res(0, "Result $name already exists", "result_id" to "")
            else -> Exam(st.nextId(), s.instId, s.id, name, now()).let { st.exams += it; res(1, "Result added successfully", "result_id" to it.id) }
        }
    }
    on("institute_result_total_list") { r ->
        mapOf("ResultList" to st.exams.filter { it.instId == r["inst_id"] && it.secId == r["sec_id"] }.map(::examJson))
    }
    on("std_result_list") { r ->
        mapOf("resultList" to st.exams.filter { it.instId == r["inst_id"] && it.secId == r["sec_id"] }.map {
            examJson(it).apply { put("result_created_date", stamp(it.created)) }
        })
    }
    on("institute_result_delete") { r ->
        val e = exam(r["inst_id"], r["result_id"]) ?: return@on res(0, "Invalid result")
        dropExam(e.id)
        res(1, "Result deleted successfully")
    }
    on("institute_result_subject_add") { r ->
        fun no(msg: String) = res(0, msg, "stdList" to emptyList<Any>())
        val e = exam(r["inst_id"], r["result_id"]) ?: return@on no("Invalid result")
        val sub = subject(e.instId, r["sub_id"])?.takeIf { it.secId == e.secId } ?: return@on no("Invalid subject")
        val pass = num(r["pass_marks"])
        val full = num(r["full_marks"])
        when {
            subjectsOf(e).any { it.subId == sub.id } -> no("${sub.name} is already in this result")
            pass == null || full == null || full == 0.0 -> no("Pass and full marks must be numbers")
            pass > full -> no("Pass marks can't be greater than full marks")
            else -> {
                st.examSubjects += ExamSubject(e.id, sub.id, r["pass_marks"], r["full_marks"], now())
                res(1, "Subject added successfully", "stdList" to approvedIn(e.secId).map {
                    mapOf("inst_id" to it.instId, "roll_no" to it.rollNo, "std_id" to it.id)
                })
            }
        }
    }
    on("institute_result_list") { r ->
        val e = exam(r["inst_id"], r["result_id"]) ?: return@on mapOf("stsResultList" to emptyList<Any>())
        val subs = subjectsOf(e)
        mapOf("stsResultList" to approvedIn(e.secId).map { std ->
            mapOf("name" to std.name, "profile_image" to std.image, "resultList" to subs.map {
                mapOf("inst_id" to e.instId, "obtained_marks" to obtained(e, it.subId, std.id), "pass_marks" to it.pass,
                    "reasult_date" to day(e.created.toLocalDate()), "res_id" to e.id, "sec_id" to e.secId, "subject_id" to it.subId,
                    "total_marks" to it.full, "year" to e.created.year.toString(),
                    "subject_name" to (st.subjects.find { s -> s.id == it.subId }?.name ?: ""))
            }, "roll_no" to std.rollNo, "std_id" to std.id)
        })
    }
    on("institute_result_list_update") { r ->
        val e = exam(r["inst_id"], r["res_id"]) ?: return@on res(0, "Invalid result")
        val es = subjectsOf(e).find { it.subId == r["sub_id"] } ?: return@on res(0, "The subject is not in this result")
        val ids = csv(r["std_id"])
        val values = csv(r["obtained_marks"]).map { if (it == "null") "" else it }
        if (ids.size != values.size) return@on res(0, "Student ids and marks don't match")
        val full = num(es.full) ?: 0.0
        if (values.any { it.isNotEmpty() && (num(it) ?: Double.MAX_VALUE) > full })
            return@on res(0, "Obtained marks must be numbers from 0 to ${es.full}")
        ids.zip(values).forEach { (id, v) ->
            if (st.students.none { it.id == id && it.secId == e.secId && it.status == Router.APPROVED }) return@forEach
            st.marks.find { it.resultId == e.id && it.subId == es.subId && it.stdId == id }?.let { it.obtained = v }
                ?: st.marks.add(Mark(e.id, es.subId, id, v))
        }
        res(1, "Marks saved successfully")
    }
    on("instiute_delete_result_subject") { r ->
        val e = exam(r["inst_id"], r["result_id"]) ?: return@on res(0, "Invalid result")
        if (!st.examSubjects.removeIf { it.resultId == e.id && it.subId == r["subject_id"] }) return@on res(0, "The subject is not in this result")
        st.marks.removeIf { it.resultId == e.id && it.subId == r["subject_id"] }
        res(1, "Subject removed from the result")
    }
    on("std_result_details") { r ->
        val e = exam(r["inst_id"], r["result_id"]) ?: return@on mapOf("resultDetails" to emptyList<Any>())
        mapOf("resultDetails" to subjectsOf(e).map {
            val m = obtained(e, it.subId, r["std_id"])
            val status = if (m.isEmpty()) "" else if ((num(m) ?: 0.0) >= (num(it.pass) ?: 0.0)) "PASS" else "FAIL"
            mapOf("inst_id" to e.instId, "marks" to m, "pass_marks" to it.pass, "reasult_date" to day(e.created.toLocalDate()),
                "result_created_date" to stamp(e.created), "result_id" to e.id, "sec_id" to e.secId, "status" to status,
                "std_id" to r["std_id"], "subject_name" to (st.subjects.find { s -> s.id == it.subId }?.name ?: ""),
                "total" to it.full, "year" to e.created.year.toString())
        })
    }
}
