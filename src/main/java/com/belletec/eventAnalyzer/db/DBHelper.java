/*
 * Creates and migrates the SQLite database that holds a single event table, choosing the migration
 * by the old schema version. onCreate and every upgrade case call createEventDataDB, so the table
 * layout is defined in one place.
 */
package com.belletec.eventAnalyzer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createEventDataDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case ends in break, so only the step for the exact old version runs and any other
        // old version leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                // Version 1 had a table named eventData; it is dropped and eventDataTable is built
                // in its place.
                db.execSQL("DROP TABLE IF EXISTS eventData");
                this.createEventDataDB(db);
                break;
            case 2:
                // Rows from version 2 are dropped, not copied, so the table starts empty.
                db.execSQL("DROP TABLE IF EXISTS eventDataTable");
                createEventDataDB(db);
                break;
            case 3:
                String tableName = "eventDataTable";
                // 1. 重命名原表
                db.execSQL("ALTER TABLE " + tableName +
                        " RENAME TO _" + tableName);

                // 2. 创建新表
                createEventDataDB(db);

                // 3. 拷贝旧表数据到新表
                String newColumns = "id, time, data, channel_type, status";
                // Copying by named columns keeps each row's id, time, data, channel and status, so
                // ids survive the rebuild.
                db.execSQL("INSERT INTO " + tableName + " (" + newColumns + ") " +
                        "SELECT " + newColumns +
                        " FROM _" + tableName);
                // 4. 删除旧表
                db.execSQL("DROP TABLE IF EXISTS _" + tableName);
                break;
        }
    }

    private void createEventDataDB(SQLiteDatabase db) {
        final String eventDataTableSQL = createTableSQL("eventDataTable");
        db.execSQL(eventDataTableSQL);
    }

    private String createTableSQL(String tableName) {
        // The data column is UNIQUE, so writing a data string that already exists conflicts; the
        // REPLACE writes in DBProcessor use this to overwrite the matching row.
        return "create table " + tableName + "(id integer not null primary key autoincrement,time long not null,data TEXT unique not null,channel_type integer not null,status integer not null)";
    }
}
