/*
 * Wraps one writable SQLite connection, opened through DBHelper, for the appointment and channel
 * watch tables. Reads walk a cursor and map each row to YhContent, and to YhProgram for the full
 * list, through two private row mappers; writes use ContentValues or SQL with bound arguments. The
 * read, save and appointment delete methods catch exceptions and report failure as null or false,
 * while deleteDB and the channel watch deletes let exceptions reach the caller. Each read closes
 * its cursor in finally.
 */
package com.qy.kktv.home.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.d.YhProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {
    public static final String TAG = "xb";
    private static DBManager sInstance;
    private DBHelper mDBHelper;
    private SQLiteDatabase mDB;

    /**
     * Opening the writable database here creates the file and tables on first use, so construction
     * does disk work.
     */
    private DBManager(Context context) {
        mDBHelper = new DBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static DBManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DBManager.class) {
                if (sInstance == null) {
                    sInstance = new DBManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取所以的预约节目
     */
    public List<YhProgram> getAllAppointedProgram() {
        // Returns null, not an empty list, when the table has no rows or the query throws.
        Cursor cursor = null;
        List<YhProgram> yhProgramList = null;
        try {
            String sql = "select * from "
                    + DBContent.AppointProgramContentTable.TABLE_NAME;
            cursor = mDB.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (yhProgramList == null) {
                    yhProgramList = new ArrayList<YhProgram>();
                }
                while (cursor.moveToNext()) {
                    YhProgram yhProgram = getAppointProgramFromCursor(cursor);
                    if (yhProgram != null) {
                        yhProgramList.add(yhProgram);
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            closeCursor(cursor);
        }
        return yhProgramList;
    }

    /**
     * 获取所以的预约节目content，按频道id分组
     */
    public Map<String, List<YhContent>> getAllAppointedProgramContent() {
        // Rows are sorted by channel_id so each channel's rows are adjacent. A new list starts
        // whenever the id differs from the previous row's, and the finished list is stored under
        // the previous id. Example: ids A, A, B give {A: two items, B: one item}, with the put
        // after the loop storing the last group. Returns null when the table is empty.
        Cursor cursor = null;
        Map<String, List<YhContent>> result = null;
        try {
            String sql = "select * from "
                    + DBContent.AppointProgramContentTable.TABLE_NAME
                    + " order by "
                    + DBContent.AppointProgramContentTable.CHANNEL_ID;
            cursor = mDB.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new HashMap<>();
                String lastKey = null;
                List<YhContent> contents = null;
                int channelIdColumn = cursor.getColumnIndex(DBContent.AppointProgramContentTable.CHANNEL_ID);
                while (cursor.moveToNext()) {
                    if (TextUtils.isEmpty(lastKey) || !lastKey.equals(cursor.getString(channelIdColumn))) {
                        if (contents != null) {
                            result.put(lastKey, contents);
                        }
                        lastKey = cursor.getString(channelIdColumn);
                        contents = new ArrayList<>();
                    }
                    YhContent content = getProgramContentFromCursor(cursor);
                    if (content != null) {
                        contents.add(content);
                    }
                }
                result.put(lastKey, contents);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);

        }
        return result;
    }

    /**
     * Only the first matching row is returned, so several appointments sharing a start time yield
     * just one. Returns null when nothing matches or the query fails.
     */
    public YhContent getAppointedProgramContent(long starttime) {
        String sql = "select * from "
                + DBContent.AppointProgramContentTable.TABLE_NAME
                + " where "
                + DBContent.AppointProgramContentTable.START_TIME + "=?";
        String[] selectionArgs = new String[]{String.valueOf(starttime)};
        Cursor cursor = null;
        try {
            cursor = mDB.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                return getProgramContentFromCursor(cursor);
            }
        } catch (SQLException e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public YhContent getAppointedProgramContent(String title) {
        String sql = "select * from "
                + DBContent.AppointProgramContentTable.TABLE_NAME
                + " where "
                + DBContent.AppointProgramContentTable.TITLE + "=?";
        // String.valueOf turns a null title into the text null, so a null argument matches rows
        // whose title is that text rather than SQL NULL.
        String[] selectionArgs = new String[]{String.valueOf(title)};
        Cursor cursor = null;
        try {
            cursor = mDB.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                return getProgramContentFromCursor(cursor);
            }
        } catch (SQLException e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 保存预约节目
     */
    public boolean saveAppointProgram(YhContent content,
                                      String channelName) {
        // A null content or an empty channel name is rejected before any write.
        if (content == null || TextUtils.isEmpty(channelName)) {
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(DBContent.AppointProgramContentTable.CHANNEL_ID,
                    content.getChannelId());
            cv.put(DBContent.AppointProgramContentTable.CHANNEL_NAME,
                    channelName);
            cv.put(DBContent.AppointProgramContentTable.TITLE,
                    content.getTitle());
            cv.put(DBContent.AppointProgramContentTable.EN_TITLE,
                    content.getEnTitle());
            cv.put(DBContent.AppointProgramContentTable.PLAYTIME,
                    content.getPlayTime());
            cv.put(DBContent.AppointProgramContentTable.VIDEO_ID,
                    content.getVid());
            cv.put(DBContent.AppointProgramContentTable.START_TIME,
                    content.getStartTime());

            // insert returns -1 on failure, so result >= 0 means a row was written. No uniqueness
            // is enforced, so saving the same program twice stores two rows.
            long result = mDB.insert(
                    DBContent.AppointProgramContentTable.TABLE_NAME, null,
                    cv);
            return result >= 0;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 删除预约节目
     */
    public boolean deleteAppointProgram(YhContent content) {
        if (content == null) {
            return false;
        }
        // Matches on channel id and title together, so every row with that pair is removed,
        // including duplicates from repeated saves.
        String deleteSql = "delete from "
                + DBContent.AppointProgramContentTable.TABLE_NAME
                + " where "
                + DBContent.AppointProgramContentTable.CHANNEL_ID
                + "=? and "
                + DBContent.AppointProgramContentTable.TITLE
                + "=?";

        try {
            mDB.execSQL(deleteSql, new Object[]{
                    String.valueOf(content.getChannelId()),
                    String.valueOf(content.getTitle())});
        } catch (SQLException e) {
            return false;
        }
        // True even when no row matched, since execSQL reports no row count.
        return true;
    }

    /**
     * 删除过期的预约节目
     */
    public boolean deleteOverTimeAppointProgram() {

        // Removes every appointment whose start time is at or before now; a start time equal to
        // now is deleted too.
        long currentTime = System.currentTimeMillis();

        try {
            String sql = "delete from "
                    + DBContent.AppointProgramContentTable.TABLE_NAME
                    + " where "
                    + DBContent.AppointProgramContentTable.START_TIME
                    + " <= " + currentTime;
            mDB.execSQL(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * 获取预约节目
     */
    private YhProgram getAppointProgramFromCursor(Cursor cursor) {
        // Reads the channel fields itself and delegates the program fields to
        // getProgramContentFromCursor. The cursor must already be positioned on a row.
        YhProgram yhProgram = new YhProgram();
        yhProgram
                .setChannelId(cursor
                        .getString(cursor
                                .getColumnIndex(DBContent.AppointProgramContentTable.CHANNEL_ID)));
        yhProgram
                .setChannelName(cursor
                        .getString(cursor
                                .getColumnIndex(DBContent.AppointProgramContentTable.CHANNEL_NAME)));
        yhProgram.setProgramContent(getProgramContentFromCursor(cursor));
        return yhProgram;
    }

    private YhContent getProgramContentFromCursor(Cursor cursor) {
        YhContent content = new YhContent();
        content
                .setTitle(cursor.getString(cursor
                        .getColumnIndex(DBContent.AppointProgramContentTable.TITLE)));
        content
                .setEnTitle(cursor.getString(cursor
                        .getColumnIndex(DBContent.AppointProgramContentTable.EN_TITLE)));
        // Every content read from this table is flagged as appointed, whatever its row values.
        content.setAppointment(true);
        content
                .setChannelId(cursor
                        .getString(cursor
                                .getColumnIndex(DBContent.AppointProgramContentTable.CHANNEL_ID)));
        content
                .setPlayTime(cursor
                        .getString(cursor
                                .getColumnIndex(DBContent.AppointProgramContentTable.PLAYTIME)));
        content
                .setVid(cursor.getInt(cursor
                        .getColumnIndex(DBContent.AppointProgramContentTable.VIDEO_ID)));
        content
                .setStartTime(cursor.getLong(cursor
                        .getColumnIndex(DBContent.AppointProgramContentTable.START_TIME)));
        return content;
    }

    /**
     * 删除所有的表数据
     */
    public void deleteDB() {
        // The deletes run in one transaction. If one throws, endTransaction runs without
        // success, so the others roll back and the exception reaches the caller.
        // DBHelper creates no wonderful_program_content table, so it is not cleared here.
        mDB.beginTransaction();
        try {
            deleteAppointProgramDB();
            deleteChannelPlayInfoDB();
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * 清除所有的频道播放信息
     */
    public void deleteChannelPlayInfoDB() {
        String sql = "delete from "
                + DBContent.ChannelPlayInfoTable.TABLE_NAME;
        mDB.execSQL(sql);
    }

    /**
     * 清除开始时间不晚于指定时间的频道播放信息
     *
     * @param time 截止时间
     */
    public void deleteChannelPlayInfoDataByTime(long time) {
        // time is appended as a plain number; rows whose start time equals it are removed as well.
        String sql = "delete from "
                + DBContent.ChannelPlayInfoTable.TABLE_NAME + " where "
                + DBContent.ChannelPlayInfoTable.PLAY_START_TIME + " <= " + time;
        mDB.execSQL(sql);
    }

    /**
     * 清除所有的预约节目
     */
    private void deleteAppointProgramDB() {
        String sql = "delete from "
                + DBContent.AppointProgramContentTable.TABLE_NAME;
        mDB.execSQL(sql);
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public void closeDB() {
        // After this the shared instance still holds the closed database, and getInstance does not
        // reopen it.
        mDB.close();
        mDBHelper.close();
    }

}
