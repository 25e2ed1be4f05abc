// Stand-in for biometric-auth (com.an.biometric.BiometricManager): the fingerprint prompt is the device's, so this
// asks the framework's FingerprintManager: it reports "not supported" without the hardware, "not available"
// without an enrolled finger, "permission not granted" without USE_FINGERPRINT, and otherwise shows a dialog
// with the builder's texts while FingerprintManager authenticates, and passes on the result it gets.
package com.an.biometric;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricManager {

    private final BiometricBuilder builder;

    private BiometricManager(BiometricBuilder builder) {
        this.builder = builder;
    }

    @SuppressWarnings("deprecation")
    public void authenticate(BiometricCallback callback) {
        Context context = builder.context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSdkVersionNotSupported();
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        try {
            if (fingerprints == null || !fingerprints.isHardwareDetected()) {
                callback.onBiometricAuthenticationNotSupported();
                return;
            }
            if (!fingerprints.hasEnrolledFingerprints()) {
                callback.onBiometricAuthenticationNotAvailable();
                return;
            }
            CancellationSignal cancel = new CancellationSignal();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(builder.title)
                    .setMessage(builder.subtitle + "\n" + builder.description)
                    .setNegativeButton(builder.negativeButtonText, (d, which) -> {
                        cancel.cancel();
                        callback.onAuthenticationCancelled();
                    })
                    .setCancelable(false)
                    .show();
            fingerprints.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (cancel.isCanceled()) return;
                    dialog.dismiss();
                    callback.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    callback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }
            }, null);
        } catch (RuntimeException e) {
            callback.onBiometricAuthenticationInternalError(e.getMessage());
        }
    }

    public static class BiometricBuilder {
        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
