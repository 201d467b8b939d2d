/*
 * Robolectric tests for the institute account flow: registration, OTP check, institute details,
 * profile and logo, login, and forgot and reset password, plus the validation on each form. Each
 * flow test first prepares the account with institute(n) or institute(). It then opens one screen
 * with the extras it expects and checks the next step through the started intent, the toast,
 * prefs, and the institute record read by inst(). OTP codes are taken from backend.lastOtp, so the
 * tests type the code the backend generated.
 */
package com.college.school.management.mydiary.ui.admin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.admin.activity.*
import com.college.school.management.mydiary.ui.common.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class InstituteAccountTest : AccountJobTest() {

    /** Submits and checks that the field shows the message and that nothing was opened. */
    private fun refused(a: Activity, field: Int, message: Int, submit: Int = R.id.tv_submit) {
        click(a.findViewById(submit))
        // The message is read from the field's error text; a field with no error yields null and
        // fails the comparison.
        assertEquals(a.getString(message), a.findViewById<TextView>(field).error?.toString())
        // peek leaves the started-activity queue as it is, so the check has no effect on later
        // ones.
        assertNull(shadowOf(a).peekNextStartedActivity())
    }

    @Test
    fun i1_registerFromStart() {
        val start = launch(StartActivity::class.java)
        // The path runs from Start to login to new institute, with follow opening each next
        // activity so it can be driven in turn.
        click(start.findViewById(R.id.tv_institute))
        val login = follow(start, AdminLoginActivity::class.java)
        click(login.findViewById(R.id.tv_new_institute))
        val reg = follow(login, AdminNewInstitueActivity::class.java)
        fill(reg, R.id.et_mobile_number to MOBILE, R.id.et_password to PASSWORD, R.id.et_confirm_password to PASSWORD)
        click(reg.findViewById(R.id.tv_register))
        // Registration only gets as far as the OTP screen, which receives the mobile as an extra;
        // the password is stored but otpVerified stays false.
        assertEquals(MOBILE, awaitStarted(reg, AdminOTPVerificationActivity::class.java).getStringExtra("mobile"))
        // The toast carries the generated code, which is compared with backend.lastOtp for the
        // same mobile.
        assertEquals("OTP sent to $MOBILE: ${backend.lastOtp(MOBILE)}", toast())
        assertEquals(PASSWORD, inst().password)
        assertFalse(inst().otpVerified)
    }

    @Test
    fun i2_verifyRegistrationOtp() {
        institute(0)
        val otp = launch(AdminOTPVerificationActivity::class.java, Intent().putExtra("mobile", MOBILE))
        // The pin view is filled with the code the backend last generated for MOBILE.
        type(otp.findViewById(R.id.pin_view), backend.lastOtp(MOBILE)!!)
        click(otp.findViewById(R.id.tv_submit))
        assertEquals(MOBILE, awaitStarted(otp, AdminRegistrationDetailsActivity::class.java).getStringExtra("mobile"))
        assertEquals("OTP verified successfully", toast())
        assertTrue(inst().otpVerified)
    }

    @Test
    fun i3_enterInstituteDetails() {
        institute(1)
        val details = launch(AdminRegistrationDetailsActivity::class.java, Intent().putExtra("mobile", MOBILE))
        fill(details, R.id.tv_name_of_institute to "Green School", R.id.tv_country to "India", R.id.tv_state to "Goa",
            R.id.tv_district to "North", R.id.tv_city to "Panaji", R.id.tv_address to "1 Main Road")
        click(details.findViewById(R.id.tv_submit))
        assertEquals(MOBILE, awaitStarted(details, AdminCreateProfileActivity::class.java).getStringExtra("mobile"))
        assertEquals("Institute details saved successfully", toast())
        assertTrue(prefs.getBoolean("is_login", false))
        assertEquals(MOBILE, prefs.getString("mobile", ""))
        // tv_city ends up in the record's village field; the other five fields keep matching
        // names.
        with(inst()) { assertEquals(listOf("Green School", "India", "Goa", "North", "Panaji", "1 Main Road"),
            listOf(name, country, state, district, village, address)) }
    }

    @Test
    fun i4_createProfile() {
        institute(2)
        val profile = launch(AdminCreateProfileActivity::class.java, Intent().putExtra("mobile", MOBILE))
        // Opened with only a mobile extra, the profile screen hides its back arrow; i6 opens it
        // with activity=profile, where the arrow shows.
        assertFalse(profile.findViewById<View>(R.id.iv_back).isShown)
        fill(profile, R.id.et_about_institute to "A school", R.id.et_about_head_of_institute to "Mr Head", R.id.et_contact to "0832 123")
        click(profile.findViewById(R.id.tv_submit))
        // Saving the profile moves on to class setup with type=registration, the extra that makes
        // ClassSectionActivity go back to home.
        assertEquals("registration", awaitStarted(profile, ClassSectionActivity::class.java).getStringExtra("type"))
        assertEquals("Profile updated successfully", toast())
        assertEquals(listOf("A school", "Mr Head", "0832 123"), listOf("about", "head_of_inst", "contact").map { prefs.getString(it, "") })
        with(inst()) { assertEquals(listOf("A school", "Mr Head", "0832 123"), listOf(about, headOfInst, contact)) }
    }

    @Test
    fun i5_uploadLogo() {
        institute(2)
        prefs.putString("mobile", MOBILE)
        val profile = launch(AdminCreateProfileActivity::class.java, Intent().putExtra("mobile", MOBILE))
        click(profile.findViewById(R.id.iv_edit))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery))
        // Choosing the gallery starts an ACTION_GET_CONTENT pick for a result. The test answers it
        // with a file URI to a temp PNG that holds four bytes.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val logo = File.createTempFile("logo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(logo)))
        // The upload completes later, so the test waits until the image pref is no longer empty.
        waitUntil("the logo URL") { prefs.getString("image", "") != "" }
        assertEquals("Profile image updated successfully", toast())
        val url = prefs.getString("image", "")!!
        assertEquals(inst().image, url)
        // The upload key is the part of the URL after "uploads/", and the bytes stored under it
        // must be exactly 1, 2, 3, 4.
        val key = url.substringAfter("uploads/")
        assertEquals(listOf<Byte>(1, 2, 3, 4), synchronized(backend.state) { backend.state.uploads[key]!!.bytes.toList() })
    }

    @Test
    fun i6_editProfile() {
        institute()
        // Edit mode shows the values already in prefs, as the head-of-institute check below
        // confirms, so they are written before launch.
        listOf("mobile" to MOBILE, "about" to "A school", "head_of_inst" to "Mr Head", "contact" to "0832 123").forEach { prefs.putString(it.first, it.second) }
        val profile = launch(AdminCreateProfileActivity::class.java, Intent().putExtra("activity", "profile"))
        assertTrue(profile.findViewById<View>(R.id.iv_back).isShown)
        assertEquals(profile.getString(R.string.profile), profile.findViewById<TextView>(R.id.tv_header).text.toString())
        assertEquals("Mr Head", profile.findViewById<TextView>(R.id.et_about_head_of_institute).text.toString())
        type(profile.findViewById(R.id.et_about_institute), "A bigger school")
        click(profile.findViewById(R.id.tv_submit))
        waitUntil("the profile to be kept") { prefs.getString("about", "") == "A bigger school" }
        assertEquals("Profile updated successfully", toast())
        // In edit mode, saving stays on the screen instead of moving on to class setup.
        assertNull(shadowOf(profile).peekNextStartedActivity())
        assertEquals("A bigger school", inst().about)
    }

    @Test
    fun i7_login() {
        institute()
        val login = launch(AdminLoginActivity::class.java)
        click(login.findViewById(R.id.tv_login))
        // tv_login on the first login screen leads to the details form, which is launched from the
        // exact intent that was started.
        val details = launch(AdminLoginDetailsActivity::class.java, assertStarted(login, AdminLoginDetailsActivity::class.java))
        fill(details, R.id.et_mobile_number to MOBILE, R.id.et_institue_password to PASSWORD)
        click(details.findViewById(R.id.tv_login))
        val home = awaitStarted(details, AdminHomeActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK is tested with a bitwise and, so other flags may be set as
        // well.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("Login successful", toast())
        assertTrue(prefs.getBoolean("is_login", false))
        // Login copies the institute's fields and a notification status of ON into prefs, read
        // back in the order of the keys listed.
        assertEquals(listOf(MOBILE, "Green School", "1 Main Road", "A school", "Mr Head", "0832 123", "ON"),
            listOf("mobile", "name", "address", "about", "head_of_inst", "contact", "notification_status").map { prefs.getString(it, "") })
        assertEquals("token", inst().token)
    }

    @Test
    fun i7_loginSendsUnfinishedAccountsBackAndRefusesWrongPassword() {
        institute(0)
        val details = launch(AdminLoginDetailsActivity::class.java)
        // A wrong password is refused with a toast and starts nothing.
        fill(details, R.id.et_mobile_number to MOBILE, R.id.et_institue_password to "wrongpass")
        assertEquals("Invalid mobile number or password", toastAfter(details.findViewById(R.id.tv_login)))
        assertNull(shadowOf(details).peekNextStartedActivity())
        type(details.findViewById(R.id.et_institue_password), PASSWORD)
        click(details.findViewById(R.id.tv_login))
        // With the right password, an account whose OTP is not yet verified is sent to OTP
        // verification instead of home.
        awaitStarted(details, AdminOTPVerificationActivity::class.java)
        // Verifying the OTP directly through the API moves the account one step on. The same login
        // now leads to registration details, still without setting is_login.
        api.institute_registration_otp(backend.lastOtp(MOBILE)!!, MOBILE).blockingFirst()
        click(details.findViewById(R.id.tv_login))
        assertEquals(MOBILE, awaitStarted(details, AdminRegistrationDetailsActivity::class.java).getStringExtra("mobile"))
        assertFalse(prefs.getBoolean("is_login", false))
    }

    @Test
    fun i8_forgotPasswordAsksForOtp() {
        institute()
        val details = launch(AdminLoginDetailsActivity::class.java)
        click(details.findViewById(R.id.tv_forgot_password))
        val forgot = launch(AdminForgotPasswordActivity::class.java, assertStarted(details, AdminForgotPasswordActivity::class.java))
        type(forgot.findViewById(R.id.tv_mobile_number), MOBILE)
        click(forgot.findViewById(R.id.tv_submit))
        val otp = awaitStarted(forgot, AdminOTPVerificationActivity::class.java)
        // The OTP screen is told it serves "Forgot Password"; in i9 that type sends success to the
        // reset screen instead of details.
        assertEquals(listOf("Forgot Password", MOBILE), listOf(otp.getStringExtra("type"), otp.getStringExtra("mobile")))
        assertTrue(forgot.isFinishing)
        assertEquals("OTP sent to $MOBILE: ${backend.lastOtp(MOBILE)}", toast())
        // The forgot-password code is kept in backend state under the key "forgot:<mobile>".
        assertEquals(backend.lastOtp(MOBILE), synchronized(backend.state) { backend.state.otps["forgot:$MOBILE"] })
    }

    @Test
    fun i9_verifyForgotPasswordOtp() {
        institute()
        api.institute_forget_password(MOBILE).blockingFirst()
        // With type Forgot Password, success opens reset with the mobile, finishes the OTP screen
        // and sets forgotVerified.
        val otp = launch(AdminOTPVerificationActivity::class.java, Intent().putExtra("type", "Forgot Password").putExtra("mobile", MOBILE))
        type(otp.findViewById(R.id.pin_view), backend.lastOtp(MOBILE)!!)
        click(otp.findViewById(R.id.tv_submit))
        assertEquals(MOBILE, awaitStarted(otp, AdminResetPasswordActivity::class.java).getStringExtra("mobile"))
        assertTrue(otp.isFinishing)
        assertTrue(inst().forgotVerified)
    }

    @Test
    fun i10_setNewPassword() {
        institute()
        api.institute_forget_password(MOBILE).blockingFirst()
        // The forgot request and its OTP check are done through the API, so the reset screen
        // starts with forgotVerified already set.
        api.institute_forget_password_otp(MOBILE, backend.lastOtp(MOBILE)!!).blockingFirst()
        val reset = launch(AdminResetPasswordActivity::class.java, Intent().putExtra("mobile", MOBILE))
        fill(reset, R.id.et_new_password to "newsecret9", R.id.et_confirm_password to "newsecret9")
        click(reset.findViewById(R.id.tv_submit))
        // A successful reset returns to AdminLoginActivity, finishes the reset screen and replaces
        // the stored password.
        awaitStarted(reset, AdminLoginActivity::class.java)
        assertTrue(reset.isFinishing)
        assertEquals("Password changed successfully", toast())
        assertEquals("newsecret9", inst().password)
    }

    @Test
    fun registrationScreensRefuseMistakes() {
        val reg = launch(AdminNewInstitueActivity::class.java)
        // The fields are fixed one by one so each error shows alone. The order is an empty mobile,
        // then a nine-digit one, then a password under the minimum, then a confirm that differs.
        refused(reg, R.id.et_mobile_number, R.string.empty_mobile_number, R.id.tv_register)
        type(reg.findViewById(R.id.et_mobile_number), "987654321")
        refused(reg, R.id.et_mobile_number, R.string.please_enter_10_digit_mobile_number, R.id.tv_register)
        fill(reg, R.id.et_mobile_number to MOBILE, R.id.et_password to "short")
        refused(reg, R.id.et_password, R.string.min_password, R.id.tv_register)
        fill(reg, R.id.et_password to PASSWORD, R.id.et_confirm_password to "secret124")
        refused(reg, R.id.et_confirm_password, R.string.confirm_password_not_match, R.id.tv_register)
        // None of the refused forms reached the backend, so no institute exists yet.
        assertTrue(synchronized(backend.state) { backend.state.institutes.isEmpty() })

        institute(0)
        val otp = launch(AdminOTPVerificationActivity::class.java, Intent().putExtra("mobile", MOBILE))
        // An empty pin is refused with the empty_otp toast.
        click(otp.findViewById(R.id.tv_submit))
        assertEquals(otp.getString(R.string.empty_otp), toast())
        // A three-digit pin is refused with the invalid_otp string, while a four-digit wrong code
        // gets the "Invalid OTP" toast instead.
        type(otp.findViewById(R.id.pin_view), "123")
        click(otp.findViewById(R.id.tv_submit))
        assertEquals(otp.getString(R.string.invalid_otp), toast())
        // The wrong code is chosen to differ from the real one: 4321 if the OTP happens to be
        // 1234, otherwise 1234.
        type(otp.findViewById(R.id.pin_view), if (backend.lastOtp(MOBILE) == "1234") "4321" else "1234")
        assertEquals("Invalid OTP", toastAfter(otp.findViewById(R.id.tv_submit)))
        assertNull(shadowOf(otp).peekNextStartedActivity())
        assertFalse(inst().otpVerified)

        val details = launch(AdminRegistrationDetailsActivity::class.java, Intent().putExtra("mobile", MOBILE))
        // Empty details and profile forms are refused with field errors and start nothing.
        refused(details, R.id.tv_name_of_institute, R.string.error_institute_name)
        val profile = launch(AdminCreateProfileActivity::class.java, Intent().putExtra("mobile", MOBILE))
        refused(profile, R.id.et_about_institute, R.string.error_about_institute)
        // A profile the server refuses (no such institute) is neither kept nor followed by class setup.
        val stray = launch(AdminCreateProfileActivity::class.java, Intent().putExtra("mobile", "9000000000"))
        fill(stray, R.id.et_about_institute to "A school", R.id.et_about_head_of_institute to "Mr Head", R.id.et_contact to "0832 123")
        assertEquals("Invalid institute", toastAfter(stray.findViewById(R.id.tv_submit)))
        assertNull(shadowOf(stray).peekNextStartedActivity())
        // The about pref stays empty, so the refused profile was not written to prefs.
        assertEquals("", prefs.getString("about", ""))
    }

    @Test
    fun loginAndPasswordScreensRefuseMistakes() {
        val login = launch(AdminLoginDetailsActivity::class.java)
        type(login.findViewById(R.id.et_mobile_number), "987654321")
        refused(login, R.id.et_mobile_number, R.string.please_enter_10_digit_mobile_number, R.id.tv_login)
        type(login.findViewById(R.id.et_mobile_number), MOBILE)
        // With a valid mobile and an empty password, the error moves to the password field.
        refused(login, R.id.et_institue_password, R.string.institute_password_empty, R.id.tv_login)
        val forgot = launch(AdminForgotPasswordActivity::class.java)
        refused(forgot, R.id.tv_mobile_number, R.string.empty_mobile_number)
        type(forgot.findViewById(R.id.tv_mobile_number), MOBILE)
        // An unregistered mobile is reported by toast, and the forgot screen stays open instead of
        // finishing.
        assertEquals("Mobile number is not registered", toastAfter(forgot.findViewById(R.id.tv_submit)))
        assertFalse(forgot.isFinishing)
        val reset = launch(AdminResetPasswordActivity::class.java, Intent().putExtra("mobile", MOBILE))
        fill(reset, R.id.et_new_password to "newsecret9", R.id.et_confirm_password to "newsecret8")
        // The reset form refuses a confirm that differs in its last character, and nothing is
        // started.
        refused(reset, R.id.et_confirm_password, R.string.confirm_password_not_match)
    }
}
