/*
 * Shows one employee's attendance timeline as a paged list loaded from a remote service, with
 * photo, note and attachment actions on each entry and an optional single-date filter. The record
 * passed in the intent supplies the company, employee and PIN sent with every request. The first
 * page is loaded on create; later pages come from a scroll listener that raises the page number,
 * waits a second, then requests again. Paging state (currentPage, isLoading, isLastPage,
 * TOTAL_PAGES) is shared by the loaders, the scroll listener, the failure handler and refreshData.
 * Picking a date in the date dialog stores it, and the list reloads when the dialog is dismissed.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecordsData;
import com.zalmedor.io.data.model.TimelineRecords;
import com.zalmedor.io.data.model.TimelineRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeTimelineActivity extends BaseActivity {
    private static final String TAG = EmployeeTimelineActivity.class.getSimpleName();
    /**
     * First page number; refreshData puts currentPage back to this value before reloading.
     */
    private static final int PAGE_START = 1;
    /**
     * Request code passed on when the map view screen is opened.
     */
    private static final int MAP_VIEW_REQUEST = 1;

    /**
     * Intent extra key: navigate stores the employee record under it and initData reads it back.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private FinService finService;

    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferencesHelper;

    private EmployeeRecordsData mData;
    private DataUser mDataUser;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;

    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private ActionBar actionBar;

    /**
     * 1 while a date filter is applied, 0 otherwise; set by checkFilter and by the date dialog
     * callback.
     */
    private Integer mFilter = 0;
    /**
     * Date in "yyyy-MM-dd" form, sent as "date" in every request; empty while no date is picked,
     * and cleared again by checkFilter(0).
     */
    private String mDate = "";
    /**
     * Same date in "dd MMM yyyy" form, shown in tvFilter while the filter is on.
     */
    private String mStrDate = "";
    /**
     * Set to 1 once a date is picked so that dismissFragment reloads the list; dismissFragment
     * sets it back to 0 after the reload.
     */
    private Integer mClickDate = 0;

    private LinearLayoutManager mLayoutManager;
    private EmployeeTimelineAdapter mAdapter;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page; loadFirstPage also compares the total row count against it to decide
     * whether only one page exists.
     */
    private int itemPerPage = 100;
    /**
     * Replaced in initData by the stored user's type; type 5 selects the owner variant of the
     * history limit config key.
     */
    private int mUserType = 2;
    /**
     * Passed to the date dialog through setLastDateMinus; initData replaces this default of -59
     * only when the config JSON has the matching key.
     */
    private int mFilterDateHistoryLimitAttendanceTimeline = -59;

    /**
     * Kept as fields so dismissFragment can use the manager and transaction that showDialogDate
     * set up.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must fill mData before loadFirstPage builds a request from it,
        // and initComponent must create finService and the adapter that loadFirstPage uses.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_employee_timeline);
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map view and refresh item ids handled in onOptionsItemSelected come from this menu
        // resource.
        getMenuInflater().inflate(R.menu.menu_activity_employee_timeline, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible loading dialog before the activity goes away.
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes back, map view opens the map for the same employee, refresh resets paging and
        // reloads from page 1.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_map_view) {
            openMapView();
            return true;
        } else if (id == R.id.action_refresh) {
            refreshData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_timeline));
        Tools.systemBarLolipop(this);
    }

    private void initData() {
        // Any exception here, including a missing stored user or a config value that getInt cannot
        // read, ends in a local logout instead of a crash.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitAttendanceTimeline => " + mFilterDateHistoryLimitAttendanceTimeline);
            Log.d(TAG, "##############################");
            // Config key chosen by user type; for example type 5 with
            // {"filter_date_history_limit_attendance_timeline_owner": -30} gives -30, and a
            // missing key keeps the current value.
            if (mUserType == 5) {
                mFilterDateHistoryLimitAttendanceTimeline = jsonObjectFrcConfig.has("filter_date_history_limit_attendance_timeline_owner") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance_timeline_owner") : mFilterDateHistoryLimitAttendanceTimeline;
            } else {
                mFilterDateHistoryLimitAttendanceTimeline = jsonObjectFrcConfig.has("filter_date_history_limit_attendance_timeline") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance_timeline") : mFilterDateHistoryLimitAttendanceTimeline;
            }
            Log.d(TAG, "mFilterDateHistoryLimitAttendanceTimeline 2 => " + mFilterDateHistoryLimitAttendanceTimeline);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initComponent(Bundle savedInstanceState) {
        finService = FinService.Creator.newFinService();
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);

        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        // One LinearLayoutManager is shared by the RecyclerView and the pagination listener, which
        // reads scroll positions from it.
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new EmployeeTimelineAdapter(this);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set first so the listener, which reads it through isLoading(), does
                // not ask for the same page again during the delay.
                EmployeeTimelineActivity.this.isLoading = true;
                // The page number is raised before the delayed call because
                // callAttendanceRecordApi reads currentPage when it builds the request.
                EmployeeTimelineActivity.this.currentPage += 1;
                // A Handler created here posts to the UI thread's looper, so the next page request
                // starts on the UI thread after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmployeeTimelineActivity.this.loadNextPage(); //GET NEXT PAGE
                    }
                }, 1000);
            }

            @Override
            public int getTotalPageCount() {
                // These overrides give the listener a live view of the activity's paging fields.
                return EmployeeTimelineActivity.this.TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return EmployeeTimelineActivity.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return EmployeeTimelineActivity.this.isLoading;
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        mAdapter.setOnItemClickListener(new EmployeeTimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TimelineRecordsData obj, int position, int type) {
                // Type 1 opens the front photo and type 3 downloads the attachment; every other
                // type, 2 included, reaches showDialogImageFull, which shows the rear photo for
                // any value but 1.
                if (type == 1 || type == 2) {
                    showDialogImageFull(obj, type);
                } else if (type == 3) {
                    downloadAttachment(obj);
                } else {
                    showDialogImageFull(obj, type);
                }
            }
        });

        mAdapter.setOnItemClickListenerDetail(new EmployeeTimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TimelineRecordsData obj, int position, int type) {
                // Only type 1 from the detail listener opens the note; other types are ignored.
                if (type == 1) {
                    showDialogNoteDetail(obj);
                }
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkFilter(0) empties mDate before refreshData, so the reload is sent without a
                // date.
                checkFilter(0);
                refreshData();
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
            }
        });
        // Starts with the filter off, so the label reads "today" and the clear button is hidden.
        checkFilter(0);
    }

    private void openMapView() {
        EmployeeTimelineMapViewActivity.navigate(this, mData, MAP_VIEW_REQUEST);
    }

    /**
     * Does nothing when the path is null, empty or "-".
     */
    private void downloadAttachment(TimelineRecordsData obj) {
        String attachment = obj.getAppAttachmentPath();
        if (attachment != null && !attachment.isEmpty() && !attachment.equals("-")) {
            Uri uri = Uri.parse(attachment);
            String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // The saved name is a random UUID plus the extension of the last path segment:
            // "a/b/report.v2.pdf" gives segment "report.v2.pdf", extension "pdf" and "<uuid>.pdf".
            // A segment with no dot becomes the whole extension.
            String generateFileName = UUID.randomUUID().toString();
            String[] splitFileName = attachment.split("/");
            String originalFileName = splitFileName[splitFileName.length - 1];
            String[] splitFileExtension = originalFileName.split("\\.");
            String extension = splitFileExtension[splitFileExtension.length - 1];
            String newFileName = generateFileName + "." + extension;
            Log.d(TAG, "attachment => " + attachment);
            Log.d(TAG, "uri => " + uri);
            Log.d(TAG, "originalFileName => " + originalFileName);
            Log.d(TAG, "generateFileName => " + generateFileName);
            Log.d(TAG, "newFileName => " + newFileName);
            try {
                // The system DownloadManager does the transfer and shows a notification when it
                // completes; any exception while building or enqueuing the request shows the
                // generic error.
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newFileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.allowScanningByMediaScanner();

                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                showError("IO_APK_0");
            }
        }
    }

    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        // The first load shows both the blocking dialog and the inline progress bar; later pages
        // show neither.
        showProgressDialog();
        setProgressBar(true);
        Call<TimelineRecords> call = callAttendanceRecordApi();
        call.enqueue(new Callback<TimelineRecords>() {
            @Override
            public void onResponse(Call<TimelineRecords> call, Response<TimelineRecords> response) {
                stopProgressDialog();
                setProgressBar(false);
                if (response.code() == 200 && response.body() != null) {
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // A zero total shows the no-data layout, but the returned list is still added
                    // to the adapter.
                    if (TOTAL_DATA == 0) setLytNoData(true);
                    List<TimelineRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Example: 250 rows with 3 pages on page 1 adds a footer and leaves more
                    // pages; 80 rows adds the footer, then removes it and marks the last page
                    // because 80 <= 100; 0 pages means page 1 > 0, so it is the last page with no
                    // footer.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        if (TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else {
                        isLastPage = true;
                    }
                } else {
                    // A non-200 code or an empty body is handled like a network failure.
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<TimelineRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * Called from the scroll listener's delayed task after currentPage was raised.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        Call<TimelineRecords> call = callAttendanceRecordApi();
        call.enqueue(new Callback<TimelineRecords>() {
            @Override
            public void onResponse(Call<TimelineRecords> call, Response<TimelineRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer is removed before the new rows are added, so when another page
                    // follows, addLoadingFooter puts it back at the end.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<TimelineRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // A page equal to the reported total is treated as the last one: page 3 of 3
                    // sets isLastPage and adds no footer.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<TimelineRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Type 1 is a failed first page: it shows the no-internet layout with its retry button. Type 2
     * is a failed later page: isLoading is cleared and the page number goes back one, so the next
     * scroll asks for the same page again, for example 2 fails, 1 is kept, and the next request is
     * 2 again.
     */
    private void failureData(Integer type) {
        showError("IO_APK_0");
        if (type.equals(1)) {
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Builds the request from the employee record plus the current date filter and page, so
     * callers must set currentPage and mDate first. A JSONException is only printed, which can
     * leave later keys out of the body.
     */
    private Call<TimelineRecords> callAttendanceRecordApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mData.getCompanyId());
            jsonObject.put("emp_id", mData.getEmpId());
            jsonObject.put("emp_pin", mData.getEmpPin());
            jsonObject.put("date", mDate);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => page " + currentPage);
        // The JSON text goes through Fin.encodeData and is sent as a text/plain body; only its
        // length is logged.
        String dataEncoded = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataEncoded);
        return finService.getEmployeeTimelineList(body);
    }

    /**
     * Assumes a non-null body; both callers check response.body() before calling this.
     */
    private List<TimelineRecordsData> fetchData(Response<TimelineRecords> response) {
        return response.body().getData();
    }

    public void setProgressBar(boolean active) {
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Also hides the progress bar, so showing an empty state always ends the loading indicator.
     */
    public void setLytNoData(boolean active) {
        setProgressBar(false);
        lytNoData.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean active) {
        setProgressBar(false);
        lytNoInternet.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Null check guards calls made before initComponent has created the dialog.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        // Dismisses only while showing, so repeated calls from callbacks and failureData are
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showError(String messageKey) {
        // The message text is looked up by key in the application instance; showing an error also
        // ends the loading dialog.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(messageKey));
        stopProgressDialog();
    }

    /**
     * Starts the screen for a result with the caller's request code; the record goes into KEY_DATA
     * for initData.
     */
    public static void navigate(Activity activity, EmployeeRecordsData obj, int requestCode) {
        Intent intent = new Intent(activity, EmployeeTimelineActivity.class);
        intent.putExtra(KEY_DATA, obj);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void refreshData() {
        // All paging state is reset, both empty-state layouts are hidden and the adapter is
        // cleared before loadFirstPage, because the new request reads currentPage.
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = PAGE_START;
        setLytNoData(false);
        setLytNoInternet(false);
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    private void checkFilter(Integer status) {
        // Status 1 shows mStrDate, the clear button and the primary-colour icon; any other value
        // clears mDate, shows "today", hides the clear button and greys the icon.
        if (status.equals(1)) {
            mFilter = 1;
            tvFilter.setText(mStrDate);
            imgClearFilter.setVisibility(View.VISIBLE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mFilter = 0;
            mDate = "";
            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Shows the entry's note in a full-screen dialog that closes on its button or on cancel.
     */
    private void showDialogNoteDetail(TimelineRecordsData obj) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_note_detail);
        dialog.setCancelable(true);

        // Copies the dialog window's current attributes, sets both sizes to MATCH_PARENT, and
        // applies them after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView tvDetail = dialog.findViewById(R.id.tv_detail);
        ImageButton bt_close = dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvDetail.setText(obj.getNote());
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Type 1 uses the general layout with the front photo; any other value uses the other-image
     * layout with the rear photo.
     */
    private void showDialogImageFull(TimelineRecordsData obj, Integer type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (type.equals(1)) dialog.setContentView(R.layout.dialog_image_general);
        else dialog.setContentView(R.layout.dialog_image_other_image);
        // Transparent window background, so only the layout's own drawing is visible around the
        // image.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);

        ImageButton bt_close = dialog.findViewById(R.id.img_btn_close);
        ImageView imgEmpPhoto = dialog.findViewById(R.id.img_emp_photo);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);

        String photoPath = null;
        String photoTitle = null;
        if (type.equals(1)) {
            photoPath = obj.getAppFrontPhotoPath();
            photoTitle = getString(R.string.front_photo);
        } else {
            photoPath = obj.getAppRearPhotoPath();
            photoTitle = getString(R.string.rear_photo);
        }

        String finalPhotoPath = photoPath;
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Picasso loads only a real path; null, empty, "-" and "no-image.png" are skipped and the
        // image view keeps what the layout gives it.
        if (finalPhotoPath != null && !finalPhotoPath.isEmpty() && !finalPhotoPath.equals("-") && !finalPhotoPath.equals("no-image.png")) {
            PicassoTrustAll.getInstance(this).load(finalPhotoPath).into(imgEmpPhoto);
        }

        tvTitle.setText(photoTitle);
        dialog.show();
    }

    private void showDialogDate() {
        // Create and show the dialog.
        fragmentManager = getSupportFragmentManager();
        // Clears the whole back stack first, so an earlier date dialog is removed before a new one
        // is added.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fragment = new FragmentDialogDate();
        fragment.setTitle(getString(R.string.choose_date));
        // Type, mode and limit are passed to FragmentDialogDate; request code 0 is the value
        // sendResult checks for.
        fragment.setType(3);
        fragment.setMode(2);
        fragment.setRequestCode(0);
        fragment.setLastDateMinus(mFilterDateHistoryLimitAttendanceTimeline);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // The dialog is added over android.R.id.content with a back stack entry. commit() runs
        // later on the main thread, so the callbacks set just after it are in place before the
        // fragment is attached.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
        fragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                if (requestCode == 0) {
                    // Stores both date formats and shows the filter; mClickDate delays the reload
                    // until the dialog is dismissed.
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    checkFilter(1);
                    mClickDate = 1;
                }
            }
        });
        fragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                // Closing the dialog goes through dismissFragment, which also reloads when a date
                // was picked.
                dismissFragment();
            }
        });
    }

    /**
     * Returns false when no dialog was ever opened or the manager has no fragments. Otherwise it
     * pops each back stack entry, detaches the first fragment in the manager's list and, only
     * after a date was picked, reloads the list and clears mClickDate.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }

            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(fragments.get(0)).commit();
            if (mClickDate.equals(1)) {
                refreshData();
                mClickDate = 0;
            }
        }
        return true;
    }
}
