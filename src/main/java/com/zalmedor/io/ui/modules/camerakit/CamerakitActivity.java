package com.zalmedor.io.ui.modules.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * In-app camera used when the device is not on the camera whitelist. It takes one JPEG with the
 * device camera, lets the user confirm it in CamerakitPreviewActivity, leaves the bytes in
 * ResultHolder and returns RESULT_OK with the "act" (as a String) and "order" extras it was given.
 * "order" 1 starts on the front camera, any other value on the back camera.
 */
@SuppressWarnings("deprecation")
public class CamerakitActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CamerakitActivity.class.getSimpleName();
    private static final int PREVIEW_REQUEST = 1;
    private static final int PERMISSION_REQUEST_CAMERA = 1;

    private int mAct;
    private int mOrder;
    private int mFacing;
    private int mRotation;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean isSurfaceReady = false;
    private boolean isCapturing = false;

    public static void navigate(Activity activity, int requestCode, int act, int order) {
        Intent intent = new Intent(activity, CamerakitActivity.class);
        intent.putExtra("act", act);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camerakit_capture);

        mAct = getIntent().getIntExtra("act", 0);
        mOrder = getIntent().getIntExtra("order", 1);
        mFacing = mOrder == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Log.d(TAG, "act => " + mAct + ", order => " + mOrder);

        SurfaceView svPreview = findViewById(R.id.sv_camerakit);
        mHolder = svPreview.getHolder();
        mHolder.addCallback(this);

        findViewById(R.id.btn_camerakit_capture).setOnClickListener(v -> capture());
        findViewById(R.id.btn_camerakit_facing).setOnClickListener(v -> {
            mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            releaseCamera();
            openCamera();
        });
        findViewById(R.id.btn_camerakit_close).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Opens the first camera facing the wanted way (camera 0 when none does) and turns the preview
     * and the JPEG upright for the portrait screen.
     */
    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int cameraId = 0;
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == mFacing) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            mRotation = 0;
            if (count > 0) {
                Camera.getCameraInfo(cameraId, info);
                mRotation = info.orientation;
                mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation);
            }
            startPreview();
        } catch (RuntimeException e) {
            Log.d(TAG, "open camera failed => " + e);
            mCamera = null;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                AlerterHelper.showWarning(this, getString(R.string.camerakit_error));
            }
        }
    }

    private void startPreview() {
        if (mCamera == null || !isSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "start preview failed => " + e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isCapturing = false;
    }

    private void capture() {
        if (mCamera == null || isCapturing) {
            return;
        }
        isCapturing = true;
        mCamera.takePicture(null, null, (data, camera) -> {
            isCapturing = false;
            if (data == null || data.length == 0) {
                AlerterHelper.showWarning(this, getString(R.string.camerakit_failed));
                startPreview();
                return;
            }
            ResultHolder.setImage(rotate(data, mRotation));
            CamerakitPreviewActivity.navigate(this, PREVIEW_REQUEST);
        });
    }

    /**
     * Turns the sensor image upright, so callers that decode and re-save the bytes keep the
     * right orientation.
     */
    private static byte[] rotate(byte[] jpeg, int degrees) {
        if (degrees % 360 == 0) {
            return jpeg;
        }
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_REQUEST && resultCode == RESULT_OK && ResultHolder.getImage() != null) {
            Intent intent = new Intent();
            intent.putExtra("act", String.valueOf(mAct));
            intent.putExtra("order", mOrder);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        isSurfaceReady = false;
    }
}
