/*
 * Shows one row per lockable feature, each with a name and a lock icon, and tapping the icon
 * toggles that feature's lock. Each tap flips the shared AdminLock object's isLocked flag, saves
 * the new value in SharedPreferenceUtil under a key chosen by the row's position, shows a toast
 * through the hosting activity, and then redraws the whole list. The list order must match the
 * fixed positions 0 to 6 in the click handler, because the key is picked by index and not by any
 * field of the item.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.AdminLock
import com.college.school.management.mydiary.ui.admin.activity.AdminLockFeatureActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast

/**
 * The list is mutated in place when icons are tapped, so whoever passed it in sees the updated
 * isLocked flags without any callback.
 */
class AdminLockFeatureAdapter(private val context: Context, var list: ArrayList<AdminLock>) :
    RecyclerView.Adapter<AdminLockFeatureAdapter.MyViewHolder>(), View.OnClickListener {
    /**
     * Fetched once in init from the constructor context and reused by every click listener, so all
     * toggles write through the same helper instance.
     */
    lateinit var sharedPreferenceUtil: SharedPreferenceUtil

    init {
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context)
    }

    override fun onClick(v: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_class_section_lock, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Binds the row label and chooses the icon from isLocked, then installs a fresh click
     * listener, which replaces any listener left from an earlier bind of this recycled view.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tv_class_section).text = list[position].name
        // For example, a row with isLocked true gets ic_lock_close, and a row with isLocked false
        // gets ic_lock_open.
        if (list[position].isLocked) {
            holder.itemView.findViewById<ImageView>(R.id.iv_switch)
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_lock_close))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_switch)
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_lock_open))
        }

        // The listener captures the position from this bind, and that captured value decides which
        // preference key the tap writes.
        holder.itemView.findViewById<ImageView>(R.id.iv_switch).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {

                // Each row position maps to one lockable feature
                when (position) {
                    0 -> {
                        // Every branch saves the new state and not the old one: tapping a locked
                        // row 1 sets isLocked to false and writes IS_ATTENDANCE_LOCK as false, and
                        // tapping it again writes true.
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean(
                                "IS_ALL_STUDENT_LOCK",
                                false
                            )
                            (context as AdminLockFeatureActivity).showShortToast( context.getString(R.string.all_student_unlock))
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean(
                                "IS_ALL_STUDENT_LOCK",
                                true
                            )
                            (context as AdminLockFeatureActivity).showShortToast( "All Student locked successfuly.")
                        }
                    }

                    1 -> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean(
                                "IS_ATTENDANCE_LOCK",
                                false
                            )
                            (context as AdminLockFeatureActivity).showShortToast( "Attendace unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean(
                                "IS_ATTENDANCE_LOCK",
                                true
                            )
                            (context as AdminLockFeatureActivity).showShortToast( "Attendance locked successfuly.")
                        }
                    }

                    2 -> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean("IS_DIARY_LOCK", false)
                            (context as AdminLockFeatureActivity).showShortToast( "Diary unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean("IS_DIARY_LOCK", true)
                            (context as AdminLockFeatureActivity).showShortToast( "Diary locked successfuly.")
                        }
                    }

                    3-> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean("IS_TIME_TABLE_LOCK", false)
                            (context as AdminLockFeatureActivity).showShortToast( "Time Table unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean("IS_TIME_TABLE_LOCK", true)
                            (context as AdminLockFeatureActivity).showShortToast( "Time table locked successfuly.")
                        }
                    }

                    4-> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean("IS_MARKS_LOCK", false)
                            (context as AdminLockFeatureActivity).showShortToast( "Marks unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean("IS_MARKS_LOCK", true)
                            (context as AdminLockFeatureActivity).showShortToast( "Marks locked successfuly.")
                        }
                    }

                    5-> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean("IS_PERSONAL_LOCK", false)
                            (context as AdminLockFeatureActivity).showShortToast( "Personal unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean("IS_PERSONAL_LOCK", true)
                            (context as AdminLockFeatureActivity).showShortToast( "Personal locked successfuly.")
                        }
                    }

                    6-> {
                        if (list[position].isLocked) {
                            list[position].isLocked = false
                            sharedPreferenceUtil.putBoolean("IS_NOTICE_BOARD_LOCK", false)
                            (context as AdminLockFeatureActivity).showShortToast( "Notice Board unlocked successfuly.")
                        } else {
                            list[position].isLocked = true
                            sharedPreferenceUtil.putBoolean("IS_NOTICE_BOARD_LOCK", true)
                            (context as AdminLockFeatureActivity).showShortToast( "Notice Board locked successfuly.")
                        }
                    }
                }

                // A full refresh rebinds every row, so the tapped row's icon is redrawn from its
                // flipped isLocked flag.
                notifyDataSetChanged()

            }
        })
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each child with
     * findViewById on every bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
