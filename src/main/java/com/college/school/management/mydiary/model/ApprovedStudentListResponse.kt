package com.college.school.management.mydiary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Approved students of an institute. Entry 0 is a header that only carries p_count, the number of
 * students waiting for approval.
 */
data class ApprovedStudentListResponse(
    var studentList: ArrayList<Student>?
) {
    @Parcelize
    data class Student(
        var id: String?,
        var name: String?,
        var roll_no: String?,
        var class_section: String?,
        var class_section_name: String?,
        var dob: String?,
        var father: String?,
        var mobile: String?,
        var alt_mobile: String?,
        var address: String?,
        var profile_image: String?,
        var p_count: String?
    ) : Parcelable
}
