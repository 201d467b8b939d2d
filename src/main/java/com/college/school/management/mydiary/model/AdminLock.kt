/*
 * Pairs a name with a locked flag, and both fields are required.
 */
package com.college.school.management.mydiary.model

data class AdminLock(
    var name: String,
    var isLocked: Boolean,
)
