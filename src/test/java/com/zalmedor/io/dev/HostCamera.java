package com.zalmedor.io.dev;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The device's camera: a picture taken through the Android camera API is the JPEG the run supplies. */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    public static byte[] picture = new byte[0];

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, null);
        }
    }
}
