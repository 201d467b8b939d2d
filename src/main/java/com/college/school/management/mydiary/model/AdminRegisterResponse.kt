/*
 * Carries a nullable message, mobile string and status, the same fields as AddSubjectResponse.
 */
package com.college.school.management.mydiary.model

data class AdminRegisterResponse(
    var message: String?,
    var mobile: String?,
    var status: Int?
)
