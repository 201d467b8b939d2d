/*
 * Holds a nullable list of holidays, each with nullable date, name and identifier strings.
 */
package com.college.school.management.mydiary.model

data class HolidayListResponse(
    var holidayList: ArrayList<Holiday>?
) {
    data class Holiday(
        var holiday_created_date: String?,
        var holiday_date: String?,
        var holiday_id: String?,
        var holiday_name: String?,
        var inst_id: String?
    )
}
