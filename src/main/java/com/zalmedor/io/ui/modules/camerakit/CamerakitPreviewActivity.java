package com.zalmedor.io.ui.modules.camerakit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;

/**
 * Shows the photo CamerakitActivity just took (held by ResultHolder). "Use" returns RESULT_OK,
 * "Retake" drops the photo and returns RESULT_CANCELED, so the camera stays open.
 */
public class CamerakitPreviewActivity extends BaseActivity {

    public static void navigate(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CamerakitPreviewActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_camerakit_result);

        byte[] image = ResultHolder.getImage();
        if (image == null) {
            finish();
            return;
        }
        ImageView imgResult = findViewById(R.id.img_camerakit_result);
        imgResult.setImageBitmap(decode(image));

        findViewById(R.id.btn_camerakit_retake).setOnClickListener(v -> {
            ResultHolder.dispose();
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_camerakit_use).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Decodes the photo for display only, sampled down to at most about 1280 pixels a side.
     */
    private static Bitmap decode(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }
}
