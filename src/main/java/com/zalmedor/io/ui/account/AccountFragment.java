/*
 * Settings tab of the account area: each row opens another screen, and one row signs the user out.
 * onCreateView inflates the layout into rootView, then onViewCreated loads the stored user and
 * wires the views, in that order, because initComponent reads rootView. Logout posts the user's
 * identifiers, encoded by Fin.encodeData, to the logout endpoint. On success, and also when the
 * stored user cannot be read, preferences are reset except for three settings and the app restarts
 * at the splash screen. One shared progress dialog covers the request.
 */
package com.zalmedor.io.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.zalmedor.io.ui.modules.reminder.activities.ReminderActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.UnsafeOkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    private static final String TAG = AccountFragment.class.getSimpleName();
    View rootView;
    public static String TITLE = "";
    private LinearLayout lytReminder;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private FinService finService;

    private ProgressDialog mProgressDialog;


    /**
     * A JSONException while filling the body is only printed, so the request still goes out with
     * whatever fields were put before it.
     */
    private void actionLogout() {
        JSONObject jsonObjectLogout = new JSONObject();
        try {
            jsonObjectLogout.put("user_type", mDataUser.getUserType());
            jsonObjectLogout.put("user_id", mDataUser.getUserId());
            jsonObjectLogout.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObjectLogout.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObjectLogout.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original logout data => " + jsonObjectLogout.length() + " fields");
        // The body is sent as Fin's encoded string rather than raw JSON. Only the field count and
        // the encoded length reach the log.
        String encodedDataLogout = Fin.encodeData(jsonObjectLogout.toString());
        Log.d(TAG, "data encoded logout data => length " + encodedDataLogout.length());

        // The dialog is dismissed on each outcome: stopProgressDialog on success, and showError on
        // every failure path.
        showProgressDialog();
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/logout")
                .addStringBody(encodedDataLogout)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("logout")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A missing success key throws JSONException and ends in the IO_APK_2
                            // branch, as does a missing error_code when success is false.
                            if (response.getBoolean("success")) {
                                stopProgressDialog();

                                // These three values are read before clear() and written back
                                // after it, so they outlive the sign-out while the rest is reset.
                                String reLogin = mPreferencesHelper.getReLogin();
                                String scanInterval = mPreferencesHelper.getScanInterval();
                                String scanQuota = mPreferencesHelper.getScanQuota();

                                mPreferencesHelper.clear();

                                mPreferencesHelper.setReLogin(reLogin);
                                mPreferencesHelper.setScanInterval(scanInterval);
                                mPreferencesHelper.setScanQuota(scanQuota);

                                getActivity().finish();

                                Intent startActivity = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                // makeRestartActivityTask clears the existing task, so the splash
                                // screen becomes its new root and Back cannot return here.
                                Intent mainActivity = Intent.makeRestartActivityTask(startActivity.getComponent());
                                startActivity(mainActivity);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures map to IO_APK_1. showError turns the code into
                        // a message through ZalmedorApplication.getMessage.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });

    }


    /**
     * Local-only sign-out used when the stored user fails to load. It makes no server call and no
     * finish() call, but does the same settings-preserving reset and task restart as a successful
     * logout.
     */
    private void autoLogout() {
        // keep these settings across the preferences reset
        String reLogin = mPreferencesHelper.getReLogin();
        String scanInterval = mPreferencesHelper.getScanInterval();
        String scanQuota = mPreferencesHelper.getScanQuota();

        mPreferencesHelper.clear();

        mPreferencesHelper.setReLogin(reLogin);
        mPreferencesHelper.setScanInterval(scanInterval);
        mPreferencesHelper.setScanQuota(scanQuota);

        Intent startActivity = new Intent(getContext(), SplashActivity.class);
        Intent mainActivity = Intent.makeRestartActivityTask(startActivity.getComponent());
        startActivity(mainActivity);
    }


    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(getActivity(), getString(R.string.loading));
        lytReminder = (LinearLayout) rootView.findViewById(R.id.lyt_reminder);

        // The reminder row is hidden on Android 8.0 (API 26) and above, and shown below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lytReminder.setVisibility(View.GONE);
        } else {
            lytReminder.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        try {
            // Any exception while building the helper or reading the user triggers autoLogout. A
            // stored user that fails to load therefore sends the app back to the splash screen
            // instead of leaving mDataUser unset.
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
            autoLogout();
        }


    }


    /**
     * Dispatches on the clicked view's id. The account, notifications, reminder and about rows
     * open their screens, logout starts the server sign-out, and any other id is ignored.
     */
    public void actionClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lyt_account:
                intent = new Intent(getActivity(), EditAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.lyt_notifications_and_sounds:
                intent = new Intent(getActivity(), EditNotificationsAndSounds.class);
                startActivity(intent);
                break;
            case R.id.lyt_reminder:
                intent = new Intent(getActivity(), ReminderActivity.class);
                startActivity(intent);
                break;
            case R.id.lyt_about_app:
                intent = new Intent(getActivity(), AboutAppActivity.class);
                startActivity(intent);
                break;
            case R.id.lyt_logout:
                actionLogout();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
        initComponent(savedInstanceState);
    }

    public void showError(String errorCode) {
        // Looks up the user-facing text for the code, then closes the progress dialog so a failed
        // request does not leave it showing.
        AlerterHelper.showError(getActivity(), ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        // The dialog is null until initComponent runs, so a call before onViewCreated shows
        // nothing.
        if(mProgressDialog!=null){
            mProgressDialog.show();
        }

    }

    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any dialog still showing when the fragment returns to the foreground is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
