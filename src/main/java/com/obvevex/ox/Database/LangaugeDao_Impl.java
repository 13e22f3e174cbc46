/*
 * Implements the favourite-language DAO against the Room database it is given. The constructor
 * builds one insertion adapter and one deletion adapter, each pairing a SQL statement with a
 * binder that copies entity fields into its placeholders. Insert and delete run those adapters
 * inside a transaction, while getAll runs a plain SELECT and maps each cursor row back to a new
 * entity.
 */
package com.obvevex.ox.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LangaugeDao_Impl implements LangaugeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseLanguageModel> __insertionAdapterOfDatabaseLanguageModel;

  private final EntityDeletionOrUpdateAdapter<DatabaseLanguageModel> __deletionAdapterOfDatabaseLanguageModel;

  public LangaugeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseLanguageModel = new EntityInsertionAdapter<DatabaseLanguageModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id was never set gets a generated
        // key; OR ABORT makes a clashing id fail the statement.
        return "INSERT OR ABORT INTO `DatabaseLanguageModel` (`id`,`language_name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DatabaseLanguageModel value) {
        stmt.bindLong(1, value.id);
        // A null name is bound as SQL NULL rather than passed to bindString.
        if (value.languageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.languageName);
        }
      }
    };
    this.__deletionAdapterOfDatabaseLanguageModel = new EntityDeletionOrUpdateAdapter<DatabaseLanguageModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DatabaseLanguageModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DatabaseLanguageModel value) {
        // Deletion matches on id alone; since insert turns id 0 into a generated key, an entity
        // whose id is still 0 matches no row.
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(final DatabaseLanguageModel language) {
    __db.assertNotSuspendingTransaction();
    // Calling setTransactionSuccessful before endTransaction commits the write; an exception skips
    // it, so endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDatabaseLanguageModel.insert(language);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DatabaseLanguageModel language) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDatabaseLanguageModel.handle(language);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DatabaseLanguageModel> getAll() {
    final String _sql = "SELECT * From DatabaseLanguageModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so the mapping does not depend on column order,
      // and a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanguageName = CursorUtil.getColumnIndexOrThrow(_cursor, "language_name");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<DatabaseLanguageModel> _result = new ArrayList<DatabaseLanguageModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatabaseLanguageModel _item;
        _item = new DatabaseLanguageModel();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.languageName = _cursor.getString(_cursorIndexOfLanguageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
