/*
 * Wraps a nullable holidayList whose Holiday entries hold sub_desc_id and sub_id alongside
 * description, image and addedon strings.
 */
package com.college.school.management.mydiary.model

data class SubjectDetailsListResponse(
    var holidayList: ArrayList<Holiday>?
) {
    data class Holiday(
        var addedon: String?,
        var description: String?,
        var image: String?,
        var inst_id: String?,
        var sub_desc_id: String?,
        var sub_id: String?
    )
}
