package com.zalmedor.io.ui.modules.facerecognition;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.util.AlerterHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers one face slot: takes a face photo with the front camera, computes its embedding and
 * stores it as a SimilarityClassifier.Recognition (JSON) under the label "{order}_{emp_pin}" in the
 * "map" of the preferences the caller reads ("HashMapFaceRegistration" for source 1, the login
 * flow, "HashMapFaceVerification" for source 2, face verification). Returns RESULT_OK with "order",
 * "uriFace" (the saved face photo) and "labelFace".
 */
public class FaceRegistrationActivity extends BaseActivity {

    private static final String TAG = FaceRegistrationActivity.class.getSimpleName();
    private static final int CAMERAKIT_REQUEST = 2;

    private int mSource;
    private int mOrder;
    private String mEmpPin = "";
    private ImageView imgFace;
    private TextView tvFaceStatus;

    public static void navigate(Activity activity, int requestCode, int source, int order, String dataEmp) {
        Intent intent = new Intent(activity, FaceRegistrationActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("order", order);
        intent.putExtra("dataEmp", dataEmp);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_face_capture);

        mSource = getIntent().getIntExtra("source", 1);
        mOrder = getIntent().getIntExtra("order", 1);
        try {
            mEmpPin = new JSONObject(getIntent().getStringExtra("dataEmp")).optString("emp_pin", "");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "source => " + mSource + ", order => " + mOrder + ", emp_pin present => " + (mEmpPin != null && !mEmpPin.isEmpty()));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.face_registration_title, mOrder));

        imgFace = findViewById(R.id.img_face);
        tvFaceStatus = findViewById(R.id.tv_face_status);
        tvFaceStatus.setText(R.string.face_registration_hint);
        findViewById(R.id.btn_face_scan).setOnClickListener(v -> CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, 1, 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERAKIT_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        byte[] image = ResultHolder.getImage();
        Bitmap bitmap = image == null ? null : FaceRecognitionActivity.decodeFace(image);
        if (bitmap == null) {
            AlerterHelper.showWarning(this, getString(R.string.camerakit_failed));
            return;
        }
        imgFace.setImageBitmap(bitmap);

        String label = mOrder + "_" + mEmpPin;
        SimilarityClassifier.Recognition recognition = new SimilarityClassifier.Recognition(label, label, -1f);
        recognition.setExtra(new float[][]{FaceRecognitionActivity.embedFace(bitmap)});
        String uriFace = FaceRecognitionActivity.saveFace(this, image, label);
        if (uriFace == null) {
            AlerterHelper.showWarning(this, getString(R.string.camerakit_failed));
            return;
        }

        SharedPreferences mPrefs = getSharedPreferences(mSource == 2 ? "HashMapFaceVerification" : "HashMapFaceRegistration", MODE_PRIVATE);
        try {
            JSONObject map = new JSONObject(mPrefs.getString("map", "{}"));
            map.put(label, new JSONObject(new Gson().toJson(recognition)));
            mPrefs.edit().putString("map", map.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "registered => " + recognition);

        Intent intent = new Intent();
        intent.putExtra("order", mOrder);
        intent.putExtra("uriFace", uriFace);
        intent.putExtra("labelFace", label);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
