/*
 * Keeps daily traffic and speed-test results in a SQLite database, usage.db at version 1, whose
 * tables onCreate makes on first open. Day totals are written one column at a time by saveDownload
 * and saveUpload, and each column is read back as a 31-slot list. Speed tests are appended as rows
 * and read back one column at a time, in insertion order. All values are stored and returned as
 * strings.
 */
package com.zalmetix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The usage store: the running download and upload totals (KB) of each day of the month, and the
 * speed-test history.
 */
public class UsageStore extends SQLiteOpenHelper {

    public UsageStore(Context context) {
        // Null picks the default cursor factory, and version 1 goes with the empty onUpgrade.
        super(context, "usage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE usage (day INTEGER PRIMARY KEY, download TEXT NOT NULL DEFAULT '0', upload TEXT NOT NULL DEFAULT '0')");
        db.execSQL("CREATE TABLE speedtest (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time TEXT, download TEXT, upload TEXT, ping TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: there is nothing to upgrade from.
    }

    public void saveDownload(String day, String value) {
        saveDay(day, "download", value);
    }

    public void saveUpload(String day, String value) {
        saveDay(day, "upload", value);
    }

    /**
     * Update first, and insert only when no row for the day exists yet. For example, the first
     * saveDownload("5", "120") of a day updates nothing, so a row {5, "120", "0"} is inserted, its
     * upload taken from the column default.
     */
    private void saveDay(String day, String column, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        if (db.update("usage", values, "day = ?", new String[]{day}) == 0) {
            values.put("day", day);
            db.insert("usage", null, values);
        }
    }

    /** The download totals of days 1 to 31, "0" for a day with none. */
    public ArrayList<String> getTotalUsage() {
        return getDays("download");
    }

    /** The upload totals of days 1 to 31, "0" for a day with none. */
    public ArrayList<String> getBaseUsage() {
        return getDays("upload");
    }

    /**
     * Slot day-1 receives that day's value, so the row order does not matter; a stored day outside
     * 1 to 31 would make set throw IndexOutOfBoundsException.
     */
    private ArrayList<String> getDays(String column) {
        ArrayList<String> days = new ArrayList<>();
        for (int day = 1; day <= 31; day++)
            days.add("0");
        Cursor cursor = getReadableDatabase().query("usage", new String[]{"day", column}, null, null, null, null, null);
        while (cursor.moveToNext())
            days.set(cursor.getInt(0) - 1, cursor.getString(1));
        cursor.close();
        return days;
    }

    /**
     * Clears only the day totals; the speed-test history stays.
     */
    public void resetMonth() {
        getWritableDatabase().delete("usage", null, null);
    }

    public void addSpeedTest(String type, String time, String download, String upload, String ping) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("time", time);
        values.put("download", download);
        values.put("upload", upload);
        values.put("ping", ping);
        getWritableDatabase().insert("speedtest", null, values);
    }

    public ArrayList<String> getConnectionTypes() {
        return getSpeedTests("type");
    }

    public ArrayList<String> getTimes() {
        return getSpeedTests("time");
    }

    public ArrayList<String> getDownloads() {
        return getSpeedTests("download");
    }

    public ArrayList<String> getUploads() {
        return getSpeedTests("upload");
    }

    public ArrayList<String> getPings() {
        return getSpeedTests("ping");
    }

    private ArrayList<String> getSpeedTests(String column) {
        ArrayList<String> values = new ArrayList<>();
        // Ordering by _id makes the five getters return lists whose same index belongs to one
        // test, as long as no test is added between the calls.
        Cursor cursor = getReadableDatabase().query("speedtest", new String[]{column}, null, null, null, null, "_id");
        while (cursor.moveToNext())
            values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /**
     * Empties both tables; the schema stays.
     */
    public void clearAllData() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("usage", null, null);
        db.delete("speedtest", null, null);
    }
}
