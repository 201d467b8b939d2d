/*
 * Models a reply carrying a message and a numeric status, both nullable.
 */
package com.college.school.management.mydiary.model

data class NoticeBoardResponse(
    var message: String?,
    var status: Int?
)
