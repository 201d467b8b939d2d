/*
 * Shows approved students as RecyclerView rows with a photo, name, class section and roll number,
 * read from a nullable list that can be passed in or assigned later. Each bind loads the photo
 * with Glide and attaches two click handlers. Tapping the photo opens FullScreenImageActivity with
 * its URL. Tapping the row opens a dialog whose two options each launch a details activity with
 * the whole Student. The list must be non-null before the RecyclerView asks for a count or a bind.
 */
package com.college.school.management.mydiary.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.ui.admin.activity.StudentDetailsActivity
import com.college.school.management.mydiary.ui.admin.activity.StudentOtherDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.makeramen.roundedimageview.RoundedImageView

class StudentAdapter(
    private val context: Context,
    var list: List<ApprovedStudentListResponse.Student>?
) : RecyclerView.Adapter<StudentAdapter.MyViewHolder>(), View.OnClickListener {

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showFullImage = true

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_student, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The placeholder is shown while the image loads and is also the error image, so a failed
        // load leaves the placeholder in place.
        Glide
            .with(context)
            .load(list!![position].profile_image)
            .apply(RequestOptions().placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder))
            .into(holder.itemView.findViewById<RoundedImageView>(R.id.iv_profile_picture))

        holder.itemView.findViewById<RoundedImageView>(R.id.iv_profile_picture).setOnClickListener {
            // A student without a profile_image (null) opens nothing.
            list!![position].profile_image?.let { showFullImageView(it) }
        }

        // The Student is looked up by the position captured at bind time, so the dialog gets
        // whichever entry held that index when the row was bound.
        holder.itemView.setOnClickListener {
            showImagePickDialog(list!![position])
        }
        // name, class_section and roll_no must be non-null here, or the !! throws a
        // NullPointerException during binding.
        holder.itemView.findViewById<TextView>(R.id.tv_student_name).text=list!![position].name!!
        holder.itemView.findViewById<TextView>(R.id.tv_class_section).text=list!![position].class_section!!
        holder.itemView.findViewById<TextView>(R.id.tv_roll_number).text=list!![position].roll_no!!
        // class_section_name takes priority over class_section when present, so a student with
        // both shows class_section_name.
        if(list!![position].class_section_name!=null){
            holder.itemView.findViewById<TextView>(R.id.tv_class_section).text=list!![position].class_section_name!!
        }

    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onClick(view: View) {

    }

    fun showImagePickDialog(student: ApprovedStudentListResponse.Student) {
        val dialog = Dialog(context)
        // A window feature must be requested before setContentView, so this call has to come
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets only the dialog layout's own background show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_student_details)
        dialog.findViewById<TextView>(R.id.tv_bio_data).setOnClickListener {
            // Both options pass the Student under the key "myClass" and dismiss the dialog after
            // starting their activity.
            context.startActivity(
                Intent(context, StudentDetailsActivity::class.java)
                    .putExtra("myClass",
                        student
                    ))
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_other_details).setOnClickListener {
            context.startActivity(
                Intent(context, StudentOtherDetailsActivity::class.java)
                    .putExtra("myClass",
                        student
                    ))
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The URL is passed under the key "PHOTO".
     */
    fun showFullImageView(url: String) {
        context.startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO",url))
    }

}
