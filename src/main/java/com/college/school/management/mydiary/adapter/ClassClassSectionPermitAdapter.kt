/*
 * Shows one row per institute section, each with a lock icon, and lets the user toggle that
 * section's lock. The icon is open when status is 0 and closed for any other value. Tapping it
 * flips status in the shared list, shows a toast, asks the hosting ClassSectionLockFeatureActivity
 * to send the new status, and then rebinds every row.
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
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.ui.admin.activity.ClassSectionLockFeatureActivity
import com.college.school.management.mydiary.util.showShortToast

class ClassClassSectionPermitAdapter(
    private val context: Context,
    var list: List<InstituteSectionListResponse.Aap>?
) : RecyclerView.Adapter<ClassClassSectionPermitAdapter.MyViewHolder>(), View.OnClickListener {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_class_section_lock, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The list must be set before the RecyclerView asks for its count, because the !! throws on
     * null.
     */
    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_class_section).text = list!![position].section
        if (list!![position].status == 0) {
            holder.itemView.findViewById<ImageView>(R.id.iv_switch)
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_lock_open))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_switch)
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_lock_close))
        }
        // Each bind attaches a new listener that replaces the previous one, and that listener
        // captures the position from this bind.
        holder.itemView.findViewById<ImageView>(R.id.iv_switch).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The row's status flips here and is sent to the server. The context must be a
                // ClassSectionLockFeatureActivity or the cast throws, and section must be
                // non-null.
                if (list!![position].status == 0){
                    (context as ClassSectionLockFeatureActivity).showShortToast(list!![position].section!! + " locked successfully")
                    list!![position].status=1
                }else{
                    (context as ClassSectionLockFeatureActivity).showShortToast(list!![position].section!! + " unlocked successfully")
                    list!![position].status=0
                }
                // This call compiles because the cast in either branch smart-casts context to the
                // activity. Status goes out as "1" after locking and "0" after unlocking, and id
                // must be non-null.
                context.section_permit_update(list!![position].id!!, list!![position].status.toString())
                // Rebinding every row redraws each icon from its new status and reattaches the
                // listeners.
                notifyDataSetChanged()
            }
        })
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onClick(v: View?) {

    }

}
