/*
 * Holds a nullable list of per-student records, and each record holds a non-null list of
 * per-subject mark rows. Every mark and date is a string, so marks must be parsed before any
 * arithmetic.
 */
package com.college.school.management.mydiary.model

import java.util.ArrayList

data class InsttuteResultSubjectDetailsResponse(var stsResultList : ArrayList<StsResult>?)
{
    data class StsResult(
        var name : String?,
        var profile_image : String?,
        var resultList : ArrayList<Result>,
        var roll_no : String?,
        var std_id : String?)
    {
        data class Result(
            var inst_id : String?,
            var obtained_marks : String?,
            var pass_marks : String?,
            var reasult_date : String?,
            var res_id : String?,
            var sec_id : String?,
            var subject_id : String?,
            var total_marks : String?,
            var year : String?,
            var subject_name : String)
    }
}
