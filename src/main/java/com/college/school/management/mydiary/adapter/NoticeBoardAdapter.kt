/*
 * Shows a list of notices as rows with date, message and an optional attachment, and passes row
 * gestures outward. A long press hands the notice's id to the owning fragment's delete popup.
 * Tapping the attachment opens a full-screen image activity for jpg or jpeg URLs, or a generic
 * view intent for anything else. The list can be swapped through the public property, but every
 * access unwraps it with !!, so it must be non-null while the adapter is in use.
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
import com.college.school.management.mydiary.model.NoticeBoardHistoryResponse
import com.college.school.management.mydiary.ui.admin.fragment.AdminNoticePeriodFragment
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity

import java.util.ArrayList

class NoticeBoardAdapter(
    private val context: Context,
    var noticeList: ArrayList<NoticeBoardHistoryResponse.Notice>?,
    var f: AdminNoticePeriodFragment
) : RecyclerView.Adapter<NoticeBoardAdapter.MyViewHolder>(),
    View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notice_board, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The holder keeps no view references, so each bind looks up every view it touches by id.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = noticeList!![position].datetime
            holder.itemView.findViewById<TextView>(R.id.tv_notice).text = noticeList!![position].message
            /**
             * Returning true consumes the long press, so no click is delivered after it.
             */
            holder.itemView.setOnLongClickListener { f.showDeleteNoticePopup(noticeList!![position].notice_id!!)
                true
            }

            holder.itemView.findViewById<TextView>(R.id.tv_notice).setOnClickListener {

            }

            // Images are shown as thumbnails, any other attachment gets a document icon
            if (noticeList!![position].image == "") {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility = View.GONE
            } else if (noticeList!![position].image!!.contains("jpg") || noticeList!![position].image!!.contains("jpeg")) {
                // Visibility is set back to VISIBLE because a recycled row may have been hidden by
                // the empty-image branch.
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility = View.VISIBLE

                Glide.with(context).load(noticeList!![position].image)
                    .apply(RequestOptions().placeholder(R.drawable.icon_gallery).error(R.drawable.icon_gallery))
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility = View.VISIBLE
                Glide.with(context).load(R.drawable.ic_document)
                    .apply(RequestOptions().placeholder(R.drawable.ic_document).error(R.drawable.ic_document))
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
            }
            /**
             * The same jpg or jpeg test as above picks the action, so a thumbnail opens full
             * screen and a document icon opens the viewer.
             */
            holder.itemView.findViewById<ImageView>(R.id.iv_subject).setOnClickListener {
                if (noticeList!![position].image!!.contains("jpg") || noticeList!![position].image!!.contains("jpeg")) {
                    showFullImageView(noticeList!![position].image!!)
                } else {
                    showPdf(noticeList!![position].image!!)
                }
            }
        }

    override fun getItemCount(): Int {
        return noticeList!!.size
    }

    fun showFullImageView(url: String) {
        // The URL is passed under the extra key "PHOTO".
        context.startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO", url))
    }

    fun showPdf(url: String) {
        // Android chooses which app handles the URL. startActivity throws
        // ActivityNotFoundException if no app can.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onClick(v: View) {

    }


}
