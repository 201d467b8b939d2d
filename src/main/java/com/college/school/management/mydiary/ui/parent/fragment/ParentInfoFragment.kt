/*
 * Hosts two tabs, personal details and notice board, as a child fragment inside R.id.container.
 * onActivityCreated shows the personal child first and then wires both tab layouts to onClick.
 * Each click shows one indicator line and hides the other, then swaps in a new child instance. The
 * children go through childFragmentManager, so they are tied to this fragment's lifecycle.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.college.school.management.mydiary.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class ParentInfoFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_parent_info, container, false)
    }

    fun initControl() {
        // requireView() needs the inflated view, which exists by the time onActivityCreated calls
        // this.
        requireView().findViewById<RelativeLayout>(R.id.lay_personal).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lay_notice_period).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Tapping the tab that is already selected still creates a new fragment, resetting
            // what it showed.
            R.id.lay_notice_period -> {
                requireView().findViewById<LinearLayout>(R.id.line_personal).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.line_notice_period).visibility = View.VISIBLE
                replaceFragment(ParentNoticeBoardFragment())
            }
            R.id.lay_personal -> {
                requireView().findViewById<LinearLayout>(R.id.line_personal).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.line_notice_period).visibility = View.GONE
                replaceFragment(ParentPersonalFragment())
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs again on recreation, so the personal tab replaces any child restored from
        // saved state.
        replaceFragment(ParentPersonalFragment())
        initControl()
    }

    fun replaceFragment(f: Fragment) {

        // The commit is asynchronous and not added to the back stack, so Back does not return to
        // the previous tab.
        childFragmentManager.beginTransaction().replace(R.id.container, f)
                .commit();
    }

}
