// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the class section, subject, diary (subject details) and time table calls.
package backend

import backend.Router.Companion.stamp

internal fun Router.classCalls() {
    fun sectionJson(s: Section) = linkedMapOf<String, Any?>("id" to s.id, "created_date" to stamp(s.created), "details" to "",
        "inst_id" to s.instId, "section" to s.name, "status" to s.permit)
    fun nameTaken(instId: String, name: String, except: String = "") =
        st.sections.any { it.instId == instId && it.id != except && it.name.equals(name, true) }

    on("section_add") { r ->
        val m = r["inst_mobile"]
        val name = r["section_name"]
        when {
            inst(m) == null -> res(0, "Invalid institute", "mobile" to m)
            name.isEmpty() -> res(0, "Class section name is required", "mobile" to m)
            nameTaken(m, name) -> res(0, "Class section $name already exists", "mobile" to m)
            else -> { st.sections += Section(st.nextId(), m, name, now()); res(1, "Class section added successfully", "mobile" to m) }
        }
    }
    on("section_list") { r ->
        mapOf("aapList" to st.sections.filter { it.instId == r["inst_id"] }.map { s ->
            sectionJson(s).apply { put("is_student", if (st.students.any { it.secId == s.id }) 1 else 0) }
        })
    }
    on("section_update") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        val name = r["section_name"]
        when {
            s == null -> res(0, "Invalid class section")
            name.isEmpty() -> res(0, "Class section name is required")
            nameTaken(s.instId, name, s.id) -> res(0, "Class section $name already exists")
            else -> { s.name = name; res(1, "Class section updated successfully") }
        }
    }
    on("section_delete") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        when {
            s == null -> res(0, "Invalid class section")
            st.students.any { it.secId == s.id } -> res(0, "You can't delete ${s.name}: it has students")
            else -> { dropSection(s); res(1, "Class section deleted successfully") }
        }
    }
    on("section_permit_list") { r -> mapOf("aapList" to st.sections.filter { it.instId == r["inst_id"] }.map(::sectionJson)) }
    on("section_permit_update") { r ->
        val s = section(r["inst_id"], r["sec_id"]) ?: return@on res(0, "Invalid class section")
        val v = r["status"].toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: return@on res(0, "Status must be 0 or 1")
        s.permit = v
        res(1, "${s.name} ${if (v == 1) "locked" else "unlocked"} successfully")
    }
    on("section_permit_update_all") { r ->
        inst(r["inst_id"]) ?: return@on res(0, "Invalid institute")
        val v = r["status"].toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: return@on res(0, "Status must be 0 or 1")
        st.sections.filter { it.instId == r["inst_id"] }.forEach { it.permit = v }
        res(1, "All class sections ${if (v == 1) "locked" else "unlocked"} successfully")
    }

    fun subjectTaken(secId: String, name: String, except: String = "") =
        st.subjects.any { it.secId == secId && it.id != except && it.name.equals(name, true) }
    on("subject_add") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        val name = r["subject_name"]
        when {
            s == null -> res(0, "Invalid class section", "mobile" to r["inst_id"])
            name.isEmpty() -> res(0, "Subject name is required", "mobile" to r["inst_id"])
            subjectTaken(s.id, name) -> res(0, "Subject $name already exists", "mobile" to r["inst_id"])
            else -> { st.subjects += Subject(st.nextId(), s.instId, s.id, name, now()); res(1, "Subject added successfully", "mobile" to r["inst_id"]) }
        }
    }
    on("subject_update") { r ->
        val s = subject(r["inst_id"], r["sub_id"])
        val name = r["subject_name"]
        when {
            s == null -> res(0, "Invalid subject")
            name.isEmpty() -> res(0, "Subject name is required")
            subjectTaken(s.secId, name, s.id) -> res(0, "Subject $name already exists")
            else -> { s.name = name; res(1, "Subject updated successfully") }
        }
    }
    on("subject_list") { r ->
        mapOf("aapList" to st.subjects.filter { it.instId == r["inst_id"] && it.secId == r["sec_id"] }.map {
            mapOf("created_date" to stamp(it.created), "id" to it.id, "inst_id" to it.instId, "sec_id" to it.secId, "subject_name" to it.name)
        })
    }
    on("subject_delete") { r ->
        val s = subject(r["inst_id"], r["sub_id"]) ?: return@on res(0, "Invalid subject")
        dropSubject(s.id)
        res(1, "Subject deleted successfully")
    }
    on("subject_details_update") { r ->
        val s = subject(r["inst_id"], r["subject_id"]) ?: return@on res(0, "Invalid subject")
        if (r["description"].isEmpty() && r.file == null) return@on res(0, "Please enter a description")
        st.subjectDetails += SubjectDetail(st.nextId(), s.instId, s.id, r["description"], upload(r), now())
        res(1, "Subject details added successfully")
    }
    on("subject_details_list") { r ->
        mapOf("holidayList" to st.subjectDetails.filter { it.instId == r["inst_id"] && it.subId == r["subject_id"] }.map {
            mapOf("addedon" to stamp(it.created), "description" to it.description, "image" to it.image,
                "inst_id" to it.instId, "sub_desc_id" to it.id, "sub_id" to it.subId)
        })
    }
    on("subject_details_delete") { r ->
        if (!st.subjectDetails.removeIf { it.id == r["sub_desc_id"] && it.instId == r["inst_id"] }) return@on res(0, "Invalid subject details")
        res(1, "Subject details deleted successfully")
    }
    on("std_subject_list") { r ->
        mapOf("subList" to st.subjects.filter { it.instId == r["inst_id"] && it.secId == r["sec_id"] }.map { s ->
            val last = st.subjectDetails.lastOrNull { it.subId == s.id }
            mapOf("created_date" to (last?.let { stamp(it.created) } ?: ""), "description" to (last?.description ?: ""),
                "image" to (last?.image ?: ""), "inst_id" to s.instId, "sec_id" to s.secId, "sub_id" to s.id, "subject_name" to s.name)
        })
    }

    on("time_table_image_upload") { r ->
        val s = section(r["inst_id"], r["sec_id"])
        when {
            s == null -> res(0, "Invalid class section")
            r.file == null -> res(0, "Please select an image")
            st.timeTables.count { it.secId == s.id } >= 2 -> res(0, "Only 2 time table images are allowed")
            else -> { st.timeTables += TimeTable(st.nextId(), s.instId, s.id, upload(r), now()); res(1, "Time table uploaded successfully") }
        }
    }
    fun timeTables(r: Req) = st.timeTables.filter { it.instId == r["inst_id"] && it.secId == r["sec_id"] }
    on("time_table_image_list") { r ->
        mapOf("timetableList" to timeTables(r).map {
            mapOf("image" to it.image, "inst_id" to it.instId, "sec_id" to it.secId,
                "timetable_created_date" to stamp(it.created), "timetable_id" to it.id)
        })
    }
    on("std_timetable_details") { r ->
        mapOf("tiletableList" to timeTables(r).map {
            mapOf("inst_id" to it.instId, "sec_id" to it.secId, "status" to "1", "time_table" to it.image,
                "timetable_created_date" to stamp(it.created), "tt_id" to it.id)
        })
    }
    on("time_table_image_delete") { r ->
        if (!st.timeTables.removeIf { it.id == r["timetable_id"] && it.instId == r["inst_id"] }) return@on res(0, "Invalid time table")
        res(1, "Time table deleted successfully")
    }
}
