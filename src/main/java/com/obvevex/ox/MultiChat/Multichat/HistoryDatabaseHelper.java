/*
 * Stores chat message history in one SQLite database file, with one table per name the caller
 * chooses. A helper built with a table name creates that table when the file is first created and
 * creates it on demand before each insert, while getAllElements reads any named table back into
 * model objects by column position. Table names are always wrapped as quoted identifiers in SQL
 * text, while the two existence checks pass them as bound parameters. Inserts and full reads open
 * the database and close it afterwards, and isTableExists keeps its own handle in mDatabase.
 */
package com.obvevex.ox.MultiChat.Multichat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataFromSQLModel;

import java.util.ArrayList;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every instance opens this same file whatever table it targets, so the version and onUpgrade
     * apply to the whole file.
     */
    private static final String DB_NAME = "history_db";
    private static final int DATABASE_VERSION = 1;


    private static final String ID_COL = "id";
    private static final String ROOM__CREATED_TIME_COL = "room_created_table_time";
    private static final String USER_NAME_COL = "user_name";
    private static final String USER_ID_COL = "user_id";
    private static final String ROOM_ID_COL = "room_id";
    private static final String ROOM_NAME_COL = "room_name";
    private static final String USER_MESSAGE_COL = "user_message";
    private static final String USER_LANG_COL = "user_lang";
    private static final String RECEIVER_NAME_COL = "receiver_name";
    private static final String RECEIVER_ID_COL = "receiver_id";
    private static final String TRANSLATED_MESSAGE_COL = "translate_msg";
    private static final String RECEIVER_LANG_COL = "receiver_lang";
    private static final String MSG_TIME_COL = "msg_time";

    /**
     * Null when the context-only constructor is used.
     */
    public String TABLE_NAME;


    /**
     * Set by onCreate, then reused or replaced by isTableExists.
     */
    SQLiteDatabase mDatabase;

    /**
     * The table name given here is the one onCreate, onUpgrade and addNewMessage work on.
     */
    public HistoryDatabaseHelper(Context context, String tableName) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.TABLE_NAME = tableName;
    }

    /**
     * Without a table name, this instance suits the methods that take the name as an argument.
     */
    public HistoryDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not yet exist, so only the first helper's table is
        // created here; later tables come from addNewMessage.
        createTable(sqLiteDatabase, TABLE_NAME);
        mDatabase = sqLiteDatabase;
    }

    /**
     * Every value is stored as TEXT, including both times; the handle is closed after the single
     * insert.
     */
    public void addNewMessage(String createRoomTime, String userName, String userId, String roomId, String roomName, String userMessage, String userLang, String receiverName, String receiverId, String translateMessage, String receiverLang, String messageTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HistoryDatabaseHelper.ROOM__CREATED_TIME_COL, createRoomTime);
        values.put(HistoryDatabaseHelper.USER_NAME_COL, userName);
        values.put(HistoryDatabaseHelper.USER_ID_COL, userId);
        values.put(HistoryDatabaseHelper.ROOM_ID_COL, roomId);
        values.put(HistoryDatabaseHelper.ROOM_NAME_COL, roomName);
        values.put(HistoryDatabaseHelper.USER_MESSAGE_COL, userMessage);
        values.put(HistoryDatabaseHelper.USER_LANG_COL, userLang);
        values.put(HistoryDatabaseHelper.RECEIVER_NAME_COL, receiverName);
        values.put(HistoryDatabaseHelper.RECEIVER_ID_COL, receiverId);
        values.put(HistoryDatabaseHelper.TRANSLATED_MESSAGE_COL, translateMessage);
        values.put(HistoryDatabaseHelper.RECEIVER_LANG_COL, receiverLang);
        values.put(HistoryDatabaseHelper.MSG_TIME_COL, messageTime);
        // Checking first keeps CREATE TABLE, which has no IF NOT EXISTS, from failing on a table
        // that already exists.
        if (!tableIsExist(db, TABLE_NAME)) {
            createTable(db, TABLE_NAME);
        }
        // after adding all values we are passing
        // content values to our table.
        db.insert(quoteIdentifier(TABLE_NAME), null, values);
        // at last we are closing our
        // database after adding database.
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // drop the existing table and create it again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(TABLE_NAME));
        // Only the table named by this instance is dropped and rebuilt, losing its rows; other
        // tables in the file are left as they are.
        onCreate(sqLiteDatabase);
    }

    public void createTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        // Column order here fixes the positions getAllElements reads: 0 is id, 1 the room creation
        // time, and so on through 12, the message time.
        String query = " CREATE TABLE " + quoteIdentifier(tableName)
                + " ( "
                + ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ROOM__CREATED_TIME_COL + " TEXT, "
                + USER_NAME_COL + " TEXT, "
                + USER_ID_COL + " TEXT, "
                + ROOM_ID_COL + " TEXT, "
                + ROOM_NAME_COL + " TEXT, "
                + USER_MESSAGE_COL + " TEXT, "
                + USER_LANG_COL + " TEXT, "
                + RECEIVER_NAME_COL + " TEXT, "
                + RECEIVER_ID_COL + " TEXT, "
                + TRANSLATED_MESSAGE_COL + " TEXT, "
                + RECEIVER_LANG_COL + " TEXT,"
                + MSG_TIME_COL + " TEXT"
                + ")";
        Log.d("HistoryDatabaseHelper", "onCreate: " + query);
        sqLiteDatabase.execSQL(query);
    }

    private static String quoteIdentifier(String name) {
        // Trims the name and doubles any embedded double quote before wrapping it, so my "room"
        // becomes "my ""room""" and cannot end the identifier early; a null name becomes the text
        // null.
        String trimmed = String.valueOf(name).trim();
        return "\"" + trimmed.replace("\"", "\"\"") + "\"";
    }

    /**
     * Looks the trimmed name up in sqlite_master as a bound parameter; a null name, a query error
     * or a zero count all give false.
     */
    public boolean tableIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null)
            return false;


        try {

            Cursor cursor = db.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name = ? ", new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0)
                    result = true;
            }
            cursor.close();
        } catch (Exception e) {

            Log.e("HistoryDatabaseHelper", "[tableIsExist method]error, e: ", e);
        }
        return result;

    }

    /**
     * Builds one model per row, reading columns 1 to 12 by position and skipping the id at 0; an
     * empty table gives an empty list, and a missing table makes rawQuery throw out of this method
     * after the database is closed.
     */
    public ArrayList<FetchDataFromSQLModel> getAllElements(String tableName) {

        ArrayList<FetchDataFromSQLModel> listModel = new ArrayList<FetchDataFromSQLModel>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + quoteIdentifier(tableName);
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping trough all rows and adding to list
            try {

                // moveToFirst returns false when there are no rows, so the do-while body never
                // runs on an empty cursor.
                if (cursor.moveToFirst()) {
                    do {

                        FetchDataFromSQLModel model = new FetchDataFromSQLModel();

                        model.setCreateRoomTime(cursor.getString(1));
                        model.setUserName(cursor.getString(2));
                        model.setUserId(cursor.getString(3));
                        model.setRoomId(cursor.getString(4));
                        model.setRoomName(cursor.getString(5));
                        model.setUserMessage(cursor.getString(6));
                        model.setUserLang(cursor.getString(7));
                        model.setReceiverName(cursor.getString(8));
                        model.setReceiverID(cursor.getString(9));
                        model.setTranslatedMessage(cursor.getString(10));
                        model.setReceiverLang(cursor.getString(11));
                        model.setMessageTime(cursor.getString(12));


                        // Adding message to list
                        listModel.add(model);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Close failures are ignored so they cannot replace an exception from the loop or
                // the list being returned.
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception ignore) {
            }
        }
        // return listModel
        return listModel;
    }


    /**
     * Unlike tableIsExist, this compares the name untrimmed and works through the kept mDatabase
     * handle instead of a handle passed in.
     */
    public boolean isTableExists(String tableName) {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = getReadableDatabase();
        }

        // Any handle that is not read-only is closed and reopened through getReadableDatabase
        // before querying.
        if (!mDatabase.isReadOnly()) {
            mDatabase.close();
            mDatabase = getReadableDatabase();
        }

        // tbl_name also appears on rows for a table's indexes and triggers, so DISTINCT collapses
        // them and any returned row counts as existing.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        // String.valueOf turns a null name into the text null, so the query still binds a value.
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }


}
