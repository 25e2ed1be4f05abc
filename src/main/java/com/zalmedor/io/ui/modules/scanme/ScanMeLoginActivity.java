package com.zalmedor.io.ui.modules.scanme;

import com.zalmedor.io.R;

/**
 * ScanMeActivity for the login screen, asking for the company's login QR.
 */
public class ScanMeLoginActivity extends ScanMeActivity {

    @Override
    protected int getPromptRes() {
        return R.string.scanme_login_prompt;
    }
}
