package com.calldorado.doralytics.sdk.database.event;

import m1.b_2;

public enum  EventsDBSingleton {

    INSTANCE;

    public EventsDBHolder eventsDBHolder;

    public static final j1.a_2 MIGRATION_3_4 = new j1.a_2(3, 4) {
        @Override
        public void migrate(b_2 database) {
            // Adds nullable config_version to match the version-4 schema; existing rows get NULL.
            database.l("ALTER TABLE dora_events  ADD COLUMN config_version TEXT");
        }
    };

}
