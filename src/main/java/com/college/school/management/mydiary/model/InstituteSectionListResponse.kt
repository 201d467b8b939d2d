/*
 * Holds a nullable list of section records; each record has nullable string fields and two integer
 * fields.
 */
package com.college.school.management.mydiary.model

import java.util.ArrayList

data class InstituteSectionListResponse(var aapList : ArrayList<Aap>?)
{
    data class Aap(
        var id : String?,
        var created_date : String?,
        var details : String?,
        var inst_id : String?,
        var section : String?,
        var status : Int = 0,
        var is_student : Int)
}
