/*
 * Data holder for the pending list; every field is nullable, so code that reads a row must handle
 * a missing value.
 */
package com.college.school.management.mydiary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** Students registered by their parents and waiting for the institute's approval. */
data class PendingStudentResponse(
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
        var profile_image: String?
    ) : Parcelable
}
