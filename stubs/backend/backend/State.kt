// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds that data: plain data classes in public collections, so tests can check them.
package backend

import java.time.LocalDate
import java.time.LocalDateTime

/** Key = mobile; the app sends it as inst_id / inst_mobile everywhere. */
data class Institute(
    val mobile: String, var password: String, val created: LocalDateTime,
    var otpVerified: Boolean = false, var profileCreated: Boolean = false,
    var name: String = "", var address: String = "", var country: String = "", var state: String = "",
    var district: String = "", var village: String = "", var about: String = "", var headOfInst: String = "",
    var contact: String = "", var image: String = "", var notificationStatus: String = "ON",
    var token: String = "", var forgotVerified: Boolean = false
)

/** permit = the section permit status (0/1). */
data class Section(val id: String, val instId: String, var name: String, val created: LocalDateTime, var permit: Int = 0)

data class Subject(val id: String, val instId: String, val secId: String, var name: String, val created: LocalDateTime)

/** One diary entry of a subject; image = absolute URL or "". */
data class SubjectDetail(val id: String, val instId: String, val subId: String, val description: String, val image: String, val created: LocalDateTime)

/** status = "PENDING" or "APPROVED"; password = dob without separators (ddMMyyyy). */
data class Student(
    val id: String, val instId: String, var name: String, var rollNo: String, var secId: String, var dob: String,
    var password: String, var father: String, var mobile: String, var altMobile: String, var address: String,
    var image: String, val createdBy: String, var status: String, val created: LocalDateTime,
    var notificationStatus: String = "ON", var token: String = ""
)

/** An attendance session belongs to the date it was created on. */
data class AttSession(val id: String, val instId: String, val secId: String, val name: String, val date: LocalDate, val created: LocalDateTime)

/** present = 1 or 0; a student without a mark is absent. */
data class AttMark(val sessionId: String, val stdId: String, var present: Int)

data class TimeTable(val id: String, val instId: String, val secId: String, val image: String, val created: LocalDateTime)

data class Notice(val id: String, val instId: String, val message: String, val image: String, val created: LocalDateTime)

/** type = "SINGLE" (stdId = the student) or "ALL" (stdId = "0", the whole section). */
data class Message(val id: String, val instId: String, val secId: String, val stdId: String, val type: String, val message: String, val image: String, val created: LocalDateTime)

/** A result (exam) of a section. */
data class Exam(val id: String, val instId: String, val secId: String, val name: String, val created: LocalDateTime)

/** A subject in a result (exam), with its pass and full marks (numeric strings). */
data class ExamSubject(val resultId: String, val subId: String, val pass: String, val full: String, val created: LocalDateTime)

/** obtained = "" until entered. */
data class Mark(val resultId: String, val subId: String, val stdId: String, var obtained: String)

data class Holiday(val id: String, val instId: String, val name: String, val date: LocalDate, val created: LocalDateTime)

data class Lock(val id: String, val instId: String, val name: String, val label: String, var status: Int = 0)

/** An uploaded file, served at GET <baseUrl>uploads/<key in State.uploads>. */
class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

class State {
    val institutes = mutableListOf<Institute>()
    val sections = mutableListOf<Section>()
    val subjects = mutableListOf<Subject>()
    val subjectDetails = mutableListOf<SubjectDetail>()
    val students = mutableListOf<Student>()
    val sessions = mutableListOf<AttSession>()
    val attMarks = mutableListOf<AttMark>()
    val timeTables = mutableListOf<TimeTable>()
    val notices = mutableListOf<Notice>()
    val messages = mutableListOf<Message>()
    val exams = mutableListOf<Exam>()
    val examSubjects = mutableListOf<ExamSubject>()
    val marks = mutableListOf<Mark>()
    val holidays = mutableListOf<Holiday>()
    val locks = mutableListOf<Lock>()
    val uploads = mutableMapOf<String, Upload>()
    /** Open OTPs, key "reg:<mobile>" or "forgot:<mobile>". */
    val otps = mutableMapOf<String, String>()
    /** The last OTP issued per mobile, whatever its purpose. */
    val lastOtps = mutableMapOf<String, String>()
    /** Texts of GET addons/<key>.php, returned as {"description": text}. */
    val pages = mutableMapOf(
        "about" to "This school diary links an institute with its students' parents: attendance, diary, time table, results, notices and messages.",
        "privacy_policy" to "The data entered here is kept only in this server's memory and is gone when it stops.",
        "term_condition" to "For development and testing only."
    )
    private var seq = 0
    /** Ids are globally unique numeric strings. */
    fun nextId(): String = (++seq).toString()
}
