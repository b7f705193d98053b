package com.calldorado.doralytics.sdk.database.event;

import i1.k_2;
import i1.u_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.EventDao;
import dao.EventDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventsDBHolder_Impl extends EventsDBHolder {
  // Volatile so the unlocked first check in getEventDao sees a fully built DAO.
  public volatile EventDao _eventDao;

  @Override
  public m1.d_2 createOpenHelper(i1.c_2 configuration) {
    // Schema version 4. The identity hash passed below must match the one inserted into
    // room_master_table, so both change together with any schema change.
    final u_2 _openCallback = new u_2(configuration, new u_2.a_2(4) {
      @Override
      public void createAllTables(m1.b_2 _db) {
        _db.l("CREATE TABLE IF NOT EXISTS `dora_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `expiry_date` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `value_micros` INTEGER NOT NULL, `currency_code` TEXT, `count` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `uuid` TEXT, `individual_custom_params` TEXT, `config_version` TEXT)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash compared on later opens; INSERT OR REPLACE keeps a
        // single row.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de1584edbaab0e5f030310e7544bcfab')");
      }

      @Override
      public void dropAllTables(m1.b_2 _db) {
        // Only dora_events is dropped; its rows are lost, and callbacks are given no action here.
        _db.l("DROP TABLE IF EXISTS `dora_events`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // the callbacks define no action for a destructive migration
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onCreate(m1.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // the callbacks define no action on creation
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(m1.b_2 _db) {
        // The database reference is set before the invalidation tracker starts and before
        // callbacks receive it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(m1.b_2 _db) {
        a8.a_2.y0(_db);
      }

      @Override
      public void onPostMigrate(m1.b_2 _db) {
      }

      @Override
      public u_2.b_2 onValidateSchema(m1.b_2 _db) {
        // Expected shape of dora_events. It must list exactly the columns of the CREATE statement,
        // with id as primary key and NOT NULL columns marked true. Any mismatch returns a failed
        // result carrying both the expected and found descriptions.
        final HashMap _columnsDoraEvents = new HashMap<>(11);
        _columnsDoraEvents.put("id", new k1.a_2.a_3(1, 1, "id", "INTEGER", null, true));
        _columnsDoraEvents.put("expiry_date", new k1.a_2.a_3(0, 1, "expiry_date", "INTEGER", null, true));
        _columnsDoraEvents.put("name", new k1.a_2.a_3(0, 1, "name", "TEXT", null, false));
        _columnsDoraEvents.put("type", new k1.a_2.a_3(0, 1, "type", "TEXT", null, false));
        _columnsDoraEvents.put("value_micros", new k1.a_2.a_3(0, 1, "value_micros", "INTEGER", null, true));
        _columnsDoraEvents.put("currency_code", new k1.a_2.a_3(0, 1, "currency_code", "TEXT", null, false));
        _columnsDoraEvents.put("count", new k1.a_2.a_3(0, 1, "count", "INTEGER", null, true));
        _columnsDoraEvents.put("time_stamp", new k1.a_2.a_3(0, 1, "time_stamp", "INTEGER", null, true));
        _columnsDoraEvents.put("uuid", new k1.a_2.a_3(0, 1, "uuid", "TEXT", null, false));
        _columnsDoraEvents.put("individual_custom_params", new k1.a_2.a_3(0, 1, "individual_custom_params", "TEXT", null, false));
        _columnsDoraEvents.put("config_version", new k1.a_2.a_3(0, 1, "config_version", "TEXT", null, false));
        final HashSet _foreignKeysDoraEvents = new HashSet<>(0);
        final HashSet _indicesDoraEvents = new HashSet<>(0);
        final k1.a_2 _infoDoraEvents = new k1.a_2("dora_events", _columnsDoraEvents, _foreignKeysDoraEvents, _indicesDoraEvents);
        final k1.a_2 _existingDoraEvents = k1.a_2.a(_db, "dora_events");
        if (! _infoDoraEvents.equals(_existingDoraEvents)) {
          return new u_2.b_2("dora_events(com.calldorado.doralytics.sdk.database.event.EventEntity).\n"
                  + " Expected:\n" + _infoDoraEvents + "\n"
                  + " Found:\n" + _existingDoraEvents, false);
        }
        return new u_2.b_2(null, true);
      }
    }, "de1584edbaab0e5f030310e7544bcfab", "70a8d2515ed776abe2001f19fef387e2");
    final m1.d_2.b_2 _sqliteConfig = new m1.d_2.b_2(configuration.a, configuration.b, _openCallback, false);
    final m1.d_2 _helper = configuration.c.b(_sqliteConfig);
    return _helper;
  }

  @Override
  public k_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only dora_events is tracked; there are no shadow tables or views.
    return new k_2(this, _shadowTablesMap, _viewTables, "dora_events");
  }

  @Override
  public void clearAllTables() {
    // Must not be called on the main thread.
    super.assertNotMainThread();
    final m1.b_2 _db = super.getOpenHelper().E();
    try {
      super.beginTransaction();
      _db.l("DELETE FROM `dora_events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run in finally, after endTransaction, so the checkpoint and VACUUM follow even a
      // failed delete; VACUUM cannot run inside a transaction.
      _db.G("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.Y()) {
        _db.l("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // EventDao needs no type converters.
    _typeConvertersMap.put(EventDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<j1.a_2> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecs) {
    // No auto-migrations are declared.
    return Arrays.asList(new j1.a_2[0]);
  }

  @Override
  public EventDao getEventDao() {
    // Double-checked locking: at most one EventDao_Impl is created per holder, even with
    // concurrent callers.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }
}
