/*
 * Holds a nullable list of timetable entries, each with an image string, identifiers and a
 * creation date, all as nullable strings.
 */
package com.college.school.management.mydiary.model

data class TimeTableListResponse (
	var timetableList : ArrayList<Timetable>?
) {
	data class Timetable (
		var image : String?,
		var inst_id : String?,
		var sec_id : String?,
		var timetable_created_date : String?,
		var timetable_id : String?
	)
}
