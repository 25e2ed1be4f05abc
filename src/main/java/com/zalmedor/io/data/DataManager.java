package com.zalmedor.io.data;

import com.zalmedor.io.data.local.DatabaseHelper;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.remote.RibotsService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single entry to the app's data sources: the Ribots service, the preferences and the database.
 */
@Singleton
public class DataManager {

    private final RibotsService mRibotsService;
    private final PreferencesHelper mPreferencesHelper;
    private final DatabaseHelper mDatabaseHelper;

    @Inject
    public DataManager(RibotsService ribotsService, PreferencesHelper preferencesHelper,
                       DatabaseHelper databaseHelper) {
        mRibotsService = ribotsService;
        mPreferencesHelper = preferencesHelper;
        mDatabaseHelper = databaseHelper;
    }
}
