/*
 * Models a response holding a list of Lock records; both the list and each entry in it may be
 * null.
 */
package com.college.school.management.mydiary.model

data class LockFeatureReponse(
    var lockList: List<Lock?>?
) {
    /**
     * Every field is a nullable String, including the ids and the creation date.
     */
    data class Lock(
        var all_students: String?,
        var attendance: String?,
        var created_date: String?,
        var diary: String?,
        var inst_id: String?,
        var lock_id: String?,
        var notice_board: String?,
        var personal: String?,
        var results: String?,
        var status: String?,
        var time_table: String?
    )
}
