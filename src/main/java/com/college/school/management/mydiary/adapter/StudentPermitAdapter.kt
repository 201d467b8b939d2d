/*
 * Lists pending students in a RecyclerView, showing each one's profile picture, name, class
 * section and roll number. Binding loads the picture with Glide, and a user placeholder covers
 * both loading and failure. Tapping the picture opens it full screen through
 * FullScreenImageActivity. Tapping the row starts AdmissionPermitDetailsActivity with the whole
 * student object as the "myClass" extra. studentList must be non-null whenever the RecyclerView
 * asks for the count or binds a row.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.PendingStudentResponse
import com.college.school.management.mydiary.ui.admin.activity.AdmissionPermitDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.makeramen.roundedimageview.RoundedImageView

class StudentPermitAdapter(
    private val context: Context,
    var studentList: List<PendingStudentResponse.Student>?
) :
    RecyclerView.Adapter<StudentPermitAdapter.MyViewHolder>(), View.OnClickListener {

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showFullImage = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_student, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Uses the same placeholder while loading and when the load fails.
        val requestOptions: RequestOptions =
            RequestOptions().placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)


        Glide.with(context).load(studentList!![position].profile_image).apply(requestOptions)
            .into(holder.itemView.findViewById<RoundedImageView>(R.id.iv_profile_picture))

        holder.itemView.findViewById<RoundedImageView>(R.id.iv_profile_picture).setOnClickListener {
            // The lambda reads the position captured when the row was bound.
            showFullImageView(studentList!![position].profile_image!!)
        }
        holder.itemView.setOnClickListener {
            val i = Intent(context, AdmissionPermitDetailsActivity::class.java)
            // putExtra accepts an object only as Serializable or Parcelable, so Student must be
            // one of those for this call to compile.
            context.startActivity(i.putExtra("myClass", studentList!![position]))
        }

        holder.itemView.findViewById<TextView>(R.id.tv_student_name).text =
            studentList!![position].name
        // Holds class_section for now. The check below may overwrite it.
        holder.itemView.findViewById<TextView>(R.id.tv_class_section).text = studentList!![position].class_section
        holder.itemView.findViewById<TextView>(R.id.tv_roll_number).text = studentList!![position].roll_no


        // class_section_name takes precedence when present. For example, a student with
        // class_section "5" and a non-null class_section_name shows the name. A null name leaves
        // "5" on screen.
        if (studentList!![position].class_section_name != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_class_section).text = studentList!![position].class_section_name!!
        }


    }

    override fun getItemCount(): Int {
        return studentList!!.size
    }

    fun showFullImageView(url:String) {
        context.startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO",url))
    }

    /**
     * Row and picture clicks are handled by the lambdas set in onBindViewHolder, so this override
     * does nothing.
     */
    override fun onClick(v: View) {
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
