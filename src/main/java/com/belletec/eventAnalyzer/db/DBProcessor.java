/*
 * Keeps events in a local SQLite queue where, by the code's own comments, status 0 means waiting,
 * 1 being reported and 2 reported, and hands them out for upload. init must run first: it stores
 * the context, builds the helper and trims the file by size; before that, getEventData,
 * getEventDataCount and the write methods return null, 0 or false. getEventData reads waiting
 * rows, drops copies and marks each returned row as 1 through updateData; updateDBData later, on a
 * pool thread, deletes reported rows, turns 1 back to 0 and deletes expired rows. Every operation
 * locks mDBHelper, opens the writable database and closes it when done.
 */
package com.belletec.eventAnalyzer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.util.AppLog;
import util.AppUtil;
import app.util.GzipUtils;
import app.util.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance is reached through a lazy holder class; all database work synchronizes on
 * mDBHelper, so calls from different threads run one at a time.
 */
public final class DBProcessor {
    /**
     * Set by init; createDB and getDBSize return early while it is null.
     */
    public Context mContext = null;
    private DBHelper mDBHelper = null;
    /**
     * Only getEventData writes it, as scratch for the object it is building for the current row.
     */
    private JSONObject mCurEventObj = null;

    /**
     * Fallback positions matching the column order in the create-table statement, used when
     * getColumnIndex returns -1.
     */
    private static final int ID_COLUMN_INDEX = 0;
    private static final int TIME_COLUMN_INDEX = 1;
    private static final int DATA_COLUMN_INDEX = 2;
    private static final int CHANNEL_TYPE_COLUMN_INDEX = 3;
    private static final int STATUS_COLUMN_INDEX = 4;
    private DBProcessor() {
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and once.
     */
    private static class DBProcessorHolder {
        private static final DBProcessor instance = new DBProcessor();
    }

    public static DBProcessor getInstance() {
        return DBProcessorHolder.instance;
    }


    // 查询本地数据库中所有的待上报数据
    public JSONArray getEventData(String order, final int channelType, final boolean queryAll) {
        // Returns null when init has not run, the database or cursor is missing, or the database
        // is closed; otherwise the status-0 rows of every channel when queryAll is true, else of
        // channelType only. The order argument reaches query's limit position, so it caps the row
        // count. If reading throws, the rows collected so far are still marked and returned.
        if (mDBHelper == null) return null;
        JSONArray eventArray = new JSONArray();

        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return null;

            // Status 0 selects rows not yet taken for reporting.
            final Cursor cursor = this.query(order, db, channelType, queryAll, 0);
            try {
                if (cursor != null) {
                    if (db.isOpen()) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            int dataColumnIndex = cursor.getColumnIndex("data");
                            dataColumnIndex = dataColumnIndex != -1 ? dataColumnIndex : DATA_COLUMN_INDEX;
                            String originalData = cursor.getString(dataColumnIndex);
                            String dataString = originalData;
                            // Stored data may be gzip text; the JSON carries the uncompressed
                            // form, while the duplicate check below uses the stored form.
                            if (GzipUtils.isGzipString(dataString)){
                                dataString = GzipUtils.uncompress(dataString);
                            }
                            long id = cursor.getLong(ID_COLUMN_INDEX);
                            int statusIndex = cursor.getColumnIndex("status");
                            statusIndex = statusIndex != -1 ? statusIndex : STATUS_COLUMN_INDEX;
                            int status = cursor.getInt(statusIndex);
                            // Since data is unique in the table, a match means this row's stored
                            // text equals the uncompressed text of a row already taken, e.g. a
                            // gzip row holding X followed by a plain row X; the later row is
                            // skipped and keeps status 0.
                            if (checkDupData(originalData, eventArray)) {
                                // Moving before continue is required, otherwise the loop would
                                // read the same row forever.
                                cursor.moveToNext(); // 移动到下一条记录
                                continue;
                            }
                            mCurEventObj = new JSONObject();
                            mCurEventObj.put("id", id);
                            int timeIndex = cursor.getColumnIndex("time");
                            timeIndex = timeIndex != -1 ? timeIndex : TIME_COLUMN_INDEX;
                            mCurEventObj.put("time", cursor.getLong(timeIndex));
                            mCurEventObj.put("data",  dataString);
                            int channelIndex = cursor.getColumnIndex("channel_type");
                            channelIndex = channelIndex != -1 ? channelIndex : CHANNEL_TYPE_COLUMN_INDEX;
                            mCurEventObj.put("channel_type", cursor.getInt(channelIndex));
                            mCurEventObj.put("status", status);

                            eventArray.put(mCurEventObj);
    
                            cursor.moveToNext();
                        }
                    } else {
                        if (AppLog.isLoggable()) {
                            AppLog.info("getEventData db is close");
                        }
                        return null;
                    }
                    cursor.close();
                } else {
                    return null;
                }

            } catch (Exception e) {
                // Errors are only logged; control falls through to the status update with whatever
                // rows were read.
                if (AppLog.isLoggable()) {
                    AppLog.error("getEventData error: " + e.getMessage());
                }
            } finally {
                try {
                    if (cursor != null) cursor.close();
                    // The database is closed after each operation; the next call reopens it
                    // through getWritableDatabase.
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("getEventData error: " + e.getMessage());
                    }
                }
            }

            // This runs while the lock is still held; updateData locks mDBHelper again, which
            // Java's reentrant monitors allow on the same thread.
            this.updateReportDataStatus(eventArray);
            return eventArray;
        }
    }
    /**
     * Scans every collected object and returns true on the first whose data equals the given text,
     * so each call costs time in proportion to the rows already taken.
     */
    private boolean checkDupData(String data , JSONArray eventArray) {
        int length = eventArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject eventObj = eventArray.optJSONObject(i);
            if (eventObj == null) continue;
            String itemEventStr = eventObj.optString("data");
            if (itemEventStr.equals(data)) {
                if (AppLog.isLoggable()) {
                    AppLog.warn("detect duplicate data, del it, data: " + data);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Counts status-0 rows for one channel only, with no option to ignore the channel; returns 0
     * when uninitialized, when the database is missing or on error.
     */
    public int getEventDataCount(final int channelType) {
        if (mDBHelper == null) return 0;
        int count = 0;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return 0;
            try {
                final String selection = "channel_type = " + channelType + " AND status = 0";
                final Cursor cursor = db.query("eventDataTable", null, selection,
                        null, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("getEventDataCount error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("getEventDataCount error: " + e.getMessage());
                    }
                }
            }
        }
        return count;
    }

    /**
     * Must run before the other methods; it stores the context, then builds the helper.
     */
    public void init(final Context context) {
        mContext = context;
        createDB();
    }

    public void createDB() {
        if (mContext == null) {
            if (AppLog.isLoggable()) {
                AppLog.error("createDB mContext is null");
            }
            return;
        }
        try {
            // Constructing the helper does not open the file; the first getWritableDatabase call
            // creates it or, from versions 1 to 3, runs DBHelper.onUpgrade to reach version 4.
            mDBHelper = new DBHelper(mContext, "funnyDB1", 4);
            judgeDBSize();
        } catch (Exception e) {
            if (AppLog.isLoggable()) {
                AppLog.error("createDB error: " + e.getMessage());
            }
        }
    }

    /**
     * Above 32 MiB (33,554,432 bytes) of file size it deletes the oldest rows and then every
     * status-2 row; independently, when AppUtil.isValid() is false it deletes status-2 rows, so
     * that deletion can run twice in one call.
     */
    public void judgeDBSize() {
        if (getDBSize() > 32 * 1024 * 1024) {
            cleanOldData(100);
            cleanReportedData();
        }
        if (!AppUtil.isValid()) {
            cleanReportedData();
        }
    }

    /**
     * Deletes rows with status 2 across every channel.
     */
    public void cleanReportedData() {
        if (mDBHelper == null) return;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return;
            try {
                db.execSQL("DELETE FROM eventDataTable WHERE status =2");
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("deleteEventData error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("deleteEventData error: " + e.getMessage());
                    }
                }
            }
        }
    }
    
    // 删除时间最早的 count 条数据
    private void cleanOldData(int count) {
        // Locks mDBHelper without a null check; createDB reaches it only after assigning the
        // helper.
        synchronized (mDBHelper) {
            // The subquery picks the count smallest time values and the outer delete removes every
            // row with any of them, so shared times can remove more: with count 100, if the 100th
            // and 101st oldest rows share one time, both go.
            final String sql = "DELETE FROM eventDataTable WHERE time IN (SELECT time FROM eventDataTable ORDER BY time ASC LIMIT " + count + ')';
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return;
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("cleanOldData error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("cleanOldData error: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns at once; the cleanup runs later on the pool under the name updateDBData.
     */
    public void updateDBData(double expireTime) {
        ThreadPoolManager.getInstance().execute("updateDBData", new UpdateDBRunnable(expireTime));
    }

    /**
     * Inner, non-static class, so each runnable holds the outer instance to call updateDBDataSQL.
     */
    class UpdateDBRunnable implements Runnable {
        double expireTime;

        public UpdateDBRunnable(double expireTime) {
            this.expireTime = expireTime;
        }

        @Override
        public void run() {
            updateDBDataSQL(expireTime);
        }
    }

    /**
     * Runs three statements in order without a transaction: deletes reported rows, puts rows taken
     * for reporting back to waiting, then deletes rows older than expireTime whatever their
     * status. If one throws, earlier ones stay applied and later ones are skipped. A double of
     * 10^7 or more prints in E notation, e.g. 1.7E12, which SQLite reads as a numeric literal.
     */
    private void updateDBDataSQL(double expireTime) {
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return;
            try {
                // 删除已上报数据
                db.execSQL("DELETE FROM eventDataTable WHERE status =2");
                // 把上报中的数据改为未上报
                db.execSQL("UPDATE eventDataTable SET status = 0 WHERE status = 1");
                // 删除已过期数据
                db.execSQL("DELETE FROM eventDataTable WHERE time <" + expireTime);
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("ClearExpireRunnable error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("ClearExpireRunnable error: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Writes through SQLite REPLACE: when data already exists the unique constraint removes the
     * old row and a new row with a new id is inserted, otherwise a plain insert happens. Returns
     * false for invalid data or no helper.
     */
    public boolean insertOrUpdate(final String data, final long time, final int type, final int status) {
        if (mDBHelper == null) return false;
        if (!this.isValidate(data)) return false;

        if (AppLog.isLoggable()) {
            AppLog.info("saveEventData time: " + time + ",type: " + type + ",status: " + status + ",data: " + data);
        }
        boolean result = false;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return false;
            try {
                final ContentValues cv = new ContentValues();
                cv.put("time", time);
                cv.put("data", data);
                cv.put("channel_type", type);
                cv.put("status", status);
                // result becomes true once replace returns, whatever row id it gives back.
                db.replace("eventDataTable", null, cv);
                result = true;
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("insertOrUpdate error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("insertOrUpdate error: " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }


    /**
     * Changes the row whose data matches, or inserts one when no row matches.
     */
    public boolean updateData(final String data, final long time, final int type, final int status) {
        // A matching row keeps its id, since only time, channel and status are set; returns false
        // for invalid data or no helper.
        if (mDBHelper == null) return false;
        if (!this.isValidate(data)) return false;

        if (AppLog.isLoggable()) {
            AppLog.info("saveEventData time: " + time + ",type: " + type + ",status: " + status + ",data: " + data);
        }
        boolean result = false;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return false;
            try {
                String whereClause = "data = ?";
                String[] whereArgs = {data};
                final ContentValues cv = new ContentValues();
                cv.put("time", time);
                cv.put("channel_type", type);
                cv.put("status", status);
                // updateWithOnConflict returns the number of changed rows; data is unique, so this
                // is 0 or 1, and 0 means no row holds this data, so data is added to the values
                // and a row is inserted.
                if (db.updateWithOnConflict("eventDataTable", cv, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
                    cv.put("data", data);
                    db.insert("eventDataTable", null, cv);
                }
                result = true;
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("insertOrUpdate error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("insertOrUpdate error: " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes all five columns with the given id through REPLACE: a row with that id, or another
     * row holding the same data, is removed and the new values take the id. updateReportDataStatus
     * uses it to mark rows as status 1.
     */
    public boolean updateData(int id, final String data, final long time, final int type, final int status) {
        if (mDBHelper == null) return false;
        if (!this.isValidate(data)) return false;
        boolean result = false;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return false;
            try {
                final ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("time", time);
                cv.put("data", data);
                cv.put("channel_type", type);
                cv.put("status", status);
                db.replace("eventDataTable", null, cv);
                result = true;
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("update error: " + e.getMessage());
                }
            } finally {
                try {
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("update error: " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Size in bytes of the main database file only; 0 without a context, on error, or before the
     * file exists, since File.length returns 0 for a missing file.
     */
    public long getDBSize() {
        try {
            if (mContext == null) return 0L;
            // The name must match the one createDB passes to DBHelper.
            final File funnyDB = mContext.getDatabasePath("funnyDB1");
            return funnyDB.length();
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Logs every row, newest time first, with decompressed data, the schema version and the total
     * row count; it changes nothing.
     */
    public void queryAllTest() {
        if (mDBHelper == null) return;
        synchronized (mDBHelper) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if (db == null) return;
            Cursor cursor = null;
            try {

                cursor = db.query("eventDataTable", null, null, null, null,
                        null, "time DESC", null);
                cursor.moveToFirst();
                int dbVersion = db.getVersion(); // 获取当前数据库版本号

                // The status position is looked up once before the loop; the other positions are
                // looked up again for each row.
                int statusColumnIndex2 = cursor.getColumnIndex("status");
                statusColumnIndex2 = statusColumnIndex2 != -1 ? statusColumnIndex2 : STATUS_COLUMN_INDEX;
                while (!cursor.isAfterLast()) {
                    int idColumnIndex2 = cursor.getColumnIndex("id");
                    idColumnIndex2 = idColumnIndex2 != -1 ? idColumnIndex2 : ID_COLUMN_INDEX;
                    int id = cursor.getInt(idColumnIndex2);
                    int status = cursor.getInt(statusColumnIndex2);
                    int dataColumnIndex = cursor.getColumnIndex("data");
                    dataColumnIndex = dataColumnIndex != -1 ? dataColumnIndex : DATA_COLUMN_INDEX;
                    String data = cursor.getString(dataColumnIndex);
                    if (GzipUtils.isGzipString(data)) {
                        data = GzipUtils.uncompress(data);
                    }
                    int channelTypeColumnIndex = cursor.getColumnIndex("channel_type");
                    channelTypeColumnIndex = channelTypeColumnIndex != -1 ? channelTypeColumnIndex : CHANNEL_TYPE_COLUMN_INDEX;
                    int channelType = cursor.getInt(channelTypeColumnIndex);
                    // Unlike the other columns, time has no fallback position.
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    int count = cursor.getCount();
                    if (AppLog.isLoggable()) {
                        AppLog.info("queryAllTest dbVersion:" + dbVersion + ",id:" + id + ",time:" + time + ",status:" + status + ",channelType:" + channelType + ", total count:" + count);
                        AppLog.info("queryAllTest data:" + data);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                if (AppLog.isLoggable()) {
                    AppLog.error("queryAllTest :" + e.getMessage());
                }
            } finally {
                try {
                    if (cursor != null) cursor.close();
                    db.close();
                } catch (Exception e) {
                    if (AppLog.isLoggable()) {
                        AppLog.error("queryAllTest :" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Rejects null, empty or whitespace-only text, and the text null after trimming, e.g. "  null
     * " is rejected; the check is case-sensitive, so "NULL" passes.
     */
    private boolean isValidate(final String data) {
        return data != null
                && !"".equals(data.trim())
                && !"null".equals(data.trim());
    }

    /**
     * Filters on status alone when queryAll is true, else on channel and status. In this
     * eight-argument query the last argument is the limit, so order caps the rows, e.g. "50"
     * returns at most 50, and no ORDER BY is given. Returns null if the query throws.
     */
    private Cursor query(final String order,
                         final SQLiteDatabase db,
                         final int channelType,
                         final boolean queryAll,
                         final int status) {
        final Cursor cursor;
        try {
            if (queryAll) {
                // The only caller passes status 0.
                final String selection = "status = " + status;
                cursor = db.query("eventDataTable", null, selection
                        , null, null, null, null, order);
            } else {
                final String selection = "channel_type = " + channelType + " AND status = " + status; // 仅上报新数据
                cursor = db.query("eventDataTable", null, selection
                        , null, null, null, null, order);
            }
        } catch (Exception e) {
            if (AppLog.isLoggable()) {
                AppLog.warn("query error: " + e.getMessage());
            }
            return null;
        }

        return cursor;
    }

    /**
     * Rewrites each returned row with status 1 and the same id, time, data and channel; since data
     * holds the uncompressed text, a gzip row is stored uncompressed afterwards. An exception
     * stops the loop, leaving earlier rows already marked.
     */
    private void updateReportDataStatus(final JSONArray eventArray) {
        if (eventArray == null) return; // 若json 数组为空，直接返回
        int arrayLen = eventArray.length();
        if (arrayLen <= 0) return;
        try {
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject obj = eventArray.getJSONObject(i);
                // The id is read as an int and passed to updateData, which takes an int id.
                int id = obj.optInt("id");
                long time = obj.optLong("time");
                String data = obj.optString("data");
                int channel_type = obj.optInt("channel_type");
                int status = obj.optInt("status");
                if (AppLog.isLoggable()) {
                    AppLog.warn("getEventData update id: " + id + ",status:" + status);
                }
                // eventArray查询获取到的数据改为上报中
                this.updateData(id, data, time, channel_type, 1);
            }
        } catch (Exception e) {
            if (AppLog.isLoggable()) {
                AppLog.warn("getEventData update error: " + e.getMessage());
            }
        }
    }
}
