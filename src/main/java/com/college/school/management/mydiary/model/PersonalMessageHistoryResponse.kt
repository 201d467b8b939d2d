/*
 * Data holder for the message history; the list and every field of a row may be null.
 */
package com.college.school.management.mydiary.model

/** Personal messages an institute sent, oldest first. */
data class PersonalMessageHistoryResponse(
    var smsList: ArrayList<Sms>?
) {
    data class Sms(
        var sms_id: String?,
        var addedon: String?,
        var message: String?,
        var section_name: String?,
        var std_name: String?,
        var image: String?
    )
}
