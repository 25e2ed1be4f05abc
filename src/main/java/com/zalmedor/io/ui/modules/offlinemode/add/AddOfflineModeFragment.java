/*
 * Shows the offline-mode menu as a two-column grid built from the user's offline menu items and
 * decides, per tapped item, whether it may open. A tap first asks NetworkConnectivity for the
 * current connection state, then checkMenu evaluates the item's required device settings in a
 * fixed priority order. When one check fails, it shows a warning and opens the matching system
 * settings screen two seconds later. Access is granted only when every check passes and the device
 * is offline; the choice is then stored in preferences, and for the plain offline attendance item
 * the attendance screen is launched. initData must run before initComponent because the adapter
 * reads the user loaded there.
 */
package com.zalmedor.io.ui.modules.offlinemode.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataMenuAppItem;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.add.MenuAppAdapter;
import com.zalmedor.io.ui.modules.offlinemode.attendance.AttendanceOfflineModeActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.AppExecutors;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.NetworkConnectivity;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.widget.SpacingItemDecoration;

public class AddOfflineModeFragment extends Fragment {
    private static final String TAG = AddOfflineModeFragment.class.getSimpleName();
    View rootView;
    private ProgressDialog mProgressDialog;
    private NetworkConnectivity networkConnectivity;
    private PreferencesHelper mPreferencesHelper;
    private RecyclerView recyclerView;
    private MenuAppAdapter mAdapter;
    private DataUser mDataUser;

    private FinService finService;

    /**
     * Same value 1 as the host activity's constant, which its onActivityResult compares against.
     */
    public final int REQUEST_CODE_ATTENDANCE_OFFLINE_MODE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_offline_mode, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: setupRecyclerView reads mDataUser, which initData loads.
        initData();
        initComponent();
    }

    private void setupData() {
    }

    /**
     * The connectivity result arrives through a callback, so checkMenu runs when the callback
     * fires rather than inside this call.
     */
    private void checkOfflineMode(final DataMenuAppItem dataMenuAppItem) {
        try {
            networkConnectivity.checkInternetConnection(
                    isConnected -> {
                        checkMenu(dataMenuAppItem, isConnected);
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default message, that employees can't use the menu, remains whenever no branch replaces
     * it and access is not granted.
     */
    private void checkMenu(final DataMenuAppItem dataMenuAppItem, boolean isOnline) {
        try {
            String title = dataMenuAppItem.getMenuAppInitial();
            String title2 = Tools.getStringResourceByName(getContext(), title);

            String message = getString(R.string.menu_app_employee_cant_use_this_menu, title2);

            // Every device state is read up front, even though the chain below acts only on the
            // first failing check.
            boolean isDevMode = Tools.isDevMode(getActivity());
            boolean isConnect = Tools.isConnect(getActivity());
            boolean isLocationEnabled = Tools.isLocationEnabled(getActivity());
            boolean isTimeAutomatic = Tools.isTimeAutomatic(getActivity());
            boolean isTimeZoneAutomatic = Tools.isTimeZoneAutomatic(getActivity());

            int userType = mDataUser.getUserType();
            int scanGps = mDataUser.getAppScanGps();
            int appAllowScanOther = mDataUser.getAppAllowScanOther();
            boolean additionalAccess = false;

            String menuAppInitial = dataMenuAppItem.getMenuAppInitial();
            int usedBy = dataMenuAppItem.getUsedBy();
            int checkDeveloperMode = dataMenuAppItem.getCheckDeveloperMode();
            int checkConnection = dataMenuAppItem.getCheckConnection();
            int checkLocation = dataMenuAppItem.getCheckLocation();
            int checkAutomaticDatetime = dataMenuAppItem.getCheckAutomaticDatetime();
            int checkAutomaticTimezone = dataMenuAppItem.getCheckAutomaticTimezone();
            int accessGranted = dataMenuAppItem.getAccessGranted();

            // The tapped item is stored before any checks, so it is recorded even when access is
            // later refused.
            mPreferencesHelper.setMenuAppInitialSelected(menuAppInitial);

            // Checks run in priority order and only the first match applies: owner restriction
            // (user type 5 on an item with usedBy 1), developer mode, internet, location,
            // automatic time, then automatic time zone. Example: with developer mode on and
            // location off, only the developer-mode warning appears.
            if (userType == 5 && usedBy == 1) {
                message = getString(R.string.menu_app_owner_cant_use_this_menu, title2);
            } else if (checkDeveloperMode == 1 && isDevMode) {
                message = getString(R.string.turn_off_developer_mode);

                // The 2000 ms delay lets the warning be seen before the settings screen covers it;
                // a missing settings activity is caught and logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (checkConnection == 1 && !isConnect) {
                message = getString(R.string.menu_app_turn_on_internet_connection);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (checkLocation == 1 && !isLocationEnabled) {
                message = getString(R.string.menu_app_turn_on_location_service);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (checkAutomaticDatetime == 1 && !isTimeAutomatic) {
                message = getString(R.string.menu_app_turn_on_auto_time);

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
            } else if (checkAutomaticTimezone == 1 && !isTimeZoneAutomatic) {
                message = getString(R.string.menu_app_turn_on_auto_time_zone);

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
            } else {
                // Being online sets the offline-mode message and leaves additionalAccess false, so
                // access can only be granted on the offline path.
                if (isOnline) {
                    message = getString(R.string.menu_app_check_offline_mode);
                } else {
                    // Example: offline, item add_offline_attendance, scanGps 1 and accessGranted
                    // 1, so this first branch sets additionalAccess to true.
                    if ((menuAppInitial.equals("add_offline_attendance")
                            || menuAppInitial.equals("add_offline_attendance_location")
                            || menuAppInitial.equals("add_offline_attendance_spot"))
                            && (scanGps == 1 && accessGranted == 1)) {
                        additionalAccess = true;
                    } else if (menuAppInitial.equals("add_offline_attendance_employee")
                            && (appAllowScanOther == 1 && accessGranted == 1)
                    ) {
                        additionalAccess = true;
                    } else if (accessGranted == 1) {
                        additionalAccess = true;
                    }
                }
            }

            // The access flag is written to preferences only on success; this method never writes
            // false.
            if (additionalAccess) {
                mPreferencesHelper.setIsMenuAppAccessGranted(true);

                // Only add_offline_attendance opens a screen; other granted items just update the
                // preferences.
                switch (menuAppInitial) {
                    case "add_offline_attendance":
                        openOfflineAttendance();
                        break;
                }
            } else {
                // Shows whichever message the checks left, including the online-mode message.
                AlerterHelper.showWarning(getActivity(), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        finService = FinService.Creator.newFinService();

        // progress dialog
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));

        // Built with the host activity, so this must run while the fragment is attached.
        networkConnectivity = new NetworkConnectivity(new AppExecutors(), getActivity());

        setupData();
        setupRecyclerView();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openOfflineAttendance() {
        Log.d(TAG, "openOfflineAttendance");
        // Launched through the host activity with request code 1, which the host's
        // onActivityResult checks for.
        AttendanceOfflineModeActivity.navigate(getActivity(), REQUEST_CODE_ATTENDANCE_OFFLINE_MODE);
    }

    private void setupRecyclerView() {
        try {
            recyclerView = rootView.findViewById(R.id.recyclerView);
            // Two-column grid; the decoration receives the same span count 2 and an 8 dp gap
            // converted to pixels.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.addItemDecoration(new SpacingItemDecoration(2, Tools.dpToPx(getContext(), 8), true));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // A null user from initData makes this throw; the exception is caught, leaving the
            // grid without an adapter or click handling.
            mAdapter = new MenuAppAdapter(getContext(), mDataUser.getDataMenuAppOffline());
            recyclerView.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new MenuAppAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, DataMenuAppItem dataMenuAppItem, int position) {
                    checkOfflineMode(dataMenuAppItem);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
