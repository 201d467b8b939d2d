package com.college.school.management.mydiary.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * resultList may be null or empty, and callers must handle both cases.
 */
data class InstituteResultListResponse(
    @SerializedName("ResultList") var resultList: ArrayList<Result>?
) {
    data class Result(
        var inst_id: String?,
        var result_date: String?,
        var result_id: String?,
        var result_name: String?,
        var sec_id: String?,
        var year: String?
    )
}
