/*
 * Binds an attendance list to RecyclerView rows where the list position, not the item's data,
 * decides each row's role: index 0 is a column header, the last index is a total, the index before
 * it is a spacer, and every index in between is a student with photo, roll number and name. Each
 * row layout holds both the title TextViews and the per-student views. Every bind sets visibility,
 * height and text for the row's role, because RecyclerView may reuse a view bound for one role to
 * show another.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.AttendenceListResponse
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

/**
 * The list must already hold the header, spacer and total entries around the students. Only the
 * student entries have their fields read.
 */
class AttendenceStudentAdapter(
    private val context: Context,
    var list: ArrayList<AttendenceListResponse.StdAtt>
) : RecyclerView.Adapter<AttendenceStudentAdapter.MyViewHolder>(), View.OnClickListener {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_attendence_student, parent, false)
        return MyViewHolder(view)
    }

    /**
     * This count includes the three non-student rows, so a list with 5 students reports 8.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Even positions get the light fill and odd positions get none. Clearing the background on
        // odd rows matters because a recycled view may still carry the fill from an even position.
        if (position % 2 == 0) {
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base)
                .setBackgroundColor(context.resources.getColor(R.color.white_light))
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).background = null
        }
        // First row is the header, the last row shows the total, the one before it is a spacer. The
        // header and total set fixed heights; the other rows get the layout's own back.
        holder.itemView.findViewById<TextView>(R.id.tv_roll_number).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.findViewById<TextView>(R.id.tv_name).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Position 0 is tested before the last-row case, so a one-element list shows only a
        // header. The 60 given to layoutParams.height is in pixels rather than dp, so the real
        // height changes with screen density.
        if (position == 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).layoutParams.height = 60
            holder.itemView.findViewById<TextView>(R.id.tv_name).layoutParams.height = 60
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
            // The header puts back the column titles, which a recycled total row had replaced; the
            // per-student views are hidden.
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).setText(context.getString(R.string.roll_no))
            holder.itemView.findViewById<TextView>(R.id.tv_name).setText(context.getString(R.string.name))
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_student_roll_number).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_name).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_student_name).visibility =
                View.GONE
            holder.itemView.findViewById<RoundedImageView>(R.id.iv_student).visibility =
                View.GONE
        } else if (position == list.size - 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).layoutParams.height = 60
            holder.itemView.findViewById<TextView>(R.id.tv_name).layoutParams.height = 60
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
            holder.itemView.findViewById<TextView>(R.id.tv_name).layoutParams.height = 60
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_student_roll_number).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_name).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_student_name).visibility =
                View.GONE
            holder.itemView.findViewById<RoundedImageView>(R.id.iv_student).visibility =
                View.GONE

            holder.itemView.findViewById<TextView>(R.id.tv_roll_number)
                .setText(context.getString(R.string.total))
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                .setText((list.size - 3).toString())
        } else if (position == list.size - 2) {
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).visibility =
                View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_student_roll_number).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_name).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_student_name).visibility =
                View.GONE
            holder.itemView.findViewById<RoundedImageView>(R.id.iv_student).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_roll_number).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_student_roll_number).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_name).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_student_name).visibility =
                View.VISIBLE
            holder.itemView.findViewById<RoundedImageView>(R.id.iv_student).visibility =
                View.VISIBLE
            // The user placeholder shows while the image loads and again if loading fails, so the
            // avatar does not keep a previous student's picture from a recycled view while the new
            // one loads.
            Glide.with(context).load(list[position].profile_image).apply(
                RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
            )
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.iv_student))
            holder.itemView.findViewById<TextView>(R.id.tv_student_roll_number).text =
                list[position].roll_no
            holder.itemView.findViewById<TextView>(R.id.tv_student_name).text =
                list[position].name
        }
    }

    /**
     * The holder stores no views, so onBindViewHolder looks up every view with findViewById on
     * each bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onClick(v: View?) {

    }

}
