/*
 * Holds a nullable list of Aap records, each describing one section entry.
 */
package com.college.school.management.mydiary.model

data class SectionPermitResponse(
    var aapList: ArrayList<Aap>?
) {
    /**
     * Every field is nullable, so readers must check for null.
     */
    data class Aap(
        var created_date: String?,
        var details: String?,
        var id: String?,
        var inst_id: String?,
        var section: String?,
        var status: Int?
    )
}
