/*
 * Reuses the about-us screen with its own title and backend call.
 */
package com.college.school.management.mydiary.ui.common.activity

class PrivacyPolicyActivity : AboutUsActivity() {
    override val screenTitle = "Privacy Policy"
    override fun description() = apiService.privacy_policy()
}
