/*
 * Lays out a vertical list of result rows, each holding its own horizontal RecyclerView whose
 * AddMarksAdapter is chosen by the row's position. Every inner adapter receives the row's
 * resultList plus the whole stsResultList and the row index, so it can read rows other than its
 * own. The context supplies colors and layout managers, and stsResultList must be non-null before
 * the list is counted or bound.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.InsttuteResultSubjectDetailsResponse
import kotlinx.android.synthetic.main.item_add_marks_subject.view.*

class AddMarksSubjectAdapter(
    private val context: Context,
    var stsResultList: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult>?)
    : RecyclerView.Adapter<AddMarksSubjectAdapter.MyViewHolder>(),
    View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_marks_subject, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Even positions (0, 2, 4, ...) get the light background so rows alternate; odd ones clear
        // what a recycled view had.
        if (position % 2 == 0) { holder.itemView.lay_base.setBackgroundColor(context.resources.getColor(R.color.white_light)) } else { holder.itemView.lay_base.background = null }
        // A new horizontal manager is assigned on every bind, replacing whatever a recycled row
        // held.
        holder.itemView.rv_subject.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The first two rows are headers with a fixed height, the rest get the layout's own back
        // from a recycled header view; the last row gets its own row type
        holder.itemView.lay_base.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The checks run in order, so position 1 takes the number 3 even when it is also the last
        // row; with five rows, positions 0, 1, 2, 3, 4 pass 1, 3, 2, 2, 4 to AddMarksAdapter.
        if (position == 0) {
            // The height is in raw pixels, not density-scaled, and is written into the existing
            // layout params object.
            holder.itemView.lay_base.layoutParams.height = 60
            holder.itemView.rv_subject.adapter = AddMarksAdapter(context, 1, stsResultList!![position].resultList, stsResultList, position)
        } else if (position == 1) {
            holder.itemView.lay_base.layoutParams.height = 60
            holder.itemView.rv_subject.adapter = AddMarksAdapter(context, 3, stsResultList!![position].resultList, stsResultList, position)
        } else if (position == (stsResultList!!.size - 1)) {
            holder.itemView.rv_subject.adapter = AddMarksAdapter(context, 4, stsResultList!![position].resultList, stsResultList, position)

        } else {
            holder.itemView.rv_subject.adapter = AddMarksAdapter(context, 2, stsResultList!![position].resultList, stsResultList, position)
        }
    }

    // Reads the list through !!, so counting throws if stsResultList is null.
    override fun getItemCount() = stsResultList!!.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onClick(v: View?) {

    }
}
