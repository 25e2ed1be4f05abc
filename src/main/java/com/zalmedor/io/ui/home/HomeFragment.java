/*
 * Builds the home screen: it loads the stored user and login state, wires the menu buttons, and
 * opens a bottom-sheet dialog with more menu items and an options-menu scan action. onViewCreated
 * calls initData before initComponent, because the click handlers and the welcome text read the
 * mDataUser and isLoggedIn fields that initData fills. Each menu handler checks device settings
 * and the user type before it opens its screen. When a check fails, the handler shows a warning
 * and may open the matching system settings screen two seconds later. A failure while loading the
 * stored user clears the preferences and restarts the app at the splash screen.
 */
package com.zalmedor.io.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.modules.attendance.AttendanceActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListActivity;
import com.zalmedor.io.ui.modules.mealcoupon.MealCouponActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.scanid.ScanIdActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeActivity;
import com.zalmedor.io.ui.modules.smartdoor.SmartDoorActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

public class HomeFragment extends Fragment {

    /**
     * Tag for every Log.d call here, so that output from this screen can be filtered by class
     * name.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    public static String TITLE = "";

    private TextView tvWelcomeName;
    private TextView tvWelcomeMessage;
    private FloatingActionButton btnMenu1;
    private FloatingActionButton btnMenu2;
    private FloatingActionButton btnMenu3;
    private FloatingActionButton btnMoreMeu;

    /**
     * Behavior of the persistent bottom_sheet view in the fragment layout. It is read only to
     * collapse that sheet before the modal dialog opens.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Holds the modal menu dialog while it exists. The dismiss listener sets it back to null, so a
     * null value means no dialog is open.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;

    /**
     * Request code passed to the scanner, so the scan result can be matched when it returns to the
     * host activity.
     */
    public final int REQUEST_CODE_SCANME = 65535;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Copied from preferences in initData. It decides whether the welcome text or a hidden main
     * menu is shown, and whether scanMe checks the user type.
     */
    private boolean isLoggedIn;
    private DataUser mDataUser;

    public final int REQUEST_CODE_ATTENDANCE = 1;

    public final int REQUEST_CODE_OPEN_THE_DOOR = 1;

    private MenuItem menuItemScanMe;
    View rootView;
    private CardView cvMainMenu;

    public HomeFragment() {
    }

    /**
     * Clears all stored preferences except the re-login value. That value is read before clear()
     * and written back afterwards, so it survives. The splash screen is then started as the root
     * of a new task, which drops the current back stack.
     */
    private void autoLogout() {
        String reLogin = mPreferencesHelper.getReLogin();
        mPreferencesHelper.clear();
        mPreferencesHelper.setReLogin(reLogin);
        Intent intent = new Intent(getContext(), SplashActivity.class);
        startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
    }

    /**
     * The null check covers the case where the dismiss listener has already cleared the field. The
     * isShowing check avoids dismissing twice.
     */
    private void dismissBottomSheetDialog() {
        if (null != mBottomSheetDialog && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Looks up the views in rootView, so it must run after onCreateView and after initData has set
     * mDataUser and isLoggedIn.
     */
    private void initComponent() {
        cvMainMenu = rootView.findViewById(R.id.cv_main_menu);
        bottom_sheet = rootView.findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        tvWelcomeName = rootView.findViewById(R.id.tv_welcome_name);
        tvWelcomeMessage = rootView.findViewById(R.id.tv_welcome_message);
        btnMenu1 = rootView.findViewById(R.id.btn_menu_1);
        btnMenu2 = rootView.findViewById(R.id.btn_menu_2);
        btnMenu3 = rootView.findViewById(R.id.btn_menu_3);
        btnMoreMeu = rootView.findViewById(R.id.btn_more_menu);

        btnMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attendance entry. Its checks run in a fixed order and the first one that fails
                // decides the warning. For example, with developer mode off, a connection and
                // location off, the location message is shown, the location settings open after
                // 2000 ms, and the auto-time check is never reached.
                boolean checkDevMode = Tools.isDevMode(getActivity());
                boolean isConnect = Tools.isConnect(getActivity());
                boolean isLocationEnabled = Tools.isLocationEnabled(getActivity());
                boolean isTimeAutomatic = Tools.isTimeAutomatic(getActivity());
                boolean canUse = false;
                String message = getString(R.string.cant_use_attendance_menu);

                Log.d(TAG, "checkDevMode => " + checkDevMode);
                Log.d(TAG, "isConnect => "        + isConnect);
                Log.d(TAG, "isLocationEnabled => "        + isLocationEnabled);
                Log.d(TAG, "isTimeAutomatic => "        + isTimeAutomatic);
                // Each failed settings check sets the warning text and posts the settings screen
                // with a 2000 ms delay, so the warning is visible before the screen changes. The
                // try/catch keeps a device without that settings screen from crashing the app.
                if (checkDevMode) {
                    message = getString(R.string.turn_off_developer_mode);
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
                } else if (!isConnect) {
                    message = getString(R.string.turn_on_internet_connection);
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
                } else if (!isLocationEnabled) {
                    message = getString(R.string.turn_on_location_service);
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
                } else if (!isTimeAutomatic) {
                    message = getString(R.string.turn_on_auto_time);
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
                } else if (mDataUser.getUserType() == 5) {
                    message = getString(R.string.owner_cant_use_this_menu);
                } else {
                    // canUse becomes true only when getAppScanGps() returns exactly 1. Any other
                    // value keeps the default cant_use_attendance_menu message.
                    if (mDataUser.getAppScanGps() == 1) canUse = true;
                }

                if (canUse) {
                    AttendanceActivity.navigate(getActivity(), REQUEST_CODE_ATTENDANCE);
                } else {
                    AlerterHelper.showWarning(getActivity(), message);
                }
            }
        });

        btnMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks fewer things than the attendance button: developer mode, location and
                // user type only. Connection and automatic time are not checked before
                // ScanIdActivity opens.
                boolean checkDevMode = Tools.isDevMode(getActivity());
                boolean isLocationEnabled = Tools.isLocationEnabled(getActivity());
                boolean canUse = false;
                String message = getString(R.string.cant_use_this_menu);

                Log.d(TAG, "checkDevMode => " + checkDevMode);
                Log.d(TAG, "isLocationEnabled => "        + isLocationEnabled);
                if (checkDevMode) {
                    message = getString(R.string.turn_off_developer_mode);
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
                } else if (!isLocationEnabled) {
                    message = getString(R.string.turn_on_location_service);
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
                } else if (mDataUser.getUserType() == 5) {
                    message = getString(R.string.owner_cant_use_this_menu);
                } else {
                    canUse = true;
                }

                if (canUse) {
                    Intent intent = new Intent(getActivity(), ScanIdActivity.class);
                    startActivity(intent);
                } else {
                    AlerterHelper.showWarning(getActivity(), message);
                }
            }
        });

        btnMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowed by default; only the user-type check can block it, so no device settings
                // are checked here.
                boolean canUse = true;
                String message = getString(R.string.cant_use_this_menu);

                if (mDataUser.getUserType() == 5) {
                    canUse = false;
                    message = getString(R.string.owner_cant_use_this_menu);
                }

                if (canUse) {
                    Intent intent = new Intent(getActivity(), MyAttendanceActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MyAttendanceActivity, and
                    // removes the activities above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Marks the launch as coming from this screen; the opened activity can read it
                    // under the key clickFrom.
                    intent.putExtra("clickFrom", "home");
                    startActivity(intent);
                } else {
                    AlerterHelper.showWarning(getActivity(), message);
                }
            }
        });

        btnMoreMeu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetDialog();
            }
        });

        // Logged-in users get a greeting with their full name. Otherwise the whole main menu card
        // is hidden.
        if(isLoggedIn){
            tvWelcomeName.setText("Hi, " + mDataUser.getUserFullName());
            tvWelcomeMessage.setText(getString(R.string.welcome_message));
        } else {
            cvMainMenu.setVisibility(View.GONE);
        }

        // Loads the seven fixed drawable resources into the image views, image_1 to image_7,
        // through the Tools helper.
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_1)), R.drawable.image_8);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_2)), R.drawable.image_9);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_3)), R.drawable.image_15);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_4)), R.drawable.image_14);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_5)), R.drawable.image_12);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_6)), R.drawable.image_2);
        Tools.displayImageOriginal(getActivity(), ((ImageView) rootView.findViewById(R.id.image_7)), R.drawable.image_5);

    }

    /**
     * Options-menu scan action. canUse starts as the connection result, so when offline the
     * no-internet message is shown unless developer mode replaced it. The user type is checked
     * only when logged in. For example: developer mode off, connected, logged in with type 5, so
     * the owner warning is shown and no scan starts.
     */
    private void scanMe(){
        boolean checkDevMode = Tools.isDevMode(getActivity());
        boolean isConnect = Tools.isConnect(getActivity());
        boolean canUse = isConnect;
        String message = getString(R.string.lyt_no_internet_msg);

        if (checkDevMode) {
            canUse = false;
            message = getString(R.string.turn_off_developer_mode);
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
        } else if (isLoggedIn) {
            if (mDataUser.getUserType() == 5){
                canUse = false;
                message = getString(R.string.owner_cant_use_this_menu);
            }
        }

        if (canUse) {
            // The integrator is built from the host activity, so the scan result goes to that
            // activity's onActivityResult under REQUEST_CODE_SCANME, not to this fragment.
            // ScanMeActivity replaces the default capture screen.
            IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
            intentIntegrator.setCaptureActivity(ScanMeActivity.class);
            intentIntegrator.setRequestCode(REQUEST_CODE_SCANME);
            intentIntegrator.initiateScan();
        } else{
            AlerterHelper.showWarning(getActivity(), message);
        }
    }

    /**
     * Collapses the persistent sheet first, so it and the modal dialog are not both expanded. A
     * new sheet view and a new dialog are built on every call.
     */
    private void showBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated with no parent, because BottomSheetDialog.setContentView attaches it below.
        View view = getLayoutInflater().inflate(R.layout.sheet_home_menu, null);

        // Each sheet item dismisses the dialog after acting, so the menu does not stay open behind
        // the screen it launched.
        view.findViewById(R.id.fab_staff_attendance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StaffAttendanceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("clickFrom", "home");
                startActivity(intent);

                dismissBottomSheetDialog();
            }
        });

        view.findViewById(R.id.fab_employee_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EmployeeListActivity.class);
                startActivity(intent);

                dismissBottomSheetDialog();
            }
        });

        view.findViewById(R.id.fab_meal_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canUse = true;
                String message = getString(R.string.owner_cant_use_this_menu);

                // Only a user whose type is 5 is blocked. The dialog is still dismissed below
                // whether or not the screen opened.
                if (mDataUser.getUserType() == 5) {
                    canUse = false;
                }

                if (canUse) {
                    MealCouponActivity.navigate(getActivity(), "", 2);
                } else{
                    AlerterHelper.showWarning(getActivity(), message);
                }

                dismissBottomSheetDialog();
            }
        });

        // Uses the same user-type rule as the meal coupon item before SmartDoorActivity opens.
        view.findViewById(R.id.fab_open_the_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canUse = true;
                String message = getString(R.string.owner_cant_use_this_menu);

                if (mDataUser.getUserType() == 5) {
                    canUse = false;
                }

                if (canUse) {
                    SmartDoorActivity.navigate(getActivity(), REQUEST_CODE_OPEN_THE_DOOR);
                } else{
                    AlerterHelper.showWarning(getActivity(), message);
                }

                dismissBottomSheetDialog();
            }
        });

        view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBottomSheetDialog();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
        // Translucent status bar on API 21 and later lets the dialog window draw under the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (null !=  mBottomSheetDialog && !mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.show();
        }

        // Clearing the field when the dialog closes keeps dismissBottomSheetDialog from acting on
        // a dialog that is already gone.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Called only because onCreateView enabled setHasOptionsMenu. It keeps a reference to the
     * scan-me item after inflating the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_home, menu);
        menuItemScanMe = menu.findItem(R.id.action_scanme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call, the fragment gets neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The scan-me item is handled here and consumed by returning true. Every other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case R.id.action_scanme:
                scanMe();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception while building the helper or reading the user prints a stack trace and calls
     * autoLogout, which wipes the stored session.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            isLoggedIn = mPreferencesHelper.isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
            autoLogout();
        }
    }

    /**
     * This order is required: initComponent reads mDataUser and isLoggedIn, which initData sets.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
        initComponent();
    }
}
