/*
 * Shows the signed-in employee's to-do items for one selected day as a paged list, with a
 * horizontal date strip whose days carry a marker when the server reports an item due on them. On
 * view creation the user record is loaded from preferences, and a date-list request fills
 * arrayListDate before the calendar is built. The first page of items is then requested for mDate,
 * and further pages are fetched as the list scrolls, with isLoading, isLastPage, currentPage and
 * TOTAL_PAGES shared between the scroll listener and the callbacks. Tapping an item opens a detail
 * or action screen chosen by its type and sender. A result from any of those screens can trigger a
 * refresh and a success alert.
 */
package com.zalmedor.io.ui.modules.todo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.TodoRecords;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.todo.action.TodoAttendanceActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoElearningActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoLeaveActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoOvertimeActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoSubmissionFormActionActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoElearningDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoLeaveDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoOvertimeDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoSubmissionFormDetailActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class TodoFragment extends Fragment {
    private static final String TAG = TodoFragment.class.getSimpleName();
    public static String TITLE = "";
    /**
     * Request codes passed to each screen this fragment opens; onActivityResult checks every one
     * of them to decide whether to show the saved alert.
     */
    public final int REQUEST_CODE_TODO_OTHER = 200;
    public final int REQUEST_CODE_TODO_LEAVE_ACTION = 210;
    public final int REQUEST_CODE_TODO_LEAVE_DETAIL = 220;
    public final int REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION = 410;
    public final int REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL = 420;
    public final int REQUEST_CODE_TODO_ELEARNING_ACTION = 510;
    public final int REQUEST_CODE_TODO_ELEARNING_DETAIL = 520;
    public final int REQUEST_CODE_TODO_ATTENDANCE_4_ACTION = 610;
    public final int REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL = 620;
    public final int REQUEST_CODE_TODO_ATTENDANCE_5_ACTION = 710;
    public final int REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL = 720;
    public final int REQUEST_CODE_TODO_OVERTIME_ACTION = 810;
    public final int REQUEST_CODE_TODO_OVERTIME_DETAIL = 820;
    /**
     * Page numbers are 1-based; refreshData resets currentPage to this value.
     */
    private static final int PAGE_START = 1;
    View rootView;
    private FinService finService;
    private ProgressDialog mProgressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private LinearLayoutManager mLayoutManager;
    private TodoListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;
    private View lytMoreRefresh, lytMoreAbout;
    /**
     * Whether the floating menu is open; toggleFabMode flips it and shows or hides the option rows
     * and the backdrop to match.
     */
    private boolean rotate = false;
    private View backDrop;
    private HorizontalCalendar horizontalCalendar;
    private LinearLayout lytCalendarView;
    private TextView tvSelectedDate;
    /**
     * Day whose items are requested, as a yyyy-MM-dd string; it starts at today's local date and
     * is replaced when a day is picked in the calendar.
     */
    private String mDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
    private LinearLayout lytPast, lytUpcoming;
    private TextView tvNoDataTitle;
    /**
     * Due dates returned by the date-list request; the calendar's event predicate marks a day only
     * when its yyyy-MM-dd text is an exact member of this list.
     */
    private ArrayList<String> arrayListDate = new ArrayList<>();

    /**
     * MaterialShowcaseView
     */
    private static final String SHOWCASE_ID = "TodoFragment";
    /**
     * Built in setupPresentShowcaseSequence and started right after its three items are added.
     */
    MaterialShowcaseSequence showcaseSequence;

    /**
     * Pagination
     */
    private int userType = 2;
    /**
     * True from the moment the scroll listener asks for the next page until loadNextPage's success
     * callback clears it; the listener reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set once the server's page count shows no more pages; the scroll listener reads it through
     * isLastPage().
     */
    private boolean isLastPage = false;
    /**
     * Page count and total item count as reported by the server in the latest response; both start
     * at zero and are overwritten by loadFirstPage.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Page size sent as items_per_page; loadFirstPage compares TOTAL_DATA against it to tell
     * whether a single page holds everything, e.g. 40 items with 100 per page means no further
     * page.
     */
    private int itemPerPage = 100;

    public TodoFragment() {
    }

    /**
     * Builds a new Retrofit call for page currentPage of mDate's items; a fresh Call is needed on
     * every load because a Retrofit Call can be executed only once.
     */
    private Call<TodoRecords> callTodoRecordsApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("user_type", mDataUser.getUserType());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("date", mDate);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
            jsonObject.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            // A JSONException here is only logged, so the request still goes out with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        // Only the field count and the encoded length are logged, not the request content.
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        // The JSON text is passed through Fin.encodeData and sent as a plain-text body rather than
        // as JSON.
        String data = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), data);
        return finService.getTodoList(requestBody);
    }

    /**
     * Callers check that the body is non-null before calling, since a null body would throw here.
     */
    private List<TodoRecordsData> fetchData(Response<TodoRecords> response) {
        TodoRecords results = response.body();
        return results.getData();
    }

    /**
     * Handles results from every screen opened by this fragment: a refresh when the screen
     * returned RESULT_OK with isRefresh, and a saved alert when it returned RESULT_OK with
     * isAlert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        // Both flags default to false, so a result with no extras causes neither a refresh nor an
        // alert.
        boolean isAlert = false, isRefresh = false;
        // A null data Intent (for example after the back button) makes getBooleanExtra throw; the
        // catch keeps both flags false.
        try {
            isAlert = data.getBooleanExtra("isAlert", false);
            isRefresh = data.getBooleanExtra("isRefresh", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);
        // -1 is Activity.RESULT_OK; the refresh runs before the alert branches, whatever the
        // request code.
        if (resultCode == -1 && isRefresh) {
            refreshData();
        }
        // Every request code below gets the same alert; a code not in this list can still refresh
        // the list but shows no alert.
        if (requestCode == REQUEST_CODE_TODO_OTHER) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_LEAVE_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_LEAVE_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ELEARNING_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ELEARNING_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_4_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_5_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_OVERTIME_ACTION) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
        if (requestCode == REQUEST_CODE_TODO_OVERTIME_DETAIL) {
            if (resultCode == -1 && isAlert) {
                AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            }
        }
    }

    /**
     * Asks the server for the dates that have items, for the date strip, sending the user's
     * identity fields encoded with Fin.encodeData; this is separate from the Retrofit list call
     * and uses AndroidNetworking instead.
     */
    private void checkDateList() {
        Log.d(TAG, "checkDateList");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("user_type", mDataUser.getUserType());
            jsonObject.put("imei", mDataUser.getAppImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String data = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        // The progress dialog shown here is closed by showSuccessfulCheckDateList or by showError,
        // whichever path the response takes.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        // The request is tagged checkDateList and sent with the client returned by
        // UnsafeOkHttpClient.getUnsafeOkHttpClient.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_date_list")
                .addStringBody(data)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkDateList")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // On success the dates are stored and the calendar built in
                            // showSuccessfulCheckDateList; each failure path below shows an error
                            // and still builds the calendar, without event markers.
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckDateList(response);
                            } else {
                                String errCode = response.getString("error_code");
                                showError(errCode);
                                // Building the calendar here keeps the date strip usable even when
                                // the server reports an error.
                                setupHorizontalCalendar();
                            }
                        } catch (JSONException e) {
                            // A missing success or error_code field in the response lands here and
                            // is reported with its own error code.
                            String errCode = "IO_APK_2";
                            showError(errCode);
                            setupHorizontalCalendar();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        // A network or HTTP failure is reported with a different code from a parse
                        // failure, and the calendar is still built.
                        String errCode = "IO_APK_1";
                        showError(errCode);
                        setupHorizontalCalendar();
                    }
                });
    }

    private void checkTodo(final TodoRecordsData data) {
        Log.d(TAG, "checkTodo");
        try {
            String empPin = mDataUser.getDataEmp().getEmpPin();
            int todo_type = data.getTodoType();
            data.getApproveStatus();
            data.getSenderDone();
            data.getReceiverStatus();
            String senderPin = data.getSenderPin();
            // Types 1 to 6 each map to a pair of screens; any other type opens nothing. Types 4
            // and 5 share the attendance screens but use separate request codes.
            switch (todo_type) {
                case 1:
                    Log.d(TAG, "openTodo 1");
                    // empPin is the receiver of equals, so a null employee pin throws and is
                    // caught below, while a null sender pin simply selects the action screen.
                    if (empPin.equals(senderPin)) {
                        openTodoLeaveDetail(data);
                    } else {
                        openTodoLeaveAction(data);
                    }
                    break;
                case 2:
                    Log.d(TAG, "openTodo 2");
                    if (empPin.equals(senderPin)) {
                        openTodoSubmissionFormDetail(data);
                    } else {
                        openTodoSubmissionFormAction(data);
                    }
                    break;
                case 3:
                    Log.d(TAG, "openTodo 3");
                    if (empPin.equals(senderPin)) {
                        openTodoElearningDetail(data);
                    } else {
                        openTodoElearningAction(data);
                    }
                    break;
                // Example: an item of type 4 sent by someone else opens the attendance action
                // screen with REQUEST_CODE_TODO_ATTENDANCE_4_ACTION.
                case 4:
                    Log.d(TAG, "openTodo 4");
                    if (empPin.equals(senderPin)) {
                        openTodoAttendanceDetail(data, 4);
                    } else {
                        openTodoAttendanceAction(data, 4);
                    }
                    break;
                case 5:
                    Log.d(TAG, "openTodo 5");
                    if (empPin.equals(senderPin)) {
                        openTodoAttendanceDetail(data, 5);
                    } else {
                        openTodoAttendanceAction(data, 5);
                    }
                    break;
                case 6:
                    Log.d(TAG, "openTodo 6");
                    if (empPin.equals(senderPin)) {
                        openTodoOvertimeDetail(data);
                    } else {
                        openTodoOvertimeAction(data);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed list load; 1 means the first page and 2 means a later page. Only a
     * first-page failure closes the dialog, shows the no-internet layout and hides the progress
     * bar; both cases stop the swipe indicator.
     */
    private void failureData(Integer integer) {
        String errCode = "IO_APK_0";
        showError(errCode);
        // integer is an Integer, so equals(1) compares against the boxed value; a null argument
        // would throw.
        if (integer.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
        swipeProgress(false);
    }

    /**
     * Binds the views, then starts both network loads; it needs mDataUser, so onViewCreated calls
     * initData first.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();

        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));
        mSwipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        lytNoData = rootView.findViewById(R.id.lyt_no_data);
        lytNoInternet = rootView.findViewById(R.id.lyt_no_internet);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        lytCalendarView = rootView.findViewById(R.id.lyt_calendar_view);
        tvSelectedDate = rootView.findViewById(R.id.tv_selected_date);
        lytPast = rootView.findViewById(R.id.lyt_past);
        lytUpcoming = rootView.findViewById(R.id.lyt_upcoming);
        tvNoDataTitle = rootView.findViewById(R.id.tv_no_data_title);
        // The date-list request and the first page load run at the same time; each callback closes
        // the shared progress dialog.
        checkDateList();
        setupFabMore();
        setupTodoOther();
        // The adapter must exist before loadFirstPage, because its callback adds results to
        // mAdapter.
        setupRecyclerView();
        loadFirstPage();
        setupPresentShowcaseSequence();
    }

    /**
     * Reads the signed-in user from preferences; if that fails the error is only logged, mDataUser
     * stays null and userType keeps its default of 2.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            // userType decides the no-data title in setLytNoData; with 5 the title is replaced by
            // the owner-cannot-use-this-menu text.
            userType = mDataUser.getUserType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load data
     */
    private void loadFirstPage() {
        // Loads page currentPage, normally PAGE_START, shows the dialog and progress bar, and on a
        // 200 response with a body fills the adapter and decides from the totals whether a loading
        // footer stays for more pages.
        Log.d(TAG, "loadFirstPage: ");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);
        callTodoRecordsApi().enqueue(new Callback<TodoRecords>() {
            @Override
            public void onResponse(Call<TodoRecords> call, Response<TodoRecords> response) {
                // The dialog, progress bar and swipe indicator are cleared before the response is
                // checked, so they stop on both success and error responses.
                ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                setProgressBar(false);
                swipeProgress(false);
                // Any non-200 code or empty body goes to failureData(1), which shows the
                // no-internet layout.
                if (response.code() == 200 && response.body() != null) {
                    // A logout flag of 1 asks the application to log out, but the rest of this
                    // response is still processed.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // With no items the empty layout is shown; the list is still filled with the
                    // returned data, which may be empty.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }
                    List<TodoRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Example: totals of 250 items and 3 pages on page 1 keep the footer and leave
                    // isLastPage false; 40 items and 1 page add the footer and then remove it,
                    // because 40 is within itemPerPage of 100.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        // The check uses the item total, not the page count, so a single full page
                        // of exactly 100 items is also treated as the last page.
                        if (TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else {
                        // Reached when the server reports fewer pages than currentPage, e.g. 0
                        // pages for an empty day, so scrolling asks for nothing more.
                        isLastPage = true;
                    }
                } else {
                    // Also used for a transport failure in onFailure below, so both cases show the
                    // same no-internet state.
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<TodoRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * Loads the page the scroll listener has already advanced currentPage to; it relies on that
     * listener having set isLoading and added the loading footer.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callTodoRecordsApi().enqueue(new Callback<TodoRecords>() {
            @Override
            public void onResponse(Call<TodoRecords> call, Response<TodoRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer from the previous page is removed before new rows are added, so
                    // it is never left in the middle of the list.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<TodoRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Example: with 3 pages, page 2 adds a footer again and page 3 sets
                    // isLastPage, which stops further loads.
                    if (currentPage != TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    // A later-page failure shows an error but keeps the current rows on screen.
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<TodoRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Types other than 4 and 5 open nothing; both open the same action screen with the type's own
     * request code.
     */
    private void openTodoAttendanceAction(TodoRecordsData data, int type) {
        if (type == 4) {
            Log.d(TAG, "openTodoAttendanceActionAction 4");
            TodoAttendanceActionActivity.navigate(getActivity(), data,
                    REQUEST_CODE_TODO_ATTENDANCE_4_ACTION, 1);
        } else if (type == 5) {
            Log.d(TAG, "openTodoAttendanceActionAction 5");
            TodoAttendanceActionActivity.navigate(getActivity(), data,
                    REQUEST_CODE_TODO_ATTENDANCE_5_ACTION, 1);
        }
    }

    /**
     * Same split as the action case, for the sender's detail screen.
     */
    private void openTodoAttendanceDetail(TodoRecordsData data, int type) {
        if (type == 4) {
            Log.d(TAG, "openTodoAttendanceDetail 5");
            TodoAttendanceDetailActivity.navigate(getActivity(), data,
                    REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL, 1);
        } else if (type == 5) {
            Log.d(TAG, "openTodoAttendanceDetail 5");
            TodoAttendanceDetailActivity.navigate(getActivity(), data,
                    REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL, 1);
        }
    }

    /**
     * The e-learning, leave, overtime and submission-form openers below follow the same pattern,
     * each with its own request code, so the alert branch in onActivityResult matches the screen.
     */
    private void openTodoElearningAction(TodoRecordsData data) {
        Log.d(TAG, "openTodoElearningAction");
        TodoElearningActionActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_ELEARNING_ACTION, 1);
    }

    private void openTodoElearningDetail(TodoRecordsData data) {
        Log.d(TAG, "openTodoElearningDetail");
        TodoElearningDetailActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_ELEARNING_DETAIL, 1);
    }

    private void openTodoLeaveAction(TodoRecordsData data) {
        Log.d(TAG, "openTodoLeaveAction");
        TodoLeaveActionActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_LEAVE_ACTION, 1);
    }

    private void openTodoLeaveDetail(TodoRecordsData data) {
        Log.d(TAG, "openTodoLeaveDetail");
        TodoLeaveDetailActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_LEAVE_DETAIL, 1);
    }

    /**
     * Open Activity
     */
    private void openTodoOther(int type, String title) {
        // Opens the list of other items; checkTodo is not involved, and type 1 comes from the past
        // row and 2 from the upcoming row in setupTodoOther.
        Log.d(TAG, "openTodoOther");
        Log.d(TAG, "type => " + type);
        Log.d(TAG, "title => " + title);
        TodoOtherActivity.navigate(getActivity(), REQUEST_CODE_TODO_OTHER, 1, type, title);
    }

    private void openTodoOvertimeAction(TodoRecordsData data) {
        Log.d(TAG, "openTodoOvertimeAction");
        TodoOvertimeActionActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_OVERTIME_ACTION, 1);
    }

    private void openTodoOvertimeDetail(TodoRecordsData data) {
        Log.d(TAG, "openTodoOvertimeDetail");
        TodoOvertimeDetailActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_OVERTIME_DETAIL, 1);
    }

    private void openTodoSubmissionFormAction(TodoRecordsData data) {
        Log.d(TAG, "openTodoSubmissionFormAction");
        TodoSubmissionFormActionActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION, 1);
    }

    private void openTodoSubmissionFormDetail(TodoRecordsData data) {
        Log.d(TAG, "openTodoSubmissionFormDetail");
        TodoSubmissionFormDetailActivity.navigate(getActivity(), data,
                REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL, 1);
    }

    /**
     * The swipe indicator is turned on here and turned off by loadFirstPage's callbacks.
     */
    private void pullAndRefresh() {
        swipeProgress(true);
        refreshData();
    }

    /**
     * Resets all paging state to a first load of mDate, hides the empty and no-internet layouts,
     * has the adapter's refreshEvents run, and requests page 1 again; used by retry, swipe, the
     * menu, day selection and returning screens.
     */
    private void refreshData() {
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = PAGE_START;
        setLytNoData(false);
        setLytNoInternet(false);
        // The adapter is reset before loadFirstPage so the new page's rows are not appended to the
        // old ones.
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    /**
     * MaterialShowcaseView
     */
    private void presentShowcaseSequence() {
        // Any exception from starting the sequence is logged and the screen carries on without the
        // walkthrough.
        try {
            showcaseSequence.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the date strip from five days before today to five days after, five days on screen,
     * with today preselected; it is built only after the date-list request ends, so the markers
     * can be read from arrayListDate.
     */
    private void setupHorizontalCalendar() {
        // horizontal_calendar_view
        Calendar startDate = Calendar.getInstance();
        // Each bound comes from its own Calendar instance, so moving one does not move the other.
        startDate.add(Calendar.DAY_OF_MONTH, -5);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 5);
        // The selected day is always today, not mDate, so a calendar rebuilt after another day was
        // chosen shows today even though mDate keeps the other day.
        Calendar defaultSelectedDate = Calendar.getInstance();
        Log.d(TAG, "mDate => " + mDate);
        Log.d(TAG, "defaultSelectedDate => " + defaultSelectedDate);
        try {
            // The whole build is inside a try block, so if it throws the error is logged and no
            // calendar listener is set.
            horizontalCalendar = new HorizontalCalendar.Builder(getActivity(), R.id.calendarView)
                    .range(startDate, endDate)
                    .datesNumberOnScreen(5)
                    .configure()
                    .formatTopText("MMM")
                    .formatMiddleText("dd")
                    .formatBottomText("EEE")
                    .showTopText(true)
                    .showBottomText(true)
                    .textColor(Color.WHITE, Color.WHITE)
                    .colorTextMiddle(Color.WHITE, Color.parseColor("#FFFFFF"))
                    .end()
                    .defaultSelectedDate(defaultSelectedDate)
                    .addEvents(new CalendarEventsPredicate() {
                        @Override
                        public List<CalendarEvent> events(Calendar date) {
                            List<CalendarEvent> events = new ArrayList<>();
                            // The date is formatted as yyyy-MM-dd to match the due_date strings
                            // stored in arrayListDate.
                            String dateEvent = DateFormat.format("yyyy-MM-dd", date).toString();
                            Log.d(TAG, "events @ => " + dateEvent);
                            // Example: with 2024-05-03 in arrayListDate that day gets one white
                            // event marker and every other day gets none.
                            if (arrayListDate.contains(dateEvent)) {
                                Log.d(TAG, "contains");
                                events.add(new CalendarEvent(
                                        getResources().getColor(R.color.white), "white"));
                            } else {
                                Log.d(TAG, "not contains");
                            }
                            Log.d(TAG, "events count => " + events.size());
                            return events;
                        }
                    })
                    .build();
            Log.i("Default Date", DateFormat.format("EEE, MMM d, yyyy", defaultSelectedDate).toString());
            // Picking a day updates mDate and the label, then reloads the list for that day.
            horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                @Override
                public void onDateSelected(Calendar date, int position) {
                    Log.i("onDateSelected", DateFormat.format("EEE, MMM d, yyyy", date).toString() + " - Position = " + position);
                    // Today is formatted from Tools.getLocalDateTime, the same source as mDate's
                    // starting value, so the TODAY label matches the first load.
                    String strTodayDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    String strSelectedDate = DateFormat.format("yyyy-MM-dd", date).toString();
                    Log.i(TAG, "strTodayDate => " + strTodayDate);
                    Log.i(TAG, "strSelectedDate => " + strSelectedDate);
                    // mDate takes the yyyy-MM-dd form before strSelectedDate is reformatted below
                    // for display.
                    mDate = strSelectedDate;
                    // Example: picking today shows the Today string; picking another day shows it
                    // as dd MMM yyyy, such as 07 Mar 2024.
                    if (strTodayDate.equals(strSelectedDate)) {
                        Log.i(TAG, "strSelectedDate => TODAY");
                        tvSelectedDate.setText(getString(R.string.today));
                    } else {
                        strSelectedDate = DateFormat.format("dd MMM yyyy", date).toString();
                        Log.i(TAG, "strSelectedDate => " + strSelectedDate);
                        tvSelectedDate.setText(strSelectedDate);
                    }
                    // refreshData resets to page 1, so the new day always starts from its first
                    // page.
                    refreshData();
                }

                @Override
                public boolean onDateLongClicked(Calendar date, int position) {
                    // Returning true marks the long click as handled, with no other action.
                    return true;
                }

                @Override
                public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a three-step walkthrough over the calendar, the past row and the upcoming row, stored
     * under SHOWCASE_ID, and starts it right away.
     */
    private void setupPresentShowcaseSequence() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100); // delay between each showcase view
        config.setRenderOverNavigationBar(true);
        // The sequence is tied to SHOWCASE_ID so the library can remember whether it has already
        // been shown.
        showcaseSequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        showcaseSequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
            }
        });
        showcaseSequence.setConfig(config);
        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytCalendarView)
                .setContentText(getString(R.string.spotlight_todo_1))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .build()
        );
        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytPast)
                .setContentText(getString(R.string.spotlight_todo_2))
                .setSkipText(getString(R.string.showcase_skip))
                .setDismissText(getString(R.string.showcase_got_it))
                .build()
        );
        showcaseSequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lytUpcoming)
                .setContentText(getString(R.string.spotlight_todo_3))
                .setDismissText(getString(R.string.showcase_got_it))
                .build()
        );
        // Called last, after all three items are added, so the whole sequence is queued when it
        // starts.
        presentShowcaseSequence();
    }

    /**
     * Setup
     */

    private void setupRecyclerView() {
        // Sets up the list, its paging scroll listener, item taps, the retry button and
        // swipe-to-refresh.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new TodoListAdapter(getContext(), mDataUser, 1);
        mRecyclerView.setAdapter(mAdapter);
        // The listener asks for more pages through the overrides below, which read the fragment's
        // shared paging fields.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading and currentPage change before the delayed load, so the listener's
                // isLoading() reports true while the next page is pending.
                isLoading = true;
                currentPage += 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TodoFragment.this.loadNextPage();
                    }
                }, 1000);
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // A tap passes the item to checkTodo, which picks the screen to open.
        mAdapter.setOnItemClickListenerDetail(new TodoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TodoRecordsData data, int position) {
                checkTodo(data);
            }
        });
        // Retry reloads the first page and hides the no-internet layout through refreshData.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullAndRefresh();
            }
        });
    }

    /**
     * Both rows open the other-items screen; only the type number and title differ.
     */
    private void setupTodoOther() {
        lytPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTodoOther(1, getString(R.string.todo_other_past_title));
            }
        });
        lytUpcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTodoOther(2, getString(R.string.todo_other_upcoming_title));
            }
        });
    }

    /**
     * Stores every non-empty due_date from the data array in arrayListDate, then builds the
     * calendar; entries without due_date are skipped.
     */
    private void showSuccessfulCheckDateList(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckDateList");
        // The dialog closes here because this path does not go through showError.
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            Log.d(TAG, "jsonArray => " + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                String date = "";
                // An entry without due_date leaves date as an empty string, which the next check
                // drops.
                if (jsonArray.getJSONObject(i).has("due_date")) {
                    date = jsonArray.getJSONObject(i).getString("due_date");
                }
                // Dates are appended without clearing the list or removing duplicates, so each
                // date-list request adds to what earlier calls stored.
                if (!date.isEmpty()) {
                    arrayListDate.add(date);
                }
            }
            Log.d(TAG, "arrayListDate => " + arrayListDate);
            // Built only after the loop, so the event predicate sees every stored date.
            setupHorizontalCalendar();
        } catch (JSONException e) {
            e.printStackTrace();
            String errCode = "IO_APK_2";
            showError(errCode);
            // A malformed data array still yields a calendar, holding whatever dates were added
            // before the error.
            setupHorizontalCalendar();
        }
    }

    /**
     * Hiding the swipe indicator happens at once; showing it is posted to the layout's queue, so
     * it runs after any pending layout of the view.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            mSwipeRefresh.setRefreshing(show);
            return;
        }
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(show);
            }
        });
    }

    /**
     * The open state comes from ViewAnimation.rotateFab's return value for the requested state,
     * and the two option rows and the backdrop then follow that state.
     */
    private void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lytMoreRefresh);
            ViewAnimation.showIn(lytMoreAbout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lytMoreRefresh);
            ViewAnimation.showOut(lytMoreAbout);
            backDrop.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, since the fragment manager adds it;
        // rootView is kept for the findViewById calls in initComponent and setupFabMore.
        rootView = inflater.inflate(R.layout.fragment_todo, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must run first, since initComponent's requests read mDataUser.
        initData();
        initComponent();
    }

    /**
     * Guarded by isAdded because it is called from network callbacks, and getString throws once
     * the fragment is detached; it also hides the progress bar.
     */
    public void setLytNoData(final boolean visible) {
        try {
            if (isAdded()) {
                setProgressBar(false);
                lytNoData.setVisibility(visible ? View.VISIBLE : View.GONE);
                String title = getString(R.string.no_data_yet);
                // The title is reset on every call, so a change of userType shows on the next
                // empty result.
                if (userType == 5) {
                    title = getString(R.string.menu_app_owner_cant_use_this_menu, getString(R.string.bottom_navigation_todo));
                }
                tvNoDataTitle.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same isAdded guard as setLytNoData, since failureData calls this from network callbacks.
     */
    public void setLytNoInternet(final boolean visible) {
        try {
            if (isAdded()) {
                setProgressBar(false);
                lytNoInternet.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not guarded by isAdded, unlike the two layout setters above, and it is called from the same
     * callbacks.
     */
    public void setProgressBar(final boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the floating menu: the main button and the backdrop toggle it, and the refresh and
     * about actions, each reachable from a button and its card, close it after running.
     */
    public void setupFabMore() {
        backDrop = rootView.findViewById(R.id.back_drop);
        ImageButton fabRefresh = rootView.findViewById(R.id.fab_refresh);
        ImageButton fabAbout = rootView.findViewById(R.id.fab_about);
        FloatingActionButton fab = rootView.findViewById(R.id.fab_more);
        CardView cvRefresh = rootView.findViewById(R.id.cv_refresh);
        CardView cvAbout = rootView.findViewById(R.id.cv_about);
        lytMoreRefresh = rootView.findViewById(R.id.lyt_more_refresh);
        lytMoreAbout = rootView.findViewById(R.id.lyt_more_about);

        // Both option rows start hidden so the first toggle can animate them in.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreAbout);

        backDrop.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backdrop passes the main button, not itself, so rotateFab always turns the
                // same view.
                toggleFabMode(fab);
            }
        });
        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reloads the list and then closes the menu.
                refreshData();
                toggleFabMode(fab);
            }
        });
        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
                toggleFabMode(fab);
            }
        });
        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_todo), TAG);
                toggleFabMode(fab);
            }
        });
        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_todo), TAG);
                toggleFabMode(fab);
            }
        });
    }

    /**
     * Looks up the message for the error code through the application, shows it as an error alert
     * and closes the shared progress dialog, so every error path also ends the dialog.
     */
    public void showError(String errCode) {
        String s = ZalmedorApplication.getInstance().getMessage(errCode);
        AlerterHelper.showError(getContext(), s);
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }
}
