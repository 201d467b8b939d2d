/*
 * Carries a reply's nullable status code and message; check both for null.
 */
package com.college.school.management.mydiary.model

data class InstituteProfileUpdateResponse(
    var message: String?,
    var status: Int?
)
