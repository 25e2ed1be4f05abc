/*
 * Declares the calls LoginPresenter makes on its screen: validation, progress display, success and
 * coded errors.
 */
package com.zalmedor.io.ui.login;

import com.zalmedor.io.ui.base.MvpView;

import org.json.JSONObject;

public interface LoginMvpView extends MvpView {
    void showError(String error_code);
    void showLoginSuccessful(JSONObject response);
    void showProgressDialog();
    void stopProgressDialog();
    boolean validateLogin(String appId);
}
