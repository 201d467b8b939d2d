/*
 * Wraps a single non-nullable Boolean flag named present.
 */
package com.college.school.management.mydiary.model

data class Session(
    var present:Boolean
)
