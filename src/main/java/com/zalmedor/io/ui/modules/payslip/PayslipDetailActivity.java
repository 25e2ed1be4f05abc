/*
 * Shows the breakdown of one payslip. The record passed in the launching intent is combined with
 * the stored user's company and employee identifiers, then encoded and posted to the payslip
 * detail endpoint. The JSON reply fills an earnings list, a deductions list and four total labels.
 * onCreate must run initData before initComponent, because initComponent ends by starting the
 * request and getData reads mDataUser and mData. The reply also stores a PDF address for the PDF
 * button, while the JPG button renders the main layout to an image file and opens it in a viewer.
 */
package com.zalmedor.io.ui.modules.payslip;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.PayslipDetailComponent;
import com.zalmedor.io.data.model.PayslipRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipDetailActivity extends BaseActivity {
    private static final String TAG = PayslipDetailActivity.class.getSimpleName();
    /**
     * Intent extra key shared by navigate, which writes the payslip record under it, and initData,
     * which reads it back as a Serializable.
     */
    public static String KEY_DATA = "KEY_DATA";

    /**
     * Created in initComponent and shown just before the request. It is dismissed by either
     * showSuccessfulGetData or showError, so every reply path closes it.
     */
    ProgressDialog progressDialog;

    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private LinearLayout lytMain;
    private TextView tvGrossTotal;
    private TextView tvNetTotal;
    private TextView tvEarningsTotal;
    private TextView tvDeductionTotal;
    private MaterialRippleLayout btnPayslipJpg;
    private MaterialRippleLayout btnPayslipPdf;

    private PayslipDetailComponentAdapter mAdapterEarnings;
    private RecyclerView recyclerViewEarnings;

    private PayslipDetailComponentAdapter mAdapterDeduction;
    private RecyclerView recyclerViewDeduction;

    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private PayslipRecordsData mData;
    private JSONObject mDatas = new JSONObject();

    /**
     * Read from the "source" extra; it is 1 when the launcher did not supply one.
     */
    private int mSource;

    /**
     * Stays empty until a successful detail reply sets it, so the PDF button passes an empty
     * string if it is pressed before then.
     */
    private String mUrlPdf = "";


    /**
     * Requested all together in onCreate whenever at least one of them is not yet granted.
     */
    final String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Request code passed with the permission request, identifying it in the permission result
     * callback.
     */
    final int permissionRequestCode = 1;

    /**
     * Returns the lower-case file extension of a url, without query string, or null if it has none.
     */
    private String fileExt(String url) {
        // Example: "a/report.PDF?x=1" is cut to "a/report.PDF", the text after the last dot is
        // "PDF", and "pdf" is returned.
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        }
        String ext = url.substring(url.lastIndexOf(".") + 1);
        // Trims at an encoded character or a slash. For instance "file.jpg%20x" gives "jpg", and a
        // dot that sits in a directory, as in "v1.2/file", gives "2".
        if (ext.indexOf("%") > -1) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.indexOf("/") > -1) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();
    }

    /**
     * The view must already be laid out, because its current width and height size the bitmap and
     * Bitmap.createBitmap rejects a zero size.
     */
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // Filling the canvas first gives areas the view leaves transparent a solid colour before
        // the bitmap is compressed to JPEG, which has no alpha channel.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Builds the request payload from the logged-in user and the selected payslip, then posts it
     * asynchronously. The reply comes back through showSuccessfulGetData or showError.
     */
    private void getData() {
        Log.d(TAG, "getData");
        JSONObject data = new JSONObject();
        // A JSONException from put is only printed, so the request is still sent with whatever
        // fields were added before the failure.
        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());

            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());

            data.put("slip_id", mData.getSlipId());
            data.put("calculate_date", mData.getCalculateDate());

            data.put("lang", Tools.getLanguage());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => slip_id " + mData.getSlipId());
        // The JSON text is passed through Fin.encodeData and sent as a raw string body. Only the
        // slip id and the encoded length are logged.
        String dataEncoded = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "payslip/detail")
                .addStringBody(dataEncoded)
                .setTag("getData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A true "success" flag renders the reply. A false one passes the
                            // server's "error_code" to showError to be turned into a message.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulGetData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // Reached when "success" or "error_code" is missing or has the wrong
                            // type, so a malformed reply still gets a message and closes the
                            // dialog.
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failure. A fixed code is shown, and the raw error body
                        // is only logged.
                        showError("IO_APK_1");
                        String errorResponse = error.getResponse() + "";
                        Log.d(TAG, "response error => " + errorResponse);
                    }
                });
    }

    /**
     * Needs setContentView to have run, since it looks up views, and mData and mDataUser to be
     * loaded, since setupData at the end fires the detail request.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytMain = (LinearLayout) findViewById(R.id.lyt_main);
        tvGrossTotal = (TextView) findViewById(R.id.tv_gross_total);
        tvNetTotal = (TextView) findViewById(R.id.tv_net_total);
        tvEarningsTotal = (TextView) findViewById(R.id.tv_earnings_total);
        tvDeductionTotal = (TextView) findViewById(R.id.tv_deduction_total);
        btnPayslipJpg = (MaterialRippleLayout) findViewById(R.id.btn_payslip_jpg);
        btnPayslipPdf = (MaterialRippleLayout) findViewById(R.id.btn_payslip_pdf);

        recyclerViewEarnings = (RecyclerView) findViewById(R.id.recyclerViewEarnings);
        recyclerViewEarnings.setLayoutManager(new LinearLayoutManager(this));
        // Each list's size changes only when a new adapter is set, so RecyclerView can skip
        // re-measuring itself on item changes.
        recyclerViewEarnings.setHasFixedSize(true);

        recyclerViewDeduction = (RecyclerView) findViewById(R.id.recyclerViewdeduction);
        recyclerViewDeduction.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDeduction.setHasFixedSize(true);

        setupButton();
        setupData();
    }

    /**
     * Any exception here is printed and swallowed, which leaves the failing field and every later
     * one in this block null.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mData = (PayslipRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();

            // getExtras returns null when the intent has no extras. The resulting exception is
            // caught above, leaving mSource at 0.
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.green_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.payslip_detail_title));
        Tools.setSystemBarColor(this, R.color.green_500);
    }

    /**
     * Starts the screen for a result under requestCode. The record travels as a Serializable extra
     * and the source as an int extra.
     */
    public static void navigate(Activity activity, PayslipRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, PayslipDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    private void refreshData() {
        Log.d(TAG, "getData");
        getData();
    }

    /**
     * Writes the view as a JPEG into a subfolder of the public Pictures directory, named after the
     * current time in milliseconds. It then schedules a viewer and asks the media scanner to index
     * the file. It returns null only when the folder cannot be created.
     */
    private File saveBitMap(Context context, View drawView) {
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fio_screenshots");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            // mkdirs returning false means the folder could not be made, so the user gets an alert
            // and nothing is written.
            if (!isDirectoryCreated) {
                AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_1));
                return null;
            }
        }
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        final File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);
        try {
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            try {
                // Quality 100 keeps maximum JPEG quality. The finally block closes the stream even
                // if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
                oStream.flush();
            } finally {
                oStream.close();
            }
            AlerterHelper.showSuccess(this, getString(R.string.payslip_detail_btn_jpg_success));

            // Posts to the looper of the calling thread, here the UI thread from the click. The
            // viewer opens two seconds after the success alert appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uriParse = Uri.parse(pictureFile.getAbsolutePath());
                        Uri uriFile = Uri.fromFile(pictureFile);
                        Log.d(TAG, "uriParse = > " +uriParse);
                        Log.d(TAG, "uriFile = > " +uriFile);
                        // From API 24 the file is shared through a FileProvider content URI with
                        // the authority package name plus ".provider". Older versions use a plain
                        // file URI. The read-grant flag lets the viewer open the content URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                                Build.VERSION.SDK_INT >= 24 ?
                                        FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pictureFile) :
                                        uriFile, "image/*"
                        ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } catch (IOException e) {
            e.printStackTrace();
            AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_2));
        }
        // Indexes the new image so gallery apps list it.
        scanGallery(context, pictureFile.getAbsolutePath());
        return pictureFile;
    }

    /**
     * Requests a single-file media scan. The completion callback does nothing, and any exception
     * is printed.
     */
    private void scanGallery(Context cntx, String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupButton() {
        btnPayslipJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnPayslipJpg clicked");
                saveBitMap(getApplicationContext(), lytMain);
            }
        });
        btnPayslipPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnPayslipPdf clicked");
                // Hands over whatever mUrlPdf holds at click time, which is the empty string until
                // a successful reply.
                directOpenBrowser(mUrlPdf);
            }
        });
    }

    /**
     * Only logs the current state and delegates to refreshData. Any runtime exception while
     * starting the request is printed instead of crashing the screen.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            Log.d(TAG, "mData => " + mData);
            Log.d(TAG, "mDatas => " + mDatas);
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the Context has access to all the given permissions.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or when either argument is null, the check reports true. Otherwise it
        // returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Injection runs before setContentView, which runs before the init methods, because they look
     * up views and use injected state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_payslip_detail);

        // requestPermissions is asynchronous, so initialization continues without waiting for the
        // user's answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps an error code to a user message through the application instance, shows it as an alert
     * and dismisses the progress dialog.
     */
    public void showError(String errorCode) {
        ZalmedorApplication app = ZalmedorApplication.getInstance();
        String err = app.getMessage(errorCode);
        AlerterHelper.showError(PayslipDetailActivity.this, err);
        stopProgressDialog(PayslipDetailActivity.this, progressDialog);
    }

    public void showSuccessfulGetData(JSONObject response) {
        // Dismissed before parsing so the dialog closes even if the reply turns out to be
        // malformed.
        stopProgressDialog(PayslipDetailActivity.this, progressDialog);

        try {
            // Every key is read before any view changes. A missing key throws to the catch below
            // and leaves the lists, totals and mUrlPdf as they were.
            JSONObject data = response.getJSONObject("data");

            JSONArray jsonArrayEarnings = data.getJSONArray("earnings");
            JSONArray jsonArrayDeduction = data.getJSONArray("deduction");
            String earningsTotal = data.getString("earnings_total");
            String deductionTotal = data.getString("deduction_total");
            String grossTotal = data.getString("gross_total");
            String netTotal = data.getString("net_total");
            String urlPdf = data.getString("url_pdf");

            Log.d(TAG, "jsonArrayEarnings => " + jsonArrayEarnings);
            Log.d(TAG, "jsonArrayDeduction => " + jsonArrayDeduction);
            Log.d(TAG, "grossTotal => " + grossTotal);
            Log.d(TAG, "netTotal => " + netTotal);
            Log.d(TAG, "##################################################");

            List<PayslipDetailComponent> payslipDetailComponentsEarnings = new ArrayList<>();
            Gson gsonEarnings = new Gson();
            Type listTypeEarnings = new TypeToken<List<PayslipDetailComponent>>() {}.getType();
            // The TypeToken keeps the generic element type, so Gson maps each array element to a
            // PayslipDetailComponent rather than a generic map.
            payslipDetailComponentsEarnings = gsonEarnings.fromJson(jsonArrayEarnings.toString(), listTypeEarnings);
            Log.d(TAG, "listTypeEarnings => " + listTypeEarnings);
            Log.d(TAG, "payslipDetailComponentsEarnings => " + payslipDetailComponentsEarnings);

            // Type 1 marks earnings and type 2 marks deductions, which the adapter uses to colour
            // the amounts.
            mAdapterEarnings = new PayslipDetailComponentAdapter(this, payslipDetailComponentsEarnings, 1);
            recyclerViewEarnings.setAdapter(mAdapterEarnings);

            List<PayslipDetailComponent> payslipDetailComponentsDeduction = new ArrayList<>();
            Gson gsonDeduction = new Gson();
            Type listTypeDeduction = new TypeToken<List<PayslipDetailComponent>>() {}.getType();
            payslipDetailComponentsDeduction = gsonDeduction.fromJson(jsonArrayDeduction.toString(), listTypeDeduction);
            Log.d(TAG, "listTypeDeduction => " + listTypeDeduction);
            Log.d(TAG, "payslipDetailComponentsDeduction => " + payslipDetailComponentsDeduction);

            mAdapterDeduction = new PayslipDetailComponentAdapter(this, payslipDetailComponentsDeduction, 2);
            recyclerViewDeduction.setAdapter(mAdapterDeduction);

            tvGrossTotal.setText(grossTotal);
            tvNetTotal.setText(netTotal);
            tvEarningsTotal.setText(earningsTotal);
            tvDeductionTotal.setText(deductionTotal);

            // Set only after all parsing succeeded, so the PDF button never gets an address from a
            // partly read reply.
            mUrlPdf = urlPdf;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
