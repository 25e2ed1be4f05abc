/*
 * Fragment that shows the signed-in user's name and routes taps in the account menu. onCreateView
 * keeps the inflated layout in rootView. onViewCreated then runs initData, which builds the
 * preferences helper, loads the company, device and user models through Fin and derives the server
 * endpoint, followed by initComponent, which creates the service and progress dialog, finds the
 * views and fills in the name. actionAccount dispatches on the tapped view's id to the profile
 * screen, the about screen or logout. All of these share mPreferencesHelper and the loaded models,
 * so initData must run before anything that reads them.
 */
package com.zalmedor.io.ui.wr.modules.account;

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

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;

import org.json.JSONObject;

public class WRAccountFragment extends Fragment {

    private static final String TAG = WRAccountFragment.class.getSimpleName();
    public static String TITLE = "";

    // Preferences / Data
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;

    // Progress dialog / Service
    private ProgressDialog mProgressDialog;
    private FinService finService;

    // Server access
    private int appId = 1;
    /**
     * These starting values (appId 1, empty address, port 8001, empty endPoint) remain in effect
     * whenever initData throws before it reaches its config step, because the exception is only
     * printed.
     */
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;

    // View
    View rootView;

    /////////////// Employee

    // Component
    private ImageView imgEmpPhoto;
    private TextView tvEmpName;


    // ------------------------------------------------------------
    // INIT DATA
    // ------------------------------------------------------------
    // Init components
    private void initComponent(){
        // ------------------------------------------------------------
        // PROGRESS DIALOG / SERVICE
        // ------------------------------------------------------------
        // Service
        finService = FinService.Creator.newFinService();

        // ------------------------------------------------------------
        // PROGRESS DIALOG
        // ------------------------------------------------------------
        DialogFactory dialogFactory = new DialogFactory();
        // getContext() is valid here because this runs from onViewCreated, while the fragment is
        // attached. Of the methods shown, only showError uses the dialog, and it stops it.
        mProgressDialog = dialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        // ------------------------------------------------------------
        // EMPLOYEE
        // ------------------------------------------------------------
        imgEmpPhoto = rootView.findViewById(R.id.img_emp_photo);
        // rootView is set in onCreateView, which the framework calls before onViewCreated, so it
        // is non-null by the time these lookups run.
        tvEmpName = rootView.findViewById(R.id.tv_emp_name);

        // ------------------------------------------------------------
        // SETUP DATA
        // ------------------------------------------------------------
        setupData();
    }

    // Init data
    private void initData(){
        // One try covers every step, so a failure skips all the later ones. For example, if
        // getDataCompanyWR returns null, getAppId throws, appId, ipAddress, port and endPoint keep
        // their starting values, and the thread policy below is never set, while the company and
        // user models already loaded stay loaded.
        try{
            // Init preferences
            mPreferencesHelper = new PreferencesHelper(getContext());

            // ------------------------------------------------------------
            // DATA COMPANY
            // ------------------------------------------------------------
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);

            // ------------------------------------------------------------
            // DATA DEVICE
            // ------------------------------------------------------------
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);

            // ------------------------------------------------------------
            // DATA USER
            // ------------------------------------------------------------
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);

            // ------------------------------------------------------------
            // DATA CONFIG
            // ------------------------------------------------------------
            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            // ------------------------------------------------------------
            // STRICT MODE
            // ------------------------------------------------------------
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------
    // BUSINESS LOGIC
    // ------------------------------------------------------------
    // Setup employee data
    private void setupData(){
        // The config is parsed in its own try, so a config that fails to parse does not stop
        // tvEmpName from being set.
        try{
            // ------------------------------------------------------------
            // FRC-ROOT-CONFIG
            // ------------------------------------------------------------
            try{
                // The parsed object is only logged; nothing below reads it.
                JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
                Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            }catch (Exception e){
                e.printStackTrace();
            }

            // ------------------------------------------------------------
            // String
            // ------------------------------------------------------------
            String strEmpName = mDataUserWR.getUserName();

            // ------------------------------------------------------------
            // Set UI
            // ------------------------------------------------------------
            tvEmpName.setText(strEmpName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------
    // SHOW METHOD
    // ------------------------------------------------------------
    // Show error popup
    public void showError(String message) {
        // The message is passed through the application's getMessage before it is displayed, then
        // the progress dialog is stopped; both calls use getActivity(), which is null once the
        // fragment is detached.
        AlerterHelper.showError(getActivity(), ZalmedorApplication.getInstance().getMessage(message));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }

    // ------------------------------------------------------------
    // OVERRIDE METHOD
    // ------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wr_account, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must come first: initComponent ends in setupData, which needs
        // mPreferencesHelper and mDataUserWR.
        initData();
        initComponent();
    }

    // ------------------------------------------------------------
    // ACTION METHOD
    // ------------------------------------------------------------
    // Account action
    public void actionAccount(View view){
        // Ids other than these three are ignored.
        switch (view.getId()){
            case R.id.lyt_view_profile :
                actionViewProfile();
                break;

            case R.id.lyt_about :
                actionAbout();
                break;

            case R.id.lyt_logout :
                actionLogout();
                break;
        }
    }

    // Logout action
    public void actionLogout(){
        Log.d(TAG, "actionLogout");
        // This passes the helper built in initData, which is null if its construction threw.
        ZalmedorApplication.getInstance().manualLogoutWR(mPreferencesHelper);
    }

    // View profile action
    public void actionViewProfile(){
        // getActivity() must be non-null here because navigate calls startActivity on it.
        Log.d(TAG, "actionViewProfile");
        // Open wr view profile page
        WRViewProfileActivity.navigate(getActivity());
    }

    // About action
    public void actionAbout(){
        // Like the profile action, this opens the about page from the host activity, and no result
        // is returned to this fragment.
        Log.d(TAG, "actionAbout");

        // Open wr about page
        WRAboutAppActivity.navigate(getActivity());
    }
}
