/*
 * Holds a nullable list of result entries read from a response, with every field held as a
 * nullable String.
 */
package com.college.school.management.mydiary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class StudentResultListResponse(
    var resultList: ArrayList<Result>?
) {
    @Parcelize
    data class Result(
        var inst_id: String?,
        var result_created_date: String?,
        var result_date: String?,
        var result_id: String?,
        var result_name: String?,
        var sec_id: String?,
        var year: String?
    ): Parcelable
}
