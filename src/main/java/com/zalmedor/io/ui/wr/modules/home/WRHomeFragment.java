/*
 * Runs a home screen that fills company, user and device labels from saved preferences, shows a
 * video list and notice card read from saved JSON, and checks a device over a local TCP socket
 * with JSON messages. The shared field pendingAction tells every exit path what started the check:
 * refresh (1), dialog check (2), dialog check and save (3), open log (4) or open user (5). A reply
 * whose serial number or cloud id matches the saved one ends the check and may save it and mirror
 * it to Firestore; a 15-second timer or a socket error reports failure instead.
 */
package com.zalmedor.io.ui.wr.modules.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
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
import androidx.recyclerview.widget.SnapHelper;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.HomeVideo;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.helper.StartSnapHelper;
import com.zalmedor.io.ui.modules.home.HomeVideoAdapter;
import com.zalmedor.io.ui.wr.modules.log.WRLogOfflineModeActivity;
import com.zalmedor.io.ui.wr.modules.report.WRReportActivity;
import com.zalmedor.io.ui.wr.modules.user.WRUserOfflineModeActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WRHomeFragment extends Fragment {

    private static final String TAG = WRHomeFragment.class.getSimpleName();
    public static String TITLE = "";
    View rootView;
    private ImageView imgLogo;
    private TextView tvCompanyName;
    private TextView tvEmpName;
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
    private TextView tvCloudId;
    private TextView tvSerialNumber;
    private TextView tvConnectionTotalLog;
    private TextView tvConnectionTotalUser;
    private TextView tvConnectionLastConnected;
    private LinearLayout lytConnectionTotalLog;
    private LinearLayout lytConnectionTotalUser;
    private MaterialRippleLayout lytQrcode;
    private RecyclerView mRecyclerViewVideo;
    private HomeVideoAdapter mHomeVideoAdapter;
    private List<HomeVideo> mHomeVideoData = new ArrayList<>();
    private FinService finService;
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private DataUserWR mDataUserWR;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    private ProgressDialog mProgressDialog;
    private String lang = Tools.getLanguage();
    /**
     * Saved connection target, reloaded from the company record by initData and reinitData; the
     * port default 8001 holds only until that record is read.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;
    /**
     * Address and port that reinitData writes back into the saved company record; they equal the
     * saved values except when a dialog save copies the tested address in just before reinitData
     * runs.
     */
    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;
    private String mSerialNumber = "";
    private String mCloudId = "";
    /**
     * Writer and reader for the current socket, replaced on each connection; WriteRunnable and
     * ReadRunnable use whichever pair is current when they run.
     */
    private PrintWriter output;
    private BufferedReader input;
    Dialog connectionEditDialog;
    String appName = "";
    String companyDocId = "";
    String cloudId = "";
    DocumentReference companyDocRef;
    DocumentReference deviceDocRef;
    /**
     * Target of the next connection. checkPing(1) and checkLabel reset it to the saved address,
     * while the dialog check points it at the typed address.
     */
    String serverIp;
    int serverPort;
    /**
     * Connect timeout in milliseconds (2 × 1000 = 2000) passed to Socket.connect; a connect that
     * times out reaches breakSocket well before the 15-second timer fires.
     */
    int connectTimeout = 2 * 1000;
    Thread connectThread = null;
    Thread readThread = null;
    Thread writeThread = null;
    /**
     * True from a completed connect until the socket is closed. ReadRunnable loops on it, and the
     * open-log, open-user and report actions treat true as a check still in progress.
     */
    boolean socketConnected = false;
    TextView tvCountdown;
    CountDownTimer countDownTimer;
    /**
     * Command text for the next connection; WriteRunnable and the close paths reset it to an empty
     * object after use, whose text is {}.
     */
    JSONObject cmdObject = new JSONObject();
    /**
     * Reply of the last matching get_dev_info, stored as the device record by reinitData; every
     * reply line clears it first, so it is empty unless the latest line matched.
     */
    JSONObject devInfoObject = new JSONObject();
    JSONObject userInfoObject = new JSONObject();
    /**
     * Set by checkPing and read later by onFinish, breakSocket and the reply handler; because it
     * is read after the fact, starting a new check before the last one ends changes how a late
     * reply or timeout of the earlier check is handled.
     */
    int pendingAction = 1;
    /**
     * Privilege string from the saved user; the exact value USER hides the totals and blocks the
     * user and report screens, and any other value, including other casing, allows them.
     */
    String userPriv = "USER";
    Socket socket;
    InetSocketAddress serverAddress;

    private void initComponent() {
        // Binds views and builds the timer before setupData, because setupData calls checkPing(1),
        // which starts that timer.
        Log.d(TAG, "initComponent");
        finService = FinService.Creator.newFinService();
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));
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
        tvCloudId = rootView.findViewById(R.id.tv_cloud_id);
        tvSerialNumber = rootView.findViewById(R.id.tv_serial_number);
        tvConnectionTotalLog = rootView.findViewById(R.id.tv_connection_total_log);
        tvConnectionTotalUser = rootView.findViewById(R.id.tv_connection_total_user);
        tvConnectionLastConnected = rootView.findViewById(R.id.tv_connection_last_connected);
        lytConnectionTotalLog = rootView.findViewById(R.id.lyt_connection_total_log);
        lytConnectionTotalUser = rootView.findViewById(R.id.lyt_connection_total_user);
        // Totals start hidden; setupData shows them again for any privilege other than USER.
        lytConnectionTotalLog.setVisibility(View.GONE);
        lytConnectionTotalUser.setVisibility(View.GONE);
        lytQrcode = rootView.findViewById(R.id.lyt_qrcode);
        tvCountdown = rootView.findViewById(R.id.tv_countdown);
        tvCountdown.setText("");
        tvCountdown.setVisibility(View.GONE);
        // Watchdog for a device check: 15 000 ms in total with a tick every 1 000 ms. checkPing
        // restarts it and a matching reply or breakSocket cancels it, so onFinish runs only when
        // neither happened in time.
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            public void onTick(long millis) {
                // Formats the remaining time as (mm:ss) for the log only; with 14 000 ms left,
                // minutes 0 and seconds 14 give (00:14). The label itself keeps a fixed wait
                // message.
                String timer = String.format(Locale.getDefault(), "(%02d:%02d)", TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
                Log.d(TAG, "onTick => " + timer);
                try {
                    // getString needs the fragment to be attached; a tick arriving after it is
                    // detached throws, and the catch keeps the timer running.
                    tvCountdown.setText(getString(R.string.wr_connection_please_wait));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    // On timeout the socket is closed first, with socketConnected cleared before
                    // close so the ReadRunnable loop stops.
                    if (socket != null) {
                        socketConnected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);

                    // Timeout outcome by action: a refresh shows an alert, a dialog check shows a
                    // toast, and the log and user actions still hide the progress dialog and open
                    // their screens.
                    if (pendingAction == 1) {
                        showError("IO_WR_1");
                    } else if (pendingAction == 2 || pendingAction == 3) {
                        showErrorToast("IO_WR_1");
                    } else if (pendingAction == 4) {
                        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                        openLog();
                    } else if (pendingAction == 5) {
                        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                        openUser();
                    }

                    // Type 2 brings back the refresh icon, and the edit icon when a Wi-Fi address
                    // is known and the device is not connected, two seconds later.
                    checkLabel(2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        setupData();
        setupRecyclerViewVideo();
        setupWhatsNewWR();
        setupButton();
    }

    /**
     * Loads the saved company, device and user models and copies the connection values into
     * fields; any exception stops the remaining steps, is only printed, and leaves later fields at
     * their defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);
            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId" + " => " + appId);
            Log.d(TAG, "ipAddress" + " => " + ipAddress);
            Log.d(TAG, "port" + " => " + port);
            Log.d(TAG, "endPoint" + " => " + endPoint);
            // Temp copies start equal to the saved target, so a reinitData after a plain refresh
            // rewrites the same address and port.
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";
            serverIp = ipAddress;
            serverPort = port;
            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);
            // Null becomes an empty string so the reply comparisons in ReadRunnable never meet
            // null. Those comparisons use uppercased reply values, so a stored value with
            // lowercase letters cannot match.
            mSerialNumber = mDataCompanyWR.getSerialNumber() == null ? "" : mDataCompanyWR.getSerialNumber();
            mCloudId = mDataCompanyWR.getCloudId() == null ? "" : mDataCompanyWR.getCloudId();
            userPriv = mDataUserWR.getUserPriv();
            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);
            Log.d(TAG, "mUserPriv => " + userPriv);

            // permitAll turns off every StrictMode thread check for the calling thread, so network
            // or disk work run on the main thread is not flagged or blocked by the thread policy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            mAuth = FirebaseAuth.getInstance();
            db = FirebaseFirestore.getInstance();
            // Anonymous sign-in runs only when nobody is signed in. In that case the initFirestore
            // call in onViewCreated receives null and does nothing, and this listener calls
            // initFirestore again once sign-in completes.
            if (mAuth.getCurrentUser() == null) {
                mAuth.signInAnonymously()
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, set up Firestore with the signed-in user
                                    Log.d(TAG, "signInAnonymously:success");
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    initFirestore(user);
                                } else {
                                    Log.w(TAG, "signInAnonymously:failure", task.getException());
                                    // On failure no company document is written, and syncDevices
                                    // also skips its write while no user is signed in.
                                    initFirestore(null);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header labels, using the not-available text for empty values; deviceName is shown
     * as it is. A null value makes isEmpty throw, and the catch then skips the rest, including the
     * first device check.
     */
    private void setupData() {
        try {
            String companyName = mDataCompanyWR.getCompanyName();
            String deviceName = mDataCompanyWR.getDeviceName();
            String cloudId = mDataCompanyWR.getCloudId();
            String serialNumber = mDataCompanyWR.getSerialNumber();
            String userName = mDataUserWR.getUserName();

            if (companyName.isEmpty()) {
                companyName = getString(R.string.not_available_initial);
            }

            if (cloudId.isEmpty()) {
                cloudId = getString(R.string.not_available_initial);
            }

            if (serialNumber.isEmpty()) {
                serialNumber = getString(R.string.not_available_initial);
            }

            if (userName.isEmpty()) {
                userName = getString(R.string.not_available_initial);
            }

            tvCompanyName.setText(companyName);
            tvAppId.setText(deviceName);
            tvCloudId.setText(cloudId);
            tvSerialNumber.setText(serialNumber);
            tvEmpName.setText("Hi, " + userName);

            // Only the exact privilege USER keeps the total-log and total-user rows hidden.
            if (!userPriv.equals("USER")) {
                lytConnectionTotalLog.setVisibility(View.VISIBLE);
                lytConnectionTotalUser.setVisibility(View.VISIBLE);
            }

            // checkLabel(1) paints labels without scheduling the icons, then checkPing(1) starts
            // the first device check against the saved address.
            checkLabel(1);
            checkPing(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerViewVideo() {
        Log.d(TAG, "setupRecyclerViewVideo");
        mRecyclerViewVideo = rootView.findViewById(R.id.rv_video);
        mRecyclerViewVideo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        JSONArray arrFrcHomeVideo = new JSONArray();

        // The stored value is a JSON array of videos or the text DEFAULT; DEFAULT keeps the empty
        // array, which Gson turns into an empty list.
        String frcHomeVideo = mPreferencesHelper.getFrcHomeVideoWR();
        Log.d(TAG, "frcHomeVideo => " + frcHomeVideo);

        try {
            if (!frcHomeVideo.equals("DEFAULT")) {
                arrFrcHomeVideo = new JSONArray(frcHomeVideo);
            }

            Log.d(TAG, "arrFrcHomeVideo => " + arrFrcHomeVideo);
            Gson gson = new Gson();
            Type type = new TypeToken<List<HomeVideo>>() {
            }.getType();
            // If the stored text is not valid JSON the exception skips this assignment, and the
            // list stays the empty one created with the field.
            mHomeVideoData = gson.fromJson(arrFrcHomeVideo.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list hides both the video section and its thumbnail button.
        if (mHomeVideoData.size() == 0) {
            lytVideo.setVisibility(View.GONE);
            imgBtnThumbnail.setVisibility(View.GONE);
        }

        //set data and list adapter
        mHomeVideoAdapter = new HomeVideoAdapter(getContext(), mHomeVideoData);
        mRecyclerViewVideo.setAdapter(mHomeVideoAdapter);
        // attachToRecyclerView throws IllegalStateException when an OnFlingListener is already
        // set, so any existing one is cleared first.
        mRecyclerViewVideo.setOnFlingListener(null);
        SnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(mRecyclerViewVideo);
        // A tap on a video card hands its HomeVideo to openVideo.
        mHomeVideoAdapter.setOnItemClickListener(new HomeVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, HomeVideo obj, int pos) {
                openVideo(obj);
            }
        });
    }

    private void showConnectionEditDialog() {
        // Builds a full-screen dialog for trying another device address. Check runs action 2,
        // which only reports; Check & Save runs action 3, which also saves the address if the
        // dialog is still open when the delayed success handler runs.
        connectionEditDialog = new Dialog(getActivity());
        connectionEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connectionEditDialog.setContentView(R.layout.dialog_wr_connection_edit);
        connectionEditDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(connectionEditDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        TextInputEditText etIpAddress = connectionEditDialog.findViewById(R.id.et_ip_address);
        TextInputEditText etPort = connectionEditDialog.findViewById(R.id.et_port);
        // The address field starts with the saved address and the port field with portTemp.
        etIpAddress.setText(ipAddress);
        etPort.setText(String.valueOf(portTemp));
        ImageButton btClose = connectionEditDialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing re-runs a refresh against the saved address, so the status label
                // reflects that device rather than the last address tried.
                checkPing(1);
                connectionEditDialog.dismiss();
            }
        });
        Button btAutoIpAddress = connectionEditDialog.findViewById(R.id.bt_auto_ip);
        btAutoIpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Auto IP Clicked");
                String editedPort = etPort.getText() != null ? etPort.getText().toString() : "";

                if (!Tools.isInteger(editedPort)) {
                    Toast.makeText(getActivity(), getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    searchConnection(connectionEditDialog, Integer.valueOf(editedPort));
                }
            }
        });
        Button btCheck = connectionEditDialog.findViewById(R.id.bt_check);
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Check Clicked");
                String editedIpAddress = etIpAddress.getText() != null ? etIpAddress.getText().toString() : "";
                String editedPort = etPort.getText() != null ? etPort.getText().toString() : "";

                // Both buttons reject an empty address or a non-integer port with the same toast;
                // the address text is not checked further here, so a bad host fails later during
                // the connection.
                if (editedIpAddress.equals("") || !Tools.isInteger(editedPort)) {
                    Toast.makeText(getActivity(), getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    // act 1 becomes pendingAction 2 in checkSaveConnectionEdit, so success is only
                    // reported.
                    checkSaveConnectionEdit(connectionEditDialog, 1, editedIpAddress, Integer.valueOf(editedPort));
                }
            }
        });
        Button btSave = connectionEditDialog.findViewById(R.id.bt_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Check & Save Clicked");
                String editedIpAddress = etIpAddress.getText() != null ? etIpAddress.getText().toString() : "";
                String editedPort = etPort.getText() != null ? etPort.getText().toString() : "";

                if (editedIpAddress.equals("") || !Tools.isInteger(editedPort)) {
                    Toast.makeText(getActivity(), getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    // act 2 becomes pendingAction 3, so a success also stores the typed address.
                    checkSaveConnectionEdit(connectionEditDialog, 2, editedIpAddress, Integer.valueOf(editedPort));
                }
            }
        });
        connectionEditDialog.show();
        connectionEditDialog.getWindow().setAttributes(lp);
    }

    /* Using for cancel connection when disconnect */
    public void cancelCountDownTimer() {
        // Unlike breakSocket, this closes the socket and stops the timer immediately on the
        // calling thread and reports nothing, so no outcome for pendingAction runs.
        Log.d(TAG, "cancelCountDownTimer");
        try {
            if (socket != null) {
                socketConnected = false;
                socket.close();
                cmdObject = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Using for break connection when error */
    public void breakSocket() {
        // Called from the connect and read threads on failure; all work moves to the UI thread
        // because it touches views and the timer. Nothing happens when the fragment has no
        // activity.
        Log.d(TAG, "breakSocket");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (socket != null) {
                            socketConnected = false;
                            socket.close();
                            cmdObject = new JSONObject();
                            Log.d(TAG, "Disconnected");
                        }

                        // Cancelling the timer here keeps onFinish from reporting the same failure
                        // a second time.
                        countDownTimer.cancel();
                        tvCountdown.setText("");
                        tvCountdown.setVisibility(View.GONE);

                        // The outcome waits two seconds, then makes the same choice by action as a
                        // timeout, so callers see one failure path either way.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingAction == 1) {
                                    showError("IO_WR_1");
                                } else if (pendingAction == 2 || pendingAction == 3) {
                                    showErrorToast("IO_WR_1");
                                } else if (pendingAction == 4) {
                                    ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                    openLog();
                                } else if (pendingAction == 5) {
                                    ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                    openUser();
                                }

                                checkLabel(2);
                            }
                        }, 2000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /* Using for error notification and hide progress dialog*/
    private void showError(String errorMessage) {
        // Shows the application message for the given code as an alert and hides the progress
        // dialog, so callers need not hide it themselves.
        Log.d(TAG, "showError");
        AlerterHelper.showError(getActivity(), ZalmedorApplication.getInstance().getMessage(errorMessage));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }

    /* Using for error toast and hide progress dialog*/
    public void showErrorToast(String errorMessage) {
        // Same as showError but as a short toast, used for checks started from the connection
        // dialog.
        Log.d(TAG, "showErrorToast");
        Toast.makeText(getActivity(), ZalmedorApplication.getInstance().getMessage(errorMessage), Toast.LENGTH_SHORT).show();
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }

    public void checkLabel(int type) {
        // Refreshes the status area from the saved device model and the live Wi-Fi address. Type 1
        // only paints; type 2, used after a check ends, also re-shows icons after two seconds.
        // Both icons are hidden at once so they cannot be tapped during that wait.
        Log.d(TAG, "checkLabel");
        imgConnectionRefresh.setVisibility(View.GONE);
        imgConnectionEdit.setVisibility(View.GONE);
        try {
            int record = mDataDeviceWR.getRecord();
            int user = mDataDeviceWR.getUsers();
            String lastConnected = getString(R.string.not_available_initial);

            // The device time is read with pattern yyyyMMddHHmmss, converted to local time by
            // Tools and shown as dd/MM/yy HH:mm:ss; an empty or missing time keeps the
            // not-available text.
            if (mDataDeviceWR.getTime() != null && !mDataDeviceWR.getTime().isEmpty()) {
                DateTime dateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(mDataDeviceWR.getTime(), "yyyyMMddHHmmss").toString());
                lastConnected = dateTime.toString("dd/MM/yy HH:mm:ss");
            }

            tvConnectionTotalLog.setText(String.valueOf(record));
            tvConnectionTotalUser.setText(String.valueOf(user));
            tvConnectionLastConnected.setText(lastConnected);

            // Resets the connection target to the saved address, so after a failed dialog check
            // the next refresh goes back to the saved device. With an empty saved address the IP
            // label keeps its layout text.
            if (!ipAddress.isEmpty()) {
                serverIp = ipAddress;
                serverPort = port;
                tvIpAddress.setText(serverIp);
            }

            ipAddressWifi = Tools.getIpAddressWifi(getActivity());
            Log.d(TAG, "ipAddressWifi => " + ipAddressWifi);

            if (!ipAddressWifi.isEmpty()) {
                tvIpAddressWifi.setText(ipAddressWifi);

                // The edit icon is offered only with a known Wi-Fi address, only after a check,
                // and only while disconnected.
                if (type == 2 && !this.connectionStatus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgConnectionEdit.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
            } else {
                tvIpAddressWifi.setText(getString(R.string.not_available_initial));
            }

            // connectionStatus is set true only by the reply handler and cleared by each
            // checkPing.
            if (connectionStatus) {
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_connected));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.green_400));
                imgConnectionRefresh.setVisibility(View.GONE);
            } else {
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_disconnect));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.red_400));
            }

            // For type 2 the refresh icon returns after two seconds in both states, so the GONE
            // set just above for a connected device lasts only until then.
            if (type == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgConnectionRefresh.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the outcome of a successful check: the company record gets ipAddressTemp and portTemp,
     * the device record becomes the matching reply, and both models and connection fields are
     * reloaded from preferences. syncDevices then mirrors the device to Firestore and
     * checkLabel(2) repaints.
     */
    public void reinitData() {
        Log.d(TAG, "reinitData");
        try {
            try {
                String jsonDataCompanyWR = mPreferencesHelper.getDataCompanyWR();
                JSONObject jsonObjectCompanyWR = new JSONObject(jsonDataCompanyWR);
                Log.d(TAG, "jsonCompanyWR => " + jsonObjectCompanyWR.toString());
                // Only ip_address and port change; every other key of the stored company JSON is
                // kept. Stored text that is not a JSON object throws here and the catch skips both
                // saves, but the reload below still runs.
                jsonObjectCompanyWR.put("ip_address", ipAddressTemp);
                jsonObjectCompanyWR.put("port", portTemp);
                mPreferencesHelper.setDataCompanyWR(jsonObjectCompanyWR.toString());
                // The device record is replaced, not merged, with the text of the last matching
                // reply.
                mPreferencesHelper.setDataDeviceWR(devInfoObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            Log.d(TAG, "mDataCompanyWR => " + mDataCompanyWR.toString());
            Log.d(TAG, "mDataDeviceWR => " + mDataDeviceWR.toString());
            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId" + " => " + appId);
            Log.d(TAG, "ipAddress" + " => " + ipAddress);
            Log.d(TAG, "port" + " => " + port);
            Log.d(TAG, "endPoint" + " => " + endPoint);
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";
            // Firestore sync uses the freshly reloaded models, so it must follow the reload above.
            syncDevices();
            checkLabel(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the notice card only when the stored JSON is present and active is true; the card is
     * hidden first, so DEFAULT, a missing key or a bad color all leave it hidden.
     */
    public void setupWhatsNewWR() {
        Log.d(TAG, "setupWhatsNewWR");
        cvWhatsNew.setVisibility(View.GONE);

        try {
            String frcWhatsNewWR = mPreferencesHelper.getFrcWhatsNewWR();
            Log.d(TAG, "frcWhatsNewWR => " + frcWhatsNewWR);

            String whatsNewTitle = "";
            String whatsNewDesc = "";

            if (!frcWhatsNewWR.equals("DEFAULT")) {
                JSONObject jsonObject = new JSONObject(frcWhatsNewWR);
                boolean whatsNewActive = jsonObject.getBoolean("active");
                String whatsNewBackgroundColor = jsonObject.getString("background_color");
                String whatsNewTextColor = jsonObject.getString("text_color");
                String whatsNewBorderColor = jsonObject.getString("border_color");
                // Title and description keys take the language code as a suffix, for example
                // title_en and desc_en when the language is en.
                whatsNewTitle = jsonObject.getString("title_" + lang);
                whatsNewDesc = jsonObject.getString("desc_" + lang);

                Log.d(TAG, "whatsNewActive" + " => " + whatsNewActive);
                Log.d(TAG, "whatsNewBackgroundColor" + " => " + whatsNewBackgroundColor);
                Log.d(TAG, "whatsNewTextColor" + " => " + whatsNewTextColor);
                Log.d(TAG, "whatsNewBorderColor" + " => " + whatsNewBorderColor);
                Log.d(TAG, "whatsNewTitle" + " => " + whatsNewTitle);
                Log.d(TAG, "whatsNewDesc" + " => " + whatsNewDesc);

                if (whatsNewActive) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException on others; that happens before the card is made
                    // visible, so the catch leaves it hidden.
                    int color1 = Color.parseColor(whatsNewBackgroundColor);
                    int color2 = Color.parseColor(whatsNewTextColor);
                    int color3 = Color.parseColor(whatsNewBorderColor);
                    // The text color tints the title, its icon and the description, the border
                    // color fills the divider line, and the background color goes to the card.
                    tvWhatsNewTitle.setText(whatsNewTitle);
                    tvWhatsNewTitle.setTextColor(color2);
                    imgWhatsNewTitle.setColorFilter(color2);
                    vWhatsNewLine.setBackgroundColor(color3);
                    tvWhatsNewDesc.setText(whatsNewDesc);
                    tvWhatsNewDesc.setTextColor(color2);
                    cvWhatsNew.setVisibility(View.VISIBLE);
                    cvWhatsNew.setCardBackgroundColor(color1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a device check for the given action. Only action 1 resets the target to the saved
     * address and sets the command. Other callers set serverIp, serverPort and cmdObject before
     * calling. When the saved ipAddress is empty, no timer or connection is started, even for a
     * dialog check aimed at another address; actions 4 and 5 then open the log or user screen
     * directly.
     */
    public void checkPing(int act) {
        // Clears connectionStatus and hides both icons before starting, so only a matching reply
        // can mark the device connected again.
        Log.d(TAG, "checkPing");
        pendingAction = act;
        connectionStatus = false;
        imgConnectionRefresh.setVisibility(View.GONE);
        imgConnectionEdit.setVisibility(View.GONE);

        if (pendingAction == 1) {
            serverIp = ipAddress;
            serverPort = port;

            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "cmdObject => " + cmdObject.toString());
        }

        // Restarting the timer before launching the connect thread gives each check a fresh 15
        // seconds; any previous socket is closed by ConnectRunnable itself.
        if (!ipAddress.isEmpty()) {
            countDownTimer.cancel();
            countDownTimer.start();
            tvCountdown.setVisibility(View.VISIBLE);
            connectThread = new Thread(new ConnectRunnable());
            connectThread.start();
        } else if (pendingAction == 4 || pendingAction == 5) {
            ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);

            if (pendingAction == 4) {
                openLog();
            } else {
                openUser();
            }
        }
    }

    /**
     * Handles a tap on the log, report or user service tile. The three known ids clear connection,
     * so for them only developer mode and the automatic time and time zone checks apply; an
     * unknown id keeps connection true and an empty menu name.
     */
    public void actionServices(View v) {
        String message;
        String menuName = "";
        boolean connection = true;
        boolean enableFeature = true;
        int id = v.getId();

        if (id != R.id.lyt_services_log) {
            if (id != R.id.lyt_services_report) {
                if (id == R.id.lyt_services_user) {
                    menuName = "wr_services_user";
                    connection = false;
                }
            } else {
                menuName = "wr_services_report";
                connection = false;
            }
        } else {
            menuName = "wr_services_log";
            connection = false;
        }

        message = getString(R.string.menu_app_employee_cant_use_this_menu, Tools.getStringResourceByName(getContext(), menuName));
        boolean isDeveloperModeActive = Tools.isDevMode(getActivity());
        boolean isInternetConnected = Tools.isConnect(getActivity());
        boolean isLocationActive = Tools.isLocationEnabled(getActivity());
        boolean isTimeAutomatic = Tools.isTimeAutomatic(getActivity());
        boolean isTimeZoneAutomatic = Tools.isTimeZoneAutomatic(getActivity());

        // Checks run in order and the first failure wins: it replaces the message, opens the
        // matching system settings screen two seconds later, and blocks the feature.
        if (isDeveloperModeActive) {
            message = getString(R.string.turn_off_developer_mode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        // startActivity throws when no activity handles the settings action, so
                        // that failure is only logged.
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
            enableFeature = false;
        } else if (connection && !isInternetConnected) {
            message = getString(R.string.menu_app_turn_on_internet_connection);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
            enableFeature = false;
        } else if (connection && !isLocationActive) {
            message = getString(R.string.menu_app_turn_on_location_service);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
            enableFeature = false;
        } else if (!isTimeAutomatic) {
            message = getString(R.string.menu_app_turn_on_auto_time);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
            enableFeature = false;
        } else if (!isTimeZoneAutomatic) {
            message = getString(R.string.menu_app_turn_on_auto_time_zone);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
            enableFeature = false;
        }

        // With every check passed, the menu name picks the action; an empty name matches no case
        // and nothing happens.
        if (enableFeature) {
            switch (menuName) {
                case "wr_services_log":
                    checkOpenLog();
                    break;
                case "wr_services_user":
                    checkOpenUser();
                    break;
                case "wr_services_report":
                    openReport();
                    break;
            }
        } else {
            AlerterHelper.showWarning(getActivity(), message);
        }
    }

    /**
     * Starts a check whose success and timeout both end in openLog; a true socketConnected means a
     * check is already under way, so the tap only warns.
     */
    public void checkOpenLog() {
        Log.d(TAG, "checkOpenLog");

        if (!socketConnected) {
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "cmdObject => " + cmdObject.toString());
            // The progress dialog shown here is hidden by whichever outcome of the check runs.
            ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
            checkPing(4);
        } else {
            AlerterHelper.showWarning(getActivity(), getString(R.string.wr_connection_please_wait));
        }
    }

    /**
     * Like checkOpenLog, but the USER privilege is refused before any connection and the outcome
     * opens the user screen.
     */
    public void checkOpenUser() {
        Log.d(TAG, "checkOpenUser");

        if (!socketConnected) {
            if (!userPriv.equals("USER")) {
                try {
                    cmdObject = new JSONObject();
                    cmdObject.put("command", "get_dev_info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "cmdObject => " + cmdObject.toString());
                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
                checkPing(5);
            } else {
                String menuName = Tools.getStringResourceByName(getContext(), "wr_services_user");
                String message = getString(R.string.menu_app_employee_cant_use_this_menu, menuName);
                AlerterHelper.showWarning(getActivity(), message);
            }
        } else {
            AlerterHelper.showWarning(getActivity(), getString(R.string.wr_connection_please_wait));
        }
    }

    public void openLog() {
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the screen already on the back stack
        // instead of stacking another; clickFrom is passed as home.
        Log.d(TAG, "openLog");
        Intent intent = new Intent(getActivity(), WRLogOfflineModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("clickFrom", "home");
        startActivity(intent);
    }

    public void openUser() {
        Log.d(TAG, "openUser");
        Intent intent = new Intent(getActivity(), WRUserOfflineModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("clickFrom", "home");
        startActivity(intent);
    }

    public void openReport() {
        // Opens the report screen with no device check; it is blocked while a check holds the
        // socket and for the USER privilege.
        Log.d(TAG, "openReport");

        if (!socketConnected) {
            if (!userPriv.equals("USER")) {
                Intent intent = new Intent(getActivity(), WRReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("clickFrom", "home");
                startActivity(intent);
            } else {
                String menuName = Tools.getStringResourceByName(getContext(), "wr_services_report");
                String message = getString(R.string.menu_app_employee_cant_use_this_menu, menuName);
                AlerterHelper.showWarning(getActivity(), message);
            }
        } else {
            AlerterHelper.showWarning(getActivity(), getString(R.string.wr_connection_please_wait));
        }
    }

    /**
     * Type 1 tries the YouTube app through the vnd.youtube scheme with the item's extra id, then
     * Chrome with the URL, then any browser; other types start at Chrome. Each fallback runs only
     * on ActivityNotFoundException.
     */
    public void openVideo(HomeVideo item) {
        int videoType = item.getType();
        String videoExtraId = item.getExtraId();
        String videoUrl = item.getUrl();

        Intent intentPlayApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoExtraId));
        intentPlayApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intentPlayChrome = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        intentPlayChrome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentPlayChrome.setPackage("com.android.chrome");

        if (videoType == 1) {
            try {
                startActivity(intentPlayApp);
            } catch (ActivityNotFoundException ex) {
                try {
                    startActivity(intentPlayChrome);
                } catch (ActivityNotFoundException ex1) {
                    // Clearing the package lets the system pick any activity that handles the URL.
                    intentPlayChrome.setPackage(null);
                    startActivity(intentPlayChrome);
                }
            }
        } else {
            try {
                startActivity(intentPlayChrome);
            } catch (ActivityNotFoundException ex2) {
                intentPlayChrome.setPackage(null);
                startActivity(intentPlayChrome);
            }
        }
    }

    public void setupButton() {
        // Wires the status icons and QR entry: refresh re-checks the saved address, edit opens the
        // connection dialog, and the QR layout hands off to WRQRActivity.navigate.
        Log.d(TAG, "setupButton");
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
        lytQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WRQRActivity.navigate(getActivity());
            }
        });
    }

    public void searchConnection(Dialog dialog, int port) {
        Log.d(TAG, "searchConnection");
    }

    public void checkSaveConnectionEdit(Dialog dialog, int act, String editedIpAddress, int editedPort) {
        // Points the next connection at the typed address and sets the command, then starts the
        // check with pendingAction 2 for act 1 or 3 for act 2; an empty address does nothing.
        Log.d(TAG, "checkSaveConnectionEdit");
        Log.d(TAG, "act => " + act);
        Log.d(TAG, "editedIpAddress => " + editedIpAddress);
        Log.d(TAG, "editedPort => " + editedPort);

        if (!editedIpAddress.isEmpty()) {
            pendingAction = 2;
            serverIp = editedIpAddress;
            serverPort = editedPort;

            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "cmdObject => " + cmdObject.toString());

            if (act == 2) {
                pendingAction = 3;
            }

            // The progress dialog is hidden by the toast paths on failure or by the delayed
            // success handler.
            ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
            checkPing(pendingAction);
        }
    }

    public void initFirestore(FirebaseUser firebaseUser) {
        // With a signed-in user, sets the path fields syncDevices needs and merges the company
        // details into wrs/<appName>/companys/<companyId>. SetOptions.merge keeps fields already
        // in the document that this map does not name.
        Log.d(TAG, "initFirestore");
        Log.d(TAG, "firebaseUser => " + firebaseUser);
        if (firebaseUser != null) {
            appName = "revo";

            if (mDataCompanyWR.getAppId() == 1) {
                appName = "revo";
            }

            companyDocId = String.valueOf(mDataCompanyWR.getCompanyId());
            cloudId = mDataCompanyWR.getCloudId();
            companyDocRef = db.collection("wrs").document(appName).collection("companys").document(companyDocId);
            // This local map shadows the Firestore field named db for the rest of the method; the
            // document lookup above was made with the field.
            Map<String, Object> db = new HashMap<String, Object>();
            db.put("company_id", mDataCompanyWR.getCompanyId());
            db.put("company_name", mDataCompanyWR.getCompanyName());
            db.put("company_email", mDataCompanyWR.getCompanyEmail());
            db.put("company_address", mDataCompanyWR.getCompanyAddress());
            db.put("contact_name", mDataCompanyWR.getContactName());
            companyDocRef.set(db, SetOptions.merge());
        }
    }

    public void syncDevices() {
        // Merges device fields into devices/<cloudId> under the company document, only while a
        // Firebase user is signed in. It relies on appName, companyDocId and cloudId from
        // initFirestore; until that has run with a user they keep their empty initial values.
        Log.d(TAG, "syncDevices");
        if (mAuth.getCurrentUser() != null) {
            deviceDocRef = db.collection("wrs").document(appName).collection("companys").document(companyDocId).collection("devices").document(cloudId);
            Map<String, Object> db = new HashMap<String, Object>();
            db.put("cloud_id", mDataCompanyWR.getCloudId());
            db.put("serial_number", mDataCompanyWR.getSerialNumber());
            // Status comes from the company model; firmware, record count, time and user count
            // come from the device model saved by reinitData.
            db.put("status", mDataCompanyWR.getStatus());
            db.put("fw", mDataDeviceWR.getFw());
            db.put("record", mDataDeviceWR.getRecord());
            db.put("time", mDataDeviceWR.getTime());
            db.put("users", mDataDeviceWR.getUsers());
            deviceDocRef.set(db, SetOptions.merge());
        }
    }

    /**
     * Runs on its own thread for each check: closes any previous socket, connects with the
     * 2-second timeout, sends cmdObject through a WriteRunnable and starts a ReadRunnable for
     * replies. Every caught failure goes to breakSocket.
     */
    class ConnectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => " + serverIp);
                Log.d(TAG, "SERVER_PORT => " + serverPort);
                // Constructing the address tries to resolve a host name here, off the UI thread;
                // an unresolvable name leaves it unresolved and connect then throws
                // UnknownHostException.
                serverAddress = new InetSocketAddress(serverIp, serverPort);
                // Clearing socketConnected before closing the old socket stops the old reader
                // loop.
                if (socket != null) {
                    socketConnected = false;
                    socket.close();
                }
                socket = new Socket();
                // Linger on with a zero timeout makes close reset the connection and drop unsent
                // data instead of a graceful shutdown, so closes after a reply or timeout return
                // at once.
                socket.setSoLinger(true, 0);
                socket.connect(serverAddress, connectTimeout);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Set before the reader starts; otherwise the ReadRunnable loop condition would be
                // false and it would exit at once.
                socketConnected = true;

                if (getActivity() != null) {
                    // The command is read on the UI thread, where callers change cmdObject, and
                    // the write itself goes to a separate thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Connected");
                            final String msg = cmdObject.toString();
                            Log.d(TAG, "message => " + msg);

                            if (!msg.isEmpty()) {
                                writeThread = new Thread(new WriteRunnable(msg));
                                writeThread.start();
                            }
                        }
                    });
                }

                readThread = new Thread(new ReadRunnable());
                readThread.start();
            } catch (ConnectException ce) {
                Log.d(TAG, "ConnectException: " + ce.toString());
                breakSocket();
                ce.printStackTrace();
            } catch (UnknownHostException uhe) {
                Log.d(TAG, "UnknownHostException: " + uhe.toString());
                breakSocket();
                uhe.printStackTrace();
            } catch (NoRouteToHostException nrte) {
                Log.d(TAG, "NoRouteToHostException: " + nrte.toString());
                breakSocket();
                nrte.printStackTrace();
            } catch (SocketException se) {
                Log.d(TAG, "SocketException: Sorry Fail to connect " + se.toString());
                breakSocket();
                se.printStackTrace();
            } catch (IOException ioe) {
                Log.d(TAG, "IOException: " + ioe.toString());
                breakSocket();
                ioe.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.toString());
                breakSocket();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one command through the current socket's writer, without a trailing newline, and
     * flushes so it leaves at once.
     */
    class WriteRunnable implements Runnable {
        private String message;

        WriteRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            output.write(this.message);
            output.flush();

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "client: " + message);
                        // Clearing cmdObject on the UI thread after sending means a later
                        // connection sends {} unless a caller sets a new command.
                        cmdObject = new JSONObject();
                    }
                });
            }
        }
    }

    /**
     * Reads newline-ended reply lines until socketConnected goes false, handing each to the UI
     * thread. A null line, meaning the device closed the stream, or a detached fragment goes to
     * breakSocket; an IOException, such as reading a socket closed by another path, just ends the
     * loop.
     */
    class ReadRunnable implements Runnable {
        @Override
        public void run() {
            while (socketConnected) {
                try {
                    final String line = input.readLine();
                    if ((line != null) && (getActivity() != null)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + line);

                                boolean enableFeature = false;

                                try {
                                    // Each reply must be one JSON object on one line; a line that
                                    // is not JSON is dropped through the JSONException catch and
                                    // the timer keeps running.
                                    JSONObject jsonObjectCmd = new JSONObject(line);
                                    String cmd = "";

                                    if (jsonObjectCmd.has("command")) {
                                        cmd = jsonObjectCmd.getString("command");
                                    }

                                    Log.d(TAG, "jsonObjectCmd => " + jsonObjectCmd);
                                    // Both holders are cleared for every line, so only the current
                                    // line can fill them.
                                    devInfoObject = new JSONObject();
                                    userInfoObject = new JSONObject();

                                    if (!cmd.isEmpty()) {
                                        if (cmd.equals("get_dev_info")) {
                                            String cmdDevSn = "";
                                            String cmdDevBsSn = "";

                                            if (jsonObjectCmd.has("dev_sn")) {
                                                cmdDevSn = jsonObjectCmd.getString("dev_sn").toUpperCase();
                                            }

                                            if (jsonObjectCmd.has("dev_bs_sn")) {
                                                cmdDevBsSn = jsonObjectCmd.getString("dev_bs_sn").toUpperCase();
                                            }

                                            Log.d(TAG, "cmdDevSn => " + cmdDevSn);
                                            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
                                            Log.d(TAG, "cmdDevBsSn => " + cmdDevBsSn);
                                            Log.d(TAG, "mCloudId => " + mCloudId);
                                            boolean checkSn = false;
                                            boolean checkCloudId = false;

                                            // dev_sn takes priority: when it is non-empty,
                                            // dev_bs_sn is not looked at even if dev_sn does not
                                            // match. Both are uppercased but the saved values are
                                            // not, so a reply dev_sn of ab12 matches a saved AB12,
                                            // while a saved ab12 never matches.
                                            if (!cmdDevSn.equals("")) {
                                                if (cmdDevSn.equals(mSerialNumber)) {
                                                    enableFeature = true;
                                                    checkSn = true;
                                                }
                                            } else if (!cmdDevBsSn.equals("")) {
                                                if (cmdDevBsSn.equals(mCloudId)) {
                                                    enableFeature = true;
                                                    checkCloudId = true;
                                                }
                                            }

                                            Log.d(TAG, "checkSn => " + checkSn);
                                            Log.d(TAG, "checkCloudId => " + checkCloudId);

                                            // Only a matching identity keeps the whole reply line
                                            // for reinitData to store.
                                            if (checkSn || checkCloudId) {
                                                enableFeature = true;
                                                devInfoObject = new JSONObject(line);
                                            }
                                        } else if (cmd.equals("get_user_info")) {
                                            userInfoObject = new JSONObject(line);
                                            enableFeature = true;
                                        }
                                    }

                                    // A non-matching or unknown reply leaves the connection and
                                    // timer running until the timer or another line ends the
                                    // check.
                                    if (enableFeature) {
                                        countDownTimer.cancel();
                                        tvCountdown.setText("");
                                        tvCountdown.setVisibility(View.GONE);

                                        if (pendingAction == 1) {
                                            // A refresh success saves and repaints at once.
                                            connectionStatus = true;
                                            reinitData();
                                        } else if (pendingAction == 2 || pendingAction == 3) {
                                            // A dialog success waits two seconds, then toasts;
                                            // only action 3 with the dialog still open copies the
                                            // tested address into the temp fields before
                                            // reinitData saves it. Action 2 never saves.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), getString(R.string.wr_connection_status_connected), Toast.LENGTH_SHORT).show();
                                                    ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);

                                                    if (connectionEditDialog != null && connectionEditDialog.isShowing()) {
                                                        if (pendingAction == 3) {
                                                            connectionStatus = true;
                                                            ipAddressTemp = serverIp;
                                                            portTemp = serverPort;
                                                            reinitData();
                                                            connectionEditDialog.dismiss();
                                                        }
                                                    }
                                                }
                                            }, 2000);
                                        } else if (pendingAction == 4) {
                                            // The log and user actions save first, then open their
                                            // screen two seconds later.
                                            connectionStatus = true;
                                            reinitData();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                                    openLog();
                                                }
                                            }, 2000);
                                        } else if (pendingAction == 5) {
                                            connectionStatus = true;
                                            reinitData();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                                                    openUser();
                                                }
                                            }, 2000);
                                        }

                                        // Closing after any accepted reply ends this connection;
                                        // clearing socketConnected first stops the read loop.
                                        if (socket != null) {
                                            socketConnected = false;
                                            socket.close();
                                            Log.d(TAG, "Disconnected");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The null or detached case reports failure through breakSocket, then
                        // closes the socket here as well.
                        breakSocket();
                        socketConnected = false;
                        socket.close();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wr_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initData loads the models and starts sign-in, initComponent builds the
        // views and runs the first check, and initFirestore then writes the company document if a
        // user is already signed in.
        initData();
        initComponent();
        initFirestore(mAuth.getCurrentUser());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        try {
            // A connection dialog left open is dismissed on every resume.
            if (connectionEditDialog != null && connectionEditDialog.isShowing()) {
                connectionEditDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
