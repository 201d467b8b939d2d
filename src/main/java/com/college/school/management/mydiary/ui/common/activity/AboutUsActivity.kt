/*
 * Loads one text from the backend and shows it under a title, with a progress dialog while it
 * loads and a back button that closes the screen; subclasses change only screenTitle and
 * description() and share the rest.
 */
package com.college.school.management.mydiary.ui.common.activity

import android.os.Bundle
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.AboutUsResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_about_us.*

/** Shows the about-us text the backend keeps; the privacy policy and terms screens reuse it. */
open class AboutUsActivity : BaseActivity() {

    private val progressDialog: CustomProgress by lazy { CustomProgress(this) }

    // Subclasses override this; it is read only in init, after construction, so the subclass value
    // is already set.
    open val screenTitle = "About Us"

    open fun description(): Observable<AboutUsResponse> = apiService.about()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        init(savedInstanceState)
        initControl()
    }

    override fun init(savedInstanceState: Bundle?) {
        tv_title.text = screenTitle
        progressDialog.showProgress()
        // The call runs on the io scheduler and is handled on the main thread; both success and
        // error hide the progress, and an error leaves the description empty.
        description().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                progressDialog.hideProgress()
                tv_description.text = response.description ?: ""
            }, { progressDialog.hideProgress() })
    }

    override fun initControl() {
        iv_back.setOnClickListener { finish() }
    }
}
