package com.college.school.management.mydiary.ui.common.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** A dialog naming the document whose URL is the argument "url"; a tap opens it in a viewer app. */
class ShowpdfDocumetFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = arguments?.getString("url") ?: ""
        val text = TextView(requireContext())
        text.text = url
        text.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            dismiss()
        }
        return text
    }
}
