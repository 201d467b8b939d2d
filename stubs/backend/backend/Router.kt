// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the call table and the helpers the calls share (lookups, cascades, dates, OTPs).
package backend

import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

typealias Json = Map<String, Any?>

/** Maps a call name (addons/<name>.php) to its handler; handlers run under a lock on [st]. */
internal class Router(val st: State, private val clock: () -> Clock, private val store: (Upload) -> String) {
    val routes = HashMap<String, (Req) -> Json>()
    private val random = SecureRandom()

    fun on(name: String, handler: (Req) -> Json) { routes[name] = handler }

    init {
        accountCalls()
        classCalls()
        studentCalls()
        attendanceCalls()
        resultCalls()
        boardCalls()
    }

    fun now(): LocalDateTime = LocalDateTime.now(clock())
    fun today(): LocalDate = LocalDate.now(clock())

    /** {"status": s, "message": m, ...extra} */
    fun res(status: Int, message: String, vararg extra: Pair<String, Any?>): Json =
        linkedMapOf<String, Any?>("status" to status, "message" to message).apply { putAll(extra) }

    /** Saves the request's `image` part, if any, and returns its URL ("" without a file). */
    fun upload(r: Req): String = r.file?.let(store) ?: ""

    /** A random 4-digit code for this mobile and purpose ("reg" or "forgot"), also logged. */
    fun otp(mobile: String, purpose: String): String {
        val code = (1000 + random.nextInt(9000)).toString()
        st.otps["$purpose:$mobile"] = code
        st.lastOtps[mobile] = code
        println("[backend] $purpose OTP for $mobile: $code")
        return code
    }

    /** True, and the code used up, when [code] is the one issued to this mobile for this purpose. */
    fun takeOtp(mobile: String, purpose: String, code: String): Boolean =
        code.isNotEmpty() && st.otps["$purpose:$mobile"] == code && st.otps.remove("$purpose:$mobile") != null

    fun inst(id: String) = st.institutes.find { it.mobile == id }
    fun section(instId: String, secId: String) = st.sections.find { it.id == secId && it.instId == instId }
    fun secName(secId: String) = st.sections.find { it.id == secId }?.name ?: ""
    fun subject(instId: String, subId: String) = st.subjects.find { it.id == subId && it.instId == instId }
    fun exam(instId: String, resultId: String) = st.exams.find { it.id == resultId && it.instId == instId }

    /** APPROVED students of a section, ordered by roll number (numeric first), then id. */
    fun approvedIn(secId: String) = st.students.filter { it.secId == secId && it.status == APPROVED }
        .sortedWith(compareBy<Student>({ it.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.rollNo }, { it.id.toInt() }))

    fun sessionsOn(secId: String, date: LocalDate) = st.sessions.filter { it.secId == secId && it.date == date }

    fun dropStudent(id: String) {
        st.students.removeIf { it.id == id }
        st.attMarks.removeIf { it.stdId == id }
        st.marks.removeIf { it.stdId == id }
        st.messages.removeIf { it.type == SINGLE && it.stdId == id }
    }

    fun dropSubject(id: String) {
        st.subjects.removeIf { it.id == id }
        st.subjectDetails.removeIf { it.subId == id }
        st.examSubjects.removeIf { it.subId == id }
        st.marks.removeIf { it.subId == id }
    }

    fun dropExam(id: String) {
        st.exams.removeIf { it.id == id }
        st.examSubjects.removeIf { it.resultId == id }
        st.marks.removeIf { it.resultId == id }
    }

    fun dropSession(id: String) {
        st.sessions.removeIf { it.id == id }
        st.attMarks.removeIf { it.sessionId == id }
    }

    /** Removes a section with its subjects, sessions, time tables, results and messages. */
    fun dropSection(sec: Section) {
        st.subjects.filter { it.secId == sec.id }.forEach { dropSubject(it.id) }
        st.sessions.filter { it.secId == sec.id }.forEach { dropSession(it.id) }
        st.exams.filter { it.secId == sec.id }.forEach { dropExam(it.id) }
        st.timeTables.removeIf { it.secId == sec.id }
        st.messages.removeIf { it.secId == sec.id }
        st.sections.remove(sec)
    }

    companion object {
        const val APPROVED = "APPROVED"
        const val PENDING = "PENDING"
        const val SINGLE = "SINGLE"
        const val ALL = "ALL"
        private val DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        private val STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
        private val INPUT = listOf("dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "d/M/yyyy").map { DateTimeFormatter.ofPattern(it) }

        fun day(d: LocalDate): String = d.format(DAY)
        fun stamp(t: LocalDateTime): String = t.format(STAMP)
        /** Accepts dd/MM/yyyy (the app's format), dd-MM-yyyy and yyyy-MM-dd; null if none fits. */
        fun parseDate(s: String): LocalDate? = INPUT.firstNotNullOfOrNull { runCatching { LocalDate.parse(s.trim(), it) }.getOrNull() }
        /** A non-negative number, or null. */
        fun num(s: String): Double? = s.toDoubleOrNull()?.takeIf { it >= 0 && !it.isInfinite() }
        fun csv(s: String): List<String> = s.split(',').map { it.trim() }
    }
}
