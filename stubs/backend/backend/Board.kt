// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the notice board, personal message and holiday calls.
package backend

import backend.Router.Companion.ALL
import backend.Router.Companion.SINGLE
import backend.Router.Companion.day
import backend.Router.Companion.stamp
import java.time.LocalDate

internal fun Router.boardCalls() {
    on("notice_board_add") { r ->
        inst(r["inst_id"]) ?: return@on res(0, "Invalid institute")
        if (r["message"].isEmpty() && r.file == null) return@on res(0, "Please enter a message")
        st.notices += Notice(st.nextId(), r["inst_id"], r["message"], upload(r), now())
        res(1, "Notice added successfully")
    }
    fun notices(r: Req) = st.notices.filter { it.instId == r["inst_id"] }
    on("notice_board_list") { r ->
        mapOf("noticeList" to notices(r).map {
            mapOf("datetime" to stamp(it.created), "head" to "", "inst_id" to it.instId, "message" to it.message,
                "notice_id" to it.id, "status" to "1", "image" to it.image)
        })
    }
    on("std_noticeboard_list") { r ->
        mapOf("noticeList" to notices(r).map {
            mapOf("created_date" to stamp(it.created), "inst_id" to it.instId, "notice" to it.message, "image" to it.image, "notice_id" to it.id)
        })
    }
    fun deleteNotice(r: Req, key: String) =
        if (st.notices.removeIf { it.id == r[key] && it.instId == r["inst_id"] }) res(1, "Notice deleted successfully") else res(0, "Invalid notice")
    on("notice_board_delete") { r -> deleteNotice(r, "notice_id") }
    // No student id is sent, so a parent's delete removes the notice for the whole institute.
    on("std_noticeboard_delete") { r -> deleteNotice(r, "noticeboard_id") }

    on("info_personal_sms_add") { r ->
        val s = section(r["inst_id"], r["sec_id"]) ?: return@on res(0, "Invalid class section")
        val type = r["sms_type"].uppercase()
        when {
            type != SINGLE && type != ALL -> res(0, "sms_type must be SINGLE or ALL")
            type == SINGLE && approvedIn(s.id).none { it.id == r["std_id"] } -> res(0, "Invalid student")
            r["message"].isEmpty() && r.file == null -> res(0, "Please enter a message")
            else -> {
                st.messages += Message(st.nextId(), s.instId, s.id, if (type == SINGLE) r["std_id"] else "0", type, r["message"], upload(r), now())
                res(1, "Message sent successfully")
            }
        }
    }
    fun stdName(m: Message) = if (m.type == ALL) "All students" else st.students.find { it.id == m.stdId }?.name ?: ""
    on("info_personal_sms_list") { r ->
        mapOf("smsList" to st.messages.filter { it.instId == r["inst_id"] }.map {
            mapOf("sms_id" to it.id, "addedon" to stamp(it.created), "message" to it.message, "section_name" to secName(it.secId),
                "std_name" to stdName(it), "image" to it.image)
        })
    }
    on("std_message_list") { r ->
        mapOf("messageList" to st.messages.filter {
            it.instId == r["inst_id"] && ((it.type == SINGLE && it.stdId == r["std_id"]) || (it.type == ALL && it.secId == r["sec_id"]))
        }.map {
            mapOf("created_date" to stamp(it.created), "image" to it.image, "inst_id" to it.instId, "message" to it.message,
                "sms_id" to it.id, "sms_type" to it.type, "std_name" to stdName(it))
        })
    }
    fun deleteMessage(r: Req) =
        if (st.messages.removeIf { it.id == r["sms_id"] && it.instId == r["inst_id"] }) res(1, "Message deleted successfully") else res(0, "Invalid message")
    on("info_personal_sms_delete") { r -> deleteMessage(r) }
    // No student id is sent: a parent deleting an ALL message removes it for the whole section.
    on("std_message_delete") { r -> deleteMessage(r) }

    on("holidays_add") { r ->
        inst(r["inst_id"]) ?: return@on res(0, "Invalid institute")
        val d = runCatching { LocalDate.of(r["holiday_year"].toInt(), r["holiday_month"].toInt(), r["holiday_day"].toInt()) }.getOrNull()
        when {
            d == null -> res(0, "Invalid date")
            r["holiday_name"].isEmpty() -> res(0, "Please enter the holiday name")
            st.holidays.any { it.instId == r["inst_id"] && it.date == d } -> res(0, "${day(d)} is already a holiday")
            else -> { st.holidays += Holiday(st.nextId(), r["inst_id"], r["holiday_name"], d, now()); res(1, "Holiday added for ${day(d)}") }
        }
    }
    on("holidays_list") { r ->
        val m = r["holiday_month"].toIntOrNull()
        val y = r["holiday_year"].toIntOrNull()
        mapOf("holidayList" to st.holidays.filter { it.instId == r["inst_id"] && it.date.monthValue == m && it.date.year == y }
            .sortedBy { it.date }.map {
                mapOf("holiday_created_date" to stamp(it.created), "holiday_date" to day(it.date), "holiday_id" to it.id,
                    "holiday_name" to it.name, "inst_id" to it.instId)
            })
    }
    on("holidays_delete") { r ->
        if (!st.holidays.removeIf { it.id == r["holiday_id"] && it.instId == r["inst_id"] }) return@on res(0, "Invalid holiday")
        res(1, "Holiday deleted successfully")
    }
}
