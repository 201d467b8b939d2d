/*
 * Carries a message, a result identifier and a numeric status, all nullable.
 */
package com.college.school.management.mydiary.model

data class AddResultResponse(
    var message: String?,
    var result_id: String?,
    var status: Int?
)
