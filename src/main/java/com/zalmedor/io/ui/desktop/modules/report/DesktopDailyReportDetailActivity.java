/*
 * Shows one daily report record and can save the on-screen record as a JPEG picture. navigate puts
 * the record into the intent as a serializable extra, along with an "act" int that picks the
 * toolbar title. initData reads both, and any failure there calls baseAutoLogoutLocal.
 * initComponent then binds the views, fills them through setupData, and wires the download button
 * through setupButton. That button renders lytMain into a bitmap, writes it under the public
 * Pictures directory, registers it with the media scanner, and two seconds later opens it in an
 * image viewer.
 */
package com.zalmedor.io.ui.desktop.modules.report;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopDailyReportRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DesktopDailyReportDetailActivity extends BaseActivity {

    private static final String TAG = DesktopDailyReportDetailActivity.class.getSimpleName();
    /**
     * Intent extra key for the record. navigate writes it and initData reads it, so both must use
     * this same constant.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private PreferencesHelper mPreferencesHelper;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;
    /**
     * Record shown on this screen. It is null if the extra is missing, in which case setupData
     * throws on its first getter and no view is filled.
     */
    private DesktopDailyReportRecordsData mData;
    private ActionBar actionBar;

    private LinearLayout lytMain;
    private CircularImageView mPhoto;
    private TextView tvName;
    private TextView tvJobTitleLocation;
    private TextView tvPinNik;

    private TextView tvDate;

    private TextView tvShiftName;

    private TextView tvClockIn;
    private TextView tvScanIn;
    private TextView tvComeLate;

    private TextView tvClockOut;
    private TextView tvScanOut;
    private TextView tvHomeEarly;

    private TextView tvWorkDuration;

    private TextView tvBreak;

    private TextView tvOvertimeEnd;

    private TextView tvHoliday;

    private TextView tvOvertimeShift;

    private TextView tvLeave;

    private TextView tvDescription;

    private MaterialRippleLayout btnDownloadJpg;

    /**
     * The value 0, which is also the default when the extra is absent, selects the daily report
     * title. Any other value selects the history title.
     */
    private int mAct;
    private Bundle mBundle;

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view must
     * already be measured, because a zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap getBitmapFromView(View view) {
        final Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // With no background drawable, the canvas is first filled white. Areas the view leaves
        // transparent then come out white instead of relying on alpha, which JPEG cannot store.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // The view and its children are drawn on top of the base painted above.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Binds every view before setupData and setupButton run, because both write into or attach to
     * these fields.
     */
    private void initComponent(Bundle savedInstanceState) {
        lytMain = (LinearLayout) findViewById(R.id.lyt_main);

        mPhoto = (CircularImageView) findViewById(R.id.img_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJobTitleLocation = (TextView) findViewById(R.id.tv_job_title_location);
        tvPinNik = (TextView) findViewById(R.id.tv_pin_nik);

        tvDate = (TextView) findViewById(R.id.tv_date);

        tvShiftName = (TextView) findViewById(R.id.tv_shift_name);

        tvClockIn = (TextView) findViewById(R.id.tv_clock_in);
        tvScanIn= (TextView) findViewById(R.id.tv_scan_in);
        tvComeLate = (TextView) findViewById(R.id.tv_come_late);

        tvClockOut = (TextView) findViewById(R.id.tv_clock_out);
        tvScanOut= (TextView) findViewById(R.id.tv_scan_out);
        tvHomeEarly = (TextView) findViewById(R.id.tv_home_early);

        tvWorkDuration = (TextView) findViewById(R.id.tv_work_duration);

        tvBreak = (TextView) findViewById(R.id.tv_break);

        tvOvertimeEnd = (TextView) findViewById(R.id.tv_overtime_end);

        tvHoliday = (TextView) findViewById(R.id.tv_holiday);

        tvOvertimeShift = (TextView) findViewById(R.id.tv_overtime_shift);

        tvLeave = (TextView) findViewById(R.id.tv_leave);

        tvDescription = (TextView) findViewById(R.id.tv_description);

        btnDownloadJpg = (MaterialRippleLayout) findViewById(R.id.btn_download_jpg);

        setupData();
        setupButton();

    }

    /**
     * The catch covers loading from preferences, the serializable extra and getExtras(). For
     * example, a null extras bundle throws at getInt and sends the user through
     * baseAutoLogoutLocal.
     */
    private void initData() {

        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            mData = (DesktopDailyReportRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            mBundle = this.getIntent().getExtras();
            // navigate always puts "act", so the 0 default applies only when the intent comes from
            // elsewhere without it.
            mAct = mBundle.getInt("act", 0);

        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // For example, navigate(activity, data, 1) gives the history title and navigate(activity,
        // data, 0) gives the daily report title. initData must run first to set mAct.
        actionBar.setTitle(getString(mAct == 0 ? R.string.desktop_services_daily_report : R.string.desktop_services_daily_report_history));
        Tools.systemBarLolipop(this);
    }

    /**
     * Both extras are read back in initData: the record as a Serializable under KEY_DATA, and act
     * as an int.
     */
    public static void navigate(Activity activity, DesktopDailyReportRecordsData data, int act) {
        Intent navigate = new Intent(activity, DesktopDailyReportDetailActivity.class);
        navigate.putExtra(KEY_DATA, data);
        navigate.putExtra("act", act);
        activity.startActivity(navigate);
    }

    /**
     * Returns null only when the folder cannot be created. After an IOException the error alert is
     * shown, but the media scan still runs and the File object is still returned.
     */
    private File saveBitMap(Context context, View drawView){
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fio_screenshots");
        // The folder is created on first use. If creation fails, the method returns before any
        // bitmap is made.
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated= pictureFileDir.mkdirs();
            if(!isDirectoryCreated) {
                AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_1));
                return null;
            }
        }
        // The file is named by the current time in milliseconds, so successive saves get distinct
        // names in the same folder.
        String filename = pictureFileDir.getPath() +File.separator+ System.currentTimeMillis()+".jpg";
        final File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);
        try{
            pictureFile.createNewFile();
            // The stream is closed in the finally block even if compress or flush throws, and the
            // IOException then reaches the outer catch.
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            try {
                // Quality 100 is the highest JPEG setting, so the output favours detail over file
                // size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
                oStream.flush();
            } finally {
                oStream.close();
            }
            AlerterHelper.showSuccess(this, getString(R.string.payslip_detail_btn_jpg_success));
            // The viewer intent is posted 2000 ms later on the Handler's thread, which is the UI
            // thread for a click. Any exception inside the runnable is only printed.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {

                                // pathParse and pathFile are only logged. The intent below uses
                                // pathUri.
                                Uri pathParse = Uri.parse(pictureFile.getAbsolutePath());
                                Uri pathFile = Uri.fromFile(pictureFile);

                                Log.d(TAG, "uriParse = > " + pathParse);
                                Log.d(TAG, "uriFile = > " + pathFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri pathUri = Build.VERSION.SDK_INT >= 24 ?
                                        FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", pictureFile) :
                                        pathFile;
                                // The read-grant flag lets the receiving viewer open the content
                                // URI.
                                intent.setDataAndType(pathUri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);

                            } catch (Exception e) {
                                e.getMessage();
                                e.printStackTrace();
                            }
                        }
                    },
                    2000);

        } catch(IOException e) {
            e.printStackTrace();
            AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_2));
        }
        // Reached on both the success path and the IOException path.
        scanGallery( context,pictureFile.getAbsolutePath());
        return pictureFile;
    }

    /**
     * Null MIME types let the scanner infer the type from the .jpg extension. Scanning adds the
     * file to the media store, so gallery apps list it, and the completion callback does nothing.
     */
    private void scanGallery(Context cntx, String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[] { path },null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap writes a new file, because file names come from the clock.
     */
    private void setupButton() {
        Log.d(TAG, "setupButton");
        btnDownloadJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDownloadJpg clicked");
                // lytMain is passed, so the saved picture shows the detail layout as currently
                // drawn. The application context is used only for the media scan.
                saveBitMap(getApplicationContext(), lytMain);
            }
        });

    }
    /**
     * Uses three mappings: an empty string becomes the not_available_initial text, a flag equal to
     * "1" becomes yes and any other value no, and some pairs are joined into one line. Every value
     * is computed before any setText call, so a null from any getter throws first and all views
     * keep the layout's text.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            String strName = mData.getNama();
            String strDate = mData.getTanggalShift();

            String strJabatan = mData.getJabatan();
            String strKantor = mData.getKantor();
            String strPin = mData.getPin();
            String strNik = mData.getNik();

            String strShiftName = mData.getNamaShift();

            String strClockIn = mData.getJamMasuk();
            String strScanIn = mData.getScanMasuk();
            String strComeLate = mData.getTerlambat();
            String strClockOut = mData.getJamPulang();
            String strScanOut = mData.getScanPulang();
            String strHomeEarly = mData.getPulangCepat();

            String strWorkDuration = mData.getDurasiKerja();
            String strBreak = mData.getIstirahat();

            String strBreakMore = mData.getIstirahatLebih();
            String strOvertimeEnd = mData.getLemburDiluarShift();
            String strHolidayRoutine = mData.getLiburRutin();
            String strHolidayPublic = mData.getLiburUmum();
            String strOvertimeShift = mData.getLemburShift();
            String strLeave = mData.getJenisIzin();
            String strDescription = mData.getKeterangan();

            String shName = strName;
            String shDate = strDate;
            String shJobTitleLocation;
            String shPinNik;
            String shShiftName = strShiftName.equals("") ? getString(R.string.not_available_initial) : strShiftName;

            String shClockIn = strClockIn.equals("") ? getString(R.string.not_available_initial) : strClockIn;
            String shScanIn = strScanIn.equals("") ? getString(R.string.not_available_initial) : strScanIn;
            String shComeLate = strComeLate.equals("") ? getString(R.string.not_available_initial) : strComeLate;

            String shClockOut = strClockOut.equals("") ? getString(R.string.not_available_initial) : strClockOut;
            String shScanOut = strScanOut.equals("") ? getString(R.string.not_available_initial) : strScanOut;
            String shHomeEarly = strHomeEarly.equals("") ? getString(R.string.not_available_initial) : strHomeEarly;

            String shWorkDuration = strWorkDuration.equals("") ? getString(R.string.not_available_initial) : strWorkDuration;

            String shBreak = strBreak.equals("") ? getString(R.string.not_available_initial) : strBreak;
            String shBreakMore = strBreakMore.equals("") ? getString(R.string.not_available_initial) : strBreakMore;
            String shBreakFix;

            String shOvertimeEnd = strOvertimeEnd.equals("") ? getString(R.string.not_available_initial) : strOvertimeEnd;
            String shLeave = strLeave.equals("") ? getString(R.string.not_available_initial) : strLeave;
            String shDescription = strDescription.equals("") ? getString(R.string.not_available_initial) : strDescription;

            String shHolidayRoutine;
            String shHolidayPublic;
            String shHolidayFix;
            String shOvertimeShift;

            // Set Format Text
            shJobTitleLocation = strJabatan + ", " + strKantor;
            shPinNik = strPin + ", " + strNik;
            // desktop_break_value is a format string that takes the break and the extra break in
            // that order, each already checked for empty.
            shBreakFix = getString(R.string.desktop_break_value, shBreak, shBreakMore);

            shHolidayRoutine = getString(R.string.no); /* set default to false */
            // Only the exact string "1" counts as yes; "0", "" or "true" all leave no.
            shHolidayRoutine= strHolidayRoutine.equals("1") ? getString(R.string.yes) : shHolidayRoutine;

            shHolidayPublic = getString(R.string.no); /* set default to false */
            shHolidayPublic = strHolidayPublic.equals("1") ? getString(R.string.yes) : shHolidayPublic;

            // For example, a routine flag of "1" and a public flag of "0" format
            // desktop_holiday_value with yes and then no.
            shHolidayFix = getString(R.string.desktop_holiday_value, shHolidayRoutine, shHolidayPublic);

            shOvertimeShift = getString(R.string.no); /* set default to false */
            // The shift overtime flag follows the same "1"-only rule as the holiday flags.
            shOvertimeShift = strOvertimeShift.equals("1") ? getString(R.string.yes) : shOvertimeShift;

            // Set View
            tvName.setText(shName);
            tvJobTitleLocation.setText(shJobTitleLocation);
            tvPinNik.setText(shPinNik);

            // The date and name are shown exactly as stored, with no placeholder.
            tvDate.setText(shDate);

            tvShiftName.setText(shShiftName);

            tvClockIn.setText(shClockIn);
            tvScanIn.setText(shScanIn);
            tvComeLate.setText(shComeLate);

            tvClockOut.setText(shClockOut);
            tvScanOut.setText(shScanOut);
            tvHomeEarly.setText(shHomeEarly);

            tvWorkDuration.setText(shWorkDuration);

            tvBreak.setText(shBreakFix);

            tvOvertimeEnd.setText(shOvertimeEnd);

            tvHoliday.setText(shHolidayFix);

            tvOvertimeShift.setText(shOvertimeShift);

            tvLeave.setText(shLeave);

            tvDescription.setText(shDescription);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before setContentView and the init steps, and the layout must exist
        // before initToolbar and initComponent look up views.
        activityComponent().inject(this);

        setContentView(R.layout.activity_desktop_daily_report_detail);

        // initData must come first: initToolbar reads mAct, and setupData inside initComponent
        // reads mData.
        initData();
        initToolbar();
        initComponent(savedInstanceState);

    }

    /**
     * Returning true shows the menu inflated from menu_activity_attendance_detail.
     * onOptionsItemSelected below handles only the home item itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_attendance_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        // All other items go to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
