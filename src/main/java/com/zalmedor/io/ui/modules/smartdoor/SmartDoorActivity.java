/*
 * Lists smart door records fetched page by page from a remote service, shows a photo dialog when
 * an item is tapped and opens a detail screen from a second tap target. onCreate asks for any
 * missing permissions, reads the saved user, and builds the screen and loads page one only when a
 * user was found. The pagination fields are shared by the scroll listener, loadFirstPage,
 * loadNextPage, failureData and refreshData. callSmartDoorRecordsApi reads currentPage when it
 * builds each request, so every caller sets the page counter before loading. A floating menu
 * offers refresh and about actions, and the toolbar offers refresh too.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SmartDoorRecords;
import com.zalmedor.io.data.model.SmartDoorRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmartDoorActivity extends BaseActivity {

	private static final String TAG = SmartDoorActivity.class.getSimpleName();
	private static final int PAGE_START = 1;
	/**
	 * Request code for SmartDoorDetailActivity; onActivityResult shows the door-opened message
	 * when that screen returns RESULT_OK.
	 */
	private static final int DETAIL_REQUEST = 1;

	// UI Components
	private View backDrop;
	private View lytMoreAbout;
	private View lytMoreFilter;
	private View lytMoreRefresh;
	private ActionBar actionBar;
	private LinearLayout lytNoData;
	private Button btnRetry;
	private LinearLayout lytNoInternet;
	private RecyclerView recyclerView;
	private ProgressDialog mProgressDialog;
	private ProgressBar progressBar;

	// Rest Components
	private DataUser mDataUser;
	private FinService finService;
	private PreferencesHelper mPreferencesHelper;
	private SmartDoorListAdapter mAdapter;

	// Pagination
	private boolean rotate = false;
	/**
	 * Set by the scroll trigger and cleared when a next-page response or failure arrives; while
	 * true, the listener's isLoading() stops further page requests.
	 */
	private boolean isLoading = false;
	private boolean isLastPage = false;
	/**
	 * Page and item totals reported by the server in the latest response.
	 */
	private int TOTAL_PAGES = 0;
	private int currentPage = PAGE_START;
	private int TOTAL_DATA = 0;
	/**
	 * Sent as items_per_page; loadFirstPage also compares TOTAL_DATA against it to decide whether
	 * one page holds everything.
	 */
	private int itemPerPage = 100;

	private LinearLayoutManager mLayoutManager;

	/**
	 * Both request codes equal 1, so a permission result cannot tell the two requests apart by
	 * code alone.
	 */
	final int generalPermissionRequest = 1;
	final String[] permissions = {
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
			Manifest.permission.RECORD_AUDIO,
	};
	final int bluetoothPermissionRequest = 1;
	final String[] bluetoothPermissions = {
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityComponent().inject(this);
		setContentView(R.layout.activity_smart_door);
		// When a general permission is missing, the Bluetooth ones are added to the same request
		// if they are also missing; otherwise only the missing Bluetooth pair is requested. The
		// request is asynchronous, so loading continues without waiting for the answer.
		if (!hasPermissions(this, permissions)){
			String[] requested = permissions;
			if (!hasPermissionsBluetooth(this, bluetoothPermissions)) {
				// Combined array: the 13 general entries first, then the 2 Bluetooth entries at
				// indexes 13 and 14.
				requested = new String[permissions.length + bluetoothPermissions.length];
				System.arraycopy(permissions, 0, requested, 0, permissions.length);
				System.arraycopy(bluetoothPermissions, 0, requested, permissions.length, bluetoothPermissions.length);
			}
			ActivityCompat.requestPermissions(this, requested, generalPermissionRequest);
		} else if (!hasPermissionsBluetooth(this, bluetoothPermissions)){
			ActivityCompat.requestPermissions(this, bluetoothPermissions, bluetoothPermissionRequest);
		}
		initData();
		// With no stored user, the toolbar, views and first load are all skipped, so the view
		// fields stay null for the rest of the activity's life.
		if (mDataUser == null) {
			return;
		}
		initToolbar();
		initComponent(savedInstanceState);
		loadFirstPage();
	}

	public void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.menu_open_smart_door));
		Tools.systemBarLolipop(this);
	}

	/**
	 * Any failure while reading the stored user triggers a local auto logout and leaves mDataUser
	 * null, which onCreate checks.
	 */
	public void initData() {
		try {
			mPreferencesHelper = new PreferencesHelper(getApplicationContext());
			mDataUser = Fin.getDataUser(mPreferencesHelper);
		} catch (Exception e) {
			e.printStackTrace();
			baseAutoLogoutLocal(mPreferencesHelper);
		}
	}

	/**
	 * Returns true below API 23, where permissions are granted at install, and also for a null
	 * context or array; otherwise returns false on the first permission not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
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
	 * Same check, but gated at API 31, from which BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be
	 * granted at runtime; older devices always pass.
	 */
	public static boolean hasPermissionsBluetooth(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void initComponent(Bundle savedInstanceState) {
		finService = FinService.Creator.newFinService();
		mProgressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));
		progressBar = findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
		lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
		btnRetry = (Button) findViewById(R.id.btn_retry);

		mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);
		mAdapter = new SmartDoorListAdapter(this);
		recyclerView.setAdapter(mAdapter);

		// The page counter is advanced here, before the delayed request, because
		// callSmartDoorRecordsApi reads currentPage. For example, after page 1 loads, scrolling
		// sets it to 2 and page 2 is requested a second later; failureData rolls it back if that
		// request fails.
		recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
			@Override
			protected void loadNextPage() {
				isLoading = true;
				currentPage += 1;
				// The handler is created on the main thread, where scroll callbacks run, so the
				// delayed load also runs there and may touch the adapter.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SmartDoorActivity.this.loadNextPage();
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

		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshData();
			}
		});

		// Tapping an item shows its photo; the separate detail listener opens the detail screen
		// for a result.
		mAdapter.setOnItemClickListener(new SmartDoorListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, SmartDoorRecordsData data, int pos) {
				showDialogImageFull(data);
			}
		});

		mAdapter.setOnItemClickListenerDetail(new SmartDoorListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, SmartDoorRecordsData data, int pos) {
				SmartDoorDetailActivity.navigate(SmartDoorActivity.this, data, DETAIL_REQUEST);
			}
		});

		setupFabMore();
	}

	/**
	 * Both submenus start hidden with the backdrop gone, matching rotate == false, so the first
	 * tap on the main button opens the menu.
	 */
	public void setupFabMore() {
		backDrop = findViewById(R.id.back_drop);
		FloatingActionButton fabRefresh = (FloatingActionButton) findViewById(R.id.fab_refresh);
		FloatingActionButton fabAbout = (FloatingActionButton) findViewById(R.id.fab_about);
		FloatingActionButton fabMore = (FloatingActionButton) findViewById(R.id.fab_more);
		CardView cvRefresh = (CardView) findViewById(R.id.cv_refresh);
		CardView cvAbout = (CardView) findViewById(R.id.cv_about);
		lytMoreRefresh = (View) findViewById(R.id.lyt_more_refresh);
		lytMoreAbout = (View) findViewById(R.id.lyt_more_about);

		ViewAnimation.initShowOut(lytMoreRefresh);
		ViewAnimation.initShowOut(lytMoreAbout);
		backDrop.setVisibility(View.GONE);

		fabMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFabMode(v);
			}
		});

		backDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the backdrop closes the open menu through the same toggle, passing the
				// main button so its rotation is undone.
				toggleFabMode(fabMore);
			}
		});

		fabRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each refresh or about action runs its action, then toggles with the main button
				// so the menu closes after use.
				refreshData();
				toggleFabMode(fabMore);
			}
		});

		cvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshData();
				toggleFabMode(fabMore);
			}
		});

		fabAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ZalmedorApplication.showDialogAboutMenu(SmartDoorActivity.this, getString(R.string.menu_open_smart_door), TAG);
				toggleFabMode(fabMore);
			}
		});

		cvAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZalmedorApplication.showDialogAboutMenu(SmartDoorActivity.this, getString(R.string.menu_open_smart_door), TAG);
				toggleFabMode(fabMore);
			}
		});

	}

	/**
	 * The state returned by rotateFab is stored, so rotate always matches the button; true shows
	 * both submenus and the backdrop, false hides them.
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

	/**
	 * Resets all paging state and clears the adapter before loading. currentPage must be back at
	 * PAGE_START first, or the reload would request a stale page.
	 */
	private void refreshData() {

		isLoading = false;
		isLastPage = false;

		TOTAL_PAGES = 0;
		currentPage = PAGE_START;

		setLytNoData(false);
		setLytNoInternet(false);
		mAdapter.refreshEvents();
		loadFirstPage();
	}

	private void loadFirstPage() {
		Log.d(TAG, "loadFirstPage: ");
		showProgressDialog();
		setProgressBar(true);
		callSmartDoorRecordsApi().enqueue(new Callback<SmartDoorRecords>() {
			@Override
			public void onResponse(Call<SmartDoorRecords> call, Response<SmartDoorRecords> response) {

				stopProgressDialog();
				setProgressBar(false);

				// Only HTTP 200 with a body counts as success; any other code takes the same path
				// as a network failure and shows the no-internet layout with its retry button.
				if (response.code() == 200 && response.body() != null) {

					// A logout flag of 1 starts the auto logout, but the records in this response
					// are still shown.
					if (response.body().getLogout() == 1) {
						SmartDoorActivity.this.autoLogout(mPreferencesHelper);
					}

					TOTAL_PAGES = response.body().getTotalPage();
					TOTAL_DATA = response.body().getTotalData();

					if (TOTAL_DATA == 0) {
						setLytNoData(true);
					}

					List<SmartDoorRecordsData> results = fetchData(response);
					mAdapter.addAll(results);

					// With 3 pages and 250 items, page 1 keeps the loading footer and more pages
					// can load. With 80 items, at most itemPerPage, the footer is removed and
					// isLastPage is set. With 0 pages, 1 > 0 marks the last page at once.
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
					failureData(1);
				}
			}

			@Override
			public void onFailure(Call<SmartDoorRecords> call, Throwable e) {
				e.printStackTrace();
				failureData(1);
			}
		});
	}

	private void loadNextPage() {
		Log.d(TAG, "loadNextPage: " + currentPage);
		callSmartDoorRecordsApi().enqueue(new Callback<SmartDoorRecords>() {
			@Override
			public void onResponse(Call<SmartDoorRecords> call, Response<SmartDoorRecords> response) {

				if (response.code() == 200 && response.body() != null) {

					if (response.body().getLogout() == 1) {
						SmartDoorActivity.this.autoLogout(mPreferencesHelper);
					}

					TOTAL_PAGES = response.body().getTotalPage();
					// The footer is removed before the new rows are appended so it can be re-added
					// at the end; clearing isLoading lets the next scroll trigger a request.
					mAdapter.removeLoadingFooter();
					isLoading = false;

					List<SmartDoorRecordsData> results = fetchData(response);
					mAdapter.addAll(results);

					// Reaching the reported total ends paging. For example, with currentPage 3 and
					// TOTAL_PAGES 3, isLastPage is set and no footer is added.
					if (currentPage != TOTAL_PAGES) {
						mAdapter.addLoadingFooter();
					} else {
						isLastPage = true;
					}
				} else {
					failureData(2);
				}
			}

			@Override
			public void onFailure(Call<SmartDoorRecords> call, Throwable e) {
				e.printStackTrace();
				failureData(2);
			}
		});
	}

	/**
	 * Builds a JSON body from the user's identity and the current paging values, encodes it with
	 * Fin.encodeData and posts it as text/plain. If a put throws, the remaining fields are skipped
	 * but the request is still built and sent.
	 */
	private Call<SmartDoorRecords> callSmartDoorRecordsApi() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", mDataUser.getUserId());
			jsonObject.put("user_type", mDataUser.getUserType());
			jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
			jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
			jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
			jsonObject.put("imei", mDataUser.getAppImei());
			jsonObject.put("page", currentPage);
			jsonObject.put("items_per_page", itemPerPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String encodedData = Fin.encodeData(jsonObject.toString());
		MediaType MEDIA_TYPE = MediaType.parse("text/plain");
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, encodedData);
		return finService.getSmartDoorList(requestBody);
	}

	/**
	 * Callers call this only after checking that the body is non-null.
	 */
	private List<SmartDoorRecordsData> fetchData(Response<SmartDoorRecords> response) {
		return response.body().getData();
	}

	/**
	 * Code 1 means the first page failed: the dialog and spinner are cleared and the no-internet
	 * layout is shown. Any other code means a later page failed: the counter is rolled back, so if
	 * page 3 fails it returns to 2, and the next scroll asks for page 3 again.
	 */
	private void failureData(Integer failure) {
		showError("IO_APK_0");
		if (failure.equals(1)) {
			stopProgressDialog();
			setLytNoInternet(true);
			setProgressBar(false);
		} else {
			isLoading = false;
			currentPage -= 1;
		}
	}

	/**
	 * Showing or hiding either placeholder layout also hides the progress bar.
	 */
	public void setLytNoData(boolean status) {
		setProgressBar(false);
		lytNoData.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	public void setLytNoInternet(boolean status) {
		setProgressBar(false);
		lytNoInternet.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	public void setProgressBar(boolean status) {
		progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	/**
	 * The code is turned into a user-facing message by the application instance before the alert
	 * is shown, and any progress dialog is closed.
	 */
	public void showError(String code) {
		AlerterHelper.showError(SmartDoorActivity.this, ZalmedorApplication.getInstance().getMessage(code));
		stopProgressDialog();
	}

	public void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		// Dismisses only a dialog that is currently showing, and only while the activity is not
		// finishing.
		if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showDialogImageFull(SmartDoorRecordsData data) {
		String empPhoto = data.getPhoto();
		String title = data.getNickName();

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image_general);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);

		ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.img_btn_close);
		ImageView imgEmpPhoto = (ImageView) dialog.findViewById(R.id.img_emp_photo);
		TextView tvEmpName = (TextView) dialog.findViewById(R.id.tv_emp_name);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// A null, empty, "-" or "no-image.png" photo value falls back to a bundled drawable
		// instead of a network load.
		if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
			imgEmpPhoto.setImageResource(R.drawable.ksmart_bluetooth);
		} else {
			PicassoTrustAll.getInstance(SmartDoorActivity.this).load(empPhoto).into(imgEmpPhoto);
		}

		tvTitle.setText(title);

		dialog.show();
	}

	/**
	 * Opens this screen using the request code supplied by the caller, not this class's
	 * DETAIL_REQUEST.
	 */
	public static void navigate(Activity activity, int DETAIL_REQUEST) {
		activity.startActivityForResult(new Intent(activity, SmartDoorActivity.class), DETAIL_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
			AlerterHelper.showSuccess(this, getString(R.string.the_door_opened));
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_open_smart_door, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow acts as back, and the refresh item reloads from page one like
		// the floating refresh button.
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
			case R.id.action_refresh: {
				refreshData();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
