/*
 * Holds a nullable list of result rows, each carrying its own subject_name.
 */
package com.college.school.management.mydiary.model

data class StudentResultDetailsResponse(var resultDetails: ArrayList<ResultDetail>?) {
    /**
     * Every field is a nullable String, including marks, pass_marks and total, so any numeric use
     * needs parsing and null handling.
     */
    data class ResultDetail(var inst_id: String?, var marks: String?, var pass_marks: String?, var reasult_date: String?, var result_created_date: String?, var result_id: String?, var sec_id: String?, var status: String?, var std_id: String?, var subject_name: String?, var total: String?, var year: String?)
}
