/*
 * Holds a nullable list of institute records whose fields are all mutable and nullable, so any
 * value may be missing.
 */
package com.college.school.management.mydiary.model

/**
 * The list is nullable, so check it before reading any field.
 */
data class StudentAdminDetailsResponse(
    var instituteDetails: List<InstituteDetail>?
) {
    /**
     * As a data class, two records are equal only when all fourteen fields match.
     */
    data class InstituteDetail(
        var about: String?,
        var address: String?,
        var city: String?,
        var contact: String?,
        var country: String?,
        var district: String?,
        var head_of_inst: String?,
        var holiday_created_date: String?,
        var image: String?,
        var inst_id: String?,
        var mobile: String?,
        var name: String?,
        var state: String?,
        var village: String?
    )
}
