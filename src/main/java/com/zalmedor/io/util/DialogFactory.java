/*
 * Builds alert and progress dialogs without showing them; the caller decides when to show and
 * dismiss each. Each String method has an overload that takes string resource IDs, resolves them
 * with the context and delegates to the String version, so both forms yield the same dialog.
 */
package com.zalmedor.io.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.zalmedor.io.R;

public final class DialogFactory {


    /**
     * The title always comes from a fixed resource; only the message varies.
     */
    public static Dialog createGenericErrorDialog(Context context, String errorMessage) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_error_title))
                .setMessage(errorMessage)
                .setNeutralButton(R.string.dialog_action_ok, null)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        progressDialog.setMessage(message);
        // Back and outside taps cannot close it, so the caller must dismiss it when the work ends
        // or it stays on screen.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static Dialog createSimpleOkErrorDialog(Context context, String title,
                                                   String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.dialog_action_ok, null)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context,
                                                      @StringRes int messageString) {
        // Converts the resource ID to text first so the styled dialog is built in one place.
        return createProgressDialog(context, context.getString(messageString));
    }

    public static Dialog createGenericErrorDialog(Context context,
                                                  @StringRes int errorMessageStringRes) {
        return createGenericErrorDialog(context, context.getString(errorMessageStringRes));
    }

    public static Dialog createSimpleOkErrorDialog(Context context,
                                                   @StringRes int titleStringRes,
                                                   @StringRes int messageStringRes) {
        // Both IDs are resolved before delegating, so an unknown ID fails here before any dialog
        // is built.
        return createSimpleOkErrorDialog(context, context.getString(titleStringRes),
                context.getString(messageStringRes));
    }

}
