/*
 * Holds a nullable list of Att entries, each pairing a student with a section.
 */
package com.college.school.management.mydiary.model

data class SectionStudentListResponse(
    var attList: ArrayList<Att>?
) {
    /**
     * Identifiers and roll number are all nullable strings.
     */
    data class Att(
        var inst_id: String?,
        var roll_no: String?,
        var sec_id: String?,
        var sec_name: String?,
        var std_id: String?,
        var std_name: String?
    )
}
