/*
 * Pairs a nullable message with a nullable integer status.
 */
package com.college.school.management.mydiary.model

data class StudentApprovedResponse(
    var message: String?,
    var status: Int?
)
