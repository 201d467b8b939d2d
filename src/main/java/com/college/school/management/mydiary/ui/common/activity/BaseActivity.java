package com.college.school.management.mydiary.ui.common.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.college.school.management.mydiary.constant.ApiConstant;
import com.college.school.management.mydiary.network.ApiInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: builds the REST service, shows server errors and applies the
 * Calligraphy font set up in AppController. Written in Java so that Kotlin subclasses can use
 * both {@code apiService} and {@code getApiService()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** System property naming the backend; the REST base URL of ApiConstant when unset. */
    public static final String BASE_URL_PROPERTY = "api.base_url";

    private static ApiInterface service;
    private static String serviceUrl;

    public abstract void init(@Nullable Bundle savedInstanceState);

    public abstract void initControl();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public ApiInterface getApiService() {
        String url = System.getProperty(BASE_URL_PROPERTY, ApiConstant.BASE_URL);
        synchronized (BaseActivity.class) {
            if (service == null || !url.equals(serviceUrl)) {
                service = ApiInterface.Companion.create(url, 10, 30, 60);
                serviceUrl = url;
            }
            return service;
        }
    }

    public void showErrorPopup(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
