/*
 * Shows class sections with edit and delete icons, and each icon calls back into the
 * ClassSectionActivity that hosts the list. The context passed in must be that activity or the
 * cast fails. Deletion is refused while the section still has students.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.ui.admin.activity.ClassSectionActivity
import kotlinx.android.synthetic.main.item_admin_class.view.*

class AdminClassSectionAdapter(private val context: Context, var list: ArrayList<InstituteSectionListResponse.Aap?>,) : RecyclerView.Adapter<AdminClassSectionAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_admin_class, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Each entry and its section must be non-null, otherwise binding throws.
        holder.itemView.tv_class_section.text = list[position]!!.section!!

        // The lambda captures the bind-time position and reads the list at that index when tapped.
        holder.itemView.iv_delete.setOnClickListener {
            // Any non-zero is_student shows the error message; only zero passes the section id to
            // the delete confirmation.
            if(list[position]!!.is_student != 0){
                (context as ClassSectionActivity).showErrorPopup(context , context.getString(R.string.you_cant_delete)) }
            else{
                (context as ClassSectionActivity).showDeleteClassPopup(list[position]!!.id!!)
            }
        }

        holder.itemView.iv_edit.setOnClickListener {
            (context as ClassSectionActivity).showEditClassPopup(list[position]!!.id!!)
        }
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onClick(v: View?) {

    }
}
