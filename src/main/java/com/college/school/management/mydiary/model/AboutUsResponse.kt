/*
 * Holds a single nullable description string for the about-us content.
 */
package com.college.school.management.mydiary.model

data class AboutUsResponse(
    var description: String?
)
