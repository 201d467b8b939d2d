/*
 * Binds subject entries into rows that show the subject name and an optional attachment thumbnail,
 * loaded with Glide. Tapping a row opens AdminSubjectDetailsActivity with the subject id, the
 * subject name and an isDetails flag set to true. Tapping the thumbnail opens the attachment in
 * FullScreenImageActivity when its URL contains "jpg", and otherwise through an ACTION_VIEW
 * intent. The context field is replaced in onCreateViewHolder, and every activity launch goes
 * through that replaced context.
 */
package com.college.school.management.mydiary.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentSubjectListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.college.school.management.mydiary.ui.common.fragment.ShowpdfDocumetFragment
import com.github.aakira.expandablelayout.ExpandableLayout
import com.github.aakira.expandablelayout.Utils
import kotlinx.android.synthetic.main.item_student_subject.view.*

class StudentSubjectAdapter(private var context: Context,private val data: ArrayList<StudentSubjectListResponse.Sub>) : RecyclerView.Adapter<StudentSubjectAdapter.ViewHolder>() {
    internal var fullScreenImageFragment: FullScreenImageFragment? = null
     internal var showpdfDocumetFragment: ShowpdfDocumetFragment? = null

    // Holds one false entry per position, appended in init and sized to data as it was at
    // construction.
    private val expandState = SparseBooleanArray()
    internal var showFullImage = true
    internal var showPdf = true

    init {
        //Now we fill the expanded state to default value
        for (i in 0 until data.size) {
            expandState.append(i, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Swaps in the RecyclerView's own context, which the click listeners and Glide then use.
        context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.item_student_subject, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = data[position]
        holder.itemView.tv_date.text= data.get(position).created_date
        // While this flag is false, the holder is kept out of the recycle pool, so each bound view
        // keeps its own listeners and image.
        holder.setIsRecyclable(false)

        // The created date is written to the row and then hidden.
        holder.itemView.tv_date.visibility=View.GONE
        holder.itemView.tv_subject_name.text = model.subject_name
        holder.itemView.setOnClickListener {
            // The extras use the position captured when this row was bound.
            context.startActivity(Intent(context, AdminSubjectDetailsActivity::class.java)
                .putExtra("subject_id",data[position].sub_id).putExtra("isDetails",true).putExtra("subject_name",data[position].subject_name))
        }
        try {
            // A null or empty URL hides the thumbnail, and a URL containing "jpg" shows it. Any
            // other URL leaves the visibility as it was. Glide still loads the URL in all three
            // cases, and any exception is swallowed.
            if (model.image == null || model.image?.equals("")!!) {
                holder.itemView.iv_subject.visibility = View.GONE
            }
           else if (model.image!!.contains("jpg")) {
                holder.itemView.iv_subject.visibility = View.VISIBLE
            }
                Glide
                    .with(context)
                    .load(model.image)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.icon_gallery)
                            .error(R.drawable.icon_gallery)
                    )
                    .into(holder.itemView.iv_subject)

        } catch (e: Exception) {
        }
        holder.itemView.iv_subject.setOnClickListener {
            // For example, ".../notes.jpg" opens the full-screen viewer. ".../notes.pdf" first
            // swaps in the document icon and then passes the URL to showPdf.
            if (model.image!!.contains("jpg")){
                showFullImageView(model.image!!)
            }
            else {
                holder.itemView.iv_subject.setImageDrawable(context.resources.getDrawable(R.drawable.ic_document))
                showPdf(model.image!!)
            }
        }

    }


    private fun onClickButton(expandableLayout: ExpandableLayout) {
        expandableLayout.toggle()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }

    // Builds a 300 ms animator that rotates target from `from` to `to` degrees, using an
    // interpolator from the expandable-layout library.
    fun createRotateAnimator(target: View, from: Float,
                             to: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 300
        animator.interpolator = Utils.createInterpolator(8)
        return animator
    }
    fun showFullImageView(url: String) {
        // The URL travels as the "PHOTO" string extra.
        context.startActivity(Intent(context,FullScreenImageActivity::class.java).putExtra("PHOTO",url))
    }
    fun showPdf(url: String) {
        // ACTION_VIEW lets the system pick an installed app, such as a browser, to open the parsed
        // URL.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        context.startActivity(browserIntent)
    }
}
