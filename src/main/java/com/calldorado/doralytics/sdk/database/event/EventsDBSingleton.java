/*
 * Holds the process-wide event database reference and the manual migration from schema 3 to 4.
 */
package com.calldorado.doralytics.sdk.database.event;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public enum  EventsDBSingleton {

    INSTANCE;

    public EventsDBHolder eventsDBHolder;

    /**
     * Adds the nullable config_version column, so existing rows get NULL and match the version-4
     * layout.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE dora_events  ADD COLUMN config_version TEXT");
        }
    };

}
