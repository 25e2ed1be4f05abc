/*
 * Dagger module that supplies the Application passed in at construction, both as itself and as the
 * Context qualified by ApplicationContext, plus a RibotsService.
 */
package com.zalmedor.io.injection.module;

import android.app.Application;
import android.content.Context;

import com.zalmedor.io.data.remote.RibotsService;
import com.zalmedor.io.injection.ApplicationContext;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {
    protected final Application application;
    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    @ApplicationContext
    Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    RibotsService provideRibotsService() {
        // Singleton scoping makes Dagger build this once per scoped component and hand the same
        // service to every injection point there.
        return RibotsService.Creator.newRibotsService();
    }
}
