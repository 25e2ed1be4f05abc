/*
 * Opens the app's SQLite database file at version 2 and creates its single table, ribot_profile,
 * keyed by email, when the file is first made. The helper is a singleton built with the
 * application context.
 */
package com.zalmedor.io.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmedor.io.injection.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ribots.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that already have the
     * database.
     */
    public static final int DATABASE_VERSION = 2;


    @Inject
    public DbOpenHelper(@ApplicationContext Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // table creation back.
        db.beginTransaction();
        try {

            db.execSQL("CREATE TABLE ribot_profile (" +
                    "email TEXT PRIMARY KEY, " +
                    "first_name TEXT NOT NULL, " +
                    "last_name TEXT NOT NULL, " +
                    "hex_color TEXT NOT NULL, " +
                    "date_of_birth INTEGER NOT NULL, " +
                    "avatar TEXT, " +
                    "bio TEXT " +
                    "); ");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
