/*
 * Stores app records in one SQLite table, sleeping_app, keyed by package name, and turns rows back
 * into AppItem objects. getInstance shares one helper built on the application context. insertApp
 * adds or replaces a row and removeApp deletes one. getAllApps returns every row, and
 * getSleepingApps returns only rows whose is_sleeping is 1. The table is created on first open,
 * and an upgrade drops it, so its rows are lost.
 */
package com.veldanex.lorvelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class SleepingAppDbHelper extends SQLiteOpenHelper {
    /**
     * Column order here fixes the indexes 0 to 7 that both readers use with SELECT *, so adding or
     * reordering columns means changing those reads. The dates and the sleep flag are declared
     * TEXT but are written as numbers and read back with getLong and getInt.
     */
    String createSql ="CREATE TABLE sleeping_app(" +
            "pkg_name TEXT PRIMARY KEY," +
            "app_name TEXT," +
            "install_date TEXT," +
            "uninstall_date TEXT," +
            "app_version TEXT," +
            "app_icon TEXT," +
            "app_size TEXT," +
            "is_sleeping TEXT" +
            ")";

    public SleepingAppDbHelper(Context context) {
        // Database file name and version 2. Raising the version triggers onUpgrade on the next
        // open.
        super(context, "PhoneBooster1", null, 2);
    }
    private static SleepingAppDbHelper instance;
    public static SleepingAppDbHelper getInstance(Context context) {
        if(instance==null){
            // The application context is kept, so the shared helper does not hold on to the
            // caller's Activity.
            instance = new SleepingAppDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<AppItem> getAllApps() {
        ArrayList<AppItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        "SELECT " +
                                " * " +
                                "FROM sleeping_app", null);
                if(db.isOpen() && cursor != null){
                    // moveToFirst is false for an empty table, which leaves the returned list
                    // empty.
                    if(cursor.moveToFirst()) {
                        do {
                            AppItem item = new AppItem();
                            item.packageName = cursor.getString(0);
                            item.appName = cursor.getString(1);
                            // Columns 2 and 3 are read as longs, matching the long fields
                            // insertApp writes into them.
                            item.installDate = cursor.getLong(2);
                            item.uninstallDate = cursor.getLong(3);
                            item.appVersion = cursor.getString(4);
                            item.iconPath = cursor.getString(5);
                            item.appSize = cursor.getString(6);
                            item.isSleeping = cursor.getInt(7);

                            items.add(item);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Throwable e) {
                throw e;
            } finally {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return items;
    }

    public ArrayList<AppItem> getSleepingApps() {
        ArrayList<AppItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " +
                " * " +
                "FROM sleeping_app " +
                "WHERE is_sleeping = 1", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppItem item = new AppItem();
                    item.packageName = cursor.getString(0);
                    item.appName = cursor.getString(1);
                    item.installDate = cursor.getLong(2);
                    item.uninstallDate = cursor.getLong(3);
                    item.appVersion = cursor.getString(4);
                    item.iconPath = cursor.getString(5);
                    item.appSize = cursor.getString(6);

                    // Column 7 is not read here, so isSleeping keeps its field default of 0 on
                    // these items.
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(createSql);
        } catch(Exception e) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MyDataBase", "Hello onUpgrade db " + oldVersion + " " + newVersion);
        // The table is dropped rather than migrated, then onCreate makes it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + "sleeping_app");
        onCreate(db);
    }

    public void insertApp(AppItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        Log.d("remove>>>", "adapter insert="+item.packageName);

        values.put("pkg_name", item.packageName);
        values.put("app_name", item.appName);
        values.put("install_date", item.installDate);
        values.put("uninstall_date", item.uninstallDate);
        values.put("app_version", item.appVersion);
        values.put("app_icon", item.iconPath);
        values.put("app_size", item.appSize);
        values.put("is_sleeping", item.isSleeping);

        // pkg_name is the primary key, so inserting a package already stored replaces its whole
        // row instead of failing. For example, inserting the same package twice leaves one row
        // holding the second call's values.
        db.insertWithOnConflict("sleeping_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean removeApp(String packageName) {
        Log.d("remove>>>", "adapter ="+packageName);

        int value = this.getWritableDatabase().delete("sleeping_app", "pkg_name= ?", new String[]{String.valueOf(packageName)});
        // delete returns the count of rows removed. With pkg_name as the primary key that count is
        // 0 or 1, so true means the package was stored.
        return value > 0;
    }
}
