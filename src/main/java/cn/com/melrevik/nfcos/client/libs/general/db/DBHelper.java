package cn.com.melrevik.nfcos.client.libs.general.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.melrevik.tsm.business.LocalDataHandler;

/**
 * The business layer's local data, in an in-memory SQLite database (no file, so no context needed), one for the app:
 * every client of the business layer keeps its data (the login session) in the database of the first helper made.
 */
public class DBHelper extends SQLiteOpenHelper implements LocalDataHandler {
    private static DBHelper shared;

    public DBHelper(Context context, int version) {
        super(context, null, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local_data (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized SQLiteDatabase database(DBHelper helper) {
        if (shared == null) {
            shared = helper;
        }
        return shared.getWritableDatabase();
    }

    @Override
    public void saveData(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        database(this).insertWithOnConflict("local_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public String loadData(String name) {
        Cursor cursor = database(this).query("local_data", new String[] {"value"}, "name = ?",
                new String[] {name}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
