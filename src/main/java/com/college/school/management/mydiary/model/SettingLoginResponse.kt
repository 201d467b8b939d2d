/*
 * Groups a message, a status and institution details; only head_of_inst is non-nullable.
 */
package com.college.school.management.mydiary.model

data class SettingLoginResponse(
    var message: String?,
    var status: Int?,
    var image: String?,
    var contact: String?,
    var about: String?,
    var head_of_inst: String
)
