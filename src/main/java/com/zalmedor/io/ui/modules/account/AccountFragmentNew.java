/*
 * Shows the signed-in employee's account screen: name, photo and rows for profile, about,
 * feedback, reminders, notification settings and logout. onViewCreated first calls initData, which
 * loads the stored user and user type. It then calls initComponent, which binds the views, hides
 * the optional rows and calls setupData to fill them. setupData depends on the fields initData
 * sets, so this order must hold. Row clicks reach actionAccount, which routes them by view id.
 * Logout posts an encoded JSON request and, on success, hands over to the application's manual
 * logout; each failed response goes through showError, which also closes the progress dialog.
 */
package com.zalmedor.io.ui.modules.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.account.aboutapp.AboutAppActivityNew;
import com.zalmedor.io.ui.modules.account.feedback.FeedbackActivity;
import com.zalmedor.io.ui.modules.account.notificationsandsounds.NotificationsAndSoundsActivityNew;
import com.zalmedor.io.ui.modules.account.viewprofile.ViewProfileActivity;
import com.zalmedor.io.ui.modules.reminder.activities.ReminderActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.UnsafeOkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragmentNew extends Fragment {
    public static String TITLE = "";
    private static final String TAG = AccountFragmentNew.class.getSimpleName();
    private static final String NOTIFICATION_GLOBAL_WORKER_ID = "NotificationGlobalWorker";
    private static final String GPS_TRACKING_WORKER_ID = "GPSTrackingWorker";
    public final int REQUEST_CODE_FEEDBACK_ADD = 1111;
    View rootView;
    private PreferencesHelper mPreferencesHelper;
    private FinService finService;
    private DataUser mDataUser;
    private ProgressDialog mProgressDialog;
    /**
     * Default kept if initData cannot read the stored user. The value 5 selects the owner avatar
     * in setupData.
     */
    private int mUserType = 2;
    // Component
    private ImageView imgEmpPhoto;
    private TextView tvEmpName;
    private LinearLayout lytNotificationsAndSound,
            lytReminder,
            lytFeedback;

    private View lineNotificationsAndSound,
            lineReminder,
            lineFeedback;

    /**
     * Overwritten in setupData from the remote config. If setupData fails before that read, the
     * feedback row still stays hidden, because initComponent already hid it.
     */
    private boolean mFeedbackInAccount = true;

    /**
     * Builds the logout payload from mDataUser's identity fields, with is_debug forced to false. A
     * JSONException while filling it is only logged, so whatever keys were already added are still
     * sent. The JSON is encoded with Fin.encodeData and posted as a raw string body, and only its
     * lengths are logged. The progress dialog shown before the request is closed by either
     * showSuccessfulActionLogout or showError.
     */
    private void actionLogout() {
        Log.d(TAG, "actionLogout");
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("user_type", mDataUser.getUserType());
            jsonObjectData.put("user_id", mDataUser.getUserId());
            jsonObjectData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObjectData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObjectData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObjectData.put("is_debug", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataOriginal = jsonObjectData.toString();
        Log.d(TAG, "data original logout data => " + dataOriginal.length() + " chars");

        String dataEncoded = Fin.encodeData(dataOriginal);
        Log.d(TAG, "data encoded logout data => length " + dataEncoded.length());

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/logout")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("actionLogout")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObjectResponse) {
                        Log.d(TAG, "response => " + jsonObjectResponse.toString());
                        // A body with no boolean success field, or a false success with no
                        // error_code, raises JSONException and is reported as IO_APK_2. A
                        // transport or HTTP failure reaches onError and is reported as IO_APK_1.
                        try {
                            Boolean isSuccess = jsonObjectResponse.getBoolean("success");
                            if (isSuccess) {
                                showSuccessfulActionLogout(jsonObjectResponse);
                            } else {
                                String errorCode = jsonObjectResponse.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Must run after initData, because setupData reads mPreferencesHelper and mDataUser. All three
     * optional rows and their divider lines start hidden, and in this class only the feedback row
     * can be shown again, by setupData.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();

        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        // Component
        imgEmpPhoto = rootView.findViewById(R.id.img_emp_photo);
        tvEmpName = rootView.findViewById(R.id.tv_emp_name);
        lytNotificationsAndSound = rootView.findViewById(R.id.lyt_notifications_and_sounds);
        lineNotificationsAndSound = rootView.findViewById(R.id.line_notifications_and_sounds);
        lytReminder = rootView.findViewById(R.id.lyt_reminder);
        lineReminder = rootView.findViewById(R.id.line_reminder);
        lytFeedback = rootView.findViewById(R.id.lyt_feedback);
        lineFeedback = rootView.findViewById(R.id.line_feedback);


        lytNotificationsAndSound.setVisibility(View.GONE);
        lineNotificationsAndSound.setVisibility(View.GONE);
        lytReminder.setVisibility(View.GONE);
        lineReminder.setVisibility(View.GONE);
        lytFeedback.setVisibility(View.GONE);
        lineFeedback.setVisibility(View.GONE);

        setupData();
    }

    /**
     * Any failure here is only logged, so mDataUser may stay null and mUserType keeps its default
     * of 2. setupData's own try block then absorbs the errors that follow from that.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole body is one try block, so the first exception skips every later step. For example,
     * a failure while reading the config leaves the name, the photo and the feedback row
     * untouched.
     */
    private void setupData() {
        try {
            // optBoolean yields false when feedback_in_account is missing or not true, so the
            // feedback row appears only when the config sets it to true.
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            // feedback_in_account
            mFeedbackInAccount = jsonObjectFrcConfig.optBoolean("feedback_in_account");


            String empName = mDataUser.getDataEmp().getEmpName();
            String empPhoto = mDataUser.getDataEmp().getEmpPhoto();
            tvEmpName.setText(empName);
            // Null, empty, "-" and "no-image.png" all count as no photo and get the generic
            // avatar. Any other value is handed to PicassoTrustAll as the image source.
            if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(getContext()).load(empPhoto).into(imgEmpPhoto);
            }


            // For user type 5 the owner avatar resource is set after the photo branch above,
            // replacing the generic avatar that branch may have set.
            if (mUserType == 5) {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general_owner);
            }

            if (mFeedbackInAccount) {
                lytFeedback.setVisibility(View.VISIBLE);
                lineFeedback.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog, then delegates to the application's manual logout with the same
     * preferences. The response body is not read.
     */
    private void showSuccessfulActionLogout(JSONObject jsonObjectResponse) {
        Log.d(TAG, "showSuccessfulActionLogout");

        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        ZalmedorApplication.getInstance().manualLogout(mPreferencesHelper);
    }

    public void actionAbout() {
        Log.d(TAG, "actionAbout");
        AboutAppActivityNew.navigate(getActivity());
    }

    /**
     * Single click handler for the account rows, routed by the clicked view's id. Ids that are not
     * listed are ignored.
     */
    public void actionAccount(View view) {
        switch (view.getId()) {
            case R.id.lyt_about:
                actionAbout();
                break;
            case R.id.lyt_logout:
                actionLogout();
                break;
            case R.id.lyt_view_profile:
                actionViewProfile();
                break;
            case R.id.lyt_notifications_and_sounds:
                actionNotificationsAndSounds();
                break;
            case R.id.lyt_feedback:
                actionFeedback();
                break;

            case R.id.lyt_reminder:
                actionReminder();
                break;
        }
    }

    public void actionNotificationsAndSounds() {
        Log.d(TAG, "actionNotificationsAndSounds");
        NotificationsAndSoundsActivityNew.navigate(getActivity());
    }

    public void actionFeedback() {
        Log.d(TAG, "actionFeedback");
        FeedbackActivity.navigate(getActivity(), 1);
    }

    public void actionReminder() {
        Log.d(TAG, "actionReminder");
        Intent intent = new Intent(getActivity(), ReminderActivity.class);
        startActivity(intent);
    }

    public void actionViewProfile() {
        Log.d(TAG, "actionViewProfile");

        ViewProfileActivity.navigate(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in rootView because initComponent looks up every child view
        // through it.
        rootView = inflater.inflate(R.layout.fragment_account_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
        initComponent();
    }

    /**
     * Shared by every failed logout response. It shows the message the application maps errorCode
     * to, then closes the progress dialog opened in actionLogout.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(getContext(), ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }
}
