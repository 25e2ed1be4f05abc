package com.zalmedor.io.ui.modules.scanme;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner given to IntentIntegrator.setCaptureActivity: decodes the camera preview frames, a
 * photo taken with the capture button, or an image picked from the gallery, and returns the text
 * the way IntentIntegrator.parseActivityResult reads it (Intents.Scan.RESULT and the rest).
 */
@SuppressWarnings("deprecation")
public class ScanMeActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = ScanMeActivity.class.getSimpleName();
    private static final int PICK_REQUEST = 1;
    private static final int PERMISSION_REQUEST_CAMERA = 1;

    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean isSurfaceReady = false;
    private boolean isCapturing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_scanme_capture);
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        String prompt = getIntent().getStringExtra(Intents.Scan.PROMPT_MESSAGE);
        ((TextView) findViewById(R.id.tv_scanme_prompt)).setText(prompt != null ? prompt : getString(getPromptRes()));

        SurfaceView svPreview = findViewById(R.id.sv_scanme);
        mHolder = svPreview.getHolder();
        mHolder.addCallback(this);

        findViewById(R.id.btn_scanme_capture).setOnClickListener(v -> capture());
        findViewById(R.id.btn_scanme_gallery).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.action_select_picture)), PICK_REQUEST);
        });
        findViewById(R.id.btn_scanme_close).setOnClickListener(v -> onBackPressed());
    }

    protected int getPromptRes() {
        return R.string.scanme_prompt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isCapturing = false;
        super.onPause();
    }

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
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            if (count > 0) {
                Camera.getCameraInfo(cameraId, info);
                mCamera.setDisplayOrientation(info.orientation);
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
            requestFrame();
        } catch (Exception e) {
            Log.d(TAG, "start preview failed => " + e);
        }
    }

    /**
     * Decodes one preview frame (its Y plane); on failure asks for another a little later.
     */
    private void requestFrame() {
        if (mCamera == null) {
            return;
        }
        mCamera.setOneShotPreviewCallback((data, camera) -> {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            if (result != null) {
                returnResult(result);
            } else {
                mHandler.postDelayed(this::requestFrame, 300);
            }
        });
    }

    private void capture() {
        if (mCamera == null || isCapturing) {
            return;
        }
        isCapturing = true;
        mCamera.takePicture(null, null, (data, camera) -> {
            isCapturing = false;
            Result result = data == null || data.length == 0 ? null : decode(Tools.getSampledBitmap(data));
            if (result != null) {
                returnResult(result);
            } else {
                AlerterHelper.showWarning(this, getString(R.string.scanme_not_found));
                startPreview();
            }
        });
    }

    private Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private Result decode(LuminanceSource source) {
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
        } catch (NotFoundException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    /**
     * The result Intent as the library's own capture screen builds it.
     */
    private void returnResult(Result result) {
        Log.d(TAG, "scanned => " + result.getText());
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intents.Scan.RESULT, result.getText());
        intent.putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString());
        if (result.getRawBytes() != null && result.getRawBytes().length > 0) {
            intent.putExtra(Intents.Scan.RESULT_BYTES, result.getRawBytes());
        }
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        if (metadata != null) {
            if (metadata.get(ResultMetadataType.ORIENTATION) instanceof Integer) {
                intent.putExtra(Intents.Scan.RESULT_ORIENTATION, ((Integer) metadata.get(ResultMetadataType.ORIENTATION)).intValue());
            }
            if (metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL) != null) {
                intent.putExtra(Intents.Scan.RESULT_ERROR_CORRECTION_LEVEL, metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL).toString());
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Result result = null;
        try {
            result = decode(SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri));
        } catch (Exception e) {
            Log.d(TAG, "can not read " + uri + " => " + e);
        }
        if (result != null) {
            returnResult(result);
        } else {
            AlerterHelper.showWarning(this, getString(R.string.scanme_not_found));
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
