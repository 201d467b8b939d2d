/*
 * Shows the institute profile for the institute id kept in shared preferences. Creating the
 * activity starts the fetch. A success fills the texts and the profile image from the first
 * institute entry and saves that image for the full-screen view. The three headers each toggle the
 * visibility of their own section. The request's disposable lives in a field so that destroying
 * the activity can cancel it.
 */
package com.college.school.management.mydiary.ui.parent.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.StudentAdminDetailsResponse
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.showShortToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_admin_institute.*

class AdminInstituteActivity : BaseActivity() {

    // Built lazily on the first showProgress call, which happens during init when the fetch
    // starts.
    private val progressDialog by lazy { CustomProgress(this@AdminInstituteActivity) }
    // Each of these three flags tracks whether its section was last shown; starting false, the
    // first tap on a header sets the section VISIBLE and the next sets it GONE.
    var isAboutInstituteClick: Boolean = false

    var isAboutheadClick: Boolean = false

    var isContacteClick: Boolean = false

    // Stays empty until a successful response, so tapping the picture before then opens nothing.
    var image: String = ""
    // The profile request, disposed with the activity.
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_institute)
        // init starts the network request, and initControl then attaches the picture's click
        // handler.
        init(savedInstanceState)
        initControl()
    }

    override fun onDestroy() {
        // Disposing before super keeps the success and failure handlers from running against views
        // of a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun init(savedInstanceState: Bundle?) {
        std_institute_profile()

        iv_back.setOnClickListener {
            finish()
        }

        tv_about_head.setOnClickListener {
            if(isAboutheadClick) {
                isAboutheadClick = false
                et_about_head_of_institute.visibility = View.GONE
            } else {
                isAboutheadClick = true
                et_about_head_of_institute.visibility = View.VISIBLE
            }
        }

        tv_about_header.setOnClickListener {
            if(isAboutInstituteClick) {
                isAboutInstituteClick = false
                et_about_institute.visibility = View.GONE
            } else {
                isAboutInstituteClick = true
                et_about_institute.visibility = View.VISIBLE
            }
        }

        tv_contact.setOnClickListener {
            if(isContacteClick) {
                isContacteClick = false
                et_contact.visibility = View.GONE
            } else {
                isContacteClick = true
                et_contact.visibility = View.VISIBLE
            }
        }
    }

    override fun initControl() {
        iv_profile.setOnClickListener {

            if (image != "") {
                startActivity(Intent(this, FullScreenImageActivity::class.java).putExtra("PHOTO", image))
            }

        }
    }

    private fun std_institute_profile() {
        progressDialog.showProgress()
        // The call runs on the io scheduler and both results come back on the main thread, where
        // the handlers update views and the progress dialog.
        disposable = getApiService().
            std_institute_profile(SharedPreferenceUtil.getInstance(this).getString("inst_id","")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onSucessInstant(response) },
                { throwable -> onFailureInstant(throwable) })
    }


    // Only element 0 of instituteDetails is read; any further entries are ignored.
    private fun onSucessInstant(response: StudentAdminDetailsResponse) {
        progressDialog.hideProgress()
        et_about_institute.text = response.instituteDetails!![0].about
        et_about_head_of_institute.text = response.instituteDetails!![0].head_of_inst
        et_contact.text = response.instituteDetails!![0].contact
        tv_institute_name.text = response.instituteDetails!![0].name

        Glide
            .with(this)
            .load(response.instituteDetails!![0].image)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
            )

            .into(iv_profile);

        // Saved after Glide starts loading, so a later tap on iv_profile passes the same image
        // value to FullScreenImageActivity under the "PHOTO" extra.
        image = response.instituteDetails!![0].image!!

    }

    // On failure the dialog is dismissed and the error shown; every field keeps its layout content.
    private fun onFailureInstant(throwable: Throwable) {
        progressDialog.hideProgress()
        showShortToast(this, throwable.message ?: throwable.toString())
    }
}
