/*
 * Displays the logged-in student's profile from values already cached in SharedPreferences,
 * without any network call for the text fields. In init, each stored field is written into its
 * view and the stored photo address is loaded with Glide. In initControl, the back button closes
 * the screen and tapping the photo opens it full screen. onCreate sets the layout before running
 * init and initControl.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil

import kotlinx.android.synthetic.main.activity_student_profile.*

class StudentProfileActivity : BaseActivity() {
    public override fun init(savedInstanceState: Bundle?) {
        // Each field is read separately with an empty-string default. If getString returns null,
        // the !! throws.
        et_name.setText(SharedPreferenceUtil.getInstance(this).getString("name", "")!!)
        et_roll_number.setText(SharedPreferenceUtil.getInstance(this).getString("roll_no", "")!!)
        et_class_section.setText(
            SharedPreferenceUtil.getInstance(this).getString(
                "section_name",
                ""
            )!!
        )
        et_dob.setText(SharedPreferenceUtil.getInstance(this).getString("dob", "")!!)
        et_father_gaurdian.setText(SharedPreferenceUtil.getInstance(this).getString("father", "")!!)
        et_register_mobile_number.setText(
            SharedPreferenceUtil.getInstance(this).getString(
                "mobile",
                ""
            )!!
        )
        et_alternate_mobile.setText(
            SharedPreferenceUtil.getInstance(this).getString(
                "alt_mobile",
                ""
            )!!
        )
        et_address.setText(SharedPreferenceUtil.getInstance(this).getString("address", "")!!)
        // The placeholder drawable is used both while the image loads and when loading fails, such
        // as when no photo is stored.
        Glide.with(this)
            .load(SharedPreferenceUtil.getInstance(this).getString("photo", "")!!)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
            ).into(iv_profile)
    }

    public override fun initControl() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_profile.setOnClickListener {
            // The full-screen screen opens only when the stored photo is neither null nor empty.
            // The photo value is passed under the "PHOTO" extra.
            if (SharedPreferenceUtil.getInstance(this).getString("photo", "") != null) {
                if (SharedPreferenceUtil.getInstance(this).getString("photo", "") != "")
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java).putExtra(
                            "PHOTO",
                            SharedPreferenceUtil.getInstance(this).getString("photo", "")
                        )
                    )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before init, since init writes into its views.
        setContentView(R.layout.activity_student_profile)
        init(savedInstanceState)
        initControl()
    }
}
