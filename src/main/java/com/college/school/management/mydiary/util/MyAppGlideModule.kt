/*
 * An empty app-level Glide module, annotated so that Glide's annotation processor discovers it.
 */
package com.college.school.management.mydiary.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule() {

}
