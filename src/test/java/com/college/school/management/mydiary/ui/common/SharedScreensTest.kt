package com.college.school.management.mydiary.ui.common

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.AccountJobTest
import com.college.school.management.mydiary.ui.admin.activity.AdminCreateProfileActivity
import com.college.school.management.mydiary.ui.common.activity.AboutUsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.activity.PrivacyPolicyActivity
import com.college.school.management.mydiary.ui.common.activity.TermsConditionActivity
import com.college.school.management.mydiary.ui.parent.activity.ParentSettingActivity
import com.college.school.management.mydiary.util.Utility
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/**
 * Robolectric tests for screens shared across the app, reached from a logged-in home. One walks
 * the settings pages whose text comes from the backend; the other uploads a profile image and
 * opens it full screen. Each screen's back button must finish it.
 */
class SharedScreensTest : AccountJobTest() {

    @Test
    fun x1_settingPagesShowTheBackendTexts() {
        val home = loginHome()
        click(more(home).findViewById(R.id.tv_terms))
        // For each item, the matching screen is followed, its tv_description is awaited until it
        // equals backend.state.pages under the page key, and back is pressed.
        val pages = follow(home, ParentSettingActivity::class.java)
        listOf(Triple(R.id.tv_about_us, AboutUsActivity::class.java, "about"),
            Triple(R.id.tv_privacy_policy, PrivacyPolicyActivity::class.java, "privacy_policy"),
            Triple(R.id.tv_terms_conditions, TermsConditionActivity::class.java, "term_condition")
        ).forEach { (item, screen, page) ->
            click(pages.findViewById(item))
            val shown = follow(pages, screen)
            val text = synchronized(backend.state) { backend.state.pages[page] }
            // The text arrives asynchronously, so it is polled rather than read at once.
            waitUntil("the $page text") { shown.findViewById<TextView>(R.id.tv_description).text.toString() == text }
            click(shown.findViewById(R.id.iv_back))
            assertTrue(shown.isFinishing)
        }
        click(pages.findViewById(R.id.iv_back))
        assertTrue(pages.isFinishing)
    }

    @Test
    fun x2_profilePhotoOpensFullScreen() {
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val home = loginHome()
        api.institute_profile_image(Utility.getRequestBody(MOBILE),
            MultipartBody.Part.createFormData("image", "logo.png", RequestBody.create(MediaType.parse("image/*"), png))).blockingFirst()
        val settings = settings(home)
        click(settings.findViewById(R.id.tv_profile))
        val profile = follow(settings, AdminCreateProfileActivity::class.java)
        click(profile.findViewById(R.id.iv_profile))
        val intent = assertStarted(profile, FullScreenImageActivity::class.java)
        // The PHOTO extra must equal the institute's stored image value; the started intent is
        // then launched to wait for the image to load.
        assertEquals(inst().image, intent.getStringExtra("PHOTO"))
        val full = launch(FullScreenImageActivity::class.java, intent)
        waitUntil("the photo") { full.findViewById<ImageView>(R.id.iv_image).drawable != null }
        click(full.findViewById(R.id.iv_back))
        assertTrue(full.isFinishing)
    }
}
