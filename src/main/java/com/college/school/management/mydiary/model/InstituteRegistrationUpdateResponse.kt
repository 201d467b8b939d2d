/*
 * Holds a nullable status code and message, the same shape as the profile update reply.
 */
package com.college.school.management.mydiary.model

data class InstituteRegistrationUpdateResponse(
    var message: String?,
    var status: Int?
)
