/*
 * An activity with no layout that starts a gallery or camera request only on its first creation.
 * It passes every activity result and permission answer to the FilePickUtils callback manager, and
 * it finishes with RESULT_OK once the library's callback gives a path.
 */
package com.college.school.management.mydiary.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.imagepicker.FilePickUtils

/**
 * Picks an image for a caller that started it for a result, and returns the picked file's absolute
 * path in extra "filePath". Extra "from" chooses "gallery" or the camera.
 */
class TakeImageUtil : AppCompatActivity() {

    private val filePickUtils = FilePickUtils(this, FilePickUtils.OnFileChoose { path, _ ->
        setResult(Activity.RESULT_OK, Intent().putExtra("filePath", path))
        finish()
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when the activity is recreated from saved state, so a rotation does not start a
        // second pick.
        if (savedInstanceState == null) {
            if (intent.getStringExtra("from") == "gallery") {
                filePickUtils.requestImageGallery(111, true, false)
            } else {
                filePickUtils.requestImageCamera(115, true, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick finishes the activity, which leaves the caller the default
        // cancelled result; the result is still passed on afterwards.
        if (resultCode != Activity.RESULT_OK) finish()
        filePickUtils.callBackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        filePickUtils.callBackManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
