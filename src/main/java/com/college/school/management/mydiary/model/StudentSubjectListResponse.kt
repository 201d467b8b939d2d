/*
 * Wraps a nullable list of Sub records whose fields, identifiers such as sub_id and inst_id
 * included, are all nullable strings.
 */
package com.college.school.management.mydiary.model

data class StudentSubjectListResponse(
    var subList: ArrayList<Sub>?
) {
    data class Sub(
        var created_date: String?,
        var description: String?,
        var image: String?,
        var inst_id: String?,
        var sec_id: String?,
        var sub_id: String?,
        var subject_name: String?
    )
}
