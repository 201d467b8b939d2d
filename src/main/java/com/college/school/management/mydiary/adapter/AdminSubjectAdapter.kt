/*
 * Shows each subject in an admin list as a row with its name, a delete icon and an edit icon.
 * Delete passes the subject's id to the owning diary fragment, which shows its own popup. Edit
 * opens the subject details screen with the id and name as extras. The list is read on every bind
 * and count, so setting a new list shows up only after the adapter is told its data changed.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.SubjectListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.admin.fragment.AdminDiaryFragment
import kotlinx.android.synthetic.main.item_admin_subject.view.*

import java.util.ArrayList

class AdminSubjectAdapter(private val context: Context, private val f: AdminDiaryFragment, var list: ArrayList<SubjectListResponse.Aap>?) : RecyclerView.Adapter<AdminSubjectAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onClick(v: View?) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_admin_subject, parent, false))
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.itemView.iv_delete.setOnClickListener{
            f.showDeleteSubjectPopup(list?.get(position)?.id!!)

        }
        holder.itemView.iv_edit.setOnClickListener{
            context.startActivity(
                Intent(context,AdminSubjectDetailsActivity::class.java)
                    .putExtra("subject_id",list!![position].id)
                    .putExtra("subject_name",list!![position].subject_name))

        }
        holder.itemView.tv_subject_name.text=list!![position].subject_name


    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * The list must be non-null by the time the RecyclerView asks for the count; a null list
         * throws here instead of showing zero rows.
         */
        return list!!.size
    }

}
