/*
 * Carries a nullable message and a nullable Int status, both mutable.
 */
package com.college.school.management.mydiary.model

data class StudentDeleteResponse(
    var message: String?,
    var status: Int?
)
