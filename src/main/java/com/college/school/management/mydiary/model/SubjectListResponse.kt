/*
 * Holds a nullable list of subject records whose fields are all nullable strings.
 */
package com.college.school.management.mydiary.model

data class SubjectListResponse (
	var aapList : ArrayList<Aap>?
) {
	data class Aap (
		var created_date : String?,
		var id : String?,
		var inst_id : String?,
		var sec_id : String?,
		var subject_name : String?
	)
}
