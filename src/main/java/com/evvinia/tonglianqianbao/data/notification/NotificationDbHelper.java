/*
 * Creates and versions a SQLite database holding a single notification table, with one database
 * file for each name passed in. SQLiteOpenHelper runs onCreate the first time a file is opened,
 * and runs onUpgrade when the file's stored version is older than dbVersion.
 */
package com.evvinia.tonglianqianbao.data.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {

    private static int dbVersion = 100;
    private static String dbNamePrefix = "evvinia_dbs";
    public static String tableName = "table_notification_info";
    /**
     * The id column is UNIQUE in addition to the autoincrement _id key, so storing a second row
     * with an existing id violates the constraint. What happens then depends on the conflict
     * handling of the insert call used.
     */
    private static String createTableSql = "CREATE TABLE " + tableName + " ( " +
            "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
            "id TEXT NOT NULL UNIQUE, " +
            "phone TEXT NOT NULL, " +
            "ms TEXT, " +
            "alert TEXT, " +
            "mt INTEGER NOT NULL, " +
            "dt INTEGER NOT NULL, " +
            "mc TEXT, " +
            "url TEXT, " +
            "jc TEXT, " +
            "jsc TEXT, " +
            "ts TEXT, " +
            "status INTEGER, " +
            "remark TEXT, " +
            "nt INTEGER" +
            ");";

    public NotificationDbHelper(Context context, String dbName) {
        // The file name is the prefix followed by dbName; for example, dbName "x" opens
        // "evvinia_dbsx". Each distinct dbName gets its own database file.
        this(context, dbNamePrefix + dbName, null ,dbVersion);
    }

    public NotificationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No rows are carried over, so every stored notification is lost on any version bump and
        // the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

}
