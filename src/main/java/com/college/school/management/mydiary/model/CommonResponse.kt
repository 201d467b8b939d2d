/*
 * Carries a response's message text and integer status; either may be null.
 */
package com.college.school.management.mydiary.model

data class CommonResponse(
    var message: String?,
    var status: Int?
)
