/*
 * Lets the stored user capture and upload twelve face photos, one per numbered slot, then has the
 * server confirm that all twelve templates exist before saving them on the device. On creation it
 * loads the user from preferences and asks the server which slots already hold photos; those slots
 * switch to their preview layout. Tapping a slot opens FaceRegistrationActivity. Its result puts a
 * thumbnail, an encoded photo and a template into that slot, the template being read from the
 * "HashMapFaceVerification" preferences, and the slot's save view then uploads them. The server's
 * latest "data" array, kept in mDataFace, gates the final check. That check needs twelve entries
 * before it writes the templates to the "HashMapFaceRecognition" preferences and finishes with
 * RESULT_OK.
 */
package com.zalmedor.io.ui.modules.facerecognition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the twelve slots has its own set of fields and its own branch in every per-slot chain.
 * Adding or renumbering a slot therefore means editing each chain: the click listeners,
 * onActivityResult, showSuccessfulSetupCheckFaceTemplate and saveFacePhoto, plus the count of
 * twelve in checkData.
 */
public class FaceVerificationActivity extends BaseActivity {

    private static final String TAG = FaceVerificationActivity.class.getSimpleName();
    private static final String PHOTOS_KEY = "face_photos_list";
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * Request code passed to FaceRegistrationActivity.navigate. onActivityResult handles only
     * results that carry this code, so changing it on one side alone would drop every capture.
     */
    private static final int FACE_REGISTRATION_REQUEST = 3;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

    /**
     * Assigned by initFirebaseRemoteConfig during onCreate and used by getFirebaseRemoteConfigData
     * on each resume, so it must be set before the first onResume.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Created in initData and used again by showSuccessfulverifyData to set the face flags after a
     * successful verification.
     */
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    private ActionBar actionBar;
    /**
     * User record loaded from preferences in initData. The template check, verification and upload
     * request bodies all read ids from it, so every network call assumes initData got this far.
     */
    private DataUser mDataUser;
    /**
     * Employee part of the user as JSON, made by a Gson round trip through a string. Its text is
     * handed to FaceRegistrationActivity for every slot.
     */
    private JSONObject mDataEmp;
    /**
     * One progress dialog shared by all three network calls. Each success handler dismisses it,
     * and so does showError.
     */
    private ProgressDialog mProgressDialog;

    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Holds the Intent from the most recent onActivityResult call, whatever its request code; it
     * is only logged.
     */
    private Intent mPickSourceIntent = null;
    /**
     * Latest "data" array from the server. It is replaced by the template check, by each
     * successful upload and by verification. It starts empty, so checkData sees zero entries until
     * a response arrives.
     */
    private JSONArray mDataFace = new JSONArray();

    /**
     * Capture layouts for slots 1 to 12. A click on one opens face registration with that slot
     * number as the order.
     */
    private LinearLayout lytFacePhoto1;
    private LinearLayout lytFacePhoto2;
    private LinearLayout lytFacePhoto3;
    private LinearLayout lytFacePhoto4;
    private LinearLayout lytFacePhoto5;
    private LinearLayout lytFacePhoto6;
    private LinearLayout lytFacePhoto7;
    private LinearLayout lytFacePhoto8;
    private LinearLayout lytFacePhoto9;
    private LinearLayout lytFacePhoto10;
    private LinearLayout lytFacePhoto11;
    private LinearLayout lytFacePhoto12;
    /**
     * Capture thumbnails for each slot. onActivityResult fills them and gives them the primary
     * color as border.
     */
    private CircularImageView imgFacePhoto1;
    private CircularImageView imgFacePhoto2;
    private CircularImageView imgFacePhoto3;
    private CircularImageView imgFacePhoto4;
    private CircularImageView imgFacePhoto5;
    private CircularImageView imgFacePhoto6;
    private CircularImageView imgFacePhoto7;
    private CircularImageView imgFacePhoto8;
    private CircularImageView imgFacePhoto9;
    private CircularImageView imgFacePhoto10;
    private CircularImageView imgFacePhoto11;
    private CircularImageView imgFacePhoto12;

    /**
     * Save layouts for each slot. They are hidden in initComponent and shown once a capture for
     * that slot is ready to upload.
     */
    private LinearLayout lytSaveFacePhoto1;
    private LinearLayout lytSaveFacePhoto2;
    private LinearLayout lytSaveFacePhoto3;
    private LinearLayout lytSaveFacePhoto4;
    private LinearLayout lytSaveFacePhoto5;
    private LinearLayout lytSaveFacePhoto6;
    private LinearLayout lytSaveFacePhoto7;
    private LinearLayout lytSaveFacePhoto8;
    private LinearLayout lytSaveFacePhoto9;
    private LinearLayout lytSaveFacePhoto10;
    private LinearLayout lytSaveFacePhoto11;
    private LinearLayout lytSaveFacePhoto12;

    /**
     * Preview layouts for each slot. One is shown when the server reports a stored photo for its
     * slot, or after that slot uploads successfully.
     */
    private LinearLayout lytFacePhotoPrev1;
    private LinearLayout lytFacePhotoPrev2;
    private LinearLayout lytFacePhotoPrev3;
    private LinearLayout lytFacePhotoPrev4;
    private LinearLayout lytFacePhotoPrev5;
    private LinearLayout lytFacePhotoPrev6;
    private LinearLayout lytFacePhotoPrev7;
    private LinearLayout lytFacePhotoPrev8;
    private LinearLayout lytFacePhotoPrev9;
    private LinearLayout lytFacePhotoPrev10;
    private LinearLayout lytFacePhotoPrev11;
    private LinearLayout lytFacePhotoPrev12;
    /**
     * Preview images for each slot, loaded from the server's full_path or from a fresh capture.
     */
    private CircularImageView imgFacePhotoPrev1;
    private CircularImageView imgFacePhotoPrev2;
    private CircularImageView imgFacePhotoPrev3;
    private CircularImageView imgFacePhotoPrev4;
    private CircularImageView imgFacePhotoPrev5;
    private CircularImageView imgFacePhotoPrev6;
    private CircularImageView imgFacePhotoPrev7;
    private CircularImageView imgFacePhotoPrev8;
    private CircularImageView imgFacePhotoPrev9;
    private CircularImageView imgFacePhotoPrev10;
    private CircularImageView imgFacePhotoPrev11;
    private CircularImageView imgFacePhotoPrev12;

    /**
     * Starts checkData when tapped.
     */
    private MaterialRippleLayout btnVerification;

    /**
     * Three collapsible example sections. Each pairs a toggle button and a hide button, and both
     * call toggleSectionExamplePhoto on the same section.
     */
    private ImageButton bt_toggle_example_photo_1;
    private ImageButton bt_toggle_example_photo_2;
    private ImageButton bt_toggle_example_photo_3;
    private Button bt_hide_example_photo_1;
    private Button bt_hide_example_photo_2;
    private Button bt_hide_example_photo_3;
    private View lyt_expand_example_photo_1;
    private View lyt_expand_example_photo_2;
    private View lyt_expand_example_photo_3;

    /**
     * Example photos shown inside the collapsible sections, loaded from drawables in
     * initComponent.
     */
    private PhotoView pvMan;
    private PhotoView pvWoman;
    private PhotoView pvWomanHijab;

    /**
     * Slot number of the last tapped capture layout, passed on as the order. The slot that
     * onActivityResult fills comes from the returned "order" extra, not from this field.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded photo for each slot, produced by Tools.encodeImageCustom in onActivityResult and
     * sent as the "photo" field on upload. It stays an empty string until a capture returns for
     * that slot.
     */
    private String mStrFacePhoto1 = "";
    private String mStrFacePhoto2 = "";
    private String mStrFacePhoto3 = "";
    private String mStrFacePhoto4 = "";
    private String mStrFacePhoto5 = "";
    private String mStrFacePhoto6 = "";
    private String mStrFacePhoto7 = "";
    private String mStrFacePhoto8 = "";
    private String mStrFacePhoto9 = "";
    private String mStrFacePhoto10 = "";
    private String mStrFacePhoto11 = "";
    private String mStrFacePhoto12 = "";

    /**
     * Template text for each slot, looked up by label in the verification preferences map after a
     * capture. It is an empty string when the label has no JSON object there.
     */
    private String mStrFacePhotoTemplate1 = "";
    private String mStrFacePhotoTemplate2 = "";
    private String mStrFacePhotoTemplate3 = "";
    private String mStrFacePhotoTemplate4 = "";
    private String mStrFacePhotoTemplate5 = "";
    private String mStrFacePhotoTemplate6 = "";
    private String mStrFacePhotoTemplate7 = "";
    private String mStrFacePhotoTemplate8 = "";
    private String mStrFacePhotoTemplate9 = "";
    private String mStrFacePhotoTemplate10 = "";
    private String mStrFacePhotoTemplate11 = "";
    private String mStrFacePhotoTemplate12 = "";

    /**
     * <p>This method is method android.content.Context#checkSelfPermission(String)
     * but for a list of permissions.
     *
     * @param context     Context
     * @param permissions String
     * @return boolean
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so the loop is skipped and the
        // result is true. The result is also true when context or permissions is null, so on API
        // 22 any list yields true without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted. With the thirteen permissions
                // onCreate passes, one missing entry is enough to return false.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Binds every view and wires the slot, verify and example-section listeners. It then hides all
     * save layouts and finally asks the server for existing templates. It must run after initData,
     * because the slot handlers use mDataEmp and the server request reads mDataUser.
     */
    private void initComponent(final Bundle savedInstanceState) {
        new DialogFactory();
        // Creates the single dialog that every network call below shows and hides.
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        // Every id must exist in activity_face_verification. findViewById returns null for a
        // missing id, and the listener and visibility calls below would then fail.
        lytFacePhoto1 = (LinearLayout) findViewById(R.id.lyt_face_photo_1);
        lytFacePhoto2 = (LinearLayout) findViewById(R.id.lyt_face_photo_2);
        lytFacePhoto3 = (LinearLayout) findViewById(R.id.lyt_face_photo_3);
        lytFacePhoto4 = (LinearLayout) findViewById(R.id.lyt_face_photo_4);
        lytFacePhoto5 = (LinearLayout) findViewById(R.id.lyt_face_photo_5);
        lytFacePhoto6 = (LinearLayout) findViewById(R.id.lyt_face_photo_6);
        lytFacePhoto7 = (LinearLayout) findViewById(R.id.lyt_face_photo_7);
        lytFacePhoto8 = (LinearLayout) findViewById(R.id.lyt_face_photo_8);
        lytFacePhoto9 = (LinearLayout) findViewById(R.id.lyt_face_photo_9);
        lytFacePhoto10 = (LinearLayout) findViewById(R.id.lyt_face_photo_10);
        lytFacePhoto11 = (LinearLayout) findViewById(R.id.lyt_face_photo_11);
        lytFacePhoto12 = (LinearLayout) findViewById(R.id.lyt_face_photo_12);
        imgFacePhoto1 = (CircularImageView) findViewById(R.id.img_face_photo_1);
        imgFacePhoto2 = (CircularImageView) findViewById(R.id.img_face_photo_2);
        imgFacePhoto3 = (CircularImageView) findViewById(R.id.img_face_photo_3);
        imgFacePhoto4 = (CircularImageView) findViewById(R.id.img_face_photo_4);
        imgFacePhoto5 = (CircularImageView) findViewById(R.id.img_face_photo_5);
        imgFacePhoto6 = (CircularImageView) findViewById(R.id.img_face_photo_6);
        imgFacePhoto7 = (CircularImageView) findViewById(R.id.img_face_photo_7);
        imgFacePhoto8 = (CircularImageView) findViewById(R.id.img_face_photo_8);
        imgFacePhoto9 = (CircularImageView) findViewById(R.id.img_face_photo_9);
        imgFacePhoto10 = (CircularImageView) findViewById(R.id.img_face_photo_10);
        imgFacePhoto11 = (CircularImageView) findViewById(R.id.img_face_photo_11);
        imgFacePhoto12 = (CircularImageView) findViewById(R.id.img_face_photo_12);

        lytSaveFacePhoto1 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_1);
        lytSaveFacePhoto2 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_2);
        lytSaveFacePhoto3 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_3);
        lytSaveFacePhoto4 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_4);
        lytSaveFacePhoto5 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_5);
        lytSaveFacePhoto6 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_6);
        lytSaveFacePhoto7 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_7);
        lytSaveFacePhoto8 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_8);
        lytSaveFacePhoto9 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_9);
        lytSaveFacePhoto10 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_10);
        lytSaveFacePhoto11 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_11);
        lytSaveFacePhoto12 = (LinearLayout) findViewById(R.id.lyt_save_face_photo_12);

        lytFacePhotoPrev1 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_1);
        lytFacePhotoPrev2 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_2);
        lytFacePhotoPrev3 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_3);
        lytFacePhotoPrev4 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_4);
        lytFacePhotoPrev5 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_5);
        lytFacePhotoPrev6 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_6);
        lytFacePhotoPrev7 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_7);
        lytFacePhotoPrev8 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_8);
        lytFacePhotoPrev9 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_9);
        lytFacePhotoPrev10 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_10);
        lytFacePhotoPrev11 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_11);
        lytFacePhotoPrev12 = (LinearLayout) findViewById(R.id.lyt_face_photo_prev_12);
        imgFacePhotoPrev1 = (CircularImageView) findViewById(R.id.img_face_photo_prev_1);
        imgFacePhotoPrev2 = (CircularImageView) findViewById(R.id.img_face_photo_prev_2);
        imgFacePhotoPrev3 = (CircularImageView) findViewById(R.id.img_face_photo_prev_3);
        imgFacePhotoPrev4 = (CircularImageView) findViewById(R.id.img_face_photo_prev_4);
        imgFacePhotoPrev5 = (CircularImageView) findViewById(R.id.img_face_photo_prev_5);
        imgFacePhotoPrev6 = (CircularImageView) findViewById(R.id.img_face_photo_prev_6);
        imgFacePhotoPrev7 = (CircularImageView) findViewById(R.id.img_face_photo_prev_7);
        imgFacePhotoPrev8 = (CircularImageView) findViewById(R.id.img_face_photo_prev_8);
        imgFacePhotoPrev9 = (CircularImageView) findViewById(R.id.img_face_photo_prev_9);
        imgFacePhotoPrev10 = (CircularImageView) findViewById(R.id.img_face_photo_prev_10);
        imgFacePhotoPrev11 = (CircularImageView) findViewById(R.id.img_face_photo_prev_11);
        imgFacePhotoPrev12 = (CircularImageView) findViewById(R.id.img_face_photo_prev_12);

        pvMan = (PhotoView) findViewById(R.id.pv_man);
        pvWoman = (PhotoView) findViewById(R.id.pv_woman);
        pvWomanHijab = (PhotoView) findViewById(R.id.pv_woman_hijab);
        // Failures while loading the example drawables are only printed, so a broken image does
        // not stop the rest of setup.
        try {
            Picasso.with(this).load(R.drawable.man_low).fit().into(pvMan);
            Picasso.with(this).load(R.drawable.woman_low).fit().into(pvWoman);
            Picasso.with(this).load(R.drawable.woman_hijab_low).fit().into(pvWomanHijab);
        } catch (Exception e) {
            e.printStackTrace();
        }


        btnVerification = (MaterialRippleLayout) findViewById(R.id.btn_verification);

        bt_toggle_example_photo_1 = (ImageButton) findViewById(R.id.bt_toggle_example_photo_1);
        bt_hide_example_photo_1 = (Button) findViewById(R.id.bt_hide_example_photo_1);
        lyt_expand_example_photo_1 = findViewById(R.id.lyt_expand_example_photo_1);
        bt_toggle_example_photo_2 = (ImageButton) findViewById(R.id.bt_toggle_example_photo_2);
        bt_hide_example_photo_2 = (Button) findViewById(R.id.bt_hide_example_photo_2);
        lyt_expand_example_photo_2 = findViewById(R.id.lyt_expand_example_photo_2);
        bt_toggle_example_photo_3 = (ImageButton) findViewById(R.id.bt_toggle_example_photo_3);
        bt_hide_example_photo_3 = (Button) findViewById(R.id.bt_hide_example_photo_3);
        lyt_expand_example_photo_3 = findViewById(R.id.lyt_expand_example_photo_3);

        // Each slot listener stores its number in mStatePickImage and opens face registration for
        // it: slot 1 sends order 1, and so on up to slot 12.
        lytFacePhoto1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 1;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 2;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 3;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto4.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 4;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto5.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 5;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto6.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 6;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto7.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 7;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto8.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 8;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto9.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 9;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto10.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 10;
                openFaceRegistration(mStatePickImage, 1);
            }
        });


        lytFacePhoto11.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 11;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        lytFacePhoto12.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 12;
                openFaceRegistration(mStatePickImage, 1);
            }
        });

        // Verification runs only through checkData, which first counts the slots the server has
        // reported.
        btnVerification.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

        // Collapses the example sections and wires their buttons before the slot layouts are
        // adjusted.
        setupToggleExamplePhoto();


        // All save layouts start hidden. onActivityResult shows one only after its slot has a
        // capture ready to upload.
        setLytVisible(lytSaveFacePhoto1, false);
        setLytVisible(lytSaveFacePhoto2, false);
        setLytVisible(lytSaveFacePhoto3, false);
        setLytVisible(lytSaveFacePhoto4, false);
        setLytVisible(lytSaveFacePhoto5, false);
        setLytVisible(lytSaveFacePhoto6, false);
        setLytVisible(lytSaveFacePhoto7, false);
        setLytVisible(lytSaveFacePhoto8, false);
        setLytVisible(lytSaveFacePhoto9, false);
        setLytVisible(lytSaveFacePhoto10, false);
        setLytVisible(lytSaveFacePhoto11, false);
        setLytVisible(lytSaveFacePhoto12, false);

        // Runs last, after every view is bound, because its response handler changes the
        // visibility of the slot layouts found above.
        setupCheckFaceTemplate();
    }

    /**
     * Loads the stored user, converts its employee part to a JSONObject, then clears the
     * verification preferences map. Any exception, such as a missing user, is only printed, and
     * fields not yet assigned stay null for later calls.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // Gson serializes the model and org.json parses the text back, giving a JSONObject
            // whose toString is handed to FaceRegistrationActivity.
            String json = new Gson().toJson(mDataUser.getDataEmp());
            JSONObject jsonObject = new JSONObject(json);

            mDataEmp = jsonObject;

            // Empties the map each time this screen is created, so a later label lookup finds only
            // entries written after this point.
            resetSP();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts this screen for a result with the caller's request code. After a successful
     * verification the result is RESULT_OK with an empty Intent.
     */
    public static void navigate(Activity activity, int FACE_VERIFICATION) {
        Intent intent = new Intent(activity, FaceVerificationActivity.class);
        activity.startActivityForResult(intent, FACE_VERIFICATION);
    }

    /**
     * Opens FaceRegistrationActivity with request code FACE_REGISTRATION_REQUEST, the fixed value
     * 2, the slot number as order, and the employee JSON as text. The order that comes back tells
     * onActivityResult which slot to fill.
     */
    private void openFaceRegistration(int ORDER, int TYPE) {
        FaceRegistrationActivity.navigate(FaceVerificationActivity.this, FACE_REGISTRATION_REQUEST, 2, ORDER, mDataEmp.toString());
    }

    /**
     * Looks up one label in the JSON map stored under "map" in the "HashMapFaceVerification"
     * preferences and returns that entry's object as a string. When nothing is stored, the default
     * is Gson's JSON for an empty HashMap, so an absent map behaves like an empty one. A missing
     * label, or a label whose value is not a JSON object, makes getJSONObject throw; that is
     * caught, and the result stays an empty string.
     */
    private String readFromSP(String label) {
        SharedPreferences mPrefs = getSharedPreferences("HashMapFaceVerification", MODE_PRIVATE);
        String output = mPrefs.getString("map", new Gson().toJson(new HashMap<String, String>()));
        Log.d(TAG, "Output JSON => " + output);

        // jsonObject2 only collects the found entry for the log line below; the return value comes
        // from selected.
        JSONObject jsonObject2 = new JSONObject();
        String selected = "";
        try {
            JSONObject jsonObject1 = new JSONObject(output);
            try {
                jsonObject2.put(label, jsonObject1.getJSONObject(label));
                selected = jsonObject1.getJSONObject(label).toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "jsonObject " + label + " => " + jsonObject2);
            Log.d(TAG, "selected " + label + " => " + selected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return selected;
    }

    /**
     * Overwrites the map with Gson's JSON for an empty HashMap. apply writes to disk
     * asynchronously but updates the in-memory preferences at once, so a readFromSP call right
     * after already sees the empty map.
     */
    private void resetSP() {
        HashMap<String, String> map = new HashMap<>();

        String mapString = new Gson().toJson(map);
        SharedPreferences mPrefs = getSharedPreferences("HashMapFaceVerification", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("map", mapString);
        editor.apply();
    }

    /**
     * Sends the user's company, employee id, PIN, user id and IMEI to login/check_face_template
     * and, on success, marks the slots the server already holds. The progress dialog shown here is
     * dismissed by whichever handler runs: the success handler or showError.
     */
    private void setupCheckFaceTemplate() {
        Log.d(TAG, "setupCheckFaceTemplate");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the field count and the encoded length are logged, never the values themselves.
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        // The JSON text is passed through Fin.encodeData and sent as the raw string body. The
        // other two requests use the same encoding, so a change here must be mirrored there.
        String DATA = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + DATA.length());
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_face_template")
                .addStringBody(DATA)
                .setTag("setupCheckFaceTemplate")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A response without a boolean "success", or a failure without
                            // "error_code", throws here and is reported as IO_APK_2. Transport
                            // failures reach onError instead and are reported as IO_APK_1.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupCheckFaceTemplate(response);
                            } else {
                                String ERROR_CODE = response.getString("error_code");
                                showError(ERROR_CODE);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Logs the raw error body; showError then also dismisses the dialog.
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Collapses all three example sections so the screen opens with them closed, then gives each
     * section's toggle and hide buttons the same action. toggleSectionExamplePhoto always flips
     * the arrow on the toggle button, so the arrow stays in step with the section whichever button
     * is used.
     */
    private void setupToggleExamplePhoto() {
        ViewAnimation.collapse(lyt_expand_example_photo_1);
        ViewAnimation.collapse(lyt_expand_example_photo_2);
        ViewAnimation.collapse(lyt_expand_example_photo_3);
        bt_toggle_example_photo_1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_1, lyt_expand_example_photo_1);
            }
        });
        bt_hide_example_photo_1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_1, lyt_expand_example_photo_1);
            }
        });
        bt_toggle_example_photo_2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_2, lyt_expand_example_photo_2);
            }
        });
        bt_hide_example_photo_2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_2, lyt_expand_example_photo_2);
            }
        });
        bt_toggle_example_photo_3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_3, lyt_expand_example_photo_3);
            }
        });
        bt_hide_example_photo_3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_3, lyt_expand_example_photo_3);
            }
        });
    }


    /**
     * Stores the server's list of saved slots in mDataFace. For each entry it hides that slot's
     * capture and save layouts and shows its preview. The preview image is loaded from full_path
     * unless full_path is empty, "-" or "no-image.png"; in those cases the preview layout is shown
     * with whatever image it already holds.
     */
    private void showSuccessfulSetupCheckFaceTemplate(JSONObject response) {
        stopProgressDialog(this, mProgressDialog);
        try {

            // The stored list replaces the initial empty array. A user who already saved all
            // twelve slots on an earlier visit can therefore verify without any new upload.
            mDataFace = response.getJSONArray("data");
            Log.d(TAG, "mDataFace => " + mDataFace);
            Log.d(TAG, "mDataFace length => " + mDataFace.length());
            try {
                for (int i = 0; i < mDataFace.length(); i++) {
                    // Each element is re-parsed from its string form. An element missing index_nr,
                    // file_name, full_path or created_at throws, and the catch below ends the
                    // loop, so later entries are not shown.
                    JSONObject item = new JSONObject(mDataFace.get(i).toString());
                    Integer indexNr = item.getInt("index_nr");
                    String fileName = item.getString("file_name");
                    String fullPath = item.getString("full_path");
                    String created_at = item.getString("created_at");

                    // index_nr picks the slot; for example, an entry with index_nr 3 switches slot
                    // 3 to its preview. A value outside 1 to 12 matches no branch and is skipped
                    // without error.
                    if (indexNr.equals(1)) {
                        setLytVisible(lytFacePhoto1, false);
                        setLytVisible(lytSaveFacePhoto1, false);
                        setLytVisible(lytFacePhotoPrev1, true);
                        // The same placeholder checks guard every slot's branch; a placeholder
                        // value leaves the preview image untouched while the layout still becomes
                        // visible.
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev1);
                        }
                    } else if (indexNr.equals(2)) {
                        setLytVisible(lytFacePhoto2, false);
                        setLytVisible(lytSaveFacePhoto2, false);
                        setLytVisible(lytFacePhotoPrev2, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev2);
                        }
                    } else if (indexNr.equals(3)) {
                        setLytVisible(lytFacePhoto3, false);
                        setLytVisible(lytSaveFacePhoto3, false);
                        setLytVisible(lytFacePhotoPrev3, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev3);
                        }
                    } else if (indexNr.equals(4)) {
                        setLytVisible(lytFacePhoto4, false);
                        setLytVisible(lytSaveFacePhoto4, false);
                        setLytVisible(lytFacePhotoPrev4, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev4);
                        }
                    } else if (indexNr.equals(5)) {
                        setLytVisible(lytFacePhoto5, false);
                        setLytVisible(lytSaveFacePhoto5, false);
                        setLytVisible(lytFacePhotoPrev5, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev5);
                        }
                    } else if (indexNr.equals(6)) {
                        setLytVisible(lytFacePhoto6, false);
                        setLytVisible(lytSaveFacePhoto6, false);
                        setLytVisible(lytFacePhotoPrev6, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev6);
                        }
                    } else if (indexNr.equals(7)) {
                        setLytVisible(lytFacePhoto7, false);
                        setLytVisible(lytSaveFacePhoto7, false);
                        setLytVisible(lytFacePhotoPrev7, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev7);
                        }
                    } else if (indexNr.equals(8)) {
                        setLytVisible(lytFacePhoto8, false);
                        setLytVisible(lytSaveFacePhoto8, false);
                        setLytVisible(lytFacePhotoPrev8, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev8);
                        }
                    } else if (indexNr.equals(9)) {
                        setLytVisible(lytFacePhoto9, false);
                        setLytVisible(lytSaveFacePhoto9, false);
                        setLytVisible(lytFacePhotoPrev9, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev9);
                        }
                    } else if (indexNr.equals(10)) {
                        setLytVisible(lytFacePhoto10, false);
                        setLytVisible(lytSaveFacePhoto10, false);
                        setLytVisible(lytFacePhotoPrev10, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev10);
                        }
                    } else if (indexNr.equals(11)) {
                        setLytVisible(lytFacePhoto11, false);
                        setLytVisible(lytSaveFacePhoto11, false);
                        setLytVisible(lytFacePhotoPrev11, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev11);
                        }
                    } else if (indexNr.equals(12)) {
                        setLytVisible(lytFacePhoto12, false);
                        setLytVisible(lytSaveFacePhoto12, false);
                        setLytVisible(lytFacePhotoPrev12, true);
                        if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                            Picasso.with(this)
                                    .load(fullPath)
                                    .transform(new CircleTransform())
                                    .into(imgFacePhotoPrev12);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a successful verification. It replaces the saved templates in the
     * "HashMapFaceRecognition" preferences with the server's, sets the face flags, shows a toast
     * and closes the screen with RESULT_OK. A response without a "data" array skips all of that
     * and leaves the screen open, with the dialog already dismissed.
     */
    private void showSuccessfulverifyData(JSONObject response) {
        stopProgressDialog(this, mProgressDialog);

        try {

            mDataFace = response.getJSONArray("data");
            Log.d(TAG, "mDataFace => " + mDataFace);
            Log.d(TAG, "mDataFace length => " + mDataFace.length());


            // The map is first reset to an empty object and applied. If building the new map fails
            // part way, the stored map then holds only the entries added before the failure rather
            // than older ones.
            SharedPreferences mPrefs = getSharedPreferences("HashMapFaceRecognition", MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            String output = "{}";
            editor.putString("map", output);
            editor.apply();

            JSONObject jsonObject = new JSONObject();
            try {
                for (int i = 0; i < mDataFace.length(); i++) {
                    JSONObject item = new JSONObject(mDataFace.get(i).toString());
                    int indexNr = item.getInt("index_nr");
                    String fileName = item.getString("file_name");
                    String fullPath = item.getString("full_path");
                    String fullPathTemplate = item.getString("full_path_template");
                    String created_at = item.getString("created_at");

                    Log.d(TAG, "indexNr => " + indexNr);
                    Log.d(TAG, "fullPathTemplate => " + fullPathTemplate);

                    // Each entry's key is the slot number, an underscore and the employee PIN, and
                    // its value is full_path_template parsed as a JSON object; for index_nr 4 the
                    // key is "4_" followed by the PIN. A repeated index number overwrites the
                    // earlier entry, and a template that is not a JSON object throws and ends the
                    // loop.
                    jsonObject.put(indexNr + "_" + mDataUser.getDataEmp().getEmpPin(), new JSONObject(fullPathTemplate));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same editor is reused, so this second write replaces the empty object written
            // above.
            editor.putString("map", jsonObject.toString());
            editor.apply();

            // Both flags are set to 1 whether or not every entry made it into the map.
            mPreferencesHelper.setAppHaveFace(1);
            mPreferencesHelper.setInitFaceTemplate(1);

            Toast.makeText(FaceVerificationActivity.this, getString(R.string.face_registration_recognitions_saved), Toast.LENGTH_SHORT).show();
            // Reports success to the activity that started this screen through navigate.
            setResult(RESULT_OK, new Intent());
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tools.toggleArrow returns whether the section should now be shown; the section is then
     * expanded or collapsed to match.
     */
    private void toggleSectionExamplePhoto(View bt_expand, View lyt_expand) {
        boolean show = Tools.toggleArrow(bt_expand);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
    }

    /**
     * Sends the same body as setupCheckFaceTemplate, but to
     * login/check_face_template_verification. Only a success response reaches
     * showSuccessfulverifyData, which is the only path here that finishes the screen with a
     * result.
     */
    private void verifyData() {
        Log.d(TAG, "verifyData");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String DATA = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + DATA.length());
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_face_template_verification")
                .addStringBody(DATA)
                .setTag("verifyData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulverifyData(response);
                            } else {
                                String ERROR_CODE = response.getString("error_code");
                                showError(ERROR_CODE);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Allows verification only when the last server list has at least twelve entries. With eleven
     * saved slots a warning is shown and nothing is sent; with twelve, verifyData runs. Entries
     * are counted, not distinct slot numbers.
     */
    public void checkData() {
        Log.d(TAG, "checkData");

        if (mDataFace.length() < 12) {
            AlerterHelper.showWarning(FaceVerificationActivity.this, getString(R.string.make_sure_all_photo_saved_login));
        } else {
            verifyData();
        }
    }

    /**
     * Fetch the config params which we set in the Firebase console.
     */
    public void getFirebaseRemoteConfigData() {
        // Called from onResume, so a fetch is attempted on each resume; the one-hour minimum
        // interval set in initFirebaseRemoteConfig lets the library serve cached values within
        // that window. The outcome is only logged, and nothing in this screen reads the fetched
        // values.
        Log.d(TAG, "getFirebaseRemoteConfigData");

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                    }
                });
    }

    /**
     * Gets the shared Remote Config instance and sets a minimum fetch interval of 3600 seconds,
     * which is one hour. The settings call is asynchronous and this method does not wait for it.
     */
    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // create new Remote Config Settings
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        //set the Remote Config Settings
        mFirebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
    }

    /**
     * Installs the layout's toolbar as the action bar with an up button and the face verification
     * title. It needs setContentView to have run first, and it uses the action bar straight after
     * setSupportActionBar without a null check.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.face_verification));
        Tools.systemBarLolipop(this);
    }

    /**
     * Handles the return from FaceRegistrationActivity: reads the slot order, the image URI and
     * the face label, then fills that slot. Any other request code, or any result other than
     * RESULT_OK, skips straight to storing the Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FACE_REGISTRATION_REQUEST && resultCode == RESULT_OK) {
            Log.d(TAG, "FACE_REGISTRATION_REQUEST");

            // Without an "order" extra the result goes to slot 1.
            int ORDER = data.getIntExtra("order", 1);
            String URI_FACE = data.getStringExtra("uriFace");
            String LABEL_FACE = data.getStringExtra("labelFace");

            Log.d(TAG, "order => " + ORDER);
            Log.d(TAG, "uriFace => " + URI_FACE);
            Log.d(TAG, "labelFace => " + LABEL_FACE);

            // uriFace is parsed as it is, and the same Uri feeds both the bitmap decoder and
            // Picasso.
            Uri uri = Uri.parse(URI_FACE);
            Log.d(TAG, "uri => " + uri);

            try {
                // The bitmap is decoded once for all branches. If decoding throws an IOException,
                // no thumbnail, photo string or template is set and the save layout stays hidden.
                Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(FaceVerificationActivity.this, uri);
                // Each branch loads a 100 by 100 circular thumbnail into both the capture and the
                // preview image and gives the capture image the primary color as border. It then
                // encodes the bitmap with arguments 500 and 100, looks up the template under the
                // returned label and shows the save layout. An order outside 1 to 12 still decodes
                // the bitmap but changes nothing.
                if (ORDER == 1) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto1);

                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev1);
                    imgFacePhoto1.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto1 = Tools.encodeImageCustom(bitmap, 500, 100);
                    // If the label has no JSON object in the verification map, the template
                    // becomes an empty string and is uploaded as such.
                    mStrFacePhotoTemplate1 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto1, true);
                } else if (ORDER == 2) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto2);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev2);
                    imgFacePhoto2.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto2 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate2 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto2, true);
                } else if (ORDER == 3) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto3);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev3);
                    imgFacePhoto3.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto3 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate3 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto3, true);
                } else if (ORDER == 4) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto4);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev4);
                    imgFacePhoto4.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto4 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate4 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto4, true);
                } else if (ORDER == 5) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto5);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev5);
                    imgFacePhoto5.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto5 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate5 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto5, true);
                } else if (ORDER == 6) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto6);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev6);
                    imgFacePhoto6.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto6 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate6 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto6, true);
                } else if (ORDER == 7) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto7);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev7);
                    imgFacePhoto7.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto7 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate7 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto7, true);
                } else if (ORDER == 8) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto8);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev8);
                    imgFacePhoto8.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto8 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate8 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto8, true);
                } else if (ORDER == 9) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto9);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev9);
                    imgFacePhoto9.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto9 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate9 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto9, true);
                } else if (ORDER == 10) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto10);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev10);
                    imgFacePhoto10.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto10 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate10 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto10, true);
                } else if (ORDER == 11) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto11);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev11);
                    imgFacePhoto11.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto11 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate11 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto11, true);
                } else if (ORDER == 12) {
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhoto12);
                    Picasso.with(this)
                            .load(uri)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(imgFacePhotoPrev12);
                    imgFacePhoto12.setBorderColor(getResources().getColor(R.color.colorPrimary));
                    mStrFacePhoto12 = Tools.encodeImageCustom(bitmap, 500, 100);
                    mStrFacePhotoTemplate12 = readFromSP(LABEL_FACE);
                    setLytVisible(lytSaveFacePhoto12, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException printStackTrace => " + e.toString());
            }
        }


        // Runs for every request and result code, after any slot handling above.
        this.mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
    }


    /**
     * Defers to the default behavior, which finishes without setting a result, so the caller
     * receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection through the base activity's component runs before anything else in this method
        // uses injected members.
        activityComponent().inject(this);

        setContentView(R.layout.activity_face_verification);

        // The whole list is requested at once whenever any one entry is missing.
        final String[] requiredPermissions = {
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO,
        };

        // Request code for the permission prompt.
        final int permissionRequestCode = 1;

        /**
         * Check that all required permissions have been granted
         */
        if (!hasPermissions(this, requiredPermissions)) {
            // requestPermissions is asynchronous, so the setup below continues without waiting for
            // the user's answer.
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        // Order matters here. initData must fill mDataUser and mDataEmp before initComponent sends
        // the template check and wires the slot clicks, and initToolbar needs the layout set
        // above.
        initData();
        initFirebaseRemoteConfig();
        initToolbar();
        initComponent(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Home (up) acts like the back button and consumes the event; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // mFirebaseRemoteConfig is already set, because onCreate runs before the first onResume.
        getFirebaseRemoteConfigData();
    }


    /**
     * Uploads one slot's encoded photo and template to login/upload_face_photo and, on success,
     * hands that slot's three layouts to showSuccessfulSaveFacePhoto. The listener captures the
     * layouts, so the slot switched to preview is the one that was uploaded even if other slots
     * change meanwhile. Empty photo or template strings are sent as they are.
     */
    public void processSaveFacePhoto(int FACE_INDEX, String FACE_PHOTO, String FACE_TEMPLATE, LinearLayout pFacePhoto, LinearLayout pSaveFacePhoto, LinearLayout pFacePhotoPrev) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mDataUser.getUserId());
            // index_nr tells the server which of the twelve slots the photo belongs to. A later
            // template check returns it in the same field, where it picks the slot to preview.
            jsonObject.put("index_nr", FACE_INDEX);
            jsonObject.put("photo", FACE_PHOTO);
            // source is fixed at 2 for every upload from this screen.
            jsonObject.put("source", 2);
            jsonObject.put("template", FACE_TEMPLATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String DATA = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + DATA.length());
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/upload_face_photo")
                .addStringBody(DATA)
                .setTag("loginUploadFacePhoto")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // As in the other requests, a response that cannot be read shows
                            // IO_APK_2, and a failure response shows the server's own error code.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSaveFacePhoto(response, pFacePhoto, pSaveFacePhoto, pFacePhotoPrev);
                            } else {
                                String ERROR_CODE = response.getString("error_code");
                                showError(ERROR_CODE);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A transport failure shows IO_APK_1 and dismisses the dialog. The slot
                        // keeps its save layout, so the upload can be tried again.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Maps the clicked view's id, save_1 to save_12, to that slot's number, photo, template and
     * layouts; any other id does nothing.
     */
    public void saveFacePhoto(View view) {
        switch (view.getId()) {
            case R.id.save_1:
                Log.d(TAG, "save face photo 1");
                // Passes the slot's current strings, so a second capture before saving replaces
                // the first one's photo and template.
                processSaveFacePhoto(1, mStrFacePhoto1, mStrFacePhotoTemplate1, lytFacePhoto1, lytSaveFacePhoto1, lytFacePhotoPrev1);
                break;
            case R.id.save_2:
                Log.d(TAG, "save face photo 2");
                processSaveFacePhoto(2, mStrFacePhoto2, mStrFacePhotoTemplate2, lytFacePhoto2, lytSaveFacePhoto2, lytFacePhotoPrev2);
                break;
            case R.id.save_3:
                Log.d(TAG, "save face photo 3");
                processSaveFacePhoto(3, mStrFacePhoto3, mStrFacePhotoTemplate3, lytFacePhoto3, lytSaveFacePhoto3, lytFacePhotoPrev3);
                break;
            case R.id.save_4:
                Log.d(TAG, "save face photo 4");
                processSaveFacePhoto(4, mStrFacePhoto4, mStrFacePhotoTemplate4, lytFacePhoto4, lytSaveFacePhoto4, lytFacePhotoPrev4);
                break;
            case R.id.save_5:
                Log.d(TAG, "save face photo 5");
                processSaveFacePhoto(5, mStrFacePhoto5, mStrFacePhotoTemplate5, lytFacePhoto5, lytSaveFacePhoto5, lytFacePhotoPrev5);
                break;
            case R.id.save_6:
                Log.d(TAG, "save face photo 6");
                processSaveFacePhoto(6, mStrFacePhoto6, mStrFacePhotoTemplate6, lytFacePhoto6, lytSaveFacePhoto6, lytFacePhotoPrev6);
                break;
            case R.id.save_7:
                Log.d(TAG, "save face photo 7");
                processSaveFacePhoto(7, mStrFacePhoto7, mStrFacePhotoTemplate7, lytFacePhoto7, lytSaveFacePhoto7, lytFacePhotoPrev7);
                break;
            case R.id.save_8:
                Log.d(TAG, "save face photo 8");
                processSaveFacePhoto(8, mStrFacePhoto8, mStrFacePhotoTemplate8, lytFacePhoto8, lytSaveFacePhoto8, lytFacePhotoPrev8);
                break;
            case R.id.save_9:
                Log.d(TAG, "save face photo 9");
                processSaveFacePhoto(9, mStrFacePhoto9, mStrFacePhotoTemplate9, lytFacePhoto9, lytSaveFacePhoto9, lytFacePhotoPrev9);
                break;
            case R.id.save_10:
                Log.d(TAG, "save face photo 10");
                processSaveFacePhoto(10, mStrFacePhoto10, mStrFacePhotoTemplate10, lytFacePhoto10, lytSaveFacePhoto10, lytFacePhotoPrev10);
                break;
            case R.id.save_11:
                Log.d(TAG, "save face photo 11");
                processSaveFacePhoto(11, mStrFacePhoto11, mStrFacePhotoTemplate11, lytFacePhoto11, lytSaveFacePhoto11, lytFacePhotoPrev11);
                break;
            case R.id.save_12:
                Log.d(TAG, "save face photo 12");
                processSaveFacePhoto(12, mStrFacePhoto12, mStrFacePhotoTemplate12, lytFacePhoto12, lytSaveFacePhoto12, lytFacePhotoPrev12);
                break;
            default:
                break;
        }
    }

    /**
     * VISIBLE when visible is true; otherwise GONE, which also removes the card from layout.
     */
    public void setCardViewVisible(CardView view, boolean visible) {
        int visibility = ((visible) ? View.VISIBLE : View.GONE);
        view.setVisibility(visibility);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden slot layouts take no space.
     */
    public void setLytVisible(LinearLayout view, boolean visible) {
        int visibility = ((visible) ? View.VISIBLE : View.GONE);
        view.setVisibility(visibility);
    }

    /**
     * Shows the application's message for the given code, such as IO_APK_1 after a transport
     * failure here. It also dismisses the progress dialog so the screen is usable again.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(FaceVerificationActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }


    /**
     * Replaces mDataFace with the server's updated list, which is what checkData counts later,
     * then switches the uploaded slot from capture to preview. If the response lacks a "data"
     * array, the layouts stay as they were and mDataFace keeps its previous list.
     */
    public void showSuccessfulSaveFacePhoto(JSONObject response, LinearLayout pFacePhoto, LinearLayout pSaveFacePhoto, LinearLayout pFacePhotoPrev) {
        stopProgressDialog(this, mProgressDialog);
        try {

            mDataFace = response.getJSONArray("data");
            Log.d(TAG, "mDataFace => " + mDataFace);
            Log.d(TAG, "mDataFace length => " + mDataFace.length());

            setLytVisible(pFacePhoto, false);
            setLytVisible(pSaveFacePhoto, false);
            setLytVisible(pFacePhotoPrev, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
