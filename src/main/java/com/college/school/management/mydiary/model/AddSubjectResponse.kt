/*
 * Carries a nullable message, a mobile string and an integer status code.
 */
package com.college.school.management.mydiary.model

data class AddSubjectResponse(
    var message: String?,
    var mobile: String?,
    var status: Int?
)
