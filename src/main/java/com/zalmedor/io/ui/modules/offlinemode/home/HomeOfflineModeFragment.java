/*
 * Offline-mode home screen: it shows the stored user's company logo, company name and a greeting,
 * offers a link that finishes the host activity, and shows an optional "what's new" card built
 * from a JSON string kept in preferences. onViewCreated runs initData before initComponent, so
 * mDataUser and mPreferencesHelper are loaded before initComponent binds the views and calls
 * setupOnlineMode, setupData and setupWhatsNewOfflineMode, which read them. actionServices opens
 * the attendance screen only after an owner check and a chain of device-setting checks. When a
 * check fails it shows a warning and, two seconds later, opens the matching system settings page.
 */
package com.zalmedor.io.ui.modules.offlinemode.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.offlinemode.myattendance.MyAttendanceOfflineModeActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.AppExecutors;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.NetworkConnectivity;
import com.zalmedor.io.util.Tools;

import org.json.JSONObject;

public class HomeOfflineModeFragment extends Fragment {

    private static final String TAG = HomeOfflineModeFragment.class.getSimpleName();
    /**
     * Set in onCreateView and read by every findViewById in initComponent, so it must be inflated
     * before onViewCreated runs.
     */
    View rootView;
    private FinService finService;
    private ProgressDialog mProgressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private NetworkConnectivity networkConnectivity;

    //General
    private ImageView imgLogo;
    private TextView tvCompanyName, tvEmpName;
    private LinearLayout lytOnlineMode;
    private CardView cvWhatsNew;
    private TextView tvWhatsNewTitle;
    private ImageView imgWhatsNewTitle;
    private View vWhatsNewLine;
    private TextView tvWhatsNewDesc;

    //Variable
    private String lang = Tools.getLanguage();

    private void initComponent() {
        //initiate service
        finService = FinService.Creator.newFinService();

        //initiate progress dialog and views
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(getContext(), getString(R.string.loading));
        imgLogo = (ImageView) rootView.findViewById(R.id.img_logo);
        tvCompanyName = (TextView) rootView.findViewById(R.id.tv_company_name);
        tvEmpName = (TextView) rootView.findViewById(R.id.tv_emp_name);
        lytOnlineMode = (LinearLayout) rootView.findViewById(R.id.lyt_online_mode);
        cvWhatsNew = (CardView) rootView.findViewById(R.id.cv_whats_new);
        tvWhatsNewTitle = (TextView) rootView.findViewById(R.id.tv_whats_new_title);
        imgWhatsNewTitle = (ImageView) rootView.findViewById(R.id.img_whats_new_title);
        vWhatsNewLine = rootView.findViewById(R.id.v_whats_new_line);
        tvWhatsNewDesc = (TextView) rootView.findViewById(R.id.tv_whats_new_desc);
        networkConnectivity = new NetworkConnectivity(new AppExecutors(), getActivity());

        //Setup UI
        setupOnlineMode();
        // Needs mDataUser from initData; if that is null, setupData's own catch swallows the
        // failure and the header views keep their layout defaults.
        setupData();
        // Reads mPreferencesHelper, which initData must have created first.
        setupWhatsNewOfflineMode();
    }

    private void initData() {
        //Initiate preferences and users data and company
        try {
            // Any failure here is only printed, so both fields can stay null; the setup methods
            // tolerate that through their own try blocks.
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupData() {
        // The whole body is guarded so that a missing company or employee record leaves the
        // default views instead of crashing the fragment.
        try {
            String companyLogo = mDataUser.getDataCompany().getLogoApp();
            String companyName = mDataUser.getDataCompany().getCompanyName();
            String empName = mDataUser.getDataEmp().getEmpName();

            // The logo is downloaded only for a non-empty value other than the placeholders "-"
            // and "no-image.png"; for example "no-image.png" goes to the else branch and shows the
            // bundled drawable.
            if(companyLogo != null && !companyLogo.isEmpty() && !companyLogo.equals("-") && !companyLogo.equals("no-image.png")) {
                // The download is decoded at no more than 128x128 in ARGB_8888 and delivered
                // asynchronously to the listener, so the name texts below are set before the logo
                // arrives.
                AndroidNetworking.get(companyLogo)
                        .setTag("companyLogo")
                        .setPriority(Priority.HIGH)
                        .setBitmapMaxHeight(128)
                        .setBitmapMaxWidth(128)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build()
                        .getAsBitmap(new BitmapRequestListener() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.d(TAG, "onResponse companyLogo");
                                Log.d(TAG, "bitmap => " + bitmap);
                                // The bitmap is forced to exactly 100x100 whatever its aspect
                                // ratio, without filtering; a 128x64 logo is stretched vertically
                                // to a square.
                                Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                                imgLogo.setImageBitmap(bitmapScaled);
                                try {
                                    // The view size is set to 100 pixels (not dp) to match the
                                    // scaled bitmap, and FIT_XY fills it without cropping.
                                    imgLogo.getLayoutParams().height = 100;
                                    imgLogo.getLayoutParams().width = 100;
                                    imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                Log.d(TAG, "onError companyLogo");
                                Log.d(TAG, "error => " + error);
                                // A failed download falls back to the same bundled drawable used
                                // when no logo is configured.
                                imgLogo.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
                            }
                        });
            } else {
                Log.d(TAG, "companyLogo empty");
                imgLogo.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
            }
            tvCompanyName.setText(companyName);
            tvEmpName.setText("Hi, "+ empName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionOnlineMode() {
        Log.d(TAG, "actionOnlineMode");
        try {
            // Finishing the host activity is how the online-mode link leaves this screen; a
            // detached fragment has no activity, and the catch absorbs the resulting exception.
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clicked view's id picks the service; only the attendance id sets servicesName, so for
     * any other view nothing opens, even when every check passes.
     */
    public void actionServices(View view) {
        // Each flag enables one device check below; all start enabled.
        boolean check1 = true;
        boolean check2 = true;
        boolean check3 = true;
        boolean check4 = true;
        boolean check5 = true;
        String servicesName = "";

        switch (view.getId()){
            // Attendance switches off all five checks, so only the owner test applies: a non-owner
            // with developer mode on and no internet still gets the attendance screen.
            case R.id.lyt_services_my_attendance:
                servicesName = "services_my_attendance";
                check1 = false;
                check2 = false;
                check3 = false;
                check4 = false;
                check5 = false;
                break;
            // Any other id keeps every check enabled; check5 is not reassigned here but is already
            // true.
            default:
                check1 = true;
                check2 = true;
                check3 = true;
                check4 = true;
                break;
        }

        // The title comes from the string resource named by servicesName, so for an unrecognised
        // view it is looked up with an empty name.
        String title = Tools.getStringResourceByName(getContext(), servicesName);
        String message = getString(R.string.menu_app_employee_cant_use_this_menu, title);

        // Every device state is read once, before any check runs, so the checks compare against a
        // single snapshot.
        boolean devMode = Tools.isDevMode(getActivity());
        boolean internetConnection = Tools.isConnect(getActivity());
        boolean locationService = Tools.isLocationEnabled(getActivity());
        boolean checkAutoTime = Tools.isTimeAutomatic(getActivity());
        boolean checkAutoTimeZone = Tools.isTimeZoneAutomatic(getActivity());
        boolean ok = false;
        // A userType of 5 is treated as the owner and is always refused with its own message,
        // whatever the device state.
        int userType = mDataUser.getUserType();
        mDataUser.getAppScanGps();
        mDataUser.getAppAllowScanOther();

        // Checks stop at the first one that fails
        if (userType == 5) { //Owner
            ok = false;
            message = getString(R.string.menu_app_owner_cant_use_this_menu, title);
        } else {
            // Non-owners start allowed; each enabled check can only turn ok off, and every later
            // check is guarded by ok, so only the first failure sets the message and schedules a
            // settings screen.
            ok = true;
            if (check1) { //Cek Developer Mode
                if (devMode) { //Aktif
                    message = getString(R.string.turn_off_developer_mode);
                    ok = false;

                    // The handler binds to the current thread's looper, and the 2000 ms delay lets
                    // the warning appear before the settings screen covers it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Guarded because a device may have no activity for this settings
                                // action, and Fragment.startActivity throws when the fragment is
                                // no longer attached by the time the delay ends.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else {
                    ok = true;
                }
            }

            // Reached only if developer mode passed or was not checked.
            if (ok && check2) { //Cek Internet Connection
                if (!internetConnection) { //Tidak Aktif
                    ok = false;
                    message = getString(R.string.menu_app_turn_on_internet_connection);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else {
                    ok = true;
                }
            }

            // Same pattern: message, block, then open the location settings after 2000 ms.
            if (ok && check3) { //Cek Location Service
                if (!locationService) { //Tidak Aktif
                    ok = false;
                    message = getString(R.string.menu_app_turn_on_location_service);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else {
                    ok = true;
                }
            }

            // Auto time and auto time zone both send the user to the date settings page, which
            // holds both switches.
            if (ok && check4) { //Cek Auto Time
                if (!checkAutoTime) { //Tidak Aktif
                    ok = false;
                    message = getString(R.string.menu_app_turn_on_auto_time);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    ok = true;
                }
            }

            // Runs last, so a device with both automatic time and automatic time zone off is first
            // told only about time.
            if (ok && check5) { //Cek Auto Time Zone
                if (!checkAutoTimeZone) { //Tidak Aktif
                    ok = false;
                    message = getString(R.string.menu_app_turn_on_auto_time_zone);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    ok = true;
                }
            }
        }

        // Passing all checks opens something only for the attendance service.
        if (ok) {
            if (servicesName.equals("services_my_attendance")) {
                openMyAttendance();
            }
        } else {
            // The message is either the owner refusal or the text set by the first failed check.
            AlerterHelper.showWarning(getActivity(), message);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_home_offline_mode, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initComponent's setup methods read the user and preferences that initData
        // loads.
        initData();
        initComponent();
    }

    public void openMyAttendance() {
        Log.d(TAG, "openMyAttendance");
        MyAttendanceOfflineModeActivity.navigate(getActivity(), 1);
    }

    public void setupOnlineMode() {
        // Wired in code, unlike actionServices, whose View parameter fits a layout-declared click
        // handler.
        lytOnlineMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionOnlineMode();
            }
        });
    }

    /**
     * The card starts hidden and becomes visible only when the stored JSON parses fully and has
     * active set to true.
     */
    public void setupWhatsNewOfflineMode() {
        Log.d(TAG, "setupWhatsNewOfflineMode");
        //Parameters
        String frcWhatsNewOfflineMode = "";

        //Defaults
        cvWhatsNew.setVisibility(View.GONE);

        try {
            // A null value would throw on equals below; the catch keeps the card hidden in that
            // case.
            frcWhatsNewOfflineMode = mPreferencesHelper.getFrcWhatsNewOfflineMode();
            Log.d(TAG, "frcWhatsNewOfflineMode => "+ frcWhatsNewOfflineMode);

            // The literal "DEFAULT" means no configuration, so the card stays hidden.
            if (frcWhatsNewOfflineMode.equals("DEFAULT")) {
                //Nothing Here
            } else {
                // A missing key, a wrong value type or a malformed string throws JSONException,
                // which is caught below and leaves the card hidden.
                JSONObject jsonObject = new JSONObject(frcWhatsNewOfflineMode);

                //Parameters
                boolean whatsNewActive = jsonObject.getBoolean("active");
                String whatsNewBackgroundColor = jsonObject.getString("background_color");
                String whatsNewTextColor = jsonObject.getString("text_color");
                String whatsNewBorderColor = jsonObject.getString("border_color");
                // The title and description keys carry the language suffix, so if lang were "en"
                // the JSON would need title_en and desc_en, or parsing fails.
                String whatsNewTitle = jsonObject.getString("title_"+ lang);
                String whatsNewDesc = jsonObject.getString("desc_"+ lang);

                Log.d(TAG, "whatsNewActive => "+ whatsNewActive);
                Log.d(TAG, "whatsNewBackgroundColor => "+ whatsNewBackgroundColor);
                Log.d(TAG, "whatsNewTextColor => "+ whatsNewTextColor);
                Log.d(TAG, "whatsNewBorderColor => "+ whatsNewBorderColor);
                Log.d(TAG, "whatsNewTitle => "+ whatsNewTitle);
                Log.d(TAG, "whatsNewDesc => "+ whatsNewDesc);

                //Show What's New Card
                if (whatsNewActive) {
                    // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException otherwise; all three colours are parsed before any
                    // view changes, so a bad colour leaves the card untouched and hidden.
                    int iCardBG = Color.parseColor(whatsNewBackgroundColor);
                    int iTxtColor = Color.parseColor(whatsNewTextColor);
                    int iBorderColor = Color.parseColor(whatsNewBorderColor);

                    //Title
                    tvWhatsNewTitle.setText(whatsNewTitle);
                    tvWhatsNewTitle.setTextColor(iTxtColor);
                    // The title icon is tinted with the text colour so that it matches the title.
                    imgWhatsNewTitle.setColorFilter(iTxtColor);

                    //Line
                    vWhatsNewLine.setBackgroundColor(iBorderColor);

                    //Desc
                    tvWhatsNewDesc.setText(whatsNewDesc);
                    tvWhatsNewDesc.setTextColor(iTxtColor);

                    //Card
                    cvWhatsNew.setVisibility(View.VISIBLE);
                    // The background is applied after the card is made visible; both come from the
                    // same parsed configuration.
                    cvWhatsNew.setCardBackgroundColor(iCardBG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
