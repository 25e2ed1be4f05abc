package com.zalmedor.io.ui.desktop.modules.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DesktopAccountFragment extends Fragment {
    private static final String TAG = DesktopAccountFragment.class.getSimpleName();
    View rootView;
    public static String TITLE = "";

    private ImageView imgEmpPhoto;
    private TextView  tvEmpName;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;
    private PreferencesHelper mPreferencesHelper;

    /**
     * These are defaults until initData overwrites them; if initData fails, ipAddress stays empty
     * and checkPing does nothing.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 80;
    private String endPoint = "";
    private String ipAddressWifi = "";

    private ProgressDialog mProgressDialog;

    private FinService finService;

    /**
     * Only a successful ping sets this to true, and every checkPing call resets it to false first,
     * so logout is blocked while a ping is running and after any failed ping.
     */
    private boolean connectionStatus = false;

    private void initComponent(){
        finService = FinService.Creator.newFinService();

        new DialogFactory();

        // One dialog is shared by ping and logout. It is shown before each request and closed by
        // either a success path or showError.
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        imgEmpPhoto = rootView.findViewById(R.id.img_emp_photo);
        tvEmpName = rootView.findViewById(R.id.tv_emp_name);

        // Reads mDataUserDesktop and mPreferencesHelper, so initData must run before this.
        setupData();
    }

    private void initData(){
        try{
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            appId = mDataCompanyDesktop.getAppId();
            ipAddress = mDataCompanyDesktop.getIpAddress();
            port = mDataCompanyDesktop.getPort();
            endPoint = "http://"+ipAddress+":"+port+"/";

            Log.d(TAG, "appId => "+appId);
            Log.d(TAG, "ipAddress => "+ipAddress);
            Log.d(TAG, "port => "+port);
            Log.d(TAG, "endPoint => "+endPoint);

            // Sets a thread policy for the calling thread, which here is the main thread, that
            // permits every operation. Blocking work such as the same-network check is therefore
            // not flagged there.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupData(){
        try {
            String name =  mDataUserDesktop.getNama();

            tvEmpName.setText(name);

            // The config is parsed only to be logged. A malformed config throws here, after the
            // name has already been set.
            String frcConfig = mPreferencesHelper.getFrcConfig();
            JSONObject jsonObjectFrcConfig = new JSONObject(frcConfig);

            Log.d(TAG, "jsonObjectFrcConfig => "+jsonObjectFrcConfig);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showSuccessfulActionLogout(JSONObject response) {
        Log.d(TAG, "showSuccessfulActionLogout");

        // Closes the dialog first, then passes the stored preferences to the application-wide
        // desktop logout.
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);

        ZalmedorApplication.getInstance().manualLogoutDesktop(mPreferencesHelper);
    }

    public void actionAbout() {
        Log.d(TAG, "actionAbout");
        DesktopAboutAppActivity.navigate(getActivity());
    }

    public void actionAccount(View view) {
        // Views with any other id are ignored.
        switch (view.getId()) {
            case R.id.lyt_view_profile:
                actionViewProfile();
                break;
            case R.id.lyt_about:
                actionAbout();
                break;
            case R.id.lyt_logout:
                actionLogout();
                break;
        }
    }

    public void actionLogout() {
        Log.d(TAG, "actionLogout");

        // This has the same shape as the ping body. Both imei and android_id carry the Android ID.
        // If a put throws, the partly filled object is still encoded and sent.
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("app_id", appId);
            jsonReq.put("pin", mDataUserDesktop.getPin());
            jsonReq.put("imei", Tools.getAndroidID(getActivity()));
            jsonReq.put("android_id", Tools.getAndroidID(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original logout desktop data prepared");

        String mData = Fin.encodeData(jsonReq.toString());
        Log.d(TAG, "data encoded logout desktop data => length "+mData.length());

        // Example: connectionStatus is false, so checkPing(2) runs. Its ping succeeds, sets
        // connectionStatus to true and calls this method again, which now takes this branch and
        // posts the logout.
        if (connectionStatus){
            ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
            AndroidNetworking.post(endPoint+"logout")
                    .addStringBody(mData)
                    .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(15, 15, 15))
                    .setTag("checkLogout")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            Log.d(TAG, "response => "+response.toString());

                            String responseBody = null;
                            try {
                                // If the body cannot be read, the error is shown and checkPing(1)
                                // re-checks the connection. Action 1 only refreshes
                                // connectionStatus and does not retry the logout.
                                responseBody = response.body().string();
                            } catch (IOException e) {
                                showError("IO_DESKTOP_1");
                                checkPing(1);
                                return;
                            }
                            Log.d(TAG, "response.body => "+responseBody);

                            try {
                                String jsonResDecoded = Fin.decodeData(responseBody);
                                JSONObject jsonRes = new JSONObject(jsonResDecoded);
                                Log.d(TAG, "jsonResDecoded => " + jsonRes.toString());

                                // A missing "success" key throws JSONException and ends in the
                                // IO_APK_2 error. So does a missing "error_code" on the failure
                                // path.
                                boolean success = jsonRes.getBoolean("success");

                                if (success){
                                    showSuccessfulActionLogout(jsonRes);
                                }else{
                                    String errorCode = jsonRes.getString("error_code");
                                    showError(errorCode);
                                    checkPing(1);
                                }
                            } catch (JSONException e) {
                                showError("IO_APK_2");
                                checkPing(1);
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On a network failure, the re-ping with action 1 refreshes
                            // connectionStatus, so the next logout tap either sends directly or
                            // pings first.
                            showError("IO_DESKTOP_1");
                            Log.d(TAG, "response error => "+error.getResponse());
                            checkPing(1);
                        }
                    });
        }else{
            checkPing(2);
        }

    }

    public void actionViewProfile() {
        Log.d(TAG, "actionViewProfile");
        DesktopViewProfileActivity.navigate(getActivity());
    }

    // action 2 retries the logout once the ping succeeds
    public void checkPing(int action){
        Log.d(TAG, "checkPing");
        connectionStatus = false;
        // With an empty ipAddress nothing is sent and no dialog appears, so connectionStatus stays
        // false. A logout then calls checkPing(2), which again does nothing.
        if (!ipAddress.isEmpty()){
            // The ping is sent only when Tools reports the phone is on the desktop's network;
            // otherwise a warning is shown instead.
            boolean checkSameNetworkDesktop = Tools.checkSameNetworkDesktop(getActivity(), ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => "+checkSameNetworkDesktop);
            if (checkSameNetworkDesktop) {
                JSONObject jsonReq = new JSONObject();
                try{
                    jsonReq.put("app_id", appId);
                    jsonReq.put("pin", mDataUserDesktop.getPin());
                    jsonReq.put("imei", Tools.getAndroidID(getActivity()));
                    jsonReq.put("android_id", Tools.getAndroidID(getActivity()));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing prepared");

                String mData = Fin.encodeData(jsonReq.toString());
                Log.d(TAG, "data encoded checkPing => length "+mData.length());

                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
                AndroidNetworking.post(endPoint+"ping")
                        .addStringBody(mData)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {
                                Log.d(TAG, "response => "+response.toString());

                                String responseBody = null;
                                try {
                                    responseBody = response.body().string();
                                } catch (IOException e) {
                                    showError("IO_DESKTOP_1");
                                    // Returns without setting connectionStatus, so it stays false
                                    // after any failure in this listener.
                                    return;
                                }
                                Log.d(TAG, "response.body => "+responseBody);

                                try {
                                    String jsonResDecoded = Fin.decodeData(responseBody);
                                    JSONObject jsonRes = new JSONObject(jsonResDecoded);
                                    Log.d(TAG, "jsonResDecoded => " + jsonRes.toString());

                                    boolean success = jsonRes.getBoolean("success");

                                    // With action 2, the dialog closed here is shown again by
                                    // actionLogout before the logout request.
                                    if (success){
                                        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                        connectionStatus = true;
                                        if (action==2){
                                            actionLogout();
                                        }
                                    }else{
                                        String errorCode = jsonRes.getString("error_code");
                                        showError(errorCode);
                                    }
                                } catch (JSONException e) {
                                    showError("IO_APK_2");
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                showError("IO_DESKTOP_1");
                                Log.d(TAG, "response error => "+error.getResponse());
                            }
                        });
            }else{
                AlerterHelper.showWarning(getActivity(), getString(R.string.desktop_network_not_the_same));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field for initComponent's lookups, which run later in onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_desktop_account, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        try{
            // Pings on every resume, so returning to this tab refreshes connectionStatus before
            // the user can tap logout.
            checkPing(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must come first because initComponent's setupData reads the user data and
        // preferences that initData loads.
        initData();
        initComponent();
    }

    public void showError(String errorCode){
        // The error code is turned into a message by the application. Closing the dialog here
        // means every error path also ends the loading state.
        AlerterHelper.showError(getActivity(), ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }
}
