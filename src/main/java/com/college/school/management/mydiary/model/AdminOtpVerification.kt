/*
 * Carries only a nullable message and an integer status for verification.
 */
package com.college.school.management.mydiary.model

data class AdminOtpVerification(
    var message: String?,
    var status: Int?
)
