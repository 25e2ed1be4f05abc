package com.zalmedor.io.ui.desktop.modules.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.HomeVideo;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.helper.StartSnapHelper;
import com.zalmedor.io.ui.desktop.modules.report.DesktopDailyReportActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopSummaryReportActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopScanlogActivity;
import com.zalmedor.io.ui.modules.home.HomeVideoAdapter;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopHomeFragment extends Fragment {

    /**
     * Tag for every Log.d call in this class, taken from the class's simple name.
     */
    private static final String TAG = DesktopHomeFragment.class.getSimpleName();

    public static String TITLE = "";

    /**
     * Inflated layout set in onCreateView; every findViewById in initComponent and
     * setupRecyclerViewVideo goes through it, so those must run after onCreateView.
     */
    View rootView;

    private HomeVideoAdapter mHomeVideoAdapter;
    /**
     * Starts as an empty list so the size check in setupRecyclerViewVideo still has a list to test
     * when the stored video JSON cannot be parsed.
     */
    private List<HomeVideo> mHomeVideoData = new ArrayList<>();

    private PreferencesHelper mPreferencesHelper;
    /**
     * Both records are loaded by initData, and the company record is reloaded by reinitData; the
     * pin from the user record goes into every ping request.
     */
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    private FinService finService;
    /**
     * One progress dialog shared by all three ping paths; the success branches, showError and
     * showErrorToast are what stop it.
     */
    private ProgressDialog mProgressDialog;

    private ImageView imgLogo;
    private TextView tvCompanyName;
    private TextView tvEmpName;
    private RecyclerView mRecyclerViewVideo;
    private LinearLayout lytVideo;
    private ImageButton imgBtnThumbnail;
    private CardView cvWhatsNew;
    private TextView tvWhatsNewTitle;
    private ImageView imgWhatsNewTitle;
    private View vWhatsNewLine;
    private TextView tvWhatsNewDesc;
    private TextView tvAppId;
    private TextView tvIpAddress;
    private TextView tvIpAddressWifi;
    private TextView tvConnectionStatus;
    private ImageView imgConnectionRefresh;
    private ImageView imgConnectionEdit;

    /**
     * Read once when the fragment object is created; setupWhatsNewDesktop appends it to the title_
     * and desc_ keys.
     */
    private String lang = Tools.getLanguage();

    private int appId = 1;
    private String ipAddress = "";
    private int port = 80;
    private String endPoint = "";
    private String ipAddressWifi = "";
    /**
     * Result of the last checkPing; checkLabel uses it to colour the status text and to choose
     * which of the refresh and edit icons to show.
     */
    private boolean connectionStatus = false;

    /**
     * Working copies for the edit dialog and the subnet scan. They start equal to the saved
     * values, change when a scan or save succeeds, and reach preferences only through reinitData,
     * which then resets them to the saved values.
     */
    private String ipAddressTemp = "";
    private int portTemp = 80;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    /**
     * Set true by a successful checkPing or scan reply; searchConnection clears it before scanning
     * and reports from it after its delay.
     */
    private boolean connectionStatusTemp = false;

    private void initComponent() {
        finService = FinService.Creator.newFinService();
        new DialogFactory();
        // The progress dialog is built once here and reused by every request the fragment makes.
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        // Views are looked up before the setup calls below because each of those writes to them or
        // sets listeners on them. The setup calls also assume initData already ran, since they
        // read the preference helper and the loaded records.
        imgLogo = rootView.findViewById(R.id.img_logo);
        tvCompanyName = rootView.findViewById(R.id.tv_company_name);
        tvEmpName = rootView.findViewById(R.id.tv_emp_name);
        lytVideo = rootView.findViewById(R.id.lyt_video);
        imgBtnThumbnail = rootView.findViewById(R.id.img_btn_thumbnail);
        cvWhatsNew = rootView.findViewById(R.id.cv_whats_new);
        tvWhatsNewTitle = rootView.findViewById(R.id.tv_whats_new_title);
        imgWhatsNewTitle = rootView.findViewById(R.id.img_whats_new_title);
        vWhatsNewLine = rootView.findViewById(R.id.v_whats_new_line);
        tvWhatsNewDesc = rootView.findViewById(R.id.tv_whats_new_desc);
        tvAppId = rootView.findViewById(R.id.tv_app_id);
        tvIpAddress = rootView.findViewById(R.id.tv_ip_address);
        tvIpAddressWifi = rootView.findViewById(R.id.tv_ip_address_wifi);
        tvConnectionStatus = rootView.findViewById(R.id.tv_connection_status);
        imgConnectionRefresh = rootView.findViewById(R.id.img_connection_refresh);
        imgConnectionEdit = rootView.findViewById(R.id.img_connection_edit);

        setupData();
        setupRecyclerViewVideo();
        setupWhatsNewDesktop();
        setupConnectionStatus();
    }

    private void initData() {
        // Reads the stored user and company records and copies the company's app id, address and
        // port into the fields. If any step throws, the catch leaves the later fields at their
        // previous values; for example, a missing company record keeps ipAddress empty, so
        // checkPing skips the network.
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);
            appId = mDataCompanyDesktop.getAppId();
            ipAddress = mDataCompanyDesktop.getIpAddress();
            port = mDataCompanyDesktop.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            // The temp copies start in step with the saved values, so the edit dialog's port field
            // and a later save begin from the current endpoint.
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // Replaces the calling thread's StrictMode policy with one that permits every
            // operation, so StrictMode flags nothing done on this thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupData() {
        // An empty name falls back to a not-available string. A null name throws on isEmpty before
        // either setText runs, so the catch leaves both labels as inflated.
        try {
            String companyName = mDataCompanyDesktop.getCompanyName();
            String empName = mDataUserDesktop.getNama();

            if (companyName.isEmpty()) {
                companyName = getString(R.string.not_available_initial);
            }
            if (empName.isEmpty()) {
                empName = getString(R.string.not_available_initial);
            }

            tvCompanyName.setText(companyName);
            tvEmpName.setText("Hi, " + empName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerViewVideo() {
        Log.d(TAG, "setupRecyclerViewVideo");
        mRecyclerViewVideo = (RecyclerView) rootView.findViewById(R.id.rv_video);
        // Horizontal, non-reversed layout so the videos scroll sideways.
        mRecyclerViewVideo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        JSONArray arrFrcHomeVideo = new JSONArray();
        // The stored value is a JSON array string, and the literal DEFAULT is treated as no data.
        // DEFAULT leaves arrFrcHomeVideo as [], which Gson turns into an empty list.
        String frcHomeVideo = mPreferencesHelper.getFrcHomeVideoDesktop();
        Log.d(TAG, "frcHomeVideo => " + frcHomeVideo);

        try {
            if (!frcHomeVideo.equals("DEFAULT")) {
                arrFrcHomeVideo = new JSONArray(frcHomeVideo);
            }

            Log.d(TAG, "arrFrcHomeVideo => " + arrFrcHomeVideo);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<HomeVideo>>() {}.getType();
            // Gson maps each array element onto HomeVideo through the TypeToken's generic list
            // type. A malformed string throws in the JSONArray constructor, and mHomeVideoData
            // keeps its earlier value.
            mHomeVideoData = gson.fromJson(arrFrcHomeVideo.toString(), listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no videos the video section and its thumbnail button are hidden, but the adapter
        // below is still attached with the empty list.
        if (mHomeVideoData.size() == 0) {
            lytVideo.setVisibility(View.GONE);
            imgBtnThumbnail.setVisibility(View.GONE);
        }

        mHomeVideoAdapter = new HomeVideoAdapter(getContext(), mHomeVideoData);
        mRecyclerViewVideo.setAdapter(mHomeVideoAdapter);

        // Clears any fling listener already on the list before the snap helper attaches, because a
        // RecyclerView holds one fling listener and a SnapHelper will not attach over another.
        mRecyclerViewVideo.setOnFlingListener(null);
        StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(mRecyclerViewVideo);

        // Tapping an item hands its HomeVideo to openVideo, which chooses between the app and a
        // browser.
        mHomeVideoAdapter.setOnItemClickListener(new HomeVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, HomeVideo obj, int position) {
                openVideo(obj);
            }
        });
    }

    private void showConnectionEditDialog() {
        // Builds a full-screen, cancelable dialog for editing the server address. It offers three
        // actions: scan the subnet, check an address, and check an address and then save it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_desktop_connection_edit);
        dialog.setCancelable(true);

        // Size is copied from the dialog window's current attributes and widened to MATCH_PARENT;
        // the params are applied after show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Both fields come from the dialog's layout and are final so that all three button
        // listeners can read them.
        final TextInputEditText text = dialog.findViewById(R.id.et_ip_address);
        final TextInputEditText etPort = dialog.findViewById(R.id.et_port);

        // The address field shows the saved ipAddress, while the port field shows portTemp, which
        // equals the saved port except during a pending save.
        text.setText(ipAddress);
        etPort.setText(String.valueOf(portTemp));

        ImageButton close = dialog.findViewById(R.id.bt_close);
        close.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button re-pings the saved endpoint, so the status row reflects the
                // saved address rather than anything tried in the dialog.
                checkPing(1);
                dialog.dismiss();
            }
        } );

        Button btAutoIp = dialog.findViewById(R.id.bt_auto_ip);
        btAutoIp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Button Auto IP Clicked");

                // Only the port is read here, because the scan builds its own addresses from the
                // phone's Wi-Fi address. An empty port shows the validation toast and starts
                // nothing.
                String port = "";
                String sPort = "";

                if (etPort.getText() != null) {
                    port = etPort.getText().toString();
                }
                sPort = port;

                if (sPort.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.desktop_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    // For example, the text 8080 gives 8080, and searchConnection then tries every
                    // host on the Wi-Fi subnet at that port.
                    int iPort = Integer.valueOf(sPort);
                    searchConnection(dialog, iPort);
                }
            }
        } );

        Button btCheck = dialog.findViewById(R.id.bt_check);
        btCheck.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Button Check Clicked");

                String ip = "";
                String port = "";
                String sIp = "";
                String sPort = "";

                if (text.getText() != null) {
                    ip = text.getText().toString();
                }
                sIp = ip;

                if (etPort.getText() != null) {
                    port = etPort.getText().toString();
                }
                sPort = port;

                // Both fields must be non-empty. With act 1, checkSaveConnectionEdit only reports
                // whether the address answers and changes no stored value.
                if (sIp.equals("") || sPort.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.desktop_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    int iPort = Integer.valueOf(sPort);
                    checkSaveConnectionEdit(dialog, 1, sIp, iPort);
                }
            }
        } );

        Button btSave = dialog.findViewById(R.id.bt_save);
        btSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Button Check & Save Clicked");

                String ip = "";
                String port = "";
                String sIp = "";
                String sPort = "";

                if (text.getText() != null) {
                    ip = text.getText().toString();
                }
                sIp = ip;

                if (etPort.getText() != null) {
                    port = etPort.getText().toString();
                }
                sPort = port;

                // Same validation as Check, but with act 2 a successful reply saves the address
                // and port and closes the dialog.
                if (sIp.equals("") || sPort.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.desktop_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    int iPort = Integer.valueOf(sPort);
                    checkSaveConnectionEdit(dialog, 2, sIp, iPort);
                }
            }
        } );

        dialog.show();
        // Applying the widened layout params after show() makes the dialog fill the window.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must run before initComponent, because the setup methods read
        // mPreferencesHelper and the records that initData loads.
        initData();
        initComponent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_desktop_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Each return to the screen re-pings the saved endpoint and refreshes the status row; the
        // catch keeps any exception from escaping onResume.
        super.onResume();
        Log.d(TAG, "onResume");
        try {
            checkPing(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tapped view's id to a service key and checks device settings in a fixed order. It
     * then either opens the matching report screen or shows a warning and, after a delay, jumps to
     * the relevant settings screen.
     */
    public void actionServices(View view) {
        String service = "";
        boolean isWithOnline = true;

        switch (view.getId()) {
            // All three known ids clear isWithOnline, so the internet and location checks are
            // skipped for them. An unknown id keeps isWithOnline true and leaves service empty.
            case R.id.lyt_services_daily_report:
                isWithOnline = false;
                service = "desktop_services_daily_report";
                break;
            case R.id.lyt_services_summary_report:
                isWithOnline = false;
                service = "desktop_services_summary_report";
                break;
            case R.id.lyt_services_scanlog:
                isWithOnline = false;
                service = "desktop_services_scanlog";
                break;
            default:
                break;
        }

        // Default warning text names the service through its string resource; each failed check
        // below replaces it.
        String text = getString(R.string.menu_app_employee_cant_use_this_menu,
                Tools.getStringResourceByName(getContext(), service));

        boolean isDeveloperModeOn = Tools.isDevMode(getActivity());
        boolean isInternetConnected = Tools.isConnect(getActivity());
        boolean isLocationEnabled = Tools.isLocationEnabled(getActivity());
        boolean isAutoTime = Tools.isTimeAutomatic(getActivity());
        boolean isAutoTimeZone = Tools.isTimeZoneAutomatic(getActivity());
        boolean isReady = false;

        // Checks run in this order and only the first failure counts: developer mode, then
        // internet and location when isWithOnline is set, then automatic time, then automatic time
        // zone. The matching settings screen opens 2000 ms after the warning appears, and a
        // missing settings activity is only logged.
        if (isDeveloperModeOn) {
            text = getString(R.string.turn_off_developer_mode);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (isWithOnline && !isInternetConnected) {
            text = getString(R.string.menu_app_turn_on_internet_connection);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try { startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); }
                    catch (Exception e) {
                        Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (isWithOnline && !isLocationEnabled) {
            text = getString(R.string.menu_app_turn_on_location_service);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try { startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)); }
                    catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (!isAutoTime) {
            text = getString(R.string.menu_app_turn_on_auto_time);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try { startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS)); }
                    catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (!isAutoTimeZone) {
            text = getString(R.string.menu_app_turn_on_auto_time_zone);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try { startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS)); }
                    catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else {
            // Reached only when every applicable check passed.
            isReady = true;
        }

        if (isReady) {
            // With an unknown id the checks can pass while service is empty, so the default branch
            // opens nothing and no warning is shown.
            switch (service) {
                case "desktop_services_daily_report":
                    openDailyReport();
                    break;
                case "desktop_services_summary_report":
                    openSummaryReport();
                    break;
                case "desktop_services_scanlog":
                    openScanlog();
                    break;
                default:
                    break;
            }
        } else {
            AlerterHelper.showWarning(getActivity(), text);
        }
    }

    public void checkLabel() {
        Log.d(TAG, "checkLabel");
        // Both icons are hidden first and shown again below only when their conditions hold, so
        // repeated calls leave no stale icon.
        imgConnectionRefresh.setVisibility(View.GONE);
        imgConnectionEdit.setVisibility(View.GONE);
        try {
            // Only app ids 1 to 3 have labels; any other value leaves the text as it was.
            if (appId == 1) {
                tvAppId.setText(R.string.desktop_app_id_1);
            } else if (appId == 2) {
                tvAppId.setText(R.string.desktop_app_id_2);
            } else if (appId == 3) {
                tvAppId.setText(R.string.desktop_app_id_3);
            }

            if (!ipAddress.isEmpty()) {
                tvIpAddress.setText(ipAddress + ":" + port);
            }

            // The Wi-Fi address is read again on each call, so the row follows network changes.
            // The edit icon appears only when that address is known and the last ping failed.
            ipAddressWifi = Tools.getIpAddressWifi(getActivity());
            Log.d(TAG, "ipAddressWifi => " + ipAddressWifi);
            if (!ipAddressWifi.isEmpty()) {
                tvIpAddressWifi.setText(ipAddressWifi);
                if (!connectionStatus) {
                    imgConnectionEdit.setVisibility(View.VISIBLE);
                }
            } else {
                tvIpAddressWifi.setText(getString(R.string.not_available_initial));
            }

            // Connected shows green text with no refresh icon. Disconnected shows red text with
            // the refresh icon, whose listener calls checkPing.
            if (connectionStatus) {
                tvConnectionStatus.setText(getString(R.string.desktop_connection_status_connected));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.green_400));
                imgConnectionRefresh.setVisibility(View.GONE);
            } else {
                tvConnectionStatus.setText(getString(R.string.desktop_connection_status_disconnect));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.red_400));
                imgConnectionRefresh.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPing(int act) {
        Log.d(TAG, "checkPing");
        // Both flags are cleared before any request, so a different network or a failed request
        // leaves the status disconnected. With an empty ipAddress nothing is sent and the labels
        // are not redrawn either.
        connectionStatus = false;
        connectionStatusTemp = false;

        if (!ipAddress.isEmpty()) {
            // The ping is sent only when Tools.checkSameNetworkDesktop reports the saved address
            // on the phone's network. Otherwise a warning shows and checkLabel redraws with the
            // flags just cleared.
            boolean isSameNetworkWifi = Tools.checkSameNetworkDesktop(getActivity(), ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => " + isSameNetworkWifi);
            if (isSameNetworkWifi) {

                // set JSON req
                JSONObject jsonReq = new JSONObject();
                try {
                    // The request record holds the app id, the user's pin, and the value of
                    // Tools.getAndroidID under both imei and android_id. A put failure is only
                    // printed, so the record may be sent with fewer fields.
                    jsonReq.put("app_id", appId);
                    jsonReq.put("pin", mDataUserDesktop.getPin());
                    jsonReq.put("imei", Tools.getAndroidID(getActivity()));
                    jsonReq.put("android_id", Tools.getAndroidID(getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing => " + jsonReq.length() + " fields");
                // The JSON text is passed through Fin.encodeData and sent as the raw body; only
                // the field count and the encoded length are logged.
                String data = Fin.encodeData(jsonReq.toString());
                Log.d(TAG, "data encoded checkPing => length " + data.length());

                // show progress dialog
                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

                // send ping
                AndroidNetworking.post(endPoint + "ping")
                        .addStringBody(data)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            // The success branch stops the progress dialog itself; every other
                            // branch stops it through showError, which also redraws the labels.
                            @Override
                            public void onResponse(Response response) {
                                Log.d(TAG,"response => " + response.toString());

                                String resData = null;
                                try {
                                    // The body is read once; an IOException reports an error and
                                    // ends the callback.
                                    resData = response.body().string();
                                } catch (IOException e) {
                                    showError("IO_DESKTOP_1");
                                    return;
                                }
                                Log.d(TAG,"response.body => " + resData);

                                try {
                                    // The reply must decode through Fin.decodeData into JSON
                                    // holding a boolean success, plus error_code when success is
                                    // false. A missing key or bad JSON lands in the JSONException
                                    // branch.
                                    String jsonResDecoded = Fin.decodeData(resData.toString());
                                    JSONObject jsonRes = new JSONObject(jsonResDecoded);
                                    Log.d(TAG, "jsonResDecoded => " + jsonRes.toString());
                                    if (jsonRes.getBoolean("success")) {
                                        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                        // Both flags are set before checkLabel so that it draws
                                        // the connected state.
                                        connectionStatus = true;
                                        connectionStatusTemp = true;
                                        checkLabel();
                                    } else {
                                        // The server's error code is turned into a message by the
                                        // application's getMessage inside showError.
                                        String errorCode = jsonRes.getString("error_code");
                                        showError(errorCode);
                                    }
                                } catch (JSONException e) {
                                    showError("IO_APK_2");
                                }
                            }
                            @Override
                            public void onError(ANError error) {
                                // A failed request ends here. With both flags already cleared,
                                // showError's call to checkLabel draws the disconnected state.
                                showError("IO_DESKTOP_1");
                                Log.d(TAG,"response error => " + error.getResponse());
                            }
                        });
            } else {
                AlerterHelper.showWarning(getActivity(), getString(R.string.desktop_network_not_the_same));
                checkLabel();
            }
        }
    }

    /**
     * Pings an address typed in the edit dialog without touching the saved endpoint and reports
     * through toasts. act 1 only confirms the reply; any other act, which the Save button passes
     * as 2, commits the address and port through reinitData and closes the dialog on success.
     */
    public void checkSaveConnectionEdit(Dialog dialog, int act, String editedIpAddress, int editedPort) {
        Log.d(TAG, "checkSaveConnectionEdit");
        Log.d(TAG, "act => " + act);
        Log.d(TAG, "editedIpAddress => " + editedIpAddress);
        Log.d(TAG, "editedPort => " + editedPort);

        try {
            endPointTemp = "http://" + editedIpAddress + ":" + editedPort + "/";
            if (!editedIpAddress.isEmpty()) {

                // set JSON req
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("app_id", appId);
                    jsonReq.put("pin", mDataUserDesktop.getPin());
                    jsonReq.put("imei", Tools.getAndroidID(getActivity()));
                    jsonReq.put("android_id", Tools.getAndroidID(getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing => " + jsonReq.length() + " fields");
                String data = Fin.encodeData(jsonReq.toString());
                Log.d(TAG, "data encoded checkPing => length " + data.length());

                // show progress dialog
                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

                // send ping
                AndroidNetworking.post(endPointTemp + "ping")
                        .addStringBody(data)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            // Handles the reply the same way as checkPing, but failures use
                            // showErrorToast, which stops the progress dialog and redraws the
                            // labels from the unchanged connectionStatus.
                            @Override
                            public void onResponse(Response response) {
                                Log.d(TAG,"response => " + response.toString());

                                String resData = null;
                                try {
                                    resData = response.body().string();
                                } catch (IOException e) {
                                    showErrorToast("IO_DESKTOP_1");
                                    return;
                                }
                                Log.d(TAG,"response.body => " + resData);

                                try {
                                    String jsonResDecoded = Fin.decodeData(resData.toString());
                                    JSONObject jsonRes = new JSONObject(jsonResDecoded);
                                    Log.d(TAG, "jsonResDecoded => " + jsonRes.toString());
                                    if (jsonRes.getBoolean("success")) {
                                        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                        if (act == 1) {
                                            Toast.makeText(getActivity(), getString(R.string.desktop_connection_status_connected), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The temps are set before reinitData because it
                                            // writes ipAddressTemp and portTemp into the stored
                                            // company record, reloads the saved values from it and
                                            // pings them.
                                            ipAddressTemp = editedIpAddress;
                                            portTemp = editedPort;
                                            reinitData();
                                            // The check skips dismiss when the dialog is no longer
                                            // showing by the time the reply arrives.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } else {
                                        String errorCode = jsonRes.getString("error_code");
                                        showErrorToast(errorCode);
                                    }
                                } catch (JSONException e) {
                                    showErrorToast("IO_APK_2");
                                }
                            }
                            @Override
                            public void onError(ANError error) {
                                showErrorToast("IO_DESKTOP_1");
                                Log.d(TAG,"response error => " + error.getResponse());
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openDailyReport() {
        Log.d(TAG, "openDailyReport");
        Intent i = new Intent(getActivity(), DesktopDailyReportActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the report screen in the task
        // and delivers the intent to it instead of stacking a new one; the intent also carries
        // clickFrom set to home.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("clickFrom", "home");
        startActivity(i);
    }

    public void openScanlog() {
        Log.d(TAG, "openScanlog");
        // Same launch flags and clickFrom extra as openDailyReport, aimed at the scan-log screen.
        Intent i = new Intent(getActivity(), DesktopScanlogActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("clickFrom", "home");
        startActivity(i);
    }

    public void openSummaryReport() {
        Log.d(TAG, "openSummaryReport");
        // Same launch flags and clickFrom extra as openDailyReport, aimed at the summary report
        // screen.
        Intent i = new Intent(getActivity(), DesktopSummaryReportActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("clickFrom", "home");
        startActivity(i);
    }

    /**
     * Type 1 tries the YouTube app through the vnd.youtube scheme and the item's extra id, e.g.
     * vnd.youtube:abc123; every other type opens the item's URL.
     */
    public void openVideo(HomeVideo homeVideo) {
        int videoType = homeVideo.getType();
        String videoExtraId = homeVideo.getExtraId();
        String videoUrl = homeVideo.getUrl();

        Intent intentYouTube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoExtraId));
        intentYouTube.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The browser intent is first pinned to one package through setPackage. When that package
        // has no matching activity, the package is cleared so that any app handling the URL may
        // open it.
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentBrowser.setPackage("com.android.chrome");

        // type 1 opens in the YouTube app, falling back to the browser
        if (videoType == 1) {
            // Fallback order for type 1 is the app, then the pinned browser, then any handler.
            try {
                startActivity(intentYouTube);
            } catch (ActivityNotFoundException ex) {
                try {
                    startActivity(intentBrowser);
                } catch (ActivityNotFoundException exx) {
                    intentBrowser.setPackage(null);
                    startActivity(intentBrowser);
                }
            }
        } else {
            try {
                startActivity(intentBrowser);
            } catch (ActivityNotFoundException ex) {
                intentBrowser.setPackage(null);
                startActivity(intentBrowser);
            }
        }
    }

    /**
     * Commits ipAddressTemp and portTemp into the stored company JSON under ip_address and port.
     * It then reloads the company record the same way initData does and pings the new endpoint.
     */
    public void reinitData() {
        Log.d(TAG, "reinitData");
        try {
            try {
                String dataCompanyDesktop = mPreferencesHelper.getDataCompanyDesktop();
                JSONObject jsonCompanyDesktop = new JSONObject(dataCompanyDesktop);
                Log.d(TAG, "jsonCompanyDesktop => " + jsonCompanyDesktop.toString());
                // Other keys in the stored record are kept and only these two are replaced. If the
                // stored text is not JSON, the write is skipped but the reload below still runs,
                // which resets the temps to the old saved values.
                jsonCompanyDesktop.put("ip_address", ipAddressTemp);
                jsonCompanyDesktop.put("port", portTemp);
                mPreferencesHelper.setDataCompanyDesktop(jsonCompanyDesktop.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);
            Log.d(TAG, "mDataCompanyDesktop => " + mDataCompanyDesktop.toString());
            appId = mDataCompanyDesktop.getAppId();
            ipAddress = mDataCompanyDesktop.getIpAddress();
            port = mDataCompanyDesktop.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            // After the reload the temps match the saved values again, so the edit dialog next
            // opens from the committed endpoint.
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // Pinging here redraws the status row for the new address.
            checkPing(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the phone's Wi-Fi subnet for a host that answers the ping at the given port and writes
     * candidates into the dialog's address field. It reports the result after a fixed 30-second
     * wait and saves nothing itself.
     */
    public void searchConnection(Dialog dialog, int iPort) {
        Log.d(TAG, "searchConnection");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        final TextInputEditText etIpAddress = dialog.findViewById(R.id.et_ip_address);

        String ipAddressWifiUntilNetworkId = Tools.getIpAddressWifiUntilNetworkId(getActivity());
        Log.d(TAG, "ipAddressWifiUntilNetworkId => " + ipAddressWifiUntilNetworkId);
        // Cleared so that a success from an earlier check or scan does not count toward this one.
        connectionStatusTemp = false;

        if (!ipAddressWifiUntilNetworkId.isEmpty()) {
            for (int i = 1; i <= 254; i++) {
                Log.d(TAG, "i => " + i);
                try {
                    String checkIpAddress = ipAddressWifiUntilNetworkId + "." + i;
                    Log.d(TAG, "checkIpAddress => " + checkIpAddress);

                    // endPointTemp is overwritten on each pass, so after the loop it holds the
                    // last address queued, not the one that answered.
                    endPointTemp = "http://" + checkIpAddress + ":" + iPort + "/";
                    Log.d(TAG, "endPointTemp => " + endPointTemp);

                    // set JSON req
                    JSONObject jsonReq = new JSONObject();
                    try {
                        jsonReq.put("app_id", appId);
                        // Same request record as checkPing, rebuilt on each pass.
                        jsonReq.put("pin", mDataUserDesktop.getPin());
                        jsonReq.put("imei", Tools.getAndroidID(getActivity()));
                        jsonReq.put("android_id", Tools.getAndroidID(getActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "data original checkPing => " + jsonReq.length() + " fields");
                    String data = Fin.encodeData(jsonReq.toString());
                    Log.d(TAG, "data encoded checkPing => length " + data.length());

                    // send ping
                    AndroidNetworking.post(endPointTemp + "ping")
                            .addStringBody(data)
                            .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(1, 1, 1))
                            .setTag("checkPing" + i)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsOkHttpResponse(new OkHttpResponseListener() {
                                // Each reply writes its own address into the field, and a success
                                // also records that address in ipAddressTemp. Read and decode
                                // failures are ignored here.
                                @Override
                                public void onResponse(Response response) {
                                    etIpAddress.setText(checkIpAddress);
                                    Log.d(TAG, "response => " + response.toString());

                                    String resData = null;
                                    try {
                                        resData = response.body().string();
                                    } catch (IOException e) {
                                        return;
                                    }
                                    Log.d(TAG, "response.body => " + resData);

                                    try {
                                        String jsonResDecoded = Fin.decodeData(resData.toString());
                                        JSONObject jsonRes = new JSONObject(jsonResDecoded);
                                        Log.d(TAG, "jsonResDecoded => " + jsonRes.toString());
                                        if (jsonRes.getBoolean("success")) {
                                            connectionStatusTemp = true;
                                            // Only the address is kept. The port stays in the
                                            // dialog's field for a later Check or Save, which are
                                            // the only paths that commit anything.
                                            ipAddressTemp = checkIpAddress;
                                        } else {
                                            jsonRes.getString("error_code");
                                        }
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onError(ANError error) {
                                    Log.d(TAG, "response error => " + error.getResponse());
                                    // Failed hosts also write their address into the field, so
                                    // during the scan it shows whichever host last replied or
                                    // failed.
                                    etIpAddress.setText(checkIpAddress);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked after each request is queued; the loop stops queuing once the flag reads
                // true at this point.
                if (connectionStatusTemp) {
                    break;
                }
            }
        }

        // The report waits 30000 ms however soon the replies arrive, then shows the outcome from
        // the flags that the callbacks set.
        new Handler().postDelayed( new Runnable() {
            public void run() {
                if (!isAdded()) return; // the screen was left during the search
                ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                Log.d(TAG, "connectionStatusTemp => " + connectionStatusTemp);
                Log.d(TAG, "ipAddressTemp => " + ipAddressTemp);
                if (connectionStatusTemp) {
                    Toast.makeText(getActivity(), getString(R.string.desktop_connection_status_connected), Toast.LENGTH_SHORT).show();
                    // On success the field is set to the address from the successful reply,
                    // replacing whatever a later reply last wrote there.
                    etIpAddress.setText(ipAddressTemp);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.desktop_connection_status_disconnect), Toast.LENGTH_SHORT).show();
                }
            }
        }, 30000 );
    }

    /**
     * Refresh re-pings the saved endpoint, and edit opens the connection dialog; checkLabel
     * decides which icon is visible.
     */
    public void setupConnectionStatus() {
        Log.d(TAG, "setupConnectionStatus");

        imgConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPing(1);
            }
        });

        imgConnectionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConnectionEditDialog();
            }
        });
    }

    public void setupWhatsNewDesktop() {
        Log.d(TAG, "setupWhatsNewDesktop");
        // The card starts hidden and is shown only after every value below has been read and all
        // three colours have parsed.
        cvWhatsNew.setVisibility(View.GONE);
        try {
            String frcWhatsNewDesktop = mPreferencesHelper.getFrcWhatsNewDesktop();
            Log.d(TAG, "frcWhatsNewDesktop => " + frcWhatsNewDesktop);

            if (!frcWhatsNewDesktop.equals("DEFAULT")) {
                // The keys are fixed except the text ones, which carry the language suffix: if
                // lang were en, they would be title_en and desc_en. A missing key throws
                // JSONException and the card stays hidden.
                JSONObject objWhatsNewDesktop = new JSONObject(frcWhatsNewDesktop);
                boolean whatsNewActive = objWhatsNewDesktop.getBoolean("active");
                String whatsNewBackgroundColor = objWhatsNewDesktop.getString("background_color");
                String whatsNewTextColor = objWhatsNewDesktop.getString("text_color");
                String whatsNewBorderColor = objWhatsNewDesktop.getString("border_color");
                String whatsNewTitle = objWhatsNewDesktop.getString("title_" + lang);
                String whatsNewDesc = objWhatsNewDesktop.getString("desc_" + lang);

                Log.d(TAG, "whatsNewActive => " + whatsNewActive);
                Log.d(TAG, "whatsNewBackgroundColor => " + whatsNewBackgroundColor);
                Log.d(TAG, "whatsNewTextColor => " + whatsNewTextColor);
                Log.d(TAG, "whatsNewBorderColor => " + whatsNewBorderColor);
                Log.d(TAG, "whatsNewTitle => " + whatsNewTitle);
                Log.d(TAG, "whatsNewDesc => " + whatsNewDesc);

                if (whatsNewActive) {
                    // Color.parseColor accepts forms like #RRGGBB, e.g. #FFEB3B. A bad string
                    // throws IllegalArgumentException before any view changes, and the catch below
                    // leaves the card hidden.
                    int colorBackground = Color.parseColor(whatsNewBackgroundColor);
                    int colorText = Color.parseColor(whatsNewTextColor);
                    int colorBorder = Color.parseColor(whatsNewBorderColor);
                    tvWhatsNewTitle.setText(whatsNewTitle);
                    tvWhatsNewTitle.setTextColor(colorText);
                    imgWhatsNewTitle.setColorFilter(colorText);
                    vWhatsNewLine.setBackgroundColor(colorBorder);
                    tvWhatsNewDesc.setText(whatsNewDesc);
                    tvWhatsNewDesc.setTextColor(colorText);
                    cvWhatsNew.setVisibility(View.VISIBLE);
                    cvWhatsNew.setCardBackgroundColor(colorBackground);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showError(String errorCode) {
        // Shows the message for errorCode as an alert, stops the shared progress dialog and
        // redraws the status row from the current flags.
        AlerterHelper.showError(getActivity(), ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        checkLabel();
    }

    public void showErrorToast(String errorCode) {
        // Toast version used by the dialog paths, with the same progress-dialog and label handling
        // as showError.
        Toast.makeText(getActivity(), ZalmedorApplication.getInstance().getMessage(errorCode), Toast.LENGTH_SHORT).show();
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        checkLabel();
    }
}
