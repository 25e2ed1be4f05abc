/*
 * Public-field holder; counter starts null, while int image starts at 0.
 */
package com.zalmedor.io.data.model.dummy;

import android.graphics.drawable.Drawable;

public class Image {
    public String name;
    public String brief;
    public Drawable imageDrw;
    public int image;
    public Integer counter = null;
}
