/*
 * Wraps a nullable list of Tiletable entries, with every field, status and created date included,
 * held as a nullable String.
 */
package com.college.school.management.mydiary.model

data class StudentTimeTableListResponse(
    var tiletableList: ArrayList<Tiletable>?
) {
    data class Tiletable(
        var inst_id: String?,
        var sec_id: String?,
        var status: String?,
        var time_table: String?,
        var timetable_created_date: String?,
        var tt_id: String?
    )
}
