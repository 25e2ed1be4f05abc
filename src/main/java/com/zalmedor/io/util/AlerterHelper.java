/*
 * Shows one-line banner alerts from the Alerter library in four styles (warning, error, success,
 * info), each with its own title string, icon and background color. Every method casts the given
 * context to an AppCompatActivity, so callers must pass an activity rather than an application
 * context. Any exception while building or showing the banner, including a failed cast, is printed
 * and swallowed, so the caller keeps running and no alert appears.
 */
package com.zalmedor.io.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.io.R;
import com.tapadoo.alerter.Alerter;

public class AlerterHelper {
    /**
     * A context that is not an AppCompatActivity throws ClassCastException here, which the catch
     * below absorbs.
     */
    public static void showWarning(Context context, String message) {
        try {
            Alerter.create((AppCompatActivity) context)
                    .setTitle(R.string.warning)
                    .setText(message)
                    .setIcon(R.drawable.ic_warning)
                    .setBackgroundColorRes(R.color.orange_400)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showError(Context context, String message) {
        try {
            Alerter.create((AppCompatActivity) context)
                    .setTitle(R.string.error)
                    .setText(message)
                    .setIcon(R.drawable.ic_error)
                    .setBackgroundColorRes(R.color.red_400)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the info title string, so success differs from info only by the done icon and green
     * background.
     */
    public static void showSuccess(Context context, String message) {
        try {
            Alerter.create((AppCompatActivity) context)
                    .setTitle(R.string.info)
                    .setText(message)
                    .setIcon(R.drawable.ic_done)
                    .setBackgroundColorRes(R.color.green_400)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the app's primary color rather than a fixed palette shade, so it follows theme changes.
     */
    public static void showInfo(Context context, String message) {
        try {
            Alerter.create((AppCompatActivity) context)
                    .setTitle(R.string.info)
                    .setText(message)
                    .setIcon(R.drawable.ic_info)
                    .setBackgroundColorRes(R.color.colorPrimary)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
