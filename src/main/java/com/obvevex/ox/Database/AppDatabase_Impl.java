/*
 * Opens the app's SQLite database through Room with one table, DatabaseLanguageModel, which holds
 * language names under auto-increment ids. Room calls createOpenHelper. The RoomOpenHelper
 * delegate creates the table and the identity row on first use, and on every open it keeps the
 * connection and starts change tracking on it. The other two public methods work through the open
 * helper that this builds: clearAllTables empties the table inside a transaction, and langaugeDao
 * lazily builds one DAO that is shared by every caller.
 */
package com.obvevex.ox.Database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written into room_master_table; Room refuses to open a file made for another schema.
  private static final String IDENTITY_HASH = "6f0c3a8e2b4d4c1e9a7f5d2b8c3e1a90";

  // volatile is needed for the double-checked locking in langaugeDao; without it another thread
  // could see the reference before the DAO is fully built.
  private volatile LangaugeDao _langaugeDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) sets schema version 1, and the identity hash is passed both as the identity and
    // as the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // language_name has no unique constraint, so the same name can be stored in more than one
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DatabaseLanguageModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language_name` TEXT)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Stores the identity hash in the master table, where it is compared against the next time
        // the file opens.
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `DatabaseLanguageModel`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection must be stored before change tracking is set up on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean there are no shadow tables and no views, so only
    // DatabaseLanguageModel is watched.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "DatabaseLanguageModel");
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction sits in finally, so a delete that throws is rolled back rather than left
      // half done.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DatabaseLanguageModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LangaugeDao langaugeDao() {
    // The unlocked check keeps later calls cheap; the second check inside the lock stops two
    // threads that both saw null from each building a DAO.
    if (_langaugeDao == null) {
      synchronized (this) {
        if (_langaugeDao == null) {
          _langaugeDao = new LangaugeDao_Impl(this);
        }
      }
    }
    return _langaugeDao;
  }
}
