/*
 * Drives the login request for a LoginMvpView. The view first validates the app id; the presenter
 * then shows progress, sends the encoded request and reports the outcome back to the view. The
 * request is a POST to the login path under Fin.ENDPOINT_API, with a body built by Fin.encodeData.
 * The response's success flag picks showLoginSuccessful or showError with the returned error code.
 * Request failures and malformed responses map to fixed local error codes.
 */
package com.zalmedor.io.ui.login;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.data.DataManager;
import com.zalmedor.io.injection.ConfigPersistent;
import com.zalmedor.io.ui.base.BasePresenter;
import com.zalmedor.io.util.Fin;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

@ConfigPersistent
public class LoginPresenter extends BasePresenter<LoginMvpView> {

    private static final String TAG = LoginPresenter.class.getSimpleName();


    private final DataManager mDataMabager;
    private Subscription mSubscription;


    @Inject
    public LoginPresenter(DataManager mDataMabager) {
        this.mDataMabager = mDataMabager;
    }

    @Override
    public void attachView(LoginMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unsubscribes only if a subscription was set; the activity calls detachView from its
        // onDestroy.
        if (mSubscription != null) mSubscription.unsubscribe();
    }

    public void doLogin(String appId) {
        // The view shows its own warning when validation fails, so returning here needs no further
        // feedback.
        if (!getMvpView().validateLogin(appId)) {
            return;
        }

        getMvpView().showProgressDialog();

        JSONObject data = new JSONObject();
        try {
            data.put("app_id", appId);
            // app_imei and app_android_id are always sent as the string "0"; only app_id varies.
            data.put("app_imei", "0");
            data.put("app_android_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs only the field count and the encoded length, not the values themselves.
        Log.d(TAG, "data original => " + data.length() + " fields");

        String requestBody = Fin.encodeData(data.toString());

        Log.d(TAG, "data encoded => length " + requestBody.length());

        AndroidNetworking.post(Fin.ENDPOINT_API + "login")
                .addStringBody(requestBody)
                .setTag("login")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            boolean success = response.getBoolean("success");

                            // A success flag of false must come with an error_code key; if either
                            // key is missing, the catch reports io_apk_2.
                            if (success) {
                                getMvpView().showLoginSuccessful(response);
                            } else {
                                String error_code = response.getString("error_code");
                                getMvpView().showError(error_code);
                            }

                        } catch (JSONException jsonEx) {
                            getMvpView().showError("io_apk_2");
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        getMvpView().showError("io_apk_1");
                        // Reached when the request itself fails; the user sees the io_apk_1
                        // message, and then the raw response is logged.
                        Log.d(TAG, "response error => " + error.getResponse());
                    }

                });
    }
}
