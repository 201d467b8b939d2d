/*
 * Holds the fields of an institute login reply as nullable, mutable properties, so any value may
 * be null and callers must check before use.
 */
package com.college.school.management.mydiary.model

/**
 * The flags is_profile_created, otp_varify and status are Int? values, but notification_status is
 * a String?, so compare each by its own type.
 */
data class InstituteLoginResponse(
    var addedon: String?,
    var address: String?,
    var city: String?,
    var country: String?,
    var district: String?,
    var image:String?,
    var inst_id: String?,
    var is_profile_created: Int?,
    var message: String?,
    var name: String?,
    var otp_varify: Int?,
    var state: String?,
    var status: Int?,
    var token: String?,
    var village: String?,
    var about: String?,
    var head_of_inst: String?,
    var contact: String?,
    var notification_status: String?
)
