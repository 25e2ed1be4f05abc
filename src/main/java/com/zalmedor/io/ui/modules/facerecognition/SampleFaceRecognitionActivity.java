package com.zalmedor.io.ui.modules.facerecognition;

import android.os.Bundle;

import com.zalmedor.io.R;

/**
 * Try-out screen for face recognition, opened from Home: the same capture and comparison as
 * FaceRecognitionActivity, but it only shows the nearest registered face and its distance, and
 * returns nothing.
 */
public class SampleFaceRecognitionActivity extends FaceRecognitionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.face_sample_title);
    }

    @Override
    protected void onFaceResult(int status, String uriFace, int count, String distance, String label) {
        tvFaceStatus.setText(getString(status == 1 ? R.string.face_sample_recognized : R.string.face_sample_not_recognized, label, distance, count));
    }
}
