/*
 * A dialog fragment whose only view is an ImageView built in code; Glide fills it from the URL
 * argument, and a tap on the image dismisses the dialog.
 */
package com.college.school.management.mydiary.ui.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.util.Constant

/** A full-screen dialog showing the image whose URL is the argument [Constant.PHOTO]. */
class FullScreenImageFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for it to take effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(requireContext())
        Glide.with(this).load(arguments?.getString(Constant.PHOTO)).into(image)
        image.setOnClickListener { dismiss() }
        return image
    }
}
