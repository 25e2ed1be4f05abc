package com.zalmedor.io.ui.modules.facerecognition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.R;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Face check before an attendance photo: takes a face photo with the front camera and compares its
 * embedding with the templates in the "HashMapFaceRecognition" preferences (stored by face
 * verification, or fetched here once when initFaceTemplate is not yet set). Returns RESULT_OK with
 * "status" (1 recognised), "uriFace", "faceRecognizedCount" (templates within the match distance)
 * and "faceRecognizedDistance" (nearest distance).
 */
public class FaceRecognitionActivity extends BaseActivity {

    private static final String TAG = FaceRecognitionActivity.class.getSimpleName();
    private static final int CAMERAKIT_REQUEST = 2;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private ProgressDialog mProgressDialog;
    protected ImageView imgFace;
    protected TextView tvFaceStatus;

    /**
     * mode: 1 home, 2 attendance, 5 attendance spot.
     */
    public static void navigate(Activity activity, int requestCode, int mode) {
        Intent intent = new Intent(activity, FaceRecognitionActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_face_capture);
        Log.d(TAG, "mode => " + getIntent().getIntExtra("mode", 0));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.face_recognition_title);

        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        imgFace = findViewById(R.id.img_face);
        tvFaceStatus = findViewById(R.id.tv_face_status);
        tvFaceStatus.setText(R.string.face_recognition_hint);
        findViewById(R.id.btn_face_scan).setOnClickListener(v -> CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, 1, 1));

        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            if (mPreferencesHelper.getInitFaceTemplate() != 1) {
                fetchTemplates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the employee's saved templates from the server the way face verification does, keyed
     * "{index_nr}_{emp_pin}".
     */
    private void fetchTemplates() {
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
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_face_template_verification")
                .addStringBody(Fin.encodeData(jsonObject.toString()))
                .setTag("fetchTemplates")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgressDialog(FaceRecognitionActivity.this, mProgressDialog);
                        try {
                            if (!response.getBoolean("success")) {
                                showError(response.getString("error_code"));
                                return;
                            }
                            JSONArray dataFace = response.getJSONArray("data");
                            JSONObject map = new JSONObject();
                            for (int i = 0; i < dataFace.length(); i++) {
                                JSONObject item = dataFace.getJSONObject(i);
                                map.put(item.getInt("index_nr") + "_" + mDataUser.getDataEmp().getEmpPin(), new JSONObject(item.getString("full_path_template")));
                            }
                            getSharedPreferences("HashMapFaceRecognition", MODE_PRIVATE).edit().putString("map", map.toString()).apply();
                            mPreferencesHelper.setInitFaceTemplate(1);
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

    public void showError(String errorCode) {
        stopProgressDialog(this, mProgressDialog);
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERAKIT_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        byte[] image = ResultHolder.getImage();
        Bitmap bitmap = image == null ? null : decodeFace(image);
        if (bitmap == null) {
            AlerterHelper.showWarning(this, getString(R.string.camerakit_failed));
            return;
        }
        imgFace.setImageBitmap(bitmap);

        Map<String, float[]> templates = readTemplates(getSharedPreferences("HashMapFaceRecognition", MODE_PRIVATE));
        if (templates.isEmpty()) {
            tvFaceStatus.setText(R.string.face_no_template);
            AlerterHelper.showWarning(this, getString(R.string.face_no_template));
            return;
        }
        float[] embedding = embedFace(bitmap);
        int count = 0;
        float nearest = Float.MAX_VALUE;
        String label = null;
        for (Map.Entry<String, float[]> entry : templates.entrySet()) {
            float distance = distance(embedding, entry.getValue());
            if (distance < nearest) {
                nearest = distance;
                label = entry.getKey();
            }
            if (distance < FaceEmbeddingModel.MATCH_DISTANCE) {
                count++;
            }
        }
        SimilarityClassifier.Recognition recognition = new SimilarityClassifier.Recognition(label, label, nearest);
        Log.d(TAG, "nearest => " + recognition + ", recognized count => " + count);
        onFaceResult(count > 0 ? 1 : 0, saveFace(this, image, "recognition"), count, String.format(Locale.US, "%.4f", nearest), label);
    }

    /**
     * Recognised: returns the result. Not recognised: keeps the screen for another try, with a
     * status-0 result set for leaving it.
     */
    protected void onFaceResult(int status, String uriFace, int count, String distance, String label) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("uriFace", uriFace);
        intent.putExtra("faceRecognizedCount", count);
        intent.putExtra("faceRecognizedDistance", distance);
        setResult(RESULT_OK, intent);
        if (status == 1) {
            finish();
        } else {
            tvFaceStatus.setText(getString(R.string.face_not_recognized, distance));
            AlerterHelper.showWarning(this, getString(R.string.face_not_recognized, distance));
        }
    }

    /**
     * Stored templates by label: each value is a Recognition in JSON whose extra holds the
     * embedding as a one-row array.
     */
    static Map<String, float[]> readTemplates(SharedPreferences prefs) {
        Map<String, float[]> templates = new LinkedHashMap<>();
        try {
            JSONObject map = new JSONObject(prefs.getString("map", "{}"));
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SimilarityClassifier.Recognition recognition = new Gson().fromJson(map.get(key).toString(), SimilarityClassifier.Recognition.class);
                Object extra = recognition.getExtra();
                if (extra instanceof List && !((List<?>) extra).isEmpty() && ((List<?>) extra).get(0) instanceof List) {
                    List<?> row = (List<?>) ((List<?>) extra).get(0);
                    float[] embedding = new float[row.size()];
                    for (int i = 0; i < embedding.length; i++) {
                        embedding[i] = ((Number) row.get(i)).floatValue();
                    }
                    templates.put(key, embedding);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templates;
    }

    private static float distance(float[] a, float[] b) {
        if (a.length != b.length) {
            return Float.MAX_VALUE;
        }
        float sum = 0f;
        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return (float) Math.sqrt(sum);
    }

    /**
     * Decodes a face photo, sampled down only when a side exceeds 2048 pixels.
     */
    static Bitmap decodeFace(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }

    /**
     * Embedding of the face, taken as the centred square of the photo that the on-screen guide
     * frames.
     */
    static float[] embedFace(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return FaceEmbeddingModel.embed(bitmap, new Rect(left, top, left + side, top + side));
    }

    /**
     * Saves the face photo in the app's files and returns its Uri as text, or null.
     */
    static String saveFace(Context context, byte[] image, String name) {
        File dir = new File(context.getFilesDir(), "face");
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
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
