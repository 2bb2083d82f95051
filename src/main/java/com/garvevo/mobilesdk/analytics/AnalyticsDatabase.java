/*
 * SQLite helper for the analytics event database: onCreate builds a single table holding each
 * event as JSON text with a timestamp. onUpgrade drops the tables listed in firstVersionTableNames
 * and then recreates that one table, so any events stored before an upgrade are discarded. close
 * first closes the handle cached by onCreate, then lets the helper close its own.
 */
package com.garvevo.mobilesdk.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * The {@link AnalyticsDatabase} holds the table of stored {@link AnalyticsEvent}s.
 */
class AnalyticsDatabase extends SQLiteOpenHelper {
    
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsDatabase.class);
    
    private static final String DATABASE_NAME = "analytics_events.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file when
     * it is next opened.
     */
    private static final int DATABASE_VERSION = 2;
    
    private static final String SQL_CREATE_ANALYTICS_EVENTS_TABLE = "CREATE TABLE analyticsEvents (json TEXT, timestamp LONG);";
    
    private SQLiteDatabase database;
    
    /**
     * These are the tables dropped by name on upgrade; analyticsEvents is among them, so it is
     * removed and then recreated with the current columns.
     */
    private String[] firstVersionTableNames = { "analyticsEvents",
                                                "deviceProperties",
                                                "deviceState",
                                                "eventConfigurations",
                                                "keyValuePairs" };
    
    public AnalyticsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("onCreate() called.");
        }
        this.database = database;
        createNewTables(database);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("onUpgrade() called.");
        }
        // Dropping must come before creating: analyticsEvents appears in both the old list and the
        // new schema, so CREATE TABLE would fail while the old table still exists.
        deleteOldTables(database);
        createNewTables(database);
    }
    
    @Override
    public synchronized void close() {
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("close() called.");
        }
        // only set when onCreate() ran in this process
        if (database != null) {
            database.close();
        }
        super.close();
    }
    
    /**
     * Creates all the tables, defined here.
     * @param database The {@link SQLiteDatabase} instance
     */
    private void createNewTables(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_ANALYTICS_EVENTS_TABLE);
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Created table: analyticsEvents");
        }
    }
    
    /**
     * Deletes the tables created in version 1.
     * @param database The {@link SQLiteDatabase} instance
     */
    private void deleteOldTables(SQLiteDatabase database) {
        for (String tableName : firstVersionTableNames) {
            database.execSQL("DROP TABLE " + tableName);
        }
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Deleted old tables");
        }
    }
    
}
