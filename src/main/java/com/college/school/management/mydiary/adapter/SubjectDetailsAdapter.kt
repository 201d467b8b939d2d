/*
 * RecyclerView adapter that shows subject detail entries as rows with a description, a date and an
 * optional attachment icon. Each bind reads the entry at its position from noticeList. Jpg
 * attachments load through Glide and open in FullScreenImageActivity. Other attachments show a
 * document icon and open through an ACTION_VIEW intent. When isDeletable is set, tapping the
 * description asks the host AdminSubjectDetailsActivity to show a delete popup for that entry's
 * sub_desc_id.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.SubjectDetailsListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminSubjectDetailsActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment

/**
 * noticeList must be non-null by the time the list is measured or bound, because both getItemCount
 * and onBindViewHolder dereference it with !!. isDeletable is read when a tap happens, so changing
 * it also affects rows that are already bound.
 */
class SubjectDetailsAdapter(
        private val context: Context, var noticeList: List<SubjectDetailsListResponse.Holiday>?,
        var isDeletable: Boolean
) : RecyclerView.Adapter<SubjectDetailsAdapter.MyViewHolder>(), View.OnClickListener {

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showFullImage = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_notice_board, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_notice).setText(noticeList!!.get(position).description)
        holder.itemView.findViewById<TextView>(R.id.tv_date).setVisibility(View.VISIBLE)
        holder.itemView.findViewById<TextView>(R.id.tv_date).setText(noticeList!!.get(position).addedon)

        // The listener is set again on every bind, so a recycled row always acts on the entry it
        // currently shows.
        holder.itemView.findViewById<View>(R.id.tv_notice).setOnClickListener(View.OnClickListener {
            // When isDeletable is true, context must be an AdminSubjectDetailsActivity, or the
            // cast throws on tap.
            if (isDeletable) (context as AdminSubjectDetailsActivity).showDeletePopup(noticeList!!.get(position).sub_desc_id!!)
        })

        // Any exception while setting up the attachment is swallowed, so the row keeps the text
        // and date already set above.
        try {
            if (noticeList!!.get(position).image.isNullOrEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).setVisibility(View.GONE)
            } else if (noticeList!!.get(position).image!!.contains("jpg")) {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).setVisibility(View.VISIBLE)
                Glide.with(context)
                        .load(noticeList!!.get(position).image)
                        .apply(RequestOptions().placeholder(R.drawable.icon_gallery)
                                .error(R.drawable.icon_gallery)
                        )
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
                holder.itemView.findViewById<View>(R.id.iv_subject).setOnClickListener(View.OnClickListener {
                    showFullImageView(noticeList!!.get(position).image!!)
                })
            } else {
                // Attachments that are not jpg images are shown as a document and opened externally
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).setVisibility(View.VISIBLE)
                Glide.with(context)
                        .load(R.drawable.ic_document)
                        .apply(RequestOptions().placeholder(R.drawable.ic_document)
                                .error(R.drawable.ic_document)
                        )
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
                holder.itemView.findViewById<View>(R.id.iv_subject).setOnClickListener(View.OnClickListener {
                    showPdf(noticeList!!.get(position).image!!)
                })
            }
        } catch (e: Exception) {

        }
    }

    override fun getItemCount(): Int {
        return noticeList!!.size
    }


    inner class MyViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    /**
     * The URL is passed under the "PHOTO" extra key for the full-screen viewer.
     */
    fun showFullImageView(url: String) {
        context.startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO", url))
    }

    fun showPdf(url: String) {
        // The system picks an app for the parsed URI. If no app can handle it, startActivity
        // throws, and this happens outside the try block in onBindViewHolder.
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(browse)
    }

    /**
     * Clicks are handled by the per-view listeners set in onBindViewHolder, and this override does
     * nothing.
     */
    override fun onClick(view: View) {}
}
