package com.college.school.management.mydiary.ui.admin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.college.school.management.mydiary.R

/**
 * Keys written by newInstance and read in onCreate. Changing one side alone makes the fields read
 * back null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AdminNoticePeriodFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AdminNoticePeriodFragment : Fragment() {
    /**
     * These stay null if the fragment was built with its plain constructor instead of newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only runs when arguments exist. A bundle without a key leaves that field null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_admin_notice_period, container, false)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminNoticePeriodFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminNoticePeriodFragment().apply {
                // The arguments bundle is kept across re-creation, unlike values passed to a
                // constructor.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
