/*
 * Shows each timetable entry as an image row, loaded with Glide from its time_table URL. A user
 * placeholder is shown while the image loads and if loading fails. Tapping the image opens
 * FullScreenImageActivity with that URL under the "PHOTO" extra. The list is a public nullable var
 * that binding and counting read through !!, so it must be assigned before the RecyclerView asks
 * for items. The constructor's context is used both for Glide and for starting the activity.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentTimeTableListResponse
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import kotlinx.android.synthetic.main.item_parent_time_table.view.*

class StudentTimeTableAdapter(
    private val context: Context,
    var list: ArrayList<StudentTimeTableListResponse.Tiletable>?
) : RecyclerView.Adapter<StudentTimeTableAdapter.MyViewHolder>(), View.OnClickListener {

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showFullImage = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_parent_time_table, parent, false)

        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The listener reads the entry at the position captured during this bind.
        holder.itemView.iv_time_table.setOnClickListener {
            showFullImageView(list!![position].time_table!!)
        }
        Glide
            .with(context)
            .load(list!![position].time_table)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
            )
            .into(holder.itemView.iv_time_table)

    }

    override fun getItemCount(): Int {
        // Requires a non-null list, since its size is read through !!.
        return list!!.size
    }


    fun showFullImageView(url: String) {
        context.startActivity(Intent(context,FullScreenImageActivity::class.java).putExtra("PHOTO",url))

    }

    override fun onClick(v: View?) {

    }

    inner class MyViewHolder  (itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
