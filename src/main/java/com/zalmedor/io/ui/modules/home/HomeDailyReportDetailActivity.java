/*
 * Shows one daily report passed in through navigate: a header with its localized name and
 * description, and a RecyclerView of the report's DailyReportsData entries. onCreate reads the
 * report and user first (initData), then builds the toolbar, finds the views and fills them
 * (initComponent ending in setupData). setupData creates mAdapter, which the search view built
 * later in onCreateOptionsMenu filters on every text change. Tapping an entry's photo in the list
 * opens a dialog with that employee's photo and name.
 */
package com.zalmedor.io.ui.modules.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DailyReports;
import com.zalmedor.io.data.model.DailyReportsData;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Activity : Daily report detail.
 */
public class HomeDailyReportDetailActivity extends BaseActivity {

    /********** Variable Global **********/
    private static final String TAG = HomeDailyReportDetailActivity.class.getSimpleName();

    /**
     * Extra key that navigate writes the report under and initData reads it back from, so both
     * sides must keep using this one constant.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    /**
     * Logged-in user loaded from preferences in initData and handed to the adapter.
     */
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Report being shown. setupData reads its fields and entry list with no null check, so the
     * screen expects to be opened through navigate with a report attached.
     */
    private DailyReports mData;
    private Bundle mBundle;
    /**
     * Language code captured once when the activity is created; when it equals "in", setupData
     * shows the Id-suffixed name and description instead of the En ones.
     */
    private String lang = Tools.getLanguage();

    /********** UI **********/
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    /**
     * Assigned only when the options menu is created, which happens after onCreate has already set
     * up mAdapter.
     */
    private SearchView search;

    private TextView tvName, tvDescription;

    /********** Recyclerview **********/
    private RecyclerView mRecyclerView;
    private HomeDailyReportDetailAdapter mAdapter;

    /********** No Data **********/
    private LinearLayout lytNoData;

    /********** Progress dialog **********/
    ProgressDialog progressDialog;

    /***********************************************************************************************
     ******************************************** Method ******************************************
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // inisialiasi
        super.onCreate(savedInstanceState);

        // activity artibut
        activityComponent().inject(this);
        setContentView(R.layout.activity_home_daily_report_detail);

        // Must run before initComponent, because initComponent ends in setupData, which reads
        // mData and mDataUser.
        initData();

        initToolbar();
        // Runs after setContentView so findViewById can find the layout's views, and after
        // initData so the report is already loaded.
        initComponent();

    }

    private void initComponent() {

        // progressdialog
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvName = (TextView) findViewById(R.id.tv_name);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter changes such as filtering don't change its own size,
        // so it can skip remeasuring itself.
        mRecyclerView.setHasFixedSize(true);

        // Called last, because it writes into every view looked up above.
        setupData();

    }

    private void initData() {

        // Any failure here is only printed, which can leave mData or mDataUser null for the rest
        // of onCreate.
        try {

            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (DailyReports) getIntent().getSerializableExtra(KEY_DATA);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts this screen for a result under the caller's requestCode. The report travels as an
     * extra under KEY_DATA and is read back with getSerializableExtra.
     */
    public static void navigate(Activity activity, int requestCode, DailyReports data) {

        Intent intent = new Intent(activity, HomeDailyReportDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        activity.startActivityForResult(intent, requestCode);

    }

    private void setupData() {

        Log.d(TAG, "setupData");

        // Hidden first and shown again below only when the report has no entries.
        lytNoData.setVisibility(View.GONE);

        // Defaults to the English fields. For example, with lang "in" both values are replaced by
        // getNameId and getDescriptionId.
        String name = mData.getNameEn();
        String description = mData.getDescriptionEn();
        if(lang.equals("in")) {
            name = mData.getNameId();
            description = mData.getDescriptionId();
        }

        // The description stays hidden unless it is non-null, non-empty and not "-". A description
        // of "-" therefore leaves only the name visible.
        tvDescription.setVisibility(View.GONE);

        if(description != null &&
                !description.isEmpty() &&
                !description.equals("-")) {
            tvDescription.setVisibility(View.VISIBLE);
        }

        tvName.setText(name);
        // Text is set even when the view is hidden, so the visibility check above alone decides
        // whether it shows.
        tvDescription.setText(description);

        // The adapter keeps this same entry list as both its full and its shown list.
        mAdapter = new HomeDailyReportDetailAdapter(this, mData.getData(), mDataUser);
        mRecyclerView.setAdapter(mAdapter);

        // Checks the report's full list, not the filtered one, so a search that matches nothing
        // does not bring up the no-data layout.
        if (mData.getData().size() == 0) {
            lytNoData.setVisibility(View.VISIBLE);
        }

        // The adapter fires this only from a row's photo, handing over the entry that was bound to
        // that row.
        mAdapter.setOnItemClickListener(new HomeDailyReportDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DailyReportsData obj, int position) {
                showDialogImageFull(obj);
            }
        });

    }

    /**
     * Builds a one-off dialog with no title bar and a transparent window background, so only the
     * layout's own shapes show. It can be dismissed with back or an outside tap, as well as with
     * the close button.
     */
    private void showDialogImageFull(DailyReportsData obj) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_general);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        String empPhoto = obj.getEmpPhoto();
        String empName = obj.getEmpName();

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.img_btn_close);
        ImageView imgEmpPhoto = (ImageView) dialog.findViewById(R.id.img_emp_photo);
        TextView tvEmpName = (TextView) dialog.findViewById(R.id.tv_emp_name);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Uses the same placeholder values as the list rows. For any of them no load starts, and
        // the image view keeps whatever the layout gives it.
        if (empPhoto != null &&
                !empPhoto.isEmpty() &&
                !empPhoto.equals("-") &&
                !empPhoto.equals("no-image.png")) {
            PicassoTrustAll.getInstance(this)
                    .load(empPhoto)
                    .into(imgEmpPhoto);
        }

        tvTitle.setText(empName);

        dialog.show();

    }

    /**
     * Needs setContentView to have run first. Enabling the up arrow is what makes
     * android.R.id.home arrive in onOptionsItemSelected.
     */
    public void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.home_daily_report_title));

        Tools.systemBarLolipop(this);

    }

    /**
     * Inflates the search menu and wires its SearchView so each change of text refilters the list
     * through the adapter's Filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_home_daily_report, menu);

        MenuItem mSearch = menu.findItem(R.id.action_search);
        search = (SearchView) mSearch.getActionView();
        // Expanded here while the listener is attached, then collapsed at the end of this method.
        search.setIconified(false);
        search.setQueryHint(getString(R.string.search_data));
        search.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        Log.d(TAG, "onQueryTextSubmit");
                        Log.d(TAG, "search => " + query);

                        // Returning false leaves submit handling to the SearchView itself;
                        // filtering has already run on each text change.
                        return false;

                    }

                    @Override
                    public boolean onQueryTextChange(String s) {

                        Log.d(TAG, "onQueryTextChange");
                        Log.d(TAG, "search => " + s);

                        // Filtering runs asynchronously. An empty query matches every entry,
                        // because contains("") is always true, so clearing the box restores the
                        // full list.
                        mAdapter.getFilter().filter(s);
                        if (s.isEmpty()) {
                            Log.d(TAG, "onQueryTextChange clear");
                        }
                        return true;

                    }
                });


        // Collapses the search action, clearing any query, so the menu first appears with only the
        // search icon.
        search.onActionViewCollapsed();

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The Home/Up button goes back.
        int id = menuItem.getItemId();

        switch (id) {

            // Id sent by the up arrow enabled in initToolbar; handled like the back key.
            case android.R.id.home:

                onBackPressed();

                return true;

        }

        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(menuItem);

    }

}
