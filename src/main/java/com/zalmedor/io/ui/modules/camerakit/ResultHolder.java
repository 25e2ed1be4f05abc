package com.zalmedor.io.ui.modules.camerakit;

/**
 * Holds the JPEG taken by CamerakitActivity until the calling screen reads it in
 * onActivityResult: a photo is too large to travel in the result Intent.
 */
public class ResultHolder {

    private static byte[] image;

    public static void setImage(byte[] image) {
        ResultHolder.image = image;
    }

    public static byte[] getImage() {
        return image;
    }

    public static void dispose() {
        image = null;
    }
}
