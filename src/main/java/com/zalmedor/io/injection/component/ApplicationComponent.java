/*
 * Root Dagger graph, built from ApplicationModule, with one instance per application under
 * @Singleton. Its provision methods are the only bindings that ConfigPersistentComponent and the
 * activity graphs below it can reach. The two inject methods assign the @Inject fields of the
 * background services.
 */
package com.zalmedor.io.injection.component;

import android.app.Application;
import android.content.Context;

import com.zalmedor.io.data.DataManager;
import com.zalmedor.io.data.SyncService;
import com.zalmedor.io.data.firebase.MyFirebaseMessagingService;
import com.zalmedor.io.data.local.DatabaseHelper;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.remote.RibotsService;
import com.zalmedor.io.injection.ApplicationContext;
import com.zalmedor.io.injection.module.ApplicationModule;
import com.zalmedor.io.util.RxEventBus;

import dagger.Component;

import javax.inject.Singleton;

/**
 * A component whose lifetime is the life of the application.
 */
@Singleton // Constraints this component to one-per-application or unscoped bindings.
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {

    // Callers must request this Context with the same qualifier, because an unqualified Context
    // will not resolve to it.
    @ApplicationContext
    Context context();

    Application application();

    RibotsService ribotsService();

    PreferencesHelper preferencesHelper();

    DatabaseHelper databaseHelper();

    DataManager dataManager();

    RxEventBus eventBus();

    // services
    void inject(SyncService target);

    void inject(MyFirebaseMessagingService target);

}
