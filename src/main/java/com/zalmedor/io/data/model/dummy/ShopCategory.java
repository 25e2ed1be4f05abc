/*
 * Public-field holder with text, two int image values and one Drawable.
 */
package com.zalmedor.io.data.model.dummy;

import android.graphics.drawable.Drawable;

public class ShopCategory {
    public String title;
    public String brief;
    public int image;
    public int image_bg;
    public Drawable imageDrw;
}
