/*
 * A screen that loads one image by URL with Glide into a full-screen view, with a back button that
 * closes it.
 */
package com.college.school.management.mydiary.ui.common.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.util.Constant
import kotlinx.android.synthetic.main.activity_full_screen_image.*

/** Shows the image whose URL comes in extra [Constant.PHOTO] over the whole screen. */
class FullScreenImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Glide.with(this) ties the load to this activity's lifecycle, so the request stops when
        // the screen goes away.
        Glide.with(this).load(intent.getStringExtra(Constant.PHOTO)).into(iv_image)
    }

    override fun initControl() {
        iv_back.setOnClickListener { finish() }
    }
}
