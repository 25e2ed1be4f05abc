/*
 * Shows the user's menu items as a two-column grid of cards and opens the screen for whichever
 * card is tapped. onViewCreated calls initData first, which loads the preferences helper and the
 * user record, then initComponent, which builds the list from that user's menu items and wires the
 * "more" button. Each tap goes through checkMenu. It checks device settings and the user's and
 * item's flags in a fixed order. It then either launches an activity or the QR scanner with its
 * own request code, or shows a warning. For a settings problem it also opens the matching system
 * settings screen two seconds later.
 */
package com.zalmedor.io.ui.modules.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataMenuAppItem;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.add.announcement.AnnouncementAddActivity;
import com.zalmedor.io.ui.modules.add.leave.LeaveAddActivity;
import com.zalmedor.io.ui.modules.add.overtime.OvertimeAddActivity;
import com.zalmedor.io.ui.modules.add.submissionform.SubmissionFormAddActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.zalmedor.io.widget.SpacingItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

public class AddFragment extends Fragment {
    private static final String TAG = AddFragment.class.getSimpleName();
    public static String TITLE = "";
    private MenuAppAdapter mAdapter;
    private PreferencesHelper mPreferencesHelper;
    private RecyclerView recyclerView;
    private DataUser mDataUser;
    View rootView;
    private FinService finService;
    private ProgressDialog mProgressDialog;

    /**
     * Each screen launched from here gets its own request code. Scan results come back with
     * REQUEST_CODE_SCANME, and the screens opened through navigate get the other codes.
     */
    public final int REQUEST_CODE_SCANME = 65535;
    public final int REQUEST_CODE_ATTENDANCE = 1;
    public final int REQUEST_CODE_ADD_LEAVE = 20;
    public final int REQUEST_CODE_ADD_TASK = 30;
    public final int REQUEST_CODE_ADD_SUBMISSION_FORM = 40;
    public final int REQUEST_CODE_ADD_ANNOUNCEMENT = 50;
    public final int REQUEST_CODE_ADD_OVERTIME = 60;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must run before initComponent, because setupRecyclerView reads mDataUser and
        // mPreferencesHelper.
        initData();
        initComponent();
    }

    /**
     * Decides whether a tapped menu item may open, and then opens it or warns. The checks form one
     * if/else chain, so only the first failing one is reported. Example: an item with
     * checkConnection 1 and accessGranted 1, tapped while offline, gets the internet warning, and
     * the wireless settings screen opens after 2000 ms. The item's screen never opens on that tap.
     * Any exception, such as a null mDataUser after initData failed, is only printed, and the tap
     * has no effect.
     */
    private void checkMenu(final DataMenuAppItem dataMenuAppItem) {
        try {
            String initial = dataMenuAppItem.getMenuAppInitial();
            // The item's initial doubles as a string resource name, so the same value gives both
            // the display title and the routing key used in the switches below.
            String title = Tools.getStringResourceByName(getContext(), initial);
            String warning = getString(R.string.menu_app_employee_cant_use_this_menu, title);

            boolean isDevMode = Tools.isDevMode(getActivity());
            boolean isConnected = Tools.isConnect(getActivity());
            boolean isEnabledLocationService = Tools.isLocationEnabled(getActivity());
            boolean isAutomaticDatetime = Tools.isTimeAutomatic(getActivity());
            boolean isAutomaticTimeZone = Tools.isTimeZoneAutomatic(getActivity());

            int userType = mDataUser.getUserType();
            int appScanGps = mDataUser.getAppScanGps();
            int appAllowScanOther = mDataUser.getAppAllowScanOther();

            String menuAppInitial = dataMenuAppItem.getMenuAppInitial();
            int usedBy = dataMenuAppItem.getUsedBy();
            int checkDeveloperMode = dataMenuAppItem.getCheckDeveloperMode();
            int checkConnection = dataMenuAppItem.getCheckConnection();
            int checkLocation = dataMenuAppItem.getCheckLocation();
            int checkAutomaticDatetime = dataMenuAppItem.getCheckAutomaticDatetime();
            int checkAutomaticTimezone = dataMenuAppItem.getCheckAutomaticTimezone();
            int accessGranted = dataMenuAppItem.getAccessGranted();

            // The selection is saved before any check runs, so it is recorded even for taps that
            // end in a warning.
            mPreferencesHelper.setMenuAppInitialSelected(menuAppInitial);
            boolean canOpenActivity = false;

            // CASE APP OWNER CANT ACCESS MENU APP INITIAL
            if (userType == 5 && usedBy == 1) {
                warning = getString(R.string.menu_app_owner_cant_use_this_menu, title);
                canOpenActivity = false;
            }

            // CASE APP EMPLOYEE CANT ACCESS MENU APP INITIAL
            else if (checkDeveloperMode == 1 && isDevMode) {
                // Harus dimatikan dulu 'Opsi pengembang' nya
                warning = getString(R.string.turn_off_developer_mode);
                canOpenActivity = false;
                // The Handler is created on the thread running the click, which is the main
                // thread, so the settings screen opens on it after 2000 ms. This gives the warning
                // time to show first. If the fragment has been detached by then, startActivity
                // throws IllegalStateException, which the catch below absorbs.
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
            } else if (checkConnection == 1 && !isConnected) {
                // Harus dihidupkan dulu 'koneksi internet'
                warning = getString(R.string.menu_app_turn_on_internet_connection);
                canOpenActivity = false;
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
            } else if (checkLocation == 1 && !isEnabledLocationService) {
                // Harus dihidupkan dulu layanan lokasi
                warning = getString(R.string.menu_app_turn_on_location_service);
                canOpenActivity = false;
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
            } else if (checkAutomaticDatetime == 1 && !isAutomaticDatetime) {
                // Harus dihidupkan dulu 'waktu asli ponsel'
                warning = getString(R.string.menu_app_turn_on_auto_time);
                canOpenActivity = false;
                // The date-settings screen is opened for both the automatic date and time check
                // and the automatic time zone check below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (checkAutomaticTimezone == 1 && !isAutomaticTimeZone) {
                // Harus dihidupkan dulu 'atur zona waktu otomatis'
                warning = getString(R.string.menu_app_turn_on_auto_time_zone);
                canOpenActivity = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else {
                switch (menuAppInitial) {
                    case "add_attendance":
                        if (appScanGps == 1) {
                            canOpenActivity = true;
                        } else if (accessGranted == 1) {
                            canOpenActivity = true;
                        }
                        break;
                    case "add_attendance_employee":
                        if (appAllowScanOther == 1) {
                            canOpenActivity = true;
                        } else if (accessGranted == 1) {
                            canOpenActivity = true;
                        }
                        break;
                    case "add_attendance_location":
                        if (appScanGps == 1) {
                            canOpenActivity = true;
                        } else if (accessGranted == 1) {
                            canOpenActivity = true;
                        }
                        break;
                    case "add_attendance_spot":
                        if (appScanGps == 1) {
                            canOpenActivity = true;
                        } else if (accessGranted == 1) {
                            canOpenActivity = true;
                        }
                        break;
                    default:
                        if (accessGranted == 1) {
                            canOpenActivity = true;
                        }
                        break;
                }
            }

            // An allowed initial that has no case in this switch sets the access flag but opens
            // nothing and shows no warning. The flag is only ever set to true here and is never
            // reset to false.
            if (canOpenActivity) {
                // Open Page.
                mPreferencesHelper.setIsMenuAppAccessGranted(true);
                switch (menuAppInitial) {
                    case "add_leave":
                        openAddLeave();
                        break;
                    case "add_task":
                        openAddTask();
                        break;
                    case "add_submission_form":
                        openAddSubmissionForm();
                        break;
                    case "add_announcement":
                        openAddAnnouncement();
                        break;
                    case "add_overtime":
                        openAddOvertime();
                        break;
                    case "add_attendance":
                        openAttendance();
                        break;
                    case "add_attendance_employee":
                        openAddAttendanceEmployee();
                        break;
                    case "add_attendance_location":
                        openAddAttendanceLocation();
                        break;
                    case "add_attendance_spot":
                        openAddAttendanceSpot();
                        break;
                    default:
                        break;
                }
            } else {
                // The warning is the text of the last check that matched. When nothing matched, it
                // is the default built at the start from the item's title, so the message names
                // the tapped item.
                AlerterHelper.showWarning(getActivity(), warning);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        // The dialog is created with the loading text, but this method does not show it.
        finService = FinService.Creator.newFinService();
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));
        setupData();
        setupRecyclerView();
        setupFabMore();
    }

    /**
     * If reading the preferences or the user fails, the exception is only printed and both fields
     * stay null. The later steps depend on them and are caught in their own try blocks.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAddAnnouncement() {
        Log.d(TAG, "openAddAnnouncement");
        AnnouncementAddActivity.navigate(getActivity(), REQUEST_CODE_ADD_ANNOUNCEMENT);
    }

    /**
     * The employee, location and spot attendance items all go to the same scanner with the same
     * request code. Which one was chosen is kept only in the initial that checkMenu saved to
     * preferences.
     */
    private void openAddAttendanceEmployee() {
        Log.d(TAG, "openAddAttendanceEmployee");
        openScanQr();
    }

    private void openAddAttendanceLocation() {
        Log.d(TAG, "openAddAttendanceLocation");
        openScanQr();
    }

    private void openAddAttendanceSpot() {
        Log.d(TAG, "openAddAttendanceSpot");
        openScanQr();
    }

    private void openAddLeave() {
        Log.d(TAG, "openAddLeave");
        LeaveAddActivity.navigate(getActivity(), REQUEST_CODE_ADD_LEAVE);
    }

    private void openAddOvertime() {
        Log.d(TAG, "openAddOvertime");
        OvertimeAddActivity.navigate(getActivity(), REQUEST_CODE_ADD_OVERTIME);
    }

    private void openAddSubmissionForm() {
        Log.d(TAG, "openAddSubmissionForm");
        SubmissionFormAddActivity.navigate(getActivity(), REQUEST_CODE_ADD_SUBMISSION_FORM);
    }

    private void openAddTask() {
        Log.d(TAG, "openAddTask");
    }

    private void openAttendance() {
        Log.d(TAG, "openAttendance");
        AttendanceActivity.navigate(getActivity(), REQUEST_CODE_ATTENDANCE);
    }

    private void openScanQr() {
        try {
            // The integrator is built from the host activity, so the scan result is delivered to
            // the activity's onActivityResult with REQUEST_CODE_SCANME, not to this fragment.
            IntentIntegrator integrator = new IntentIntegrator(getActivity());
            integrator.setCaptureActivity(ScanMeActivity.class);
            integrator.setRequestCode(REQUEST_CODE_SCANME);
            // Any failure to start the scanner is printed and ignored, so the tap then has no
            // visible effect.
            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupData() {
    }

    private void setupRecyclerView() {
        try {
            recyclerView = rootView.findViewById(R.id.recyclerView);
            // The grid uses two columns. The decoration receives the same count and an 8 dp gap
            // converted to pixels for the current screen density.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.addItemDecoration(new SpacingItemDecoration(2, Tools.dpToPx(getContext(), 8), true));
            recyclerView.setHasFixedSize(true);
            // Turning off nested scrolling leaves scrolling to the enclosing layout instead of the
            // grid itself.
            recyclerView.setNestedScrollingEnabled(false);

            // The adapter receives the user's menu list directly, so the cards appear in the order
            // stored for the user.
            mAdapter = new MenuAppAdapter(getContext(), mDataUser.getDataMenuApp());
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new MenuAppAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, DataMenuAppItem obj, int position) {
                    // Every card tap goes through checkMenu; none of them opens a screen directly.
                    checkMenu(obj);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MORE ---->---->---->---->
    public void setupFabMore() {
        View fabBackDrop = rootView.findViewById(R.id.back_drop);
        FloatingActionButton fabAbout = (FloatingActionButton) rootView.findViewById(R.id.fab_about);
        lytMoreRefresh = rootView.findViewById(R.id.lyt_more_refresh);
        lytMoreAbout = rootView.findViewById(R.id.lyt_more_about);

        backDrop = fabBackDrop;
        // The about panel and the backdrop start hidden, which matches rotate starting as false.
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        final FloatingActionButton fabMore = (FloatingActionButton) rootView.findViewById(R.id.fab_more);
        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        fabBackDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fabMore);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The about button and the about card do the same thing: show the about dialog,
                // then close the panel.
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_add), TAG);
                toggleFabMode(fabMore);
            }
        });

        CardView cardAbout = (CardView) rootView.findViewById(R.id.cv_about);
        cardAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_add), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    private View backDrop, lytMoreRefresh, lytMoreAbout, lytMoreFilter;
    /**
     * Tracks whether the "more" panel is open. Only toggleFabMode changes it.
     */
    private boolean rotate = false;

    /**
     * Asks rotateFab for the state opposite to the current one and stores whatever it returns. The
     * panel and backdrop then follow that stored value, so the button angle and the panel always
     * agree.
     */
    private void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lytMoreAbout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lytMoreAbout);
            backDrop.setVisibility(View.GONE);
        }
    }
    // MORE <----<----<----<----
}
