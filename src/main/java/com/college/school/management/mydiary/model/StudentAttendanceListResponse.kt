/*
 * Wraps a nullable ArrayList of attendance entries whose fields are all nullable.
 */
package com.college.school.management.mydiary.model

import java.util.ArrayList

data class StudentAttendanceListResponse(
        var attList : ArrayList<Att>?
){
   /**
    * Only attendance is numeric; the date, ids and status stay nullable strings.
    */
   data class Att(
           var att_date : String?,
           var att_id : String?,
           var attendance : Int?,
           var inst_id : String?,
           var sec_id : String?,
           var session : String?,
           var status : String?,
           var std_id : String?
   )
}
