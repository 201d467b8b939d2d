/*
 * Holds an image string, a message and the ststus integer, all nullable.
 */
package com.college.school.management.mydiary.model

data class InstituteImageUpdateResponse(
    var image: String?,
    var message: String?,
    var ststus: Int?
)
