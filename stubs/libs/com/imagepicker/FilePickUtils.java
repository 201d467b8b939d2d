// Stand-in for com.imagepicker.FilePickUtils (image-picker library): that library is not served
// by any registry reachable here. Picks an image from the gallery or the camera, copies it into
// the cache dir and reports the file's path.
package com.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.*;

public class FilePickUtils implements LifeCycleCallBackManager {
    public interface OnFileChoose {
        void onFileChoose(String path, int requestCode);
    }

    private final Activity activity;
    private final Fragment fragment;
    private final OnFileChoose listener;
    private int pendingCode = -1;
    private boolean pendingCamera;
    private File cameraFile;

    // Called from the host's property initializers: no context is touched here.
    public FilePickUtils(Activity activity, OnFileChoose listener) { this(null, listener, activity); }

    public FilePickUtils(Fragment fragment, OnFileChoose listener, Activity activity) {
        this.fragment = fragment;
        this.listener = listener;
        this.activity = activity;
    }

    public LifeCycleCallBackManager getCallBackManager() { return this; }

    public void requestImageGallery(int requestCode, boolean a, boolean b) {
        pendingCode = requestCode;
        pendingCamera = false;
        // ACTION_GET_CONTENT needs no permission; the storage one is only asked for before API 33.
        if (Build.VERSION.SDK_INT >= 33 || hasOrAsk(Manifest.permission.READ_EXTERNAL_STORAGE)) start();
    }

    public void requestImageCamera(int requestCode, boolean a, boolean b) {
        pendingCode = requestCode;
        pendingCamera = true;
        if (hasOrAsk(Manifest.permission.CAMERA)) start();
    }

    private Activity act() { return activity != null ? activity : fragment.requireActivity(); }

    private boolean hasOrAsk(String permission) {
        if (ContextCompat.checkSelfPermission(act(), permission) == PackageManager.PERMISSION_GRANTED) return true;
        String[] p = {permission};
        if (fragment != null) fragment.requestPermissions(p, pendingCode);
        else ActivityCompat.requestPermissions(act(), p, pendingCode);
        return false;
    }

    private void start() {
        Intent intent;
        if (pendingCamera) {
            cameraFile = new File(act().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            try {
                launch(intent);
                return;
            } catch (RuntimeException e) {
                // API 24+ refuses file:// Uris: fall back to the camera's "data" thumbnail.
                intent.removeExtra(MediaStore.EXTRA_OUTPUT);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        launch(intent);
    }

    private void launch(Intent intent) {
        if (fragment != null) fragment.startActivityForResult(intent, pendingCode);
        else act().startActivityForResult(intent, pendingCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingCode) return;
        pendingCode = -1;
        if (resultCode != Activity.RESULT_OK) return;
        try {
            File out;
            if (pendingCamera) {
                out = cameraFile;
                Object thumb = data != null && data.getExtras() != null ? data.getExtras().get("data") : null;
                if (out.length() == 0 && thumb instanceof Bitmap) {
                    try (OutputStream os = new FileOutputStream(out)) {
                        ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) return;
                out = new File(act().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = act().getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
            if (out.length() > 0 && listener != null) listener.onFileChoose(out.getAbsolutePath(), requestCode);
        } catch (Exception e) {
            Log.w("FilePickUtils", "no image", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == pendingCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) start();
    }
}
