/*
 * Holds a reply's status and message plus a nullable list of Std entries, each pairing an inst_id,
 * roll_no and std_id.
 */
package com.college.school.management.mydiary.model

data class InstituteResultAddSubjectResponse(
    var message: String?,
    var status: Int?,
    var stdList: List<Std>?
) {
    data class Std(
        var inst_id: String?,
        var roll_no: String?,
        var std_id: String?
    )
}
