/*
 * Wraps a nullable ArrayList of per-month entries.
 */
package com.college.school.management.mydiary.model

import java.util.ArrayList

data class StudentMothlyAttandenceResponse (
        var attList : ArrayList<Att>?
){
    /**
     * The counts are held as nullable strings, not numbers.
     */
    data class Att(
            var absent: String?,
            var months: String?,
            var persent: String?,
            var total: String?
    )
}
