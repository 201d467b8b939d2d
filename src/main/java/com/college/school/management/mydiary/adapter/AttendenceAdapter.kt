/*
 * Lays out attendance as a vertical list of student rows, each with a horizontal inner list built
 * by SessionAdapter. A row's position picks the mode number given to the inner adapter, which also
 * gets the whole list, the row's index and the attendance fragment. Because views are recycled,
 * every bind sets or clears the background and the heights.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.AttendenceListResponse
import com.college.school.management.mydiary.ui.admin.fragment.AdminAttendanceFragment
import kotlinx.android.synthetic.main.item_attendence.view.*

import java.util.ArrayList

class AttendenceAdapter(private val context: Context, var list: ArrayList<AttendenceListResponse.StdAtt>, var f: AdminAttendanceFragment) : RecyclerView.Adapter<AttendenceAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onClick(v: View?) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendence, parent, false))
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The inner row list only displays; it swallows clicks and touches
        holder.itemView.rv_session.setOnClickListener(View.OnClickListener {  })
        holder.itemView.rv_session.setOnTouchListener(View.OnTouchListener { v, event -> true })
        holder.itemView.rv_session.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Even rows are shaded and odd rows have their background cleared, so a recycled view from
        // an even row does not stay shaded.
        if (position % 2 == 0) {
            holder.itemView.lay_base.setBackgroundColor( context.resources.getColor(R.color.white_light))

        } else {
            holder.itemView.lay_base.background = null
        }
        // The first and last rows set a fixed height; the others get the layout's own back from a
        // recycled view of those rows.
        holder.itemView.lay_base.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.rv_session.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Branch order matters. With 5 rows, position 0 gets mode 1, positions 1 and 2 get mode 2,
        // position 3 gets mode 3 and position 4 gets mode 4. With 2 rows, position 0 is also
        // size-2 but still gets mode 1.
        if(position == 0) {
            // Layout params heights are in pixels, so 60 covers a different amount of screen on
            // displays of different density.
            holder.itemView.lay_base.layoutParams.height = 60
            holder.itemView.rv_session.layoutParams.height = 60
            holder.itemView.rv_session.adapter = SessionAdapter(context, 1,list[position].attList, list,position,f)
        }
        else if( position == list.size-2){
            holder.itemView.rv_session.adapter = SessionAdapter(context, 3,list[position].attList, list,position,f)
        }
        else if(position ==list.size-1) {

            holder.itemView.lay_base.layoutParams.height = 60
            holder.itemView.rv_session.layoutParams.height = 60
            holder.itemView.rv_session.adapter = SessionAdapter(context, 4, list[position].attList, list, position,f)
        }
        else{
            holder.itemView.rv_session.adapter = SessionAdapter(context, 2, list[position].attList, list, position,f)
        }

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

}
