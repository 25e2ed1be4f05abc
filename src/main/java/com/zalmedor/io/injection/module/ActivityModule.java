/*
 * Dagger module that hands out the one Activity given at construction, both as the Activity itself
 * and as the Context qualified by ActivityContext.
 */
package com.zalmedor.io.injection.module;

import android.app.Activity;
import android.content.Context;

import com.zalmedor.io.injection.ActivityContext;

import dagger.Provides;

@dagger.Module
public class ActivityModule {
    private Activity mActivity;
    public ActivityModule(Activity activity) {
        this.mActivity = activity;
    }

    @Provides
    Activity provideActivity() {
        return mActivity;
    }

    @Provides
    @ActivityContext
    Context provideActivityContext() {
        return mActivity;
    }
}
