package com.college.school.management.mydiary.model

/** A parent's login: the student's record, or student_status PENDING until the institute approves. */
data class ParentLoginResponse(
    var status: Int?,
    var message: String?,
    var student_status: String?,
    var inst_id: String?,
    var id: String?,
    var name: String?,
    var roll_no: String?,
    var class_section: String?,
    var section_name: String?,
    var dob: String?,
    var father: String?,
    var mobile: String?,
    var alt_mobile: String?,
    var address: String?,
    var email: String?,
    var gender: String?,
    var photo: String?,
    var notification_status: String?
)
