package com.zalmedor.io.data.local;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Access to the local database that DbOpenHelper opens.
 */
@Singleton
public class DatabaseHelper {

    private final DbOpenHelper mDbOpenHelper;

    @Inject
    public DatabaseHelper(DbOpenHelper dbOpenHelper) {
        mDbOpenHelper = dbOpenHelper;
    }
}
