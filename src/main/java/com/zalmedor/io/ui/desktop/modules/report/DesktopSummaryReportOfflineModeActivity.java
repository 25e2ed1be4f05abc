/*
 * Shows one employee's stored summary report from Firestore and lets the user save the report
 * screen as a JPEG. onCreate reads the cached user and company records from preferences, builds
 * the toolbar and binds views. Then initFirestore calls loadData, which reads one fixed document
 * whose path is built from the company's app id, the company id and the user pin. The completion
 * callback decodes the document's data field into a DesktopSummaryReportRecordsData, fills the
 * card, and switches between the card with its action row, the no-data layout and the no-internet
 * layout. refreshData resets those layouts and calls loadData again, while the download button
 * renders lytMain into a bitmap, writes it under the public Pictures directory and then opens it
 * in a viewer.
 */
package com.zalmedor.io.ui.desktop.modules.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopSummaryReportRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * State is shared through fields: the views bound in initComponent are read by loadData's
 * callback, refreshData and the visibility helpers, so initComponent must run before any of them.
 * mDataUserDesktop and mDataCompanyDesktop must be set by initData first, because loadData reads
 * both of them to build the document path.
 */
public class DesktopSummaryReportOfflineModeActivity extends BaseActivity {
    /**
     * Log tag taken from the simple class name; every Log.d call in this class uses it.
     */
    private final static String TAG = DesktopSummaryReportOfflineModeActivity.class.getSimpleName();
    private ActionBar actionBar;
    private int mType = 0;

    private LinearLayout lytMain;
    private LinearLayout lytNoInternet;
    private LinearLayout lytNoData;
    private LinearLayout lytAction;

    private CardView cvMain;
    private CircularImageView mPhoto;

    private TextView tvName;
    private TextView tvJobTitleLocation;
    private TextView tvPinNik;
    private TextView tvDate;
    private TextView tvAttendance;
    private TextView tvComeLate;
    private TextView tvHomeEarly;
    private TextView tvOverBreak;
    private TextView tvOvertime;
    private TextView tvHoliday;

    /**
     * Container for the whole leave section. loadData hides it when all 19 leave rows below are
     * hidden, and refreshData shows it again.
     */
    private LinearLayout lytLeaveData;
    /**
     * Each lytLeaveN row pairs with tvLeaveN and with one leave value from the report. loadData
     * hides a row whose value is empty or "0", and refreshData makes all 19 rows visible again
     * before reloading.
     */
    private LinearLayout lytLeave1;
    private LinearLayout lytLeave2;
    private LinearLayout lytLeave3;
    private LinearLayout lytLeave4;
    private LinearLayout lytLeave5;
    private LinearLayout lytLeave6;
    private LinearLayout lytLeave7;
    private LinearLayout lytLeave8;
    private LinearLayout lytLeave9;
    private LinearLayout lytLeave10;
    private LinearLayout lytLeave11;
    private LinearLayout lytLeave12;
    private LinearLayout lytLeave13;
    private LinearLayout lytLeave14;
    private LinearLayout lytLeave15;
    private LinearLayout lytLeave16;
    private LinearLayout lytLeave17;
    private LinearLayout lytLeave18;
    private LinearLayout lytLeave19;
    private TextView tvLeave1;
    private TextView tvLeave2;
    private TextView tvLeave3;
    private TextView tvLeave4;
    private TextView tvLeave5;
    private TextView tvLeave6;
    private TextView tvLeave7;
    private TextView tvLeave8;
    private TextView tvLeave9;
    private TextView tvLeave10;
    private TextView tvLeave11;
    private TextView tvLeave12;
    private TextView tvLeave13;
    private TextView tvLeave14;
    private TextView tvLeave15;
    private TextView tvLeave16;
    private TextView tvLeave17;
    private TextView tvLeave18;
    private TextView tvLeave19;

    private Button btnRetry;
    private MaterialRippleLayout btnDownloadJpg;

    private ProgressBar mProgressBar;
    /**
     * Modal loading dialog created once in initComponent and reused for every load. loadData shows
     * it, and the completion callback, showError and failureData dismiss it through the
     * application instance.
     */
    ProgressDialog mProgressDialog;

    private FirebaseFirestore mFirestore;
    /**
     * Firestore path segments, rewritten on each loadData call. They hold the app collection name
     * chosen from the company's app id, then the company id and the user pin as strings.
     */
    String mAppName = "";
    String mCompanyId = "";
    String mPin = "";

    private PreferencesHelper mPreferencesHelper;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    private int mUserType = 2;
    private int mDateOption = 0;

    private int mFilterDateRangeMaxLimitDesktop = 7;
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private int mFilterDateHistoryLimitDesktop = -6;
    /**
     * Set once at construction to the current time, and nothing in this class reassigns it.
     * loadData uses its calendar day to build the logged start and end bounds, so each reload uses
     * the day the activity was created.
     */
    private Date mSelectedDate = new Date();
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    private Integer mClickDate = mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initData must fill the user and company records before initComponent
        // runs, because initComponent ends in initFirestore and loadData, which read both records.
        // initToolbar needs the layout that setContentView inflates.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_summary_report_offline_mode);
        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Loads the cached user and company records through Fin from preferences. If reading throws,
     * the exception is only printed and the fields keep their previous value, which is null on
     * first creation.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field by id before initFirestore runs. loadData's callback, refreshData and
     * the visibility helpers all dereference these fields, so the lookups must come first.
     */
    private void initComponent() {
        new DialogFactory();
        // The progress dialog is built once with the loading text; loadData reuses it on every
        // load and retry.
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);

        //initialize view
        cvMain = findViewById(R.id.cv_main);
        lytMain = findViewById(R.id.lyt_main);
        lytAction = findViewById(R.id.lyt_action);

        mPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvJobTitleLocation = findViewById(R.id.tv_job_title_location);
        tvPinNik = findViewById(R.id.tv_pin_nik);
        tvDate = findViewById(R.id.tv_date);
        tvAttendance = findViewById(R.id.tv_attendance);
        tvComeLate = findViewById(R.id.tv_come_late);
        tvHomeEarly = findViewById(R.id.tv_home_early);
        tvOverBreak = findViewById(R.id.tv_over_break);
        tvOvertime = findViewById(R.id.tv_overtime);
        tvHoliday = findViewById(R.id.tv_holiday);

        lytLeaveData = findViewById(R.id.lyt_leave_data);
        lytLeave1 = findViewById(R.id.lyt_leave_1);
        lytLeave2 = findViewById(R.id.lyt_leave_2);
        lytLeave3 = findViewById(R.id.lyt_leave_3);
        lytLeave4 = findViewById(R.id.lyt_leave_4);
        lytLeave5 = findViewById(R.id.lyt_leave_5);
        lytLeave6 = findViewById(R.id.lyt_leave_6);
        lytLeave7 = findViewById(R.id.lyt_leave_7);
        lytLeave8 = findViewById(R.id.lyt_leave_8);
        lytLeave9 = findViewById(R.id.lyt_leave_9);
        lytLeave10 = findViewById(R.id.lyt_leave_10);
        lytLeave11 = findViewById(R.id.lyt_leave_11);
        lytLeave12 = findViewById(R.id.lyt_leave_12);
        lytLeave13 = findViewById(R.id.lyt_leave_13);
        lytLeave14 = findViewById(R.id.lyt_leave_14);
        lytLeave15 = findViewById(R.id.lyt_leave_15);
        lytLeave16 = findViewById(R.id.lyt_leave_16);
        lytLeave17 = findViewById(R.id.lyt_leave_17);
        lytLeave18 = findViewById(R.id.lyt_leave_18);
        lytLeave19 = findViewById(R.id.lyt_leave_19);

        tvLeave1 = findViewById(R.id.tv_leave_1);
        tvLeave2 = findViewById(R.id.tv_leave_2);
        tvLeave3 = findViewById(R.id.tv_leave_3);
        tvLeave4 = findViewById(R.id.tv_leave_4);
        tvLeave5 = findViewById(R.id.tv_leave_5);
        tvLeave6 = findViewById(R.id.tv_leave_6);
        tvLeave7 = findViewById(R.id.tv_leave_7);
        tvLeave8 = findViewById(R.id.tv_leave_8);
        tvLeave9 = findViewById(R.id.tv_leave_9);
        tvLeave10 = findViewById(R.id.tv_leave_10);
        tvLeave11 = findViewById(R.id.tv_leave_11);
        tvLeave12 = findViewById(R.id.tv_leave_12);
        tvLeave13 = findViewById(R.id.tv_leave_13);
        tvLeave14 = findViewById(R.id.tv_leave_14);
        tvLeave15 = findViewById(R.id.tv_leave_15);
        tvLeave16 = findViewById(R.id.tv_leave_16);
        tvLeave17 = findViewById(R.id.tv_leave_17);
        tvLeave18 = findViewById(R.id.tv_leave_18);
        tvLeave19 = findViewById(R.id.tv_leave_19);

        btnDownloadJpg = findViewById(R.id.btn_download_jpg);

        // The card and action row start hidden. Only the success path of loadData shows them, so
        // nothing from the report appears until a document has loaded and parsed.
        isShowCardView(cvMain, false);
        isShowLinearLayout(lytAction, false);

        // Retry goes through refreshData rather than straight to loadData, so leave rows hidden by
        // an earlier load are restored before the new data arrives.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

        // initFirestore starts the first load. setupButton then wires the download button, whose
        // click does not depend on the load result.
        initFirestore();
        setupButton();
    }

    private void initFirestore() {
        // Enables the Firestore SDK's verbose logging. The setting is static, so it applies to the
        // whole process and stays on after this activity ends.
        FirebaseFirestore.setLoggingEnabled(true);

        mFirestore = FirebaseFirestore.getInstance();

        loadData();
    }

    /**
     * Starts one asynchronous Firestore read and returns at once. All view updates happen in the
     * completion listener, which Firestore runs on the main thread when no executor is given, so
     * the listener can touch views directly.
     */
    private void loadData() {
        // Both indicators are switched on here, and the completion callback switches them off
        // first thing whatever the outcome.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        // Both bounds come from the same date, so the span is one calendar day. A day D formats to
        // D, and the parse below appends 00:00:00 and 23:59:59, giving the first and last second
        // of D. These values are only logged; the query below does not filter by them.
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        // Uses the default locale and time zone, so the parsed bounds are local midnight and one
        // second before the next local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);

        // A ParseException from the two parse calls, or any exception thrown while reading the ids
        // or building the query, lands in the outer catch, which only prints the stack trace.
        try {
            Date lDate = simpleDateFormat.parse(lessDate + " 00:00:00");
            Date gDate = simpleDateFormat.parse(greaterDate + " 23:59:59");

            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);

            // The values are wrapped in Firestore Timestamps only for logging; the Timestamps and
            // their toDate round trip are printed so the bounds can be checked in the log.
            Timestamp tLDate = new Timestamp(lDate);
            Timestamp tGDate = new Timestamp(gDate);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);

            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // The app id selects the document under desktops: 1 gives "ftm", 2 gives "personnel"
            // and 3 gives "fone". Any other id keeps the "ftm" set just above.
            mAppName = "ftm";
            if (mDataCompanyDesktop.getAppId() == 1) {
                mAppName = "ftm";
            } else if (mDataCompanyDesktop.getAppId() == 2) {
                mAppName = "personnel";
            } else if (mDataCompanyDesktop.getAppId() == 3) {
                mAppName = "fone";
            }
            // String.valueOf converts the company id and pin into the string form that document
            // ids need, whatever type the getters return.
            mCompanyId = String.valueOf(mDataCompanyDesktop.getCompanyId());
            mPin = String.valueOf(mDataUserDesktop.getPin());

            // Reads a single fixed document at
            // desktops/{app}/companys/{company}/employees/{pin}/reports/latest/summaryreports/1.
            // Only the latest summary stored for this pin is shown, not one chosen by date.
            mFirestore.collection("desktops")
                    .document(mAppName)
                    .collection("companys")
                    .document(mCompanyId)
                    .collection("employees")
                    .document(mPin)
                    .collection("reports")
                    .document("latest")
                    .collection("summaryreports")
                    .document("1")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // Progress is cleared before branching, so the success,
                            // missing-document and failure paths all start with both indicators
                            // hidden.
                            ZalmedorApplication.getInstance().stopProgressDialog(DesktopSummaryReportOfflineModeActivity.this, mProgressDialog);
                            setProgressBar(false);

                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                // A successful task can still return a snapshot for a document
                                // that does not exist. That case shows the no-data layout rather
                                // than an error alert.
                                if (document.exists()) {
                                    Log.d(TAG, "DocumentSnapshot data: " + document.getData());

                                    // The card and action row are shown before the data is parsed.
                                    // If parsing throws, the catch below hides them again.
                                    setLytNoData(false);
                                    isShowCardView(cvMain, true);
                                    isShowLinearLayout(lytAction, true);

                                    try {
                                        // The report is stored as an encoded string in the "data"
                                        // field. Fin.decodeData turns it into JSON text, and Gson
                                        // maps that text onto DesktopSummaryReportRecordsData. If
                                        // the decoded text is null, Gson returns null, so the
                                        // first getter below throws into the catch.
                                        String data = document.getString("data");
                                        String jsonDecode = Fin.decodeData(data);
                                        DesktopSummaryReportRecordsData mData;
                                        Gson gson = new Gson();
                                        mData = gson.fromJson(jsonDecode, DesktopSummaryReportRecordsData.class);

                                        // start_date and end_date come from the document itself,
                                        // not from the decoded data. They must be in a form that
                                        // Joda's DateTime.parse accepts, an ISO 8601 string, or
                                        // the parse below throws into the catch.
                                        String mStartDate = document.getString("start_date");
                                        String mEndDate = document.getString("end_date");

                                        // The checks below call equals on these values, so a field
                                        // missing from the decoded JSON (null) throws. The catch
                                        // at the end of this block then logs it and shows the
                                        // no-data layout in place of the card.
                                        String mName = mData.getNama();
                                        String mJobTitle = mData.getJabatan();
                                        String mOffice = mData.getKantor();
                                        // This local mPin shadows the field. The card shows the
                                        // pin from the decoded report, while the field, taken from
                                        // the stored user record, was used to build the document
                                        // path.
                                        String mPin = mData.getPin();
                                        String mNik = mData.getNik();


                                        String mAttendance = mData.getHadirKerja();
                                        String mAttendanceTime = mData.getDurasiHadirKerja();
                                        String mAverage = mData.getTotalKehadiran();

                                        String mLate = mData.getTerlambat();
                                        String mLateTime = mData.getDurasiTerlambat();

                                        String mEarlyLeave = mData.getPulangAwal();
                                        String mEarlyLeaveTime = mData.getDurasiPulangAwal();

                                        String mLongBreakTime = mData.getIstirahatLebih();
                                        String mOverBreakTime = mData.getDurasiIstirahatLebih();

                                        String mOvertime = mData.getDurasiLembur();
                                        String mHoliday = mData.getLibur();

                                        String mLeave1 = mData.getIzin1TidakMasukPribadi();
                                        String mLeave2 = mData.getIzin2PulangAwalPribadi();
                                        String mLeave3 = mData.getIzin3DatangTerlambatPribadi();
                                        String mLeave4 = mData.getIzin4SakitDenganSuratDokter();
                                        String mLeave5 = mData.getIzin5SakitTanpaSuratDokter();
                                        String mLeave6 = mData.getIzin6MeninggalkanTempatKerja();

                                        String mLeave7 = mData.getIzin7DinasKantor();
                                        String mLeave8 = mData.getIzin8DatangTerlambatKantor();
                                        String mLeave9 = mData.getIzin9PulangAwalKantor();

                                        String mLeave10 = mData.getIzin10CutiNormatif();
                                        String mLeave11 = mData.getIzin11CutiPribadi();
                                        String mLeave12 = mData.getIzin12TidakScanMasuk();
                                        String mLeave13 = mData.getIzin13TidakScanPulang();
                                        String mLeave14 = mData.getIzin14TidakScanMulaiIstirahat();
                                        String mLeave15 = mData.getIzin15TidakScanSelesaiIstirahat();
                                        String mLeave16 = mData.getIzin16TidakScanMulaiLembur();
                                        String mLeave17 = mData.getIzin17TidakScanSelesaiLembur();

                                        String mLeave18 = mData.getIzin18LainLain();
                                        String mLeave19 = mData.getIzin19Libur();

                                        // Attendance, late, early-leave and break values are
                                        // replaced only when they are exactly empty. A "0" is kept
                                        // and shown, unlike the leave values below. Overtime and
                                        // holiday get no replacement at all.
                                        if (mAttendance.equals("")) {
                                            mAttendance = getString(R.string.not_available_initial);
                                        }

                                        if (mAttendanceTime.equals("")) {
                                            mAttendanceTime = getString(R.string.not_available_initial);
                                        }

                                        if (mAverage.equals("")) {
                                            mAverage = getString(R.string.not_available_initial);
                                        }

                                        if (mLate.equals("")) {
                                            mLate = getString(R.string.not_available_initial);
                                        }

                                        if (mLateTime.equals("")) {
                                            mLateTime = getString(R.string.not_available_initial);
                                        }

                                        if (mEarlyLeave.equals("")) {
                                            mEarlyLeave = getString(R.string.not_available_initial);
                                        }

                                        if (mEarlyLeaveTime.equals("")) {
                                            mEarlyLeaveTime = getString(R.string.not_available_initial);
                                        }

                                        if (mLongBreakTime.equals("")) {
                                            mLongBreakTime = getString(R.string.not_available_initial);
                                        }

                                        if (mOverBreakTime.equals("")) {
                                            mOverBreakTime = getString(R.string.not_available_initial);
                                        }

                                        // Counts the leave rows still shown. It starts at the
                                        // total of 19, and each empty or "0" value subtracts one,
                                        // hides its row and swaps its text for the not-available
                                        // string. For example, if only values 4 and 10 are
                                        // non-zero, 17 rows are hidden and the count ends at 2, so
                                        // the section stays. The check is an exact string match,
                                        // so " 0" or "0.0" counts as a value and keeps its row.
                                        int mLeaveCount = 19;

                                        if (mLeave1.equals("") || mLeave1.equals("0")) {
                                            mLeave1 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave1, false);
                                        }

                                        if (mLeave2.equals("") || mLeave2.equals("0")) {
                                            mLeave2 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave2, false);
                                        }

                                        if (mLeave3.equals("") || mLeave3.equals("0")) {
                                            mLeave3 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave3, false);
                                        }

                                        if (mLeave4.equals("") || mLeave4.equals("0")) {
                                            mLeave4 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave4, false);
                                        }

                                        if (mLeave5.equals("") || mLeave5.equals("0")) {
                                            mLeave5 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave5, false);
                                        }

                                        if (mLeave6.equals("") || mLeave6.equals("0")) {
                                            mLeave6 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave6, false);
                                        }

                                        if (mLeave7.equals("") || mLeave7.equals("0")) {
                                            mLeave7 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave7, false);
                                        }

                                        if (mLeave8.equals("") || mLeave8.equals("0")) {
                                            mLeave8 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave8, false);
                                        }

                                        if (mLeave9.equals("") || mLeave9.equals("0")) {
                                            mLeave9 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave9, false);
                                        }

                                        if (mLeave10.equals("") || mLeave10.equals("0")) {
                                            mLeave10 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave10, false);
                                        }

                                        if (mLeave11.equals("") || mLeave11.equals("0")) {
                                            mLeave11 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave11, false);
                                        }

                                        if (mLeave12.equals("") || mLeave12.equals("0")) {
                                            mLeave12 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave12, false);
                                        }

                                        if (mLeave13.equals("") || mLeave13.equals("0")) {
                                            mLeave13 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave13, false);
                                        }

                                        if (mLeave14.equals("") || mLeave14.equals("0")) {
                                            mLeave14 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave14, false);
                                        }

                                        if (mLeave15.equals("") || mLeave15.equals("0")) {
                                            mLeave15 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave15, false);
                                        }

                                        if (mLeave16.equals("") || mLeave16.equals("0")) {
                                            mLeave16 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave16, false);
                                        }

                                        if (mLeave17.equals("") || mLeave17.equals("0")) {
                                            mLeave17 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave17, false);
                                        }

                                        if (mLeave18.equals("") || mLeave18.equals("0")) {
                                            mLeave18 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave18, false);
                                        }

                                        if (mLeave19.equals("") || mLeave19.equals("0")) {
                                            mLeave19 = getString(R.string.not_available_initial);
                                            mLeaveCount -= 1;
                                            isShowLinearLayout(lytLeave19, false);
                                        }

                                        // When all 19 values were empty or "0", the count is 0 and
                                        // the whole leave section is hidden as well.
                                        if (mLeaveCount == 0) {
                                            isShowLinearLayout(lytLeaveData, false);
                                        }

                                        // String concatenation writes a null value as the text
                                        // "null", so a missing job title, office, pin or nik shows
                                        // literally instead of throwing.
                                        String mStrTempJobTitleLocation = mJobTitle + ", " + mOffice;
                                        String mStrTempPinNik = mPin + ", " + mNik;
                                        // Both stored dates are reformatted as day, short month
                                        // name and year in the default locale. The range resource
                                        // then takes the start date first and the end date second.
                                        String mStrTempDate = DateTime.parse(mStartDate).toString("dd MMM yyyy");
                                        String mStrTempEndDate = DateTime.parse(mEndDate).toString("dd MMM yyyy");
                                        String mStrTempToDate = getString(R.string.desktop_sr_date_value, mStrTempDate, mStrTempEndDate);
                                        // The raw strings are compared, not the formatted days. A
                                        // single date is shown only when both strings match
                                        // exactly, so two different times on the same day still
                                        // produce the two-date text.
                                        if (mStartDate.equals(mEndDate)) {
                                            mStrTempToDate = mStrTempDate;
                                        }

                                        // Each row joins a count value with its duration through
                                        // the same two-argument format resource. The attendance
                                        // row uses mAverage and mAttendanceTime as its pair.
                                        String mStrTempAttendance = getString(R.string.desktop_sr_attendance_value, mAverage, mAttendanceTime);
                                        String mStrTempComeLate = getString(R.string.desktop_sr_attendance_value, mLate, mLateTime);
                                        String mStrTempHomeEarly = getString(R.string.desktop_sr_attendance_value, mEarlyLeave, mEarlyLeaveTime);
                                        String mStrTempOverBreak = getString(R.string.desktop_sr_attendance_value, mLongBreakTime, mOverBreakTime);

                                        tvName.setText(mName);
                                        tvJobTitleLocation.setText(mStrTempJobTitleLocation);
                                        tvPinNik.setText(mStrTempPinNik);
                                        tvDate.setText(mStrTempToDate);
                                        tvAttendance.setText(mStrTempAttendance);
                                        tvComeLate.setText(mStrTempComeLate);
                                        tvHomeEarly.setText(mStrTempHomeEarly);
                                        tvOverBreak.setText(mStrTempOverBreak);
                                        tvOvertime.setText(mOvertime);
                                        tvHoliday.setText(mHoliday);

                                        tvLeave1.setText(mLeave1);
                                        tvLeave2.setText(mLeave2);
                                        tvLeave3.setText(mLeave3);
                                        tvLeave4.setText(mLeave4);
                                        tvLeave5.setText(mLeave5);
                                        tvLeave6.setText(mLeave6);
                                        tvLeave7.setText(mLeave7);
                                        tvLeave8.setText(mLeave8);
                                        tvLeave9.setText(mLeave9);
                                        tvLeave10.setText(mLeave10);
                                        tvLeave11.setText(mLeave11);
                                        tvLeave12.setText(mLeave12);
                                        tvLeave13.setText(mLeave13);
                                        tvLeave14.setText(mLeave14);
                                        tvLeave15.setText(mLeave15);
                                        tvLeave16.setText(mLeave16);
                                        tvLeave17.setText(mLeave17);
                                        tvLeave18.setText(mLeave18);
                                        tvLeave19.setText(mLeave19);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                        setLytNoData(true);
                                        isShowCardView(cvMain, false);
                                        isShowLinearLayout(lytAction, false);
                                    }
                                } else {
                                    Log.d(TAG, "No such document");
                                    setLytNoData(true);
                                    isShowCardView(cvMain, false);
                                    isShowLinearLayout(lytAction, false);
                                }
                            } else {
                                // Only a failed task reaches failureData. Type 1 switches to the
                                // no-internet layout, whose retry button calls refreshData.
                                Log.d(TAG, "get failed with ", task.getException());
                                failureData(1);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the view state that a previous load may have changed, then loads again. All 19
     * leave rows and their section are made visible because loadData only ever hides rows. Without
     * this step, rows hidden last time would stay hidden even if their values are now non-zero.
     * The action row keeps its current visibility until the new result sets it.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");

        isShowCardView(cvMain, false);
        setLytNoData(false);
        setLytNoInternet(false);
        isShowLinearLayout(lytLeaveData, true);
        isShowLinearLayout(lytLeave1, true);
        isShowLinearLayout(lytLeave2, true);
        isShowLinearLayout(lytLeave3, true);
        isShowLinearLayout(lytLeave4, true);
        isShowLinearLayout(lytLeave5, true);
        isShowLinearLayout(lytLeave6, true);
        isShowLinearLayout(lytLeave7, true);
        isShowLinearLayout(lytLeave8, true);
        isShowLinearLayout(lytLeave9, true);
        isShowLinearLayout(lytLeave10, true);
        isShowLinearLayout(lytLeave11, true);
        isShowLinearLayout(lytLeave12, true);
        isShowLinearLayout(lytLeave13, true);
        isShowLinearLayout(lytLeave14, true);
        isShowLinearLayout(lytLeave15, true);
        isShowLinearLayout(lytLeave16, true);
        isShowLinearLayout(lytLeave17, true);
        isShowLinearLayout(lytLeave18, true);
        isShowLinearLayout(lytLeave19, true);

        loadData();
    }

    /**
     * Always raises the error alert for message key "IO_APK_0". Only type 1 also dismisses the
     * dialog, shows the no-internet layout and hides the bar, and type 1 is the value passed by
     * the one call in this class.
     */
    private void failureData(Integer type) {
        showError("IO_APK_0");

        if (type.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(DesktopSummaryReportOfflineModeActivity.this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    /**
     * Looks the message key up through the application instance, shows the result as an error
     * alert, and dismisses the progress dialog in the same step.
     */
    public void showError(final String message) {
        AlerterHelper.showError(DesktopSummaryReportOfflineModeActivity.this, ZalmedorApplication.getInstance().getMessage(message));
        ZalmedorApplication.getInstance().stopProgressDialog(DesktopSummaryReportOfflineModeActivity.this, mProgressDialog);
    }

    /**
     * Setting either state also hides the progress bar, since both states end a load.
     */
    public void setLytNoData(boolean isNoData) {
        setProgressBar(false);
        lytNoData.setVisibility(isNoData ? View.VISIBLE : View.GONE);
    }

    /**
     * Like setLytNoData, this also hides the progress bar; the retry button inside this layout
     * leads back to refreshData.
     */
    public void setLytNoInternet(boolean isNoInternet) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isNoInternet ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls only the inline bar. The modal dialog is shown and stopped separately through the
     * application instance.
     */
    public void setProgressBar(boolean isRefreshing) {
        mProgressBar.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setContentView, because it looks up the toolbar in the inflated layout.
     * getSupportActionBar returns the bar only once setSupportActionBar has been called.
     */
    public void initToolbar() {
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.desktop_services_summary_report_history));

        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the screen's menu resource. Any item other than Up is passed on to the base
        // class in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_activity_offline_mode_no_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = (int) item.getItemId();

        // The Up arrow acts like the back button, returning to whatever activity started this one.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for callers. It starts this activity for a result with the given request code
     * and passes no extras, because the report is found from stored preferences.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DesktopSummaryReportOfflineModeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupButton() {
        Log.d(TAG, "setupButton");

        // The click renders lytMain into a file. The returned File is not used here, because
        // saveBitMap shows its own success or error alert.
        btnDownloadJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnDownloadJpg clicked");
                File file = saveBitMap(getApplicationContext(), lytMain);
            }
        });
    }

    /**
     * Writes a JPEG snapshot of drawView and returns its File, or null when the folder cannot be
     * created. The steps run in order: the folder is ensured, the bitmap is rendered, written and
     * flushed, a success alert shows, a viewer opens 2000 ms later, and the media scanner is asked
     * to index the file.
     */
    private File saveBitMap(Context context, View drawView) {
        // The target is a fio_screenshots folder inside the shared public Pictures directory.
        // mkdirs creates it on first use, and the second error alert appears if it cannot.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "fio_screenshots");

        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if (!isDirectoryCreated) {
                AlerterHelper.showError(DesktopSummaryReportOfflineModeActivity.this, getString(R.string.payslip_detail_btn_jpg_error_1));
                return null;
            }
        }
        // The current time in milliseconds names the file, so two taps in different milliseconds
        // give different names.
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);

        try {
            // createNewFile returns false if the name already exists, and the stream below then
            // overwrites that file anyway. An IOException from either step shows the second error
            // message.
            pictureFile.createNewFile();
            try (FileOutputStream oStream = new FileOutputStream(pictureFile)) {
                // The quality argument of 100 keeps the JPEG output at its highest quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
                oStream.flush();
            }

            AlerterHelper.showSuccess(DesktopSummaryReportOfflineModeActivity.this, getString(R.string.payslip_detail_btn_jpg_success));

            // The viewer opens two seconds after the success alert. The delayed task runs on this
            // thread's looper, which here is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uriParse = Uri.parse(pictureFile.getAbsolutePath());
                        Uri uriFile = Uri.fromFile(pictureFile);
                        Log.d(TAG, "uriParse = > " + uriParse);
                        Log.d(TAG, "uriFile = > " + uriFile);

                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pictureFile) : uriFile, "image/*")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no app can handle the view intent, startActivity throws and the
                        // exception is only printed; the saved file is kept.
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } catch (IOException e) {
            e.printStackTrace();
            AlerterHelper.showError(DesktopSummaryReportOfflineModeActivity.this, getString(R.string.payslip_detail_btn_jpg_error_2));
        }

        // Android Gallery Refresh
        scanGallery(context, pictureFile.getAbsolutePath());

        return pictureFile;
    }

    /**
     * Asks the media scanner to index one path so the image shows up in gallery apps. The null
     * MIME type lets the scanner infer the type from the .jpg extension, and the completion
     * callback does nothing.
     */
    private void scanGallery(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a view at its current laid-out size. A view that has not been laid out has width or
     * height 0, and Bitmap.createBitmap throws IllegalArgumentException for that size.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is drawn first, or plain white when there is none, because JPEG keeps no
        // alpha channel and transparent pixels would not come out white.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // view.draw then paints the view and all its children over that background onto the same
        // canvas, so the bitmap holds what is on screen.
        view.draw(canvas);
        return returnedBitmap;
    }
}
