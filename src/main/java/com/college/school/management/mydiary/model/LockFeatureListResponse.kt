/*
 * Holds a nullable list of lock entries; each entry's id, label, name and integer status can all
 * be null.
 */
package com.college.school.management.mydiary.model

import java.util.ArrayList

data class LockFeatureListResponse(var LockListList : ArrayList<LockList>?)
{
    data class LockList(
        var lock_id : String?,
        var lock_lable : String?,
        var lock_name : String?,
        var status : Int?)
}
