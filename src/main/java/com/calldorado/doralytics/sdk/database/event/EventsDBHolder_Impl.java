/*
 * Implements the event database on Room by building an SQLite open helper whose delegate creates,
 * drops, validates and opens the single dora_events table at schema version 4. Room calls
 * createOpenHelper and createInvalidationTracker while building the database. onOpen then records
 * the opened database and starts the tracker on dora_events, so writes through the DAO can notify
 * observers. Room compares the identity hash stored in room_master_table with the hash given to
 * RoomOpenHelper on open. The event DAO is created lazily and shared by all callers.
 */
package com.calldorado.doralytics.sdk.database.event;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
  // Volatile so that threads taking the unlocked fast path in getEventDao see a fully built DAO.
  public volatile EventDao _eventDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version. A file at a lower version is taken through the configured
    // migrations and then checked by onValidateSchema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The nullability here must match the notNull flags in onValidateSchema: the INTEGER
        // columns are NOT NULL and the TEXT columns accept NULL. Otherwise a freshly created file
        // would fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dora_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `expiry_date` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `value_micros` INTEGER NOT NULL, `currency_code` TEXT, `count` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `uuid` TEXT, `individual_custom_params` TEXT, `config_version` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash. It must equal the first hash passed to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de1584edbaab0e5f030310e7544bcfab')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `dora_events`");
        // Each callback is only fetched, so a destructive drop removes the table and runs nothing
        // else.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // the callbacks define no action for a destructive migration
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // the callbacks define no action on creation
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is initialised and before callbacks run, so
        // both act on the handle just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized for the 11 columns. Only id has primary-key position 1; position 0 means a column
        // is not part of the key.
        final HashMap _columnsDoraEvents = new HashMap<>(11);
        _columnsDoraEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("expiry_date", new TableInfo.Column("expiry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("value_micros", new TableInfo.Column("value_micros", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("currency_code", new TableInfo.Column("currency_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("individual_custom_params", new TableInfo.Column("individual_custom_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoraEvents.put("config_version", new TableInfo.Column("config_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysDoraEvents = new HashSet<>(0);
        final HashSet _indicesDoraEvents = new HashSet<>(0);
        final TableInfo _infoDoraEvents = new TableInfo("dora_events", _columnsDoraEvents, _foreignKeysDoraEvents, _indicesDoraEvents);
        final TableInfo _existingDoraEvents = TableInfo.read(_db, "dora_events");
        // Any difference in a column's name, type, nullability or key position fails here. Room
        // then refuses to open the file and reports the expected and found table layouts.
        if (! _infoDoraEvents.equals(_existingDoraEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "dora_events(com.calldorado.doralytics.sdk.database.event.EventEntity).\n"
                  + " Expected:\n" + _infoDoraEvents + "\n"
                  + " Found:\n" + _existingDoraEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "de1584edbaab0e5f030310e7544bcfab", "70a8d2515ed776abe2001f19fef387e2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, _openCallback, false, false);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables and no views, only changes to dora_events trigger invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dora_events");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so calls on the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database-level transaction so Room's own transaction bookkeeping stays in step.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dora_events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs a full WAL checkpoint first, then VACUUM to reclaim the space freed by the delete.
      // SQLite refuses VACUUM inside an open transaction, so it is skipped when one is still
      // active.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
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
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations; schema changes rely on manual Migration objects.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public EventDao getEventDao() {
    // Fast path with no lock. Only the first callers synchronise, and the second null check stops
    // two DAOs from being created.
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
