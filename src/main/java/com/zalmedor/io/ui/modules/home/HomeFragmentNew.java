/*
 * Builds a home screen from the signed-in user record and JSON strings cached in preferences, and
 * sends taps to other screens or to three network calls. onViewCreated runs initData, which loads
 * the user record, before initComponent binds the views and runs the setup methods and some checks
 * once; onResume re-runs the history list and the checks that show or hide cards. Guarded taps
 * first pass ordered role and device checks. The daily report, feature and SOS requests share one
 * progress dialog and end in a showSuccessful method or in showError, which rolls back the SOS
 * interval record only when showErrorSos is set.
 */
package com.zalmedor.io.ui.modules.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DailyReports;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.HomeAttendanceHistory;
import com.zalmedor.io.data.model.HomeVideo;
import com.zalmedor.io.data.model.ScheduleFlexibleAndNonShift;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.helper.StartSnapHelper;
import com.zalmedor.io.ui.main.MainActivityNew;
import com.zalmedor.io.ui.main.WRSampleActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListActivity;
import com.zalmedor.io.ui.modules.ewa.EwaWebView;
import com.zalmedor.io.ui.modules.facerecognition.FaceRecognitionActivity;
import com.zalmedor.io.ui.modules.facerecognition.FaceVerificationActivity;
import com.zalmedor.io.ui.modules.facerecognition.SampleFaceRecognitionActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.offlinemode.MainOfflineModeActivity;
import com.zalmedor.io.ui.modules.phoneverification.PhoneVerificationLandingActivity;
import com.zalmedor.io.ui.modules.scanid.ScanIdActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.AppExecutors;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.NetworkConnectivity;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.skyfishjy.library.RippleBackground;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Holds a reference for each view it changes, most found once from rootView in initComponent, plus
 * the state that the schedule card, the SOS flow and the feature card share between methods and
 * listeners; none of these fields are usable before onViewCreated has run.
 */
public class HomeFragmentNew extends Fragment {
    private static final String TAG = HomeFragmentNew.class.getSimpleName();
    public static String TITLE = "";
    /**
     * User record loaded by initData; the setup, check and action methods read role, feature flags
     * and employee fields from it, so it must be set before initComponent runs.
     */
    private DataUser mDataUser;
    private FinService finService;
    /**
     * Inflated layout kept by onCreateView; every findViewById in this class searches this view
     * rather than getView().
     */
    private View rootView;
    /**
     * One dialog shared by the daily report, feature and SOS requests; each request shows it, and
     * either its showSuccessful method or showError stops it.
     */
    private ProgressDialog mProgressDialog;

    private ImageView imgLogo;
    private TextView tvCompanyName;
    private TextView tvEmpName;
    private LinearLayout lytVideo;
    private ImageButton imgBtnThumbnail;
    private RecyclerView mRecyclerViewVideo;
    private HomeVideoAdapter mHomeVideoAdapter;
    /**
     * Starts as an empty list so the size check in setupRecyclerViewVideo still works when parsing
     * throws and leaves this value in place.
     */
    private List<HomeVideo> mHomeVideoData = new ArrayList<>();
    private CardView cvAttendanceHistory;
    private RecyclerView mRecyclerViewAttendanceHistory;
    private HomeAttendanceHistoryAdapter mHomeAttendanceHistoryAdapter;
    /**
     * Full parsed scan interval list, from which setupRecyclerViewAttendanceHistory copies at most
     * five entries belonging to the signed-in employee.
     */
    private List<HomeAttendanceHistory> mHomeAttendanceHistoryData = new ArrayList<>();
    private LinearLayout lytServicesScanQr;
    private LinearLayout lytServicesMyQr;
    private LinearLayout lytServicesMyAttendance;
    private LinearLayout lytServicesEmployeeAttendance;
    private LinearLayout lytServicesEmployeeList;
    private LinearLayout lytServicesSeeAll;
    private LinearLayout lytOfflineMode;
    private LinearLayout lytFaceVerification;
    private LinearLayout lytFaceRecognition;
    private LinearLayout lytFaceRecognitionSample;
    private CardView cvWhatsNew;
    private TextView tvWhatsNewTitle;
    private ImageView imgWhatsNewTitle;
    private TextView tvWhatsNewDesc;
    private View vWhatsNewLine;
    private CardView cvDueDate;
    private TextView tvDueDate;
    private LinearLayout lytSos;
    private RippleBackground rbSos;
    /**
     * Created in initComponent with the host activity; checkOfflineMode asks it for connectivity
     * and receives the answer through actionCheckOfflineMode.
     */
    private NetworkConnectivity networkConnectivity;
    private LinearLayout lytSchedule;
    private TextView tvScheduleLabel1;
    private TextView tvScheduleLabel2;
    private TextView tvScheduleLabel3;
    private TextView tvScheduleLabel3Ph;
    private TextView tvScheduleLabel4;
    private TextView tvScheduleLabel5;
    private LinearLayout lytScheduleScanIn;
    private LinearLayout lytScheduleScanOut;
    private TextView tvScheduleScanIn;
    private TextView tvScheduleScanOut;
    private TextView tvScheduleScanInRange;
    private TextView tvScheduleScanOutRange;
    private TextView tvScheduleScanInLabel;
    private TextView tvScheduleScanOutLabel;
    private NestedScrollView nested_scroll_view;
    private ImageButton bt_toggle_schedule;
    private View lyt_expand_schedule;
    private LinearLayout lytEwa;
    private TextView tvEwaTitle;
    private TextView tvEwaSubTitle;
    private ImageView imgEwaHomeIcon;
    private ImageView imgEwaArrowIcon;
    private ImageView imgEwaLogo;
    private CardView cvPhoneVerification;
    private LinearLayout lytPhoneVerification;
    private ImageView imgPhoneVerification;
    private LinearLayout lytWrrSample;
    private LinearLayout lytDailyReport;
    private ImageButton bt_toggle_daily_report;
    private View lyt_expand_daily_report;
    private MaterialRippleLayout lytDailyReportCheck;
    private TextView tvDailyReportLastCheck;
    private RecyclerView mRecyclerViewDailyReport;
    private HomeDailyReportAdapter mHomeDailyReportAdapter;
    /**
     * Replaced by each successful parse in checkDailyReport; when parsing throws, the previous
     * list is handed to the new adapter again.
     */
    private List<DailyReports> mDailyReports = new ArrayList<>();
    private LinearLayout lytNoData;

    // Values
    private PreferencesHelper mPreferencesHelper;
    /**
     * Read once when the fragment is constructed. It is appended to JSON keys such as "title_" +
     * lang and "ewa_title_" + lang, so the cached configs need a key for each language value the
     * app can report, and the value "in" switches the schedule card to its second weekday table
     * and to getNameScheduleId.
     */
    private String lang = Tools.getLanguage();
    private long mSosAccelMin = 20;
    private long mSosShakeCount = 3;
    /**
     * Reset to 0 and false after every SOS response, success or error; processSos sets
     * mStateShakeSOS to true while its request is pending.
     */
    private long mShakeCount = 0;
    private boolean mStateShakeSOS = false;
    /**
     * Both go into each SOS request and each SOS interval record; records are matched on emp_pin
     * and this type id only, so a different source value does not start a separate interval.
     */
    private int mSosTypeId = 1;
    private int mSosSource = 1;
    /**
     * Copied from the user record at the end of setupData; if an earlier step there throws they
     * keep these initial values. empPin is the key the SOS interval records are matched on.
     */
    private int empId = 0;
    private String empPin = "";
    /**
     * Time of the last SOS attempt, overwritten by validateSos just before the interval check;
     * showError hands it to deleteSosInterval when a failed SOS is rolled back.
     */
    private String appDateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");
    /**
     * mAppHaveFace1 is the user record's face flag and mAppHaveFace2 the effective one: the
     * preference value, raised to 1 whenever the record says 1.
     */
    private int mAppHaveFace1 = 0;
    private int mAppHaveFace2 = 0;

    // Schedule
    private List<HomeAttendanceHistory> mHomeAttendanceHistoryDataSchedule = new ArrayList<>();
    /**
     * Results of the last checkSchedule search over mHomeAttendanceHistoryDataSchedule, read by
     * the scan-in and scan-out tap listeners. hasScanOut is only reassigned when a scan-in was
     * found, and both stay false when the schedule card is never filled.
     */
    boolean hasScanIn = false;
    boolean hasScanOut = false;

    // Ewa
    private String mEwaTitle = "";
    /**
     * Cached by checkEwa on every resume, even when the card stays hidden, and passed to the web
     * view once the check request returns a redirect URL.
     */
    private boolean mEwaFloatingButton = false;

    /**
     * Instance constants handed to the scanner and face activities. The scanner is started through
     * the host activity, so its result arrives in that activity rather than in this fragment.
     */
    public final int REQUEST_CODE_SCANME = 65535;
    public final int REQUEST_CODE_FACE_VERIFICATION = 2;
    public final int REQUEST_CODE_FACE_RECOGNITION = 3;

    /**
     * Set true only by processSos and false by the daily report and feature requests, so showError
     * can tell whether the request that failed was an SOS.
     */
    private boolean showErrorSos = false;

    /**
     * Spotlight
     */
    private static final String SHOWCASE_ID = HomeFragmentNew.class.getSimpleName();
    /**
     * SHOWCASE_ID is given to the showcase library, which uses it to remember that this sequence
     * has already been shown. The sequence itself is built in setupPresentShowcaseSequence during
     * initComponent; presentShowcaseSequence only starts it.
     */
    MaterialShowcaseSequence showcaseSequence;

    /**
     * Keeps the inflated view in rootView, which every later lookup relies on; attachToRoot is
     * false because the fragment manager adds the view to the container itself.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        return rootView;
    }

    /**
     * initData must run first: the setup and check methods started by initComponent read
     * mPreferencesHelper and mDataUser, which initData creates.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
        initComponent();
    }

    /**
     * Runs after onViewCreated, so the face, phone, feature and offline cards hidden by the setup
     * methods are first shown or kept hidden here, and again each time the user returns from
     * another screen. One try wraps all six calls, so an exception in one of them skips the checks
     * after it for this pass.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        try {
            setupRecyclerViewAttendanceHistory();
            checkOfflineMode();
            checkFaceVerification();
            checkFaceRecognition();
            checkEwa();
            checkPhoneVerification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Loads the stored user record and combines the two face flags. Example: record 1 and
     * preference 0 give mAppHaveFace2 = 1; record 0 and preference 1 keep 1; both 0 keep 0. Any
     * exception, including an absent record, is only logged and leaves the defaults.
     */
    private void initData() {
        Log.d(TAG, "initData");
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mAppHaveFace1 = mDataUser.getAppHaveFace();
            Log.d(TAG, "mAppHaveFace1 1 => " + mAppHaveFace1);
            mAppHaveFace2 = mPreferencesHelper.getAppHaveFace();
            Log.d(TAG, "mAppHaveFace2 1 => " + mAppHaveFace2);

            if (mAppHaveFace1 == 1) {
                mAppHaveFace2 = 1;
            }

            Log.d(TAG, "mAppHaveFace1 2 => " + mAppHaveFace1);
            Log.d(TAG, "mAppHaveFace2 2 => " + mAppHaveFace2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the views before anything else because every setup and check method below writes to
     * them.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();

        DialogFactory dialogFactory = new DialogFactory();
        // Created once here; the request methods only show and stop this same instance.
        mProgressDialog = dialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        imgLogo = rootView.findViewById(R.id.img_logo);
        tvCompanyName = rootView.findViewById(R.id.tv_company_name);
        tvEmpName = rootView.findViewById(R.id.tv_emp_name);

        lytVideo = rootView.findViewById(R.id.lyt_video);
        imgBtnThumbnail = rootView.findViewById(R.id.img_btn_thumbnail);

        cvAttendanceHistory = rootView.findViewById(R.id.cv_attendance_history);

        lytServicesScanQr = rootView.findViewById(R.id.lyt_services_scan_qr);
        lytServicesMyQr = rootView.findViewById(R.id.lyt_services_my_qr);
        lytServicesMyAttendance = rootView.findViewById(R.id.lyt_services_my_attendance);
        lytServicesEmployeeAttendance = rootView.findViewById(R.id.lyt_services_employee_attendance);
        lytServicesEmployeeList = rootView.findViewById(R.id.lyt_services_employee_list);
        lytServicesSeeAll = rootView.findViewById(R.id.lyt_services_see_all);

        lytOfflineMode = rootView.findViewById(R.id.lyt_offline_mode);

        lytFaceVerification = rootView.findViewById(R.id.lyt_face_verification);
        lytFaceRecognition = rootView.findViewById(R.id.lyt_face_recognition);
        lytFaceRecognitionSample = rootView.findViewById(R.id.lyt_face_recognition_sample);

        // What's New
        cvWhatsNew = rootView.findViewById(R.id.cv_whats_new);
        tvWhatsNewTitle = rootView.findViewById(R.id.tv_whats_new_title);
        imgWhatsNewTitle = rootView.findViewById(R.id.img_whats_new_title);
        vWhatsNewLine = rootView.findViewById(R.id.v_whats_new_line);
        tvWhatsNewDesc = rootView.findViewById(R.id.tv_whats_new_desc);

        // Due Date
        cvDueDate = rootView.findViewById(R.id.cv_due_date);
        tvDueDate = rootView.findViewById(R.id.tv_due_date);

        lytSos = rootView.findViewById(R.id.lyt_sos);
        rbSos = rootView.findViewById(R.id.rb_sos);
        networkConnectivity = new NetworkConnectivity(new AppExecutors(), getActivity());

        // Schedule
        lytSchedule = rootView.findViewById(R.id.lyt_schedule);
        tvScheduleLabel1 = rootView.findViewById(R.id.tv_schedule_label_1);
        tvScheduleLabel2 = rootView.findViewById(R.id.tv_schedule_label_2);
        tvScheduleLabel3 = rootView.findViewById(R.id.tv_schedule_label_3);
        tvScheduleLabel3Ph = rootView.findViewById(R.id.tv_schedule_label_3_ph);
        tvScheduleLabel4 = rootView.findViewById(R.id.tv_schedule_label_4);
        tvScheduleLabel5 = rootView.findViewById(R.id.tv_schedule_label_5);
        lytScheduleScanIn = rootView.findViewById(R.id.lyt_schedule_scan_in);
        lytScheduleScanOut = rootView.findViewById(R.id.lyt_schedule_scan_out);
        tvScheduleScanIn = rootView.findViewById(R.id.tv_schedule_scan_in);
        tvScheduleScanOut = rootView.findViewById(R.id.tv_schedule_scan_out);
        tvScheduleScanInRange = rootView.findViewById(R.id.tv_schedule_scan_in_range);
        tvScheduleScanOutRange = rootView.findViewById(R.id.tv_schedule_scan_out_range);
        tvScheduleScanInLabel = rootView.findViewById(R.id.tv_schedule_scan_in_label);
        tvScheduleScanOutLabel = rootView.findViewById(R.id.tv_schedule_scan_out_label);

        nested_scroll_view = rootView.findViewById(R.id.nested_scroll_view);
        bt_toggle_schedule = rootView.findViewById(R.id.bt_toggle_schedule);
        lyt_expand_schedule = rootView.findViewById(R.id.lyt_expand_schedule);

        // FRC Ewa
        lytEwa = rootView.findViewById(R.id.lyt_ewa);
        tvEwaTitle = rootView.findViewById(R.id.tv_ewa_title);
        tvEwaSubTitle = rootView.findViewById(R.id.tv_ewa_sub_title);
        imgEwaHomeIcon = rootView.findViewById(R.id.img_ewa_home_icon);
        imgEwaArrowIcon = rootView.findViewById(R.id.img_ewa_arrow_icon);
        imgEwaLogo = rootView.findViewById(R.id.img_ewa_logo);

        // Phone Verification
        cvPhoneVerification = rootView.findViewById(R.id.cv_phone_verification);
        lytPhoneVerification = rootView.findViewById(R.id.lyt_phone_verification);
        imgPhoneVerification = rootView.findViewById(R.id.img_phone_verification);

        // WRR Sample
        lytWrrSample = rootView.findViewById(R.id.lyt_wrr_sample);

        // Daily Report
        lytDailyReport = rootView.findViewById(R.id.lyt_daily_report);
        bt_toggle_daily_report = rootView.findViewById(R.id.bt_toggle_daily_report);
        lyt_expand_daily_report = rootView.findViewById(R.id.lyt_expand_daily_report);
        lytDailyReportCheck = rootView.findViewById(R.id.lyt_daily_report_check);
        tvDailyReportLastCheck = rootView.findViewById(R.id.tv_daily_report_last_check);
        lytNoData = rootView.findViewById(R.id.lyt_no_data);

        // Order matters: the setup methods hide their cards and attach listeners before the check
        // methods decide what is visible, and the showcase is built last because it targets the
        // service layouts found above. checkOfflineMode, the face checks, checkEwa and
        // checkPhoneVerification are left to onResume.
        setupData();
        setupRecyclerViewVideo();
        setupRecyclerViewAttendanceHistory();
        setupWhatsNew();
        setupDueDate();
        setupSos();
        setupOfflineMode();
        setupFaceVerification();
        setupFaceRecognition();
        setupEwa();
        setupPhoneVerification();
        setupWrrSample();
        setupDailyReport();
        checkSchedule();
        checkScreen();
        checkDailyReport();

        setupPresentShowcaseSequence();
    }

    /**
     * Fills the header from the user record. The logo URL is fetched only when it is non-null,
     * non-empty and neither "-" nor "no-image.png"; otherwise, and also when the download fails,
     * the bundled drawable is shown instead.
     */
    @SuppressLint("DefaultLocale")
    private void setupData() {

        try {
            String companyLogo = mDataUser.getDataCompany().getLogoApp();
            String companyName = mDataUser.getDataCompany().getCompanyName();
            String empName = mDataUser.getDataEmp().getEmpName();

            if (companyLogo != null && !companyLogo.isEmpty() && !companyLogo.equals("-") && !companyLogo.equals("no-image.png")) {

                // The request decodes the image within 128 by 128 pixels; the response handler
                // then stretches it to exactly 100 by 100, so the aspect ratio is not kept, and
                // sets the view's layout size to 100 pixels to match.
                AndroidNetworking.get(companyLogo)
                        .setTag("companyLogo")
                        .setPriority(Priority.HIGH)
                        .setBitmapMaxHeight(128)
                        .setBitmapMaxWidth(128)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build()
                        .getAsBitmap(new BitmapRequestListener() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.d(TAG, "onResponse companyLogo");
                                Log.d(TAG, "bitmap => " + bitmap);

                                // filter false scales without smoothing. Example: a decoded 128 by
                                // 64 logo becomes 100 by 100, so its width shrinks by a factor of
                                // 0.78 and its height grows by 1.56.
                                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 100,100, false);
                                imgLogo.setImageBitmap(resized);

                                try {
                                    // Kept in its own try so a failure while resizing the view
                                    // still leaves the scaled bitmap already set on it.
                                    imgLogo.getLayoutParams().height = 100;
                                    imgLogo.getLayoutParams().width = 100;
                                    imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.d(TAG, "onError companyLogo");
                                Log.d(TAG, "error => " + anError);
                                imgLogo.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
                            }
                        });
            } else {
                Log.d(TAG, "companyLogo empty");
                imgLogo.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
            }

            // Set right away, independent of the logo request, which completes later.
            tvCompanyName.setText(companyName);
            tvEmpName.setText("Hi, " + empName);

            // Assigned last inside the try, so a failure above leaves the initial values in place;
            // the SOS interval methods compare against empPin.
            empId = mDataUser.getDataEmp().getEmpId();
            empPin = mDataUser.getDataEmp().getEmpPin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the horizontal video carousel from the cached video JSON. The value "DEFAULT" means
     * nothing is cached and leaves an empty array, which Gson turns into an empty list, so the
     * section is hidden.
     */
    private void setupRecyclerViewVideo() {
        Log.d(TAG, "setupRecyclerViewVideo");
        mRecyclerViewVideo = rootView.findViewById(R.id.rv_video);
        mRecyclerViewVideo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        JSONArray arrFrcHomeVideo = new JSONArray();
        String frcHomeVideo = mPreferencesHelper.getFrcHomeVideo();
        Log.d(TAG, "frcHomeVideo => " + frcHomeVideo);

        try {
            if (!frcHomeVideo.equals("DEFAULT")) {
                arrFrcHomeVideo = new JSONArray(frcHomeVideo);
            }

            Log.d(TAG, "arrFrcHomeVideo => " + arrFrcHomeVideo);

            Gson gson = new Gson();
            Type type;
            type = new TypeToken<List<HomeVideo>>() {
            }.getType();

            // If the cached string is not valid JSON the exception skips this line, and
            // mHomeVideoData keeps its earlier value, an empty list on first use.
            mHomeVideoData = gson.fromJson(arrFrcHomeVideo.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the section and its thumbnail button are hidden when there is nothing to show.
        if (mHomeVideoData.size() == 0) {
            lytVideo.setVisibility(View.GONE);
            imgBtnThumbnail.setVisibility(View.GONE);
        }

        mHomeVideoAdapter = new HomeVideoAdapter(getContext(), mHomeVideoData);
        mRecyclerViewVideo.setAdapter(mHomeVideoAdapter);
        // SnapHelper.attachToRecyclerView throws when the RecyclerView already has an
        // OnFlingListener, so any existing one is cleared before the helper is attached.
        mRecyclerViewVideo.setOnFlingListener(null);

        new StartSnapHelper().attachToRecyclerView(mRecyclerViewVideo);

        mHomeVideoAdapter.setOnItemClickListener(new HomeVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, HomeVideo obj, int position) {
                openVideo(obj);
            }
        });
    }

    /**
     * Fills the recent attendance card from the cached scan interval JSON, creating a new layout
     * manager and adapter on each call.
     */
    private void setupRecyclerViewAttendanceHistory() {
        Log.d(TAG, "setupRecyclerViewAttendanceHistory");
        mRecyclerViewAttendanceHistory = rootView.findViewById(R.id.rv_attendance_history);
        mRecyclerViewAttendanceHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewAttendanceHistory.setHasFixedSize(true);

        JSONArray arrScanInterval = new JSONArray();
        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);
        List<HomeAttendanceHistory> data = new ArrayList<>();

        try {
            if (!scanInterval.equals("DEFAULT")) {
                arrScanInterval = new JSONArray(scanInterval);
            }

            Log.d(TAG, "arrScanInterval => " + arrScanInterval);

            Gson gson = new Gson();
            Type type;
            type = new TypeToken<List<HomeAttendanceHistory>>() {
            }.getType();

            mHomeAttendanceHistoryData = gson.fromJson(arrScanInterval.toString(), type);

            // The loop runs from the last stored entry backwards and keeps entries of the
            // signed-in employee until five are taken. Example: eight entries with matches at
            // indexes 1, 3, 4, 5, 6 and 7 give 7, 6, 5, 4, 3; index 1 is passed over because count
            // has reached max.
            int max = 5;
            // size holds the last index, so an empty list gives -1 and the loop body never runs.
            int size = mHomeAttendanceHistoryData.size() - 1;
            int count = 0;
            Log.d(TAG, "size => " + size);
            Log.d(TAG, "max => " + max);

            for (int i = size; i >= 0; i--) {
                int xEmpId = mHomeAttendanceHistoryData.get(i).getEmpId();

                if (xEmpId == mDataUser.getDataEmp().getEmpId() && count < max) {
                    // Copies seven fields into a fresh item rather than reusing the parsed object;
                    // anything else in the stored entry is not passed to the adapter.
                    HomeAttendanceHistory item = new HomeAttendanceHistory();
                    item.setEmpId(xEmpId);
                    item.setEmpPin(mHomeAttendanceHistoryData.get(i).getEmpPin());
                    item.setLogType(mHomeAttendanceHistoryData.get(i).getLogType());
                    item.setDateTime(mHomeAttendanceHistoryData.get(i).getDateTime());
                    item.setLogTypeNameEn(mHomeAttendanceHistoryData.get(i).getLogTypeNameEn());
                    item.setLogTypeNameId(mHomeAttendanceHistoryData.get(i).getLogTypeNameId());
                    item.setLogTypeColor(mHomeAttendanceHistoryData.get(i).getLogTypeColor());

                    data.add(item);

                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "items => " + data);

        // onResume rebuilds the list, so each pass shows or hides the card from the current stored
        // data.
        cvAttendanceHistory.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);

        mHomeAttendanceHistoryAdapter = new HomeAttendanceHistoryAdapter(getContext(), data, mDataUser);
        mRecyclerViewAttendanceHistory.setAdapter(mHomeAttendanceHistoryAdapter);
    }

    /**
     * Opens a video. Type 1 tries the app registered for vnd.youtube: URIs with extraId, then url
     * in the com.android.chrome package, then url in any browser; other types start at the second
     * step. Both intents are built up front and carry FLAG_ACTIVITY_NEW_TASK.
     */
    public void openVideo(HomeVideo obj) {
        int type = obj.getType();
        String extraId = obj.getExtraId();
        String url = obj.getUrl();
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + extraId));
        app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browser.setPackage("com.android.chrome");

        if (type == 1) {
            try {
                startActivity(app);
            } catch (android.content.ActivityNotFoundException ex) {
                try {
                    startActivity(browser);
                } catch (android.content.ActivityNotFoundException ex2) {
                    // Chrome is probably not installed
                    // Try with the default browser
                    browser.setPackage(null);
                    startActivity(browser);
                }
            }
        } else {
            try {
                startActivity(browser);
            } catch (android.content.ActivityNotFoundException ex) {
                // Chrome is probably not installed
                // Try with the default browser
                browser.setPackage(null);
                startActivity(browser);
            }
        }
    }

    /**
     * Shows the announcement card only when cached JSON exists and its "active" flag is true; the
     * card is hidden first so every other outcome leaves it hidden.
     */
    public void setupWhatsNew() {
        Log.d(TAG, "setupWhatsNew");
        cvWhatsNew.setVisibility(View.GONE);

        try {
            String frcWhatsNew = mPreferencesHelper.getFrcWhatsNew();
            Log.d(TAG, "frcWhatsNew => " + frcWhatsNew);

            if (!frcWhatsNew.equals("DEFAULT")) {
                JSONObject objWhatsNew = new JSONObject(frcWhatsNew);

                // Every key here is read with a throwing getter, so an absent key, including the
                // title or desc for the current language, leaves the card hidden.
                boolean whatsNewActive = objWhatsNew.getBoolean("active");
                String whatsNewBackgroundColor = objWhatsNew.getString("background_color");
                String whatsNewTextColor = objWhatsNew.getString("text_color");
                String whatsNewBorderColor = objWhatsNew.getString("border_color");
                String whatsNewTitle = objWhatsNew.getString("title_" + lang);
                String whatsNewDesc = objWhatsNew.getString("desc_" + lang);

                Log.d(TAG, "whatsNewActive => " + whatsNewActive);
                Log.d(TAG, "whatsNewBackgroundColor => " + whatsNewBackgroundColor);
                Log.d(TAG, "whatsNewTextColor => " + whatsNewTextColor);
                Log.d(TAG, "whatsNewBorderColor => " + whatsNewBorderColor);
                Log.d(TAG, "whatsNewTitle => " + whatsNewTitle);
                Log.d(TAG, "whatsNewDesc => " + whatsNewDesc);

                if (whatsNewActive) {
                    // All three colours are parsed before any view changes, so a value
                    // Color.parseColor rejects throws here and leaves the card hidden and
                    // untouched. It accepts #RRGGBB, #AARRGGBB and a fixed set of colour names.
                    int whatsNewBackgroundColorPr = Color.parseColor(whatsNewBackgroundColor);
                    int whatsNewTextColorPr = Color.parseColor(whatsNewTextColor);
                    int whatsNewBorderColorPr = Color.parseColor(whatsNewBorderColor);

                    tvWhatsNewTitle.setText(whatsNewTitle);
                    tvWhatsNewTitle.setTextColor(whatsNewTextColorPr);
                    imgWhatsNewTitle.setColorFilter(whatsNewTextColorPr);
                    vWhatsNewLine.setBackgroundColor(whatsNewBorderColorPr);
                    tvWhatsNewDesc.setText(whatsNewDesc);
                    tvWhatsNewDesc.setTextColor(whatsNewTextColorPr);

                    cvWhatsNew.setVisibility(View.VISIBLE);
                    cvWhatsNew.setCardBackgroundColor(whatsNewBackgroundColorPr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the due-date card when the company's due date is strictly before today. Both dates go
     * through the same yyyy-MM-dd conversion and back through DateTime.parse, so time of day does
     * not affect the comparison: a due date of yesterday shows the card, one of today does not.
     */
    @SuppressLint("StringFormatMatches")
    public void setupDueDate() {
        Log.d(TAG, "setupDueDate");
        cvDueDate.setVisibility(View.GONE);

        try {
            // An absent or unparsable due date throws here and the card stays hidden.
            DateTime dtDueDate = DateTime.parse(Tools.convertDateTimeToLocalDateTime(mDataUser.getDataCompany().getDueDate(), "yyyy-MM-dd").toString());
            DateTime dtToday = DateTime.parse(Tools.convertDateTimeToLocalDateTime(Tools.getLocalDateTime().toString("yyyy-MM-dd"), "yyyy-MM-dd").toString());

            Log.d(TAG, "dtDueDate => " + dtDueDate);
            Log.d(TAG, "dtToday => " + dtToday);

            boolean activateCard = dtDueDate.compareTo(dtToday) < 0;

            if (activateCard) {
                Log.d(TAG, "dtToday is greater than dtDueDate");

                // Joda formats with the default locale, so the month abbreviation follows the
                // device language.
                String strDueDate = dtDueDate.toString("dd MMM yyyy");
                Log.d(TAG, "strDueDate => " + strDueDate);

                tvDueDate.setText(getString(R.string.IO_SER_DUE_DATE, strDueDate));
                cvDueDate.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the SOS button when the user type is not 5 and the record allows SOS (1). A long
     * press, not a tap, triggers it; the listener checks the same two conditions again and shows a
     * warning instead of sending when either fails.
     */
    public void setupSos() {
        lytSos.setVisibility(View.GONE);
        final int userType = mDataUser.getUserType();
        final int appAllowSos = mDataUser.getAppAllowSos();
        final String sosLabel = Tools.getStringResourceByName(getActivity(), "services_sos");

        if (userType != 5) {
            if (appAllowSos == 1) {
                lytSos.setVisibility(View.VISIBLE);
            }
        }

        lytSos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (userType == 5) {
                    final String label = getString(R.string.menu_app_owner_cant_use_this_menu, sosLabel);
                    AlerterHelper.showWarning(getActivity(), label);
                } else {
                    if (appAllowSos == 1) {
                        validateSos();
                    } else {
                        final String label = getString(R.string.menu_app_employee_cant_use_this_menu, sosLabel);
                        AlerterHelper.showWarning(getActivity(), label);
                    }
                }

                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    /**
     * Hides the offline entry and wires its tap; checkOfflineMode decides visibility from
     * onResume.
     */
    public void setupOfflineMode() {
        Log.d(TAG, "setupOfflineMode");
        lytOfflineMode.setVisibility(View.GONE);

        lytOfflineMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionOfflineMode();
            }
        });
    }

    /**
     * Hidden and wired here; checkFaceVerification in onResume shows it when the user still has no
     * face on record.
     */
    public void setupFaceVerification() {
        Log.d(TAG, "setupFaceVerification");
        lytFaceVerification.setVisibility(View.GONE);

        lytFaceVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFaceVerification();
            }
        });
    }

    /**
     * Both entries are hidden and wired; the argument to actionFaceRecognition picks the screen, 1
     * for recognition and any other value for the sample.
     */
    public void setupFaceRecognition() {
        Log.d(TAG, "setupFaceRecognition");
        lytFaceRecognition.setVisibility(View.GONE);
        lytFaceRecognitionSample.setVisibility(View.GONE);

        lytFaceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFaceRecognition(1);
            }
        });

        lytFaceRecognitionSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFaceRecognition(2);
            }
        });
    }

    /**
     * Attaches the tap handler only; checkEwa sets visibility and colours from onResume.
     */
    public void setupEwa() {
        Log.d(TAG, "setupEwa");

        lytEwa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionEwa();
            }
        });
    }

    /**
     * Starts hidden with the accent tint; checkPhoneVerification repeats both steps on each resume
     * before deciding.
     */
    public void setupPhoneVerification() {
        Log.d(TAG, "setupPhoneVerification");
        cvPhoneVerification.setVisibility(View.GONE);
        imgPhoneVerification.setColorFilter(getContext().getColor(R.color.colorAccent));

        lytPhoneVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPhoneVerification();
            }
        });
    }

    /**
     * Attaches the tap handler only; this class never changes the entry's visibility.
     */
    public void setupWrrSample() {
        Log.d(TAG, "setupWrrSample");

        lytWrrSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionWrrSample();
            }
        });
    }

    /**
     * Hides the section and its empty state so that checkDailyReport, called later in
     * initComponent, decides what shows. The toggle button expands or collapses the list; the
     * check button requests fresh data from the server.
     */
    public void setupDailyReport() {
        Log.d(TAG, "setupDailyReport");
        lytDailyReport.setVisibility(View.GONE);
        lytNoData.setVisibility(View.GONE);

        // event listener
        bt_toggle_daily_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_daily_report);
            }
        });

        lytDailyReportCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDailyReport();
            }
        });
    }

    /**
     * Hides the offline entry first and lets the connectivity check decide. The result arrives
     * through actionCheckOfflineMode, which shows the entry only without a connection, so until
     * the answer comes it stays hidden.
     */
    public void checkOfflineMode() {
        Log.d(TAG, "checkOfflineMode");

        lytOfflineMode.setVisibility(View.GONE);

        try {
            networkConnectivity.checkInternetConnection(this::actionCheckOfflineMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both face flags on every resume so a face saved to preferences by another screen
     * hides the card. Shown only when the user type is not 5, face recognition scanning is on (1)
     * and the effective flag is 0. Example: record 0, preference 0 and scanning 1 show it; the
     * preference becoming 1 hides it.
     */
    public void checkFaceVerification() {
        Log.d(TAG, "checkFaceVerification");

        lytFaceVerification.setVisibility(View.GONE);

        int userType = mDataUser.getUserType();
        int appScanFaceRecognition = mDataUser.getAppScanFaceRecognition();
        mAppHaveFace1 = mDataUser.getAppHaveFace();
        mAppHaveFace2 = mPreferencesHelper.getAppHaveFace();

        if (mAppHaveFace1 == 1) {
            mAppHaveFace2 = 1;
        }

        Log.d(TAG, "mAppHaveFace1 => " + mAppHaveFace1);
        Log.d(TAG, "mAppHaveFace2 => " + mAppHaveFace2);

        if (userType != 5) {
            if (appScanFaceRecognition == 1 && mAppHaveFace2 == 0) {
                lytFaceVerification.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both face recognition entries on each resume.
     */
    public void checkFaceRecognition() {
        Log.d(TAG, "checkFaceVerification");

        lytFaceRecognition.setVisibility(View.GONE);
        lytFaceRecognitionSample.setVisibility(View.GONE);

        mDataUser.getUserType();
    }

    /**
     * Configures the feature card from the cached config JSON on each resume. Title and
     * floating-button flag are stored first, then the card is shown only when ewa_active is true,
     * the user type is not 5, and both the company and the employee flags are 1.
     */
    public void checkEwa() {
        Log.d(TAG, "checkEwa");

        lytEwa.setVisibility(View.GONE);

        try {
            String frcConfig = mPreferencesHelper.getFrcConfig();
            Log.d(TAG, "frcConfig => " + frcConfig);

            if (!frcConfig.equals("DEFAULT")) {
                JSONObject objConfig = new JSONObject(frcConfig);

                // Every key read with getString or getBoolean here must exist, including ewa_desc
                // for the current language; an absent one throws and the card stays hidden.
                boolean ewaActive = objConfig.getBoolean("ewa_active");
                String ewaBackgroundColor = objConfig.getString("ewa_background_color");
                String ewaTextColor = objConfig.getString("ewa_text_color");
                String ewaBorderColor = objConfig.getString("ewa_border_color");
                String ewaTitle = objConfig.getString("ewa_title_" + lang);
                String ewaDesc = objConfig.getString("ewa_desc_" + lang);
                boolean ewaFloatingButton = false;

                // ewa_floating_button is optional and counts as false when absent.
                if (objConfig.has("ewa_floating_button")) {
                    if (objConfig.getBoolean("ewa_floating_button")) {
                        ewaFloatingButton = true;
                    }
                }

                Log.d(TAG, "ewaActive => " + ewaActive);
                Log.d(TAG, "ewaBackgroundColor => " + ewaBackgroundColor);
                Log.d(TAG, "ewaTextColor => " + ewaTextColor);
                Log.d(TAG, "ewaBorderColor => " + ewaBorderColor);
                Log.d(TAG, "ewaTitle => " + ewaTitle);
                Log.d(TAG, "ewaDesc => " + ewaDesc);
                Log.d(TAG, "ewaFloatingButton => " + ewaFloatingButton);

                mEwaTitle = ewaTitle;
                mEwaFloatingButton = ewaFloatingButton;

                if (ewaActive) {
                    if (mDataUser.getUserType() != 5) {
                        if (mDataUser.getDataCompany().getAppEwa() == 1) {
                            if (mDataUser.getDataEmp().getAppAllowEwa() == 1) {
                                // A colour that fails to parse, the border colour included, throws
                                // before the card is made visible.
                                int ewaBackgroundColorPr = Color.parseColor(ewaBackgroundColor);
                                int ewaTextColorPr = Color.parseColor(ewaTextColor);
                                int ewaBorderColorPr = Color.parseColor(ewaBorderColor);

                                tvEwaTitle.setText(ewaTitle);
                                tvEwaTitle.setTextColor(ewaTextColorPr);
                                tvEwaSubTitle.setTextColor(ewaTextColorPr);
                                imgEwaHomeIcon.setColorFilter(ewaTextColorPr);
                                imgEwaArrowIcon.setColorFilter(ewaTextColorPr);

                                lytEwa.setVisibility(View.VISIBLE);
                                lytEwa.setBackgroundColor(ewaBackgroundColorPr);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for phone verification only when the user type is not 5, the record has no phone
     * (empty or "-") and the stored verified flag is 0. A phone on the record counts as verified.
     * A null phone throws and leaves the card hidden with the accent tint.
     */
    public void checkPhoneVerification() {
        Log.d(TAG, "checkPhoneVerification");
        cvPhoneVerification.setVisibility(View.GONE);
        imgPhoneVerification.setColorFilter(getContext().getColor(R.color.colorAccent));

        try {
            int userType = mDataUser.getUserType();
            String userPhone = mDataUser.getUserPhone();
            int userPhoneVerified = mPreferencesHelper.getUserPhoneVerified();
            boolean check1 = false;

            if (!userPhone.isEmpty() && !userPhone.equals("-")) {
                check1 = true;
            }

            if (check1) {
                userPhoneVerified = 1;
            }


            if (userType != 5) {
                // Example: phone "-" with flag 0 shows the card; phone "-" with flag 1 tints the
                // icon primary; a real number tints it primary whatever the flag. User type 5
                // keeps the card hidden and the accent tint.
                if (!check1 && userPhoneVerified == 0) {
                    cvPhoneVerification.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneVerification.setColorFilter(getContext().getColor(R.color.colorPrimary));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the today card from the cached schedule JSON and the cached scan history. It is shown
     * only for user types other than 5 with GPS scanning on (1), a package id of at least 5, a
     * stored schedule and at least one detail entry; every other path leaves it hidden. The tap
     * listeners at the end are attached in every case.
     */
    public void checkSchedule() {
        Log.d(TAG, "checkSchedule");
        lytSchedule.setVisibility(View.GONE);

        try {
            int userType = mDataUser.getUserType();
            int appScanGps = mDataUser.getAppScanGps();
            int packageId = mDataUser.getDataCompany().getPackageId();

            if (userType != 5) {
                if (appScanGps == 1) {
                    if (packageId >= 5) {
                        String schedule = mPreferencesHelper.getSchedule();
                        Log.d(TAG, "schedule => " + schedule);

                        if (!schedule.equals("DEFAULT")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            Calendar c = Calendar.getInstance();
                            Date dt = c.getTime();
                            String strTimeNow = sdf.format(dt);
                            String strCheckDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(dt.getTime());

                            // Gson maps the whole schedule into the model; a malformed string
                            // throws and the outer catch leaves the card hidden.
                            ScheduleFlexibleAndNonShift scheduleData = new Gson().fromJson(schedule, ScheduleFlexibleAndNonShift.class);

                            if (scheduleData.getDetail().size() > 0) {
                                // Day off
                                boolean checkDayOff = false;

                                // Marks today as a day off when any entry's cdate equals today's
                                // yyyy-MM-dd string; the comparison is exact text, so cdate must
                                // use the same format.
                                if (scheduleData.getDayOff().size() > 0) {
                                    for (int i = 0; i < scheduleData.getDayOff().size(); i++) {
                                        String strToday = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                                        String cDate = scheduleData.getDayOff().get(i).getCdate();
                                        String title = scheduleData.getDayOff().get(i).getTitle();
                                        int paidHolidays = scheduleData.getDayOff().get(i).getPaidHolidays();

                                        Log.d(TAG, "strToday => " + strToday);
                                        Log.d(TAG, "cDate => " + cDate);
                                        Log.d(TAG, "title => " + title);
                                        Log.d(TAG, "paidHolidays => " + paidHolidays);

                                        if (strToday.equals(cDate)) {
                                            checkDayOff = true;
                                            break;
                                        }
                                    }
                                }

                                Log.d(TAG, "checkDayOff => " + checkDayOff);

                                // To-Do
                                boolean checkTodo = false;

                                // Sets checkTodo when an item is due today, by the same exact
                                // yyyy-MM-dd match, and has checkReminder 1.
                                if (scheduleData.getTodo().size() > 0) {
                                    for (int i = 0; i < scheduleData.getTodo().size(); i++) {
                                        String strToday = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                                        String dueDate = scheduleData.getTodo().get(i).getDueDate();
                                        int approveStatus = scheduleData.getTodo().get(i).getApproveStatus();
                                        String leaveName = scheduleData.getTodo().get(i).getLeaveName();
                                        String leaveReportSection = scheduleData.getTodo().get(i).getLeaveReportSection();
                                        int leaveType = scheduleData.getTodo().get(i).getLeaveType();
                                        int checkReminder = scheduleData.getTodo().get(i).getCheckReminder();

                                        Log.d(TAG, "strToday => " + strToday);
                                        Log.d(TAG, "dueDate => " + dueDate);
                                        Log.d(TAG, "approveStatus => " + approveStatus);
                                        Log.d(TAG, "leaveName => " + leaveName);
                                        Log.d(TAG, "leaveReportSection => " + leaveReportSection);
                                        Log.d(TAG, "leaveType => " + leaveType);
                                        Log.d(TAG, "checkReminder => " + checkReminder);

                                        if (strToday.equals(dueDate) && checkReminder == 1) {
                                            checkTodo = true;
                                            break;
                                        }
                                    }
                                }

                                Log.d(TAG, "checkTodo => " + checkTodo);

                                // Schedule
                                int typeSchedule = scheduleData.getTypeSchedule();
                                String nameScheduleEn = scheduleData.getNameScheduleEn();
                                int beginScan1Plus = scheduleData.getBeginScan1Plus();
                                int beginScan1Minus = scheduleData.getBeginScan1Minus();
                                int endScan1Plus = scheduleData.getEndScan1Plus();
                                int endScan1Minus = scheduleData.getEndScan1Minus();
                                int beginScan2Plus = scheduleData.getBeginScan2Plus();
                                int beginScan2Minus = scheduleData.getBeginScan2Minus();
                                int endScan2Plus = scheduleData.getEndScan2Plus();
                                int endScan2Minus = scheduleData.getEndScan2Minus();
                                int beginScanPlus;
                                int beginScanMinus;
                                int endScanPlus;
                                int endScanMinus;
                                String currentDate = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                                String strHolidays = getString(R.string.no);
                                String strScheduleNonShift = getString(R.string.no);
                                String strTodoTimeStart = getString(R.string.not_available_initial);
                                String strTodoTimeEnd = getString(R.string.not_available_initial);
                                String strScanIn = getString(R.string.not_available_initial);
                                String strScanOut = getString(R.string.not_available_initial);
                                String strScanInRangeStart = getString(R.string.not_available_initial);
                                String strScanInRangeEnd = getString(R.string.not_available_initial);
                                String strScanOutRangeStart = getString(R.string.not_available_initial);
                                String strScanOutRangeEnd = getString(R.string.not_available_initial);

                                Date checkScanInStart = c.getTime();
                                Date checkScanInEnd = c.getTime();
                                Date checkScanOutStart = c.getTime();
                                Date checkScanOutEnd = c.getTime();

                                // Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7,
                                // so detail entries must use the same numbering for dayNr to
                                // match.
                                int checkDay = c.get(Calendar.DAY_OF_WEEK);

                                // 1 when today has a schedule entry
                                int checkSchedule = 0;
                                // holiday flag of today's entry, 1 when there is no entry
                                int checkHoliday = 1;

                                // Type 1 takes start and end times and the first tolerance set;
                                // type 2 takes in and out times and the second set; any other type
                                // gets zero tolerances and no day match, so the card shows only
                                // the default texts and reports a holiday.
                                if (typeSchedule == 1) {
                                    // Flexible
                                    Log.d(TAG, "Flexible");

                                    // The first detail entry whose dayNr equals today is used;
                                    // later entries for the same day are ignored.
                                    for (int i = 0; i < scheduleData.getDetail().size(); i++) {
                                        int dayNr = scheduleData.getDetail().get(i).getDayNr();

                                        // Check schedule
                                        if (dayNr == checkDay) {
                                            Log.d(TAG, "dayNr => " + dayNr);
                                            Log.d(TAG, "checkDay => " + checkDay);

                                            checkHoliday = scheduleData.getDetail().get(i).getHoliday();
                                            strTodoTimeStart = scheduleData.getDetail().get(i).getStartTime();
                                            strTodoTimeEnd = scheduleData.getDetail().get(i).getEndTime();

                                            checkSchedule = 1;
                                            break;
                                        }
                                    }

                                    beginScanPlus = beginScan1Plus;
                                    beginScanMinus = beginScan1Minus;
                                    endScanPlus = endScan1Plus;
                                    endScanMinus = endScan1Minus;
                                } else if (typeSchedule == 2) {
                                    // Non-Shift
                                    Log.d(TAG, "Non-Shift");

                                    for (int i = 0; i < scheduleData.getDetail().size(); i++) {
                                        int dayNr = scheduleData.getDetail().get(i).getDayNr();

                                        // Check schedule
                                        if (dayNr == checkDay) {
                                            Log.d(TAG, "dayNr => " + dayNr);
                                            Log.d(TAG, "checkDay => " + checkDay);

                                            checkHoliday = scheduleData.getDetail().get(i).getHoliday();
                                            strTodoTimeStart = scheduleData.getDetail().get(i).getIn();
                                            strTodoTimeEnd = scheduleData.getDetail().get(i).getOut();

                                            checkSchedule = 1;
                                            break;
                                        }
                                    }

                                    beginScanPlus = beginScan2Plus;
                                    beginScanMinus = beginScan2Minus;
                                    endScanPlus = endScan2Plus;
                                    endScanMinus = endScan2Minus;
                                } else {
                                    beginScanPlus = 0;
                                    beginScanMinus = 0;
                                    endScanPlus = 0;
                                    endScanMinus = 0;
                                }

                                Log.d(TAG, "beginScanPlus => " + beginScanPlus);
                                Log.d(TAG, "beginScanMinus => " + beginScanMinus);
                                Log.d(TAG, "endScanPlus => " + endScanPlus);
                                Log.d(TAG, "endScanMinus => " + endScanMinus);
                                Log.d(TAG, "checkSchedule => " + checkSchedule);
                                Log.d(TAG, "checkHoliday => " + checkHoliday);

                                // checkHoliday starts at 1, so a day with no detail entry is
                                // reported as a holiday.
                                if (checkHoliday == 1) {
                                    strHolidays = getString(R.string.yes);
                                }

                                if (checkDayOff) {
                                    strScheduleNonShift = getString(R.string.yes);
                                }

                                // Day
                                int dayIndex = checkDay - 1;
                                // Example: a Wednesday gives DAY_OF_WEEK 4 and index 3, which
                                // picks "Wednesday" here or, for lang "in", the fourth entry of
                                // the second table.
                                String strDesLabel1 = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[dayIndex] + ", " + currentDate;
                                String strDesLabel2 = nameScheduleEn;

                                // With lang "in" the second weekday table and getNameScheduleId
                                // replace the English texts.
                                if (lang.equals("in")) {
                                    currentDate = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                                    strDesLabel1 = new String[]{"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"}[dayIndex] + ", " + currentDate;
                                    strDesLabel2 = scheduleData.getNameScheduleId();
                                }

                                // Available
                                if (checkSchedule == 1) {
                                    Log.d(TAG, strCheckDay + " is active for schedule.");

                                    String currDate = Tools.getFormattedDate(dt, "yyyy-MM-dd");
                                    String currDateTime = Tools.getFormattedDate(dt, "yyyy-MM-dd HH:mm");
                                    // Today's date is joined with the schedule's times, so both
                                    // times must read as HH:mm for the yyyy-MM-dd HH:mm parse; a
                                    // parse failure throws to the outer catch and the card stays
                                    // hidden.
                                    String todayIn = currDate + " " + strTodoTimeStart;
                                    String todayOut = currDate + " " + strTodoTimeEnd;

                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                    Date dateTodayIn = timeFormat.parse(todayIn);
                                    Date dateTodayOut = timeFormat.parse(todayOut);
                                    Date dateNow = timeFormat.parse(currDateTime);

                                    Log.d(TAG, "dateTodayIn => " + dateTodayIn);
                                    Log.d(TAG, "dateTodayOut => " + dateTodayOut);
                                    Log.d(TAG, "dateNow => " + dateNow);

                                    LocalDateTime localDateTimeTodayIn = Tools.convertDateTimeToLocalDateTime(todayIn, "yyyy-MM-dd HH:mm");
                                    LocalDateTime localDateTimeTodayOut = Tools.convertDateTimeToLocalDateTime(todayOut, "yyyy-MM-dd HH:mm");
                                    LocalDateTime localDateTimeNow = Tools.convertDateTimeToLocalDateTime(currDateTime, "yyyy-MM-dd HH:mm");
                                    Log.d(TAG, "localDateTimeTodayIn => " + localDateTimeTodayIn);
                                    Log.d(TAG, "localDateTimeTodayOut => " + localDateTimeTodayOut);
                                    Log.d(TAG, "localDateTimeNow => " + localDateTimeNow);

                                    // Tolerances widen the windows: minus moves a bound earlier,
                                    // plus moves it later. Each LocalDateTime is turned back into
                                    // a Date through its ISO string so it can be compared with the
                                    // parsed history times.
                                    LocalDateTime localDateTimeTodayInBegin = localDateTimeTodayIn.minusMinutes(beginScanMinus);
                                    LocalDateTime localDateTimeTodayInEnd = localDateTimeTodayIn.plusMinutes(beginScanPlus);
                                    LocalDateTime localDateTimeTodayOutBegin = localDateTimeTodayOut.minusMinutes(endScanMinus);
                                    LocalDateTime localDateTimeTodayOutEnd = localDateTimeTodayOut.plusMinutes(endScanPlus);

                                    Log.d(TAG, "localDateTimeTodayInBegin => " + localDateTimeTodayInBegin);
                                    Log.d(TAG, "localDateTimeTodayInEnd => " + localDateTimeTodayInEnd);
                                    Log.d(TAG, "localDateTimeTodayOutBegin => " + localDateTimeTodayOutBegin);
                                    Log.d(TAG, "localDateTimeTodayOutEnd => " + localDateTimeTodayOutEnd);

                                    DateTime dateTimeTodayInBegin = DateTime.parse(localDateTimeTodayInBegin.toString());
                                    DateTime dateTimeTodayInEnd = DateTime.parse(localDateTimeTodayInEnd.toString());
                                    DateTime dateTimeTodayOutBegin = DateTime.parse(localDateTimeTodayOutBegin.toString());
                                    DateTime dateTimeTodayOutEnd = DateTime.parse(localDateTimeTodayOutEnd.toString());

                                    Date dateTodayInBegin = timeFormat.parse(dateTimeTodayInBegin.toString("yyyy-MM-dd HH:mm"));
                                    Date dateTodayInEnd = timeFormat.parse(dateTimeTodayInEnd.toString("yyyy-MM-dd HH:mm"));
                                    Date dateTodayOutBegin = timeFormat.parse(dateTimeTodayOutBegin.toString("yyyy-MM-dd HH:mm"));
                                    Date dateTodayOutEnd = timeFormat.parse(dateTimeTodayOutEnd.toString("yyyy-MM-dd HH:mm"));

                                    Log.d(TAG, "dateTodayInBegin => " + dateTodayInBegin);
                                    Log.d(TAG, "dateTodayInEnd => " + dateTodayInEnd);
                                    Log.d(TAG, "dateTodayOutBegin => " + dateTodayOutBegin);
                                    Log.d(TAG, "dateTodayOutEnd => " + dateTodayOutEnd);

                                    // Update Range, check scan in and out
                                    if (typeSchedule == 1) {
                                        // Type 1 ignores the tolerances: both windows run from
                                        // start to end. Type 2 uses start minus beginScanMinus to
                                        // end for scan-in, and end minus endScanMinus to end plus
                                        // endScanPlus for scan-out. Example for type 2 with 08:00,
                                        // 17:00, minus 30, minus 15 and plus 60: scan-in 07:30 to
                                        // 17:00, scan-out 16:45 to 18:00.
                                        strScanInRangeStart = localDateTimeTodayIn.toString("HH:mm");
                                        strScanInRangeEnd = localDateTimeTodayOut.toString("HH:mm");
                                        strScanOutRangeStart = localDateTimeTodayIn.toString("HH:mm");
                                        strScanOutRangeEnd = localDateTimeTodayOut.toString("HH:mm");

                                        checkScanInStart = dateTodayIn;
                                        checkScanInEnd = dateTodayOut;
                                        checkScanOutStart = dateTodayIn;
                                        checkScanOutEnd = dateTodayOut;
                                    } else if (typeSchedule == 2) {
                                        strScanInRangeStart = localDateTimeTodayInBegin.toString("HH:mm");
                                        strScanInRangeEnd = localDateTimeTodayOut.toString("HH:mm");
                                        strScanOutRangeStart = localDateTimeTodayOutBegin.toString("HH:mm");
                                        strScanOutRangeEnd = localDateTimeTodayOutEnd.toString("HH:mm");

                                        checkScanInStart = dateTodayInBegin;
                                        checkScanInEnd = dateTodayOut;
                                        checkScanOutStart = dateTodayOutBegin;
                                        checkScanOutEnd = dateTodayOutEnd;
                                    }

                                    Log.d(TAG, "checkScanInStart => " + checkScanInStart);
                                    Log.d(TAG, "checkScanInEnd => " + checkScanInEnd);
                                    Log.d(TAG, "checkScanOutStart => " + checkScanOutStart);
                                    Log.d(TAG, "checkScanOutEnd => " + checkScanOutEnd);

                                    JSONArray arrScanHistory = new JSONArray();
                                    // Reads the scan history preference, not the scan interval
                                    // list that feeds the recent attendance card.
                                    String scanHistory = mPreferencesHelper.getScanHistory();
                                    Log.d(TAG, "scanHistory => " + scanHistory);

                                    // A failure in here, such as an unparsable entry, is caught
                                    // locally, so the card is still shown with whatever scan times
                                    // were found before it.
                                    try {
                                        if (!scanHistory.equals("DEFAULT")) {
                                            arrScanHistory = new JSONArray(scanHistory);
                                        }

                                        Log.d(TAG, "arrScanHistory => " + arrScanHistory);

                                        Gson gson = new Gson();
                                        Type type;
                                        type = new TypeToken<List<HomeAttendanceHistory>>() {
                                        }.getType();

                                        mHomeAttendanceHistoryDataSchedule = gson.fromJson(arrScanHistory.toString(), type);

                                        Log.d(TAG, "mHomeAttendanceHistoryDataSchedule => " + mHomeAttendanceHistoryDataSchedule);

                                        // Check Scan In
                                        boolean checkScanIn = false;
                                        int checkScanInIndex = 0;

                                        // Scan-in is the first entry in stored order for this
                                        // employee with log type 0 whose time falls in the scan-in
                                        // window, both ends inclusive.
                                        for (int i = 0; i < mHomeAttendanceHistoryDataSchedule.size(); i++) {
                                            int xEmpId = mHomeAttendanceHistoryDataSchedule.get(i).getEmpId();
                                            int xLogType = mHomeAttendanceHistoryDataSchedule.get(i).getLogType();
                                            String xDateTime = mHomeAttendanceHistoryDataSchedule.get(i).getDateTime();

                                            boolean doubleCheck1 = xEmpId == mDataUser.getDataEmp().getEmpId();
                                            boolean doubleCheck2 = xLogType == 0;

                                            // The pattern has no seconds and DateFormat.parse
                                            // stops where the pattern ends, so a stored time such
                                            // as 07:45:30 compares as 07:45.
                                            Date dateXDateTime = timeFormat.parse(xDateTime);
                                            boolean doubleCheck3 = dateXDateTime.after(checkScanInStart) || dateXDateTime.equals(checkScanInStart);
                                            boolean doubleCheck4 = dateXDateTime.before(checkScanInEnd) || dateXDateTime.equals(checkScanInEnd);

                                            if (doubleCheck1 && doubleCheck2 && doubleCheck3 && doubleCheck4) {
                                                checkScanIn = true;
                                                checkScanInIndex = i;
                                                Log.d(TAG, "dateXDateTime => " + dateXDateTime);
                                                break;
                                            }
                                        }

                                        Log.d(TAG, "checkScanIn => " + checkScanIn);
                                        Log.d(TAG, "checkScanInIndex => " + checkScanInIndex);

                                        hasScanIn = checkScanIn;

                                        if (checkScanIn) {
                                            // The display conversion uses the full yyyy-MM-dd
                                            // HH:mm:ss form, so history entries are expected to
                                            // carry seconds.
                                            LocalDateTime localDateTimeScanIn = Tools.convertDateTimeToLocalDateTime(mHomeAttendanceHistoryDataSchedule.get(checkScanInIndex).getDateTime(), "yyyy-MM-dd HH:mm:ss");
                                            DateTime dateTimeSelectedScanIn = DateTime.parse(localDateTimeScanIn.toString());
                                            String strSelectedScanIn = dateTimeSelectedScanIn.toString("HH:mm");

                                            Log.d(TAG, "localDateTimeScanIn => " + localDateTimeScanIn);
                                            Log.d(TAG, "dateTimeSelectedScanIn => " + dateTimeSelectedScanIn);
                                            Log.d(TAG, "strSelectedScanIn => " + strSelectedScanIn);

                                            strScanIn = strSelectedScanIn;

                                            // Check Scan Out
                                            try {
                                                boolean checkScanOut = false;
                                                int checkScanOutIndex = 0;

                                                // Scan-out is searched only after a scan-in and runs
                                                // from the end of the list, so the last matching log
                                                // type 1 entry wins. It must lie in the scan-out
                                                // window and at or after the chosen scan-in time.
                                                for (int i = mHomeAttendanceHistoryDataSchedule.size() - 1; i >= 0; i--) {
                                                    int xEmpId = mHomeAttendanceHistoryDataSchedule.get(i).getEmpId();
                                                    int xLogType = mHomeAttendanceHistoryDataSchedule.get(i).getLogType();
                                                    String xDateTime = mHomeAttendanceHistoryDataSchedule.get(i).getDateTime();

                                                    boolean doubleCheck1 = xEmpId == mDataUser.getDataEmp().getEmpId();
                                                    boolean doubleCheck2 = xLogType == 1;

                                                    Date dateXDateTime = timeFormat.parse(xDateTime);
                                                    boolean doubleCheck3 = dateXDateTime.after(checkScanOutStart) || dateXDateTime.equals(checkScanOutStart);
                                                    boolean doubleCheck4 = dateXDateTime.before(checkScanOutEnd) || dateXDateTime.equals(checkScanOutEnd);

                                                    if (doubleCheck1 && doubleCheck2 && doubleCheck3 && doubleCheck4) {
                                                        Log.d(TAG, "dateXDateTime => " + dateXDateTime);

                                                        // The chosen scan-in time is parsed the same
                                                        // minute-only way, so a scan-out in the same minute
                                                        // still counts.
                                                        Date dateYDateTime = timeFormat.parse(mHomeAttendanceHistoryDataSchedule.get(checkScanInIndex).getDateTime());
                                                        boolean doubleCheck5 = dateXDateTime.after(dateYDateTime) || dateXDateTime.equals(dateYDateTime);

                                                        if (doubleCheck5) {
                                                            Log.d(TAG, "dateYDateTimeScanIn => " + dateYDateTime);
                                                            checkScanOut = true;
                                                            checkScanOutIndex = i;
                                                            break;
                                                        }
                                                    }
                                                }

                                                Log.d(TAG, "checkScanOut => " + checkScanOut);
                                                Log.d(TAG, "checkScanOutIndex => " + checkScanOutIndex);

                                                hasScanOut = checkScanOut;

                                                if (checkScanOut) {
                                                    LocalDateTime localDateTimeScanOut = Tools.convertDateTimeToLocalDateTime(mHomeAttendanceHistoryDataSchedule.get(checkScanOutIndex).getDateTime(), "yyyy-MM-dd HH:mm:ss");
                                                    DateTime dateTimeSelectedScanOut = DateTime.parse(localDateTimeScanOut.toString());
                                                    String strSelectedScanOut = localDateTimeScanOut.toString("HH:mm");

                                                    Log.d(TAG, "localDateTimeScanOut => " + localDateTimeScanOut);
                                                    Log.d(TAG, "dateTimeSelectedScanOut => " + dateTimeSelectedScanOut);
                                                    Log.d(TAG, "strSelectedScanOut => " + strSelectedScanOut);

                                                    strScanOut = strSelectedScanOut;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Every label is set even when no day matched, using the default
                                // texts prepared above.
                                tvScheduleLabel1.setText(strDesLabel1);
                                tvScheduleLabel2.setText(strDesLabel2);
                                tvScheduleLabel3.setText(getString(R.string.home_schedule_label_3, strHolidays));
                                tvScheduleLabel3Ph.setText(getString(R.string.home_schedule_label_3_ph, strScheduleNonShift));
                                tvScheduleLabel4.setText(getString(R.string.home_schedule_label_4, strTodoTimeStart));
                                tvScheduleLabel5.setText(getString(R.string.home_schedule_label_5, strTodoTimeEnd));
                                tvScheduleScanIn.setText(strScanIn);
                                tvScheduleScanOut.setText(strScanOut);
                                tvScheduleScanInRange.setText(getString(R.string.home_schedule_scan_range, strScanInRangeStart, strScanInRangeEnd));
                                tvScheduleScanOutRange.setText(getString(R.string.home_schedule_scan_range, strScanOutRangeStart, strScanOutRangeEnd));

                                // Reached only when the schedule and today's times parsed;
                                // failures inside the history search do not prevent it.
                                lytSchedule.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // event listener
        lytScheduleScanIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan-in tap opens the host activity's add screen only when neither scan was
                // found; the cast needs MainActivityNew as host, and any failure is only logged.
                if (!hasScanIn && !hasScanOut) {
                    Log.d(TAG, "OPEN ADD FRAGMENT FOR SCAN IN");
                    // open fragment here
                    try {
                        Log.d(TAG, "try call openAddFragmentFromHome");
                        ((MainActivityNew) Objects.requireNonNull(getActivity())).openAddFragmentFromHome();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // The scan-out tap does the same only after a scan-in without a matching scan-out.
        lytScheduleScanOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasScanIn && !hasScanOut) {
                    Log.d(TAG, "OPEN ADD FRAGMENT FOR SCAN OUT");
                    // open fragment here
                    try {
                        Log.d(TAG, "try call openAddFragmentFromHome");
                        ((MainActivityNew) Objects.requireNonNull(getActivity())).openAddFragmentFromHome();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // event listener
        bt_toggle_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_schedule);
            }
        });
    }

    /**
     * Shows the daily report section when the record allows it (1) and rebuilds its list from the
     * cached report JSON. Called from initComponent and again after each successful check, so the
     * list reflects the last stored response.
     */
    public void checkDailyReport() {
        Log.d(TAG, "checkDailyReport");

        lytDailyReport.setVisibility(View.GONE);
        lytNoData.setVisibility(View.GONE);

        try {
            int userType = mDataUser.getUserType();
            int appDailyReport = mDataUser.getAppAllowDailyReport();

            if (appDailyReport == 1) {
                lytDailyReport.setVisibility(View.VISIBLE);

                String dataDailyReportLastCheck = mPreferencesHelper.getDataDailyReportLastCheck();
                Log.d(TAG, "checkDailyReport => " + dataDailyReportLastCheck);

                // The stored last-check time must be yyyy-MM-dd HH:mm:ss; it is shown as dd MMM
                // yyyy HH:mm, and an empty or "DEFAULT" value leaves the label unchanged.
                if (!dataDailyReportLastCheck.isEmpty() && !dataDailyReportLastCheck.equals("DEFAULT")) {
                    LocalDateTime lastCheck = Tools.convertDateTimeToLocalDateTime(dataDailyReportLastCheck, "yyyy-MM-dd HH:mm:ss");
                    DateTime dtLastCheck = DateTime.parse(lastCheck.toString());
                    String strLastCheck = dtLastCheck.toString("dd MMM yyyy HH:mm");
                    tvDailyReportLastCheck.setText(strLastCheck);
                }

                mRecyclerViewDailyReport = rootView.findViewById(R.id.rv_daily_report);
                mRecyclerViewDailyReport.setLayoutManager(new LinearLayoutManager(getContext()));
                mRecyclerViewDailyReport.setHasFixedSize(true);

                JSONArray arrDataDailyReport = new JSONArray();
                String dataDailyReport = mPreferencesHelper.getDataDailyReport();
                Log.d(TAG, "dataDailyReport => " + dataDailyReport);

                // Only JSONException is caught here; a Gson syntax error falls to the outer catch
                // and no adapter is set.
                try {
                    if (!dataDailyReport.equals("DEFAULT")) {
                        arrDataDailyReport = new JSONArray(dataDailyReport);
                    }

                    Log.d(TAG, "arrDataDailyReport => " + arrDataDailyReport);

                    Gson gson = new Gson();
                    Type type;
                    type = new TypeToken<List<DailyReports>>() {
                    }.getType();

                    mDailyReports = gson.fromJson(arrDataDailyReport.toString(), type);
                    Log.d(TAG, "mDailyReports => " + mDailyReports.toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                // The empty-state view shows beside the list; the list still gets an adapter, with
                // no items.
                if (mDailyReports.size() == 0) {
                    lytNoData.setVisibility(View.VISIBLE);
                }

                mHomeDailyReportAdapter = new HomeDailyReportAdapter(getContext(), mDailyReports, mDataUser);
                mRecyclerViewDailyReport.setAdapter(mHomeDailyReportAdapter);

                mHomeDailyReportAdapter.setOnItemClickListener(new HomeDailyReportAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, DailyReports obj, int position) {
                        HomeDailyReportDetailActivity.navigate(getActivity(), 1, obj);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the scan labels when the physical screen diagonal is under 5 inches, using the
     * measured x and y dpi. Example: 1080 by 1920 at 420 dpi gives 2.57 by 4.57 inches and a
     * diagonal of about 5.25, so nothing changes; 720 by 1280 at 320 dpi gives 2.25 by 4.0 and
     * about 4.59, so labels drop to 10 sp and ranges to 6 sp.
     */
    public void checkScreen() {
        Log.d(TAG, "checkScreen");

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    /*Compute the screen size, i.e. diagonal in inches*/
            float yInches = dm.heightPixels / dm.ydpi;
            float xInches = dm.widthPixels / dm.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            Log.d(TAG, "yInches => " + yInches);
            Log.d(TAG, "xInches => " + xInches);
            Log.d(TAG, "diagonalInches => " + diagonalInches);

            if (diagonalInches >= 5.0) {
                //5.0inch device or bigger
                Log.d(TAG, "5.0inch device or bigger");
            } else {
                //smaller device
                tvScheduleScanInLabel.setTextSize(10);
                tvScheduleScanOutLabel.setTextSize(10);
                tvScheduleScanInRange.setTextSize(6);
                tvScheduleScanOutRange.setTextSize(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gates a service tap, then opens it. Each case switches off the checks that do not apply, and
     * the remaining ones are tried in a fixed order: user type 5, developer mode, internet,
     * location, automatic time, automatic time zone. The first failure sets the warning and, 2000
     * ms later, opens the matching system settings screen; the service does not open.
     */
    public void actionServices(View v) {
        String stringResource = "";
        // Which restrictions apply to the selected service
        boolean checkOwner = true;
        boolean checkDevMode = true;
        boolean checkInternet = true;
        boolean checkLocation = true;
        boolean checkAutoTime = true;
        boolean checkAutoTimeZone = true;

        // Example: scan QR skips location and time zone, so with developer mode off, a connection
        // and automatic time off, it fails on automatic time. My QR skips only internet. My
        // attendance keeps only the user type check, and the last three services skip every check.
        switch (v.getId()) {
            case R.id.lyt_services_scan_qr:
                stringResource = "services_scan_qr";
                checkLocation = false;
                checkAutoTimeZone = false;
                break;
            case R.id.lyt_services_my_qr:
                stringResource = "services_my_qr";
                checkInternet = false;
                break;
            case R.id.lyt_services_my_attendance:
                stringResource = "services_my_attendance";
                checkDevMode = false;
                checkInternet = false;
                checkLocation = false;
                checkAutoTime = false;
                checkAutoTimeZone = false;
                break;
            case R.id.lyt_services_employee_attendance:
                stringResource = "services_employee_attendance";
                checkOwner = false;
                checkDevMode = false;
                checkInternet = false;
                checkLocation = false;
                checkAutoTime = false;
                checkAutoTimeZone = false;
                break;
            case R.id.lyt_services_employee_list:
                stringResource = "services_employee_list";
                checkOwner = false;
                checkDevMode = false;
                checkInternet = false;
                checkLocation = false;
                checkAutoTime = false;
                checkAutoTimeZone = false;
                break;
            case R.id.lyt_services_see_all:
                stringResource = "services_see_all";
                checkOwner = false;
                checkDevMode = false;
                checkInternet = false;
                checkLocation = false;
                checkAutoTime = false;
                checkAutoTimeZone = false;
                break;
        }

        final String label = Tools.getStringResourceByName(getContext(), stringResource);
        String mViewBlocked = getString(R.string.menu_app_employee_cant_use_this_menu, label);
        boolean mCanIAccess = true;

        boolean devMode = Tools.isDevMode(getActivity());
        boolean connect = Tools.isConnect(getActivity());
        boolean locationEnabled = Tools.isLocationEnabled(getActivity());
        boolean timeAutomatic = Tools.isTimeAutomatic(getActivity());
        boolean timeZoneAutomatic = Tools.isTimeZoneAutomatic(getActivity());

        int userType = mDataUser.getUserType();
        int appGps = mDataUser.getAppScanGps();
        int appScanOther = mDataUser.getAppAllowScanOther();

        if (userType == 5 && checkOwner) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_owner_cant_use_this_menu, label);
        } else if (checkDevMode && devMode) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.turn_off_developer_mode);
            // The Handler is bound to the calling thread's looper, here the main thread; if the
            // fragment has left its activity when the delay ends, startActivity throws and the
            // catch only logs it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (checkInternet && !connect) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_turn_on_internet_connection);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (checkLocation && !locationEnabled) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_turn_on_location_service);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (checkAutoTime && !timeAutomatic) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_turn_on_auto_time);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (checkAutoTimeZone && !timeZoneAutomatic) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_turn_on_auto_time_zone);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }

        // An unrecognised view id leaves no matching case, so nothing opens.
        if (mCanIAccess) {
            switch (stringResource) {
                case "services_scan_qr":
                    openScanQr();
                    break;
                case "services_my_qr":
                    openMyQr();
                    break;
                case "services_my_attendance":
                    openMyAttendance();
                    break;
                case "services_employee_attendance":
                    openEmployeeAttendance();
                    break;
                case "services_employee_list":
                    openEmployeeList();
                    break;
                case "services_see_all":
                    openSeeAll();
                    break;
            }
        } else {
            AlerterHelper.showWarning(getActivity(), mViewBlocked);
        }
    }

    /**
     * Clears the two stored menu access values before starting the scanner. The scan goes through
     * the host activity with ScanMeActivity as the capture screen, so its result is delivered with
     * REQUEST_CODE_SCANME to that activity.
     */
    public void openScanQr() {
        Log.d(TAG, "openScanQr");

        try{
            // Clear Login State
            mPreferencesHelper.setIsMenuAppAccessGranted(false);
            mPreferencesHelper.setMenuAppInitialSelected("");

            // Open barcode scanner
            IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
            intentIntegrator.setCaptureActivity(ScanMeActivity.class);
            intentIntegrator.setRequestCode(REQUEST_CODE_SCANME);
            intentIntegrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSeeAll() {
        AllServicesActivity.navigate(getActivity());
    }

    public void openEmployeeAttendance() {
        Log.d(TAG, "openEmployeeAttendance");
        Intent intent = new Intent(getActivity(), StaffAttendanceActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the screen instead of stacking
        // a new one, and clickFrom carries "home".
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("clickFrom", "home");
        startActivity(intent);
    }

    public void openMyQr() {
        Log.d(TAG, "openMyQr");
        ScanIdActivity.navigate(getActivity());
    }

    public void openMyAttendance() {
        Log.d(TAG, "openMyAttendance");
        Intent intent = new Intent(getActivity(), MyAttendanceActivity.class);
        // Same flags and clickFrom extra as openEmployeeAttendance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("clickFrom", "home");
        startActivity(intent);
    }

    public void openEmployeeList() {
        Log.d(TAG, "openEmployeeList");
        EmployeeListActivity.navigate(getActivity(), 1);
    }

    public void actionOfflineMode() {
        Log.d(TAG, "actionOfflineMode");
        MainOfflineModeActivity.navigate(getActivity());
    }

    public void actionFaceVerification() {
        Log.d(TAG, "actionFaceVerification");
        FaceVerificationActivity.navigate(getActivity(), REQUEST_CODE_FACE_VERIFICATION);
    }

    /**
     * Type 1 starts recognition with REQUEST_CODE_FACE_RECOGNITION; other values start the sample
     * screen without a request code.
     */
    public void actionFaceRecognition(int type) {
        Log.d(TAG, "actionFaceRecognition");

        if (type == 1) {
            FaceRecognitionActivity.navigate(getActivity(), REQUEST_CODE_FACE_RECOGNITION, 1);
        } else {
            startActivity(new Intent(getContext(), SampleFaceRecognitionActivity.class));
        }
    }

    private void actionPhoneVerification() {
        Log.d(TAG, "actionPhoneVerification");
        PhoneVerificationLandingActivity.navigate(getActivity());
    }

    private void actionWrrSample() {
        Log.d(TAG, "actionWrrSample");
        startActivity(new Intent(getActivity(), WRSampleActivity.class));
    }

    /**
     * Asks the server for today's daily reports. showErrorSos is cleared first so a failure here
     * never rolls back the SOS interval record.
     */
    public void actionDailyReport() {
        Log.d(TAG, "actionDailyReport");
        showErrorSos = false;

        JSONObject jObjRequest = new JSONObject();
        try {
            jObjRequest.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jObjRequest.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jObjRequest.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jObjRequest.put("user_id", mDataUser.getUserId());
            jObjRequest.put("user_type", mDataUser.getUserType());
            jObjRequest.put("imei", mDataUser.getAppImei());
            jObjRequest.put("lang", Tools.getLanguage());
            jObjRequest.put("is_debug", false);
            jObjRequest.put("date", Tools.getLocalDateTime().toString("yyyy-MM-dd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the field count and the encoded length are logged, not the values.
        Log.d(TAG, "data original => " + jObjRequest.length() + " fields");
        String encodeData = Fin.encodeData(jObjRequest.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        // The dialog is stopped by showSuccessfulCheckDailyReport or showError, whichever the
        // response leads to.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "daily_report/check")
                .addStringBody(encodeData)
                .setTag("actionDailyReport")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // A reply without "success", or a failure reply without "error_code",
                            // throws JSONException and is reported as IO_APK_2; transport errors
                            // become IO_APK_1.
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckDailyReport(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Applies the same ordered gates as actionServices with every check on: user type 5, developer
     * mode, internet, location, automatic time and automatic time zone. Only the first failure is
     * reported, and its settings screen opens 2000 ms later.
     */
    public void actionEwa() {
        Log.d(TAG, "actionEwa");
        String strFeature = getString(R.string.home_ewa_title);
        String mViewBlocked = getString(R.string.menu_app_employee_cant_use_this_menu, strFeature);
        boolean mCanIAccess = true;

        boolean check1 = Tools.isDevMode(getActivity());
        boolean check2 = Tools.isConnect(getActivity());
        boolean check3 = Tools.isLocationEnabled(getActivity());
        boolean check4 = Tools.isTimeAutomatic(getActivity());
        boolean check5 = Tools.isTimeZoneAutomatic(getActivity());

        int userType = mDataUser.getUserType();
        int appGps = mDataUser.getAppScanGps();
        int appScanOther = mDataUser.getAppAllowScanOther();

        if (userType == 5) {
            mCanIAccess = false;
            mViewBlocked = getString(R.string.menu_app_owner_cant_use_this_menu, strFeature);
        } else {
            if (check1) {
                mCanIAccess = false;
                mViewBlocked = getString(R.string.turn_off_developer_mode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else {
                if (check2 == false) {
                    mCanIAccess = false;
                    mViewBlocked = getString(R.string.menu_app_turn_on_internet_connection);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else if (check3 == false) {
                    mCanIAccess = false;
                    mViewBlocked = getString(R.string.menu_app_turn_on_location_service);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else if (check4 == false) {
                    mCanIAccess = false;
                    mViewBlocked = getString(R.string.menu_app_turn_on_auto_time);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else if (check5 == false) {
                    mCanIAccess = false;
                    mViewBlocked = getString(R.string.menu_app_turn_on_auto_time_zone);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            }
        }

        if (mCanIAccess) {
            processCheckEwa();
        } else {
            AlerterHelper.showWarning(getActivity(), mViewBlocked);
        }
    }

    /**
     * Requests the feature link, sending the last location stored in preferences rather than a
     * fresh fix; the reply is handled like the daily report check.
     */
    private void processCheckEwa() {
        Log.d(TAG, "processCheckEwa");
        showErrorSos = false;

        JSONObject jObjRequest = new JSONObject();
        try {
            jObjRequest.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jObjRequest.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jObjRequest.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jObjRequest.put("user_id", mDataUser.getUserId());
            jObjRequest.put("imei", mDataUser.getAppImei());
            jObjRequest.put("lang", Tools.getLanguage());
            jObjRequest.put("latitude", mPreferencesHelper.getLastLatitude());
            jObjRequest.put("longitude", mPreferencesHelper.getLastLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jObjRequest.length() + " fields");
        String encodeData = Fin.encodeData(jObjRequest.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "ewa/check")
                .addStringBody(encodeData)
                .setTag("processCheckEwa")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckEwa(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Sends an SOS. showErrorSos is set so a failed request removes the interval record
     * validateSos just wrote, letting the user try again at once.
     */
    private void processSos() {
        Log.d(TAG, "processSos");
        showErrorSos = true;

        JSONObject jObjRequest = new JSONObject();
        try {
            jObjRequest.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jObjRequest.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jObjRequest.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jObjRequest.put("emp_name", mDataUser.getDataEmp().getEmpName());
            jObjRequest.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());
            jObjRequest.put("location_id", mDataUser.getDataEmp().getLocationId());
            jObjRequest.put("position_id", mDataUser.getDataEmp().getPositionId());
            jObjRequest.put("user_id", mDataUser.getUserId());
            jObjRequest.put("user_type", mDataUser.getUserType());
            jObjRequest.put("imei", mDataUser.getAppImei());
            jObjRequest.put("latitude", mPreferencesHelper.getLastLatitude());
            jObjRequest.put("longitude", mPreferencesHelper.getLastLongitude());
            jObjRequest.put("sos_type_id", mSosTypeId);
            jObjRequest.put("sos_source", mSosSource);
            // This time is read again here and can differ by a few seconds from appDateTime, which
            // the interval record holds.
            jObjRequest.put("app_date_time", Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jObjRequest.length() + " fields");
        String encodeData = Fin.encodeData(jObjRequest.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        // The ripple is started only when not already running, so repeated attempts do not restart
        // it.
        if (!rbSos.isRippleAnimationRunning()) {
            rbSos.startRippleAnimation();
        }

        mStateShakeSOS = true;
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "sos/store")
                .addStringBody(encodeData)
                .setTag("processSos")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            if (response.getBoolean("success")) {
                                showSuccessfulSos(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Callback for checkOfflineMode: the offline entry is visible exactly when there is no
     * connection.
     */
    public void actionCheckOfflineMode(boolean isConnected) {
        Log.d(TAG, "actionCheckOfflineMode");
        if (isConnected) {
            lytOfflineMode.setVisibility(View.GONE);
        } else {
            lytOfflineMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether an SOS may be sent now. Any stored record with this employee's pin and the
     * current type id blocks it when fewer than xSosInterval whole minutes lie between that record
     * and xAppDateTime. A valid result records the new time at once, before the request is sent.
     */
    private boolean checkSosInterval(String xAppDateTime, int xSosInterval) {
        Log.d(TAG, "checkSosInterval xAppDateTime => " + xAppDateTime);
        boolean isSosValid = true;
        JSONArray arrSosInterval = new JSONArray();
        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);

        try {
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }

            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);

            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObject = new JSONObject(arrSosInterval.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xSosTypeId = jsonObject.getInt("sos_type_id");
                    Integer xSosSource = jsonObject.getInt("sos_source");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    // A record matches on emp_pin and sos type id only.
                    boolean check1 = xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId;

                    if (check1) {
                        LocalDateTime date1 = Tools.convertDateTimeToLocalDateTime(xDateTime, "yyyy-MM-dd HH:mm:ss");
                        DateTime dtNow1 = DateTime.parse(date1.toString());

                        LocalDateTime date2 = Tools.convertDateTimeToLocalDateTime(xAppDateTime, "yyyy-MM-dd HH:mm:ss");
                        DateTime dtNow2 = DateTime.parse(date2.toString());

                        // minutesBetween truncates to whole minutes. Example with interval 5: a
                        // record at 10:00:00 and now 10:04:59 gives 4 and blocks; 10:05:00 gives 5
                        // and passes. A record later than now gives a negative value and also
                        // blocks.
                        int diffMinutes = Minutes.minutesBetween(dtNow1, dtNow2).getMinutes();

                        Log.d(TAG, "xSosInterval => " + xSosInterval);
                        Log.d(TAG, "oldDateTime => " + dtNow1);
                        Log.d(TAG, "newDateTime => " + dtNow2);
                        Log.d(TAG, "diffMinutes => " + diffMinutes);

                        if (diffMinutes < xSosInterval) {
                            isSosValid = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A malformed record throws out of the loop; isSosValid keeps whatever the earlier
            // records set, and a true value still leads to insertion.
            ex.printStackTrace();
        }

        if (isSosValid) {
            insertSosInterval(xAppDateTime);
        }

        return isSosValid;
    }

    /**
     * Replaces this employee's record for the current type with one stamped xAppDateTime and saves
     * the array. Only the last matching record is removed, so earlier duplicates stay. Example:
     * [A(pin p), B(pin q), C(pin p)] becomes [A, B, new].
     */
    public void insertSosInterval(String xAppDateTime) {
        Log.d(TAG, "insertSosInterval xAppDateTime => " + xAppDateTime);
        JSONArray arrSosInterval = new JSONArray();
        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);

        try {
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }

            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);

            int mIndex = 0;
            boolean mStatus = false;

            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObject = new JSONObject(arrSosInterval.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xSosTypeId = jsonObject.getInt("sos_type_id");
                    Integer xSosSource = jsonObject.getInt("sos_source");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    boolean check1 = xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId;

                    if (check1) {
                        mIndex = i;
                        mStatus = true;
                    }
                }
            }

            Log.d(TAG, "xxx => " + mStatus);

            if (mStatus) {
                arrSosInterval.remove(mIndex);
            }

            JSONObject newObject = new JSONObject();
            newObject.put("emp_id", empId);
            newObject.put("emp_pin", empPin);
            newObject.put("sos_type_id", mSosTypeId);
            newObject.put("sos_source", mSosSource);
            newObject.put("date_time", xAppDateTime);
            arrSosInterval.put(newObject);

            Log.d(TAG, "arrSosInterval 2 => " + arrSosInterval);
            mPreferencesHelper.setSosInterval(arrSosInterval.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last record matching this employee's pin and type id without adding one;
     * xAppDateTime is only logged. showError calls it to undo the record of a failed SOS.
     */
    public void deleteSosInterval(String xAppDateTime) {
        Log.d(TAG, "insertSosInterval xAppDateTime => " + xAppDateTime);
        JSONArray arrSosInterval = new JSONArray();
        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);

        try {
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }

            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);

            int mIndex = 0;
            boolean mStatus = false;

            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObject = new JSONObject(arrSosInterval.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xSosTypeId = jsonObject.getInt("sos_type_id");
                    Integer xSosSource = jsonObject.getInt("sos_source");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    boolean check1 = xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId;

                    if (check1) {
                        mIndex = i;
                        mStatus = true;
                    }
                }
            }

            Log.d(TAG, "xxx => " + mStatus);

            if (mStatus) {
                arrSosInterval.remove(mIndex);
            }

            Log.d(TAG, "arrSosInterval 2 => " + arrSosInterval);
            mPreferencesHelper.setSosInterval(arrSosInterval.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the record's scan interval as the SOS interval, with 0 read as 5 minutes, and stamps
     * appDateTime before checking so showError can roll back this same attempt.
     */
    private void validateSos() {
        Log.d(TAG, "validateSos");
        int appSosInterval = mDataUser.getAppScanInterval();

        if (appSosInterval == 0) {
            appSosInterval = 5;
        }

        Log.d(TAG, "appScanInterval  => " + appSosInterval);

        appDateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");
        boolean checkInterval = checkSosInterval(appDateTime, appSosInterval);

        if (checkInterval) {
            processSos();
        } else {
            // The warning states the interval in minutes, including the 5 used as fallback.
            String mMessage = getString(R.string.sos_data_interval_msg, appSosInterval);
            AlerterHelper.showWarning(getActivity(), mMessage);
        }
    }

    /**
     * Tools.toggleArrow's return value decides the direction: true expands vContent, false
     * collapses it.
     */
    private void toggleSection(View v, View vContent) {
        if (Tools.toggleArrow(v)) {
            ViewAnimation.expand(vContent);
        } else {
            ViewAnimation.collapse(vContent);
        }
    }

    /**
     * Stops the dialog, then stores data and last_check and rebuilds the section through
     * checkDailyReport. Both keys are read before anything is saved, so a reply lacking either
     * stores neither.
     */
    private void showSuccessfulCheckDailyReport(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckDailyReport");
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        try {
            JSONArray mData = response.getJSONArray("data");
            String mLastCheck = response.getString("last_check");

            mPreferencesHelper.setDataDailyReport(mData.toString());
            mPreferencesHelper.setDataDailyReportLastCheck(mLastCheck);

            checkDailyReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the web view only when the reply has redirect_url, with the title and floating-button
     * flag cached by checkEwa; otherwise the dialog closes and nothing else happens.
     */
    private void showSuccessfulCheckEwa(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckEwa");
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        try {
            if (response.has("redirect_url")) {
                String mRedirectUrl = response.getString("redirect_url");
                EwaWebView.navigate(getActivity(), mEwaTitle, mRedirectUrl, mEwaFloatingButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shake state and shows the saved message; the message string comes from the
     * application object rather than the fragment.
     */
    private void showSuccessfulSos(JSONObject response) {
        Log.d(TAG, "showSuccessfulSos");
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);

        rbSos.isRippleAnimationRunning();

        mShakeCount = 0;
        mStateShakeSOS = false;

        String message = ZalmedorApplication.getInstance().getString(R.string.sos_data_saved);
        AlerterHelper.showSuccess(getActivity(), message);
    }

    /**
     * For SOS failures, first removes the interval record written by validateSos and stops the
     * ripple so another attempt is allowed at once, then resets the shake state. Every failure
     * then maps errorCode to a message through the application object, shows it and stops the
     * dialog.
     */
    public void showError(String errorCode) {
        if (showErrorSos) {
            deleteSosInterval(appDateTime);
            if (rbSos.isRippleAnimationRunning()) {
                rbSos.stopRippleAnimation();
            }

            mShakeCount = 0;
            mStateShakeSOS = false;
        }

        String mMessage = ZalmedorApplication.getInstance().getMessage(errorCode);
        AlerterHelper.showError(getActivity(), mMessage);
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }

    /**
     * Builds a six-step tour over the service entries, 100 ms apart and drawn over the navigation
     * bar. The last step has no skip text, and steps three to six use a rectangular highlight.
     */
    public void setupPresentShowcaseSequence() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100);
        config.setRenderOverNavigationBar(true);

        showcaseSequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        showcaseSequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {

            }
        });
        showcaseSequence.setConfig(config);

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesScanQr)
                .setContentText(getString(R.string.spotlight_home_1))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .build()
        );

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesMyQr)
                .setContentText(getString(R.string.spotlight_home_2))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .build()
        );

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesMyAttendance)
                .setContentText(getString(R.string.spotlight_home_3))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .withRectangleShape()
                .build()
        );

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesEmployeeAttendance)
                .setContentText(getString(R.string.spotlight_home_4))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .withRectangleShape()
                .build()
        );

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesEmployeeList)
                .setContentText(getString(R.string.spotlight_home_5))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .withRectangleShape()
                .build()
        );

        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytServicesSeeAll)
                .setContentText(getString(R.string.spotlight_home_6))
                .setDismissText(getString(R.string.showcase_got_it))
                .withRectangleShape()
                .build()
        );
    }

    /**
     * Starts the tour built in initComponent; an exception, such as a call before the view exists,
     * is only logged.
     */
    public void presentShowcaseSequence() {
        try {
            showcaseSequence.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
