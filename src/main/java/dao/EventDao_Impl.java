/*
 * Implements EventDao over a RoomDatabase. The constructor builds one reusable statement object
 * per write, and each method asserts it is not inside a suspending transaction before running its
 * SQL in a transaction. EventEntity fields map to columns in a fixed order, so insert's bind
 * positions, getAll's column lookups and the table must stay in step. Inserts leave a zero id to
 * the database, deletes match on id alone, and getAll copies every row into a new list.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.EventEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * EventDao as Room's compiler writes it (written by hand here; EventsDBHolder_Impl creates it).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call, which runs its statement for
  // each element of the list.
  private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;

  private final EntityDeletionOrUpdateAdapter<EventEntity> __deletionAdapterOfEventEntity;

  // Holds the compiled expiry purge; the acquire and release in deleteExpired let repeated calls
  // share it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 is inserted
        // without one and the database picks it, while a nonzero id is inserted as given. OR ABORT
        // makes a constraint failure throw, and insert's transaction then rolls back the whole
        // batch.
        return "INSERT OR ABORT INTO `dora_events` (`id`,`expiry_date`,`name`,`type`,`value_micros`,`currency_code`,`count`,`time_stamp`,`uuid`,`individual_custom_params`,`config_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Positions follow the column list above: 5 (value_micros) is filled from value, 9 (uuid)
        // from appKey and 10 (individual_custom_params) from params.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.expiryDate);
        bindText(stmt, 3, value.name);
        bindText(stmt, 4, value.type);
        stmt.bindLong(5, value.value);
        bindText(stmt, 6, value.currencyCode);
        stmt.bindLong(7, value.count);
        stmt.bindLong(8, value.timeStamp);
        bindText(stmt, 9, value.appKey);
        bindText(stmt, 10, value.params);
        bindText(stmt, 11, value.configVersion);
      }
    };
    this.__deletionAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a delete removes whatever row has that id, whatever the
        // entity's other fields hold.
        return "DELETE FROM `dora_events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Mirrors the @Query text on EventDao.deleteExpired.
        return "DELETE FROM dora_events WHERE expiry_date < ?";
      }
    };
  }

  // A null string is bound as SQL NULL rather than handed to bindString, and getAll reads it back
  // as null.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final List<EventEntity> events) {
    // The whole list is written in one transaction, so a failure on any element also undoes the
    // rows written before it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventEntity.insert(events);
      // Success is marked only after every row went in; endTransaction in finally commits if
      // marked and rolls back otherwise, including when insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<EventEntity> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id delete once per element inside this transaction; an id with no row just
      // deletes nothing.
      __deletionAdapterOfEventEntity.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpired(final long now) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to the shared slot even if the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    _stmt.bindLong(1, now);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public List<EventEntity> getAll() {
    // The 0 is the number of arguments, since the query has no placeholders; the pooled query
    // object is released in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dora_events", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop, so a missing column throws here
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value_micros");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_code");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "individual_custom_params");
      final int _cursorIndexOfConfigVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "config_version");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item = new EventEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.expiryDate = _cursor.getLong(_cursorIndexOfExpiryDate);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.value = _cursor.getLong(_cursorIndexOfValue);
        _item.currencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        // uuid fills appKey and individual_custom_params fills params, mirroring the insert
        // bindings.
        _item.appKey = _cursor.getString(_cursorIndexOfAppKey);
        _item.params = _cursor.getString(_cursorIndexOfParams);
        _item.configVersion = _cursor.getString(_cursorIndexOfConfigVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
