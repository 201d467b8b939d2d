/*
 * Carries a message, a mobile string and an integer status, all nullable.
 */
package com.college.school.management.mydiary.model

data class InstituteAddSectionResponse(
    var message: String?,
    var mobile: String?,
    var status: Int?
)
