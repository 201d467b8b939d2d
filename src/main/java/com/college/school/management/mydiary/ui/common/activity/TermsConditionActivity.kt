/*
 * Reuses the about-us screen with the terms title and the terms call.
 */
package com.college.school.management.mydiary.ui.common.activity

class TermsConditionActivity : AboutUsActivity() {
    override val screenTitle = "Terms and Conditions"
    override fun description() = apiService.term_condition()
}
