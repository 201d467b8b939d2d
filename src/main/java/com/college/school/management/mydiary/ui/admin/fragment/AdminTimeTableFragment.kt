package com.college.school.management.mydiary.ui.admin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.college.school.management.mydiary.R

/**
 * Keys written in newInstance and read in onCreate. Both sides must use the same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AdminTimeTableFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AdminTimeTableFragment : Fragment() {
    /**
     * These remain null when the fragment is built with the plain constructor instead of
     * newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when arguments is null. Each field also stays null if its key is absent.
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
        return inflater.inflate(R.layout.fragment_admin_time_table, container, false)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminTimeTableFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminTimeTableFragment().apply {
                // Arguments survive re-creation by the system, whereas constructor parameters
                // would be lost.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
