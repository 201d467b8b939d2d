/*
 * Shows a full-screen menu dialog for the admin home screen, with toggles for notification status
 * and mute, and entries for settings, share, logout and terms. Each toggle reads its stored value
 * through SharedPreferenceUtil to pick its icon when the view is built, and again when tapped. The
 * status toggle hands the new value to AdminHomeActivity, while the mute toggle writes
 * "notification_mute" itself. MyFirebaseMessagingService reads both keys. The settings, logout and
 * status actions cast the host to AdminHomeActivity, so any other host throws ClassCastException.
 * Every action dismisses the dialog.
 */
package com.college.school.management.mydiary.ui.admin.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.college.school.management.mydiary.R;
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity;
import com.college.school.management.mydiary.ui.parent.activity.ParentSettingActivity;
import com.college.school.management.mydiary.util.SharedPreferenceUtil;

public class AdminMoreFragment extends DialogFragment {
    public static final String TAG = "FullScreenDialog";
    private TextView tv_settings, tv_logout, tv_share, tv_terms;
    private View view;
    private RelativeLayout lay_bg;
    private String url;
    private ImageView iv_notification_on, iv_notification_mute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is shown as a plain embedded fragment, and then
        // there is no window to resize.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window is sized in onStart because by then the dialog and its window exist.
            // MATCH_PARENT on both sides makes it cover the whole screen.
            dialog.getWindow().setLayout(width, height);
            // A transparent window shows only the layout's own background. Tapping
            // that background (lay_bg) dismisses the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_more_fragment, container, false);
        iv_notification_on = view.findViewById(R.id.iv_notification_on);
        iv_notification_mute = view.findViewById(R.id.iv_notification_mute);
        tv_terms = view.findViewById(R.id.tv_terms);
        // The default "ON" here and "OFF" for mute below match the defaults in
        // MyFirebaseMessagingService. An unset preference therefore shows notifications as on and
        // unmuted, just as the service treats them.
        if (SharedPreferenceUtil.Companion.getInstance(getContext()).
                getString("notification_status",
                        "ON")
                .equalsIgnoreCase("ON")) {
            iv_notification_on.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
        } else {
            iv_notification_on.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_notification));
        }
        if (SharedPreferenceUtil.Companion.getInstance(getContext()).
                getString("notification_mute",
                        "OFF")
                .equalsIgnoreCase("OFF")) {
            iv_notification_mute.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_on));
        } else {
            iv_notification_mute.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_off));
        }
        iv_notification_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a stored "OFF" switches to ON. Any other value, including the unset
                // default, becomes OFF. AdminHomeActivity sends the new status to the server and
                // stores it once the server accepts it; the messaging service reads this key for
                // each message, so the change applies to the next one.
                if (SharedPreferenceUtil.Companion.getInstance(getContext()).
                        getString("notification_status",
                                "ON")
                        .equalsIgnoreCase("OFF")) {
                    // The icon flips at once, even though the stored status changes only when
                    // AdminHomeActivity gets the server's reply. If that update fails, the icon
                    // shown here no longer matches the stored value.
                    iv_notification_on.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
                    ((AdminHomeActivity) getActivity()).institute_notification_update("ON");
                } else {
                    iv_notification_on.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_notification));
                    ((AdminHomeActivity) getActivity()).institute_notification_update("OFF");
                }
                dismiss();
            }
        });
        iv_notification_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the status, mute is saved locally with no server call. An unset or "OFF"
                // value becomes "ON", and any other value resets to "OFF". The messaging service
                // treats every value except "OFF" as muted.
                if (SharedPreferenceUtil.Companion.getInstance(getContext()).
                        getString("notification_mute",
                                "OFF")
                        .equalsIgnoreCase("OFF")) {
                    iv_notification_mute.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_off));
                    SharedPreferenceUtil.Companion.getInstance(getContext()).
                            putString("notification_mute", "ON");
                    Toast.makeText(getContext(), "Notification Mute  successfully", Toast.LENGTH_SHORT).show();
                } else {
                    iv_notification_mute.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_on));
                    SharedPreferenceUtil.Companion.getInstance(getContext()).
                            putString("notification_mute", "OFF");
                    Toast.makeText(getContext(), "Notification Unmute  successfully", Toast.LENGTH_SHORT).show();
                }
                // Dismissing after each toggle means the icon change above is only briefly
                // visible. The next time the menu opens it reads the stored value again.
                dismiss();
            }
        });
        lay_bg = view.findViewById(R.id.lay_bg);
        tv_settings = view.findViewById(R.id.tv_settings);
        tv_share = view.findViewById(R.id.tv_share);
        tv_logout = view.findViewById(R.id.tv_logout);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        lay_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Settings sits behind a password prompt that the activity shows. The menu closes at once
        // rather than waiting for the prompt's result.
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdminHomeActivity) getActivity()).showEnterPasswordPopup();
                dismiss();
            }
        });
        // The activity shows the logout confirmation, so this dialog only closes itself and the
        // activity handles the outcome.
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdminHomeActivity) getActivity()).showLogoutPopup();
                dismiss();
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms entry opens ParentSettingActivity from the parent area, launched from
                // this fragment's activity.
                startActivity(new Intent(getActivity(), ParentSettingActivity.class));
                dismiss();
            }
        });
        return view;
    }

    /**
     * Sends a fixed plain-text description with a download link through the system chooser, so the
     * user picks the target app. The chooser title comes from R.string.share_using. The menu stays
     * open after sharing because this path never calls dismiss.
     */
    void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "MY DIARY application is user friendly application. Features of this app students communication, homework, assignment, exam time table, class, exam results, declaring holiday, lock features, Lock Classes , events, data privacy with in management and much more.\nDownload link : https://play.google.com/store/apps/details?id=com.college.school.management.mydiary");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }
}
