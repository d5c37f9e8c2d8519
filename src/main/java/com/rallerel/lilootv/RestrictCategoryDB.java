/*
 * Keeps a SQLite table "restricted" that maps each category name, its primary key, to one key.
 * addCategory inserts or replaces, so adding the same category again overwrites its key.
 * checkCategory and verifyCategory both go through count, which queries the matching rows and
 * returns how many there are.
 */
package com.rallerel.lilootv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Installed restricted categories, each with the key that unlocks it.
 */
public class RestrictCategoryDB extends SQLiteOpenHelper {

    public RestrictCategoryDB(Context context) {
        // Version 1 of "restricted.db"; onCreate builds the table only when the database does not
        // exist yet.
        super(context, "restricted.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE restricted (category TEXT PRIMARY KEY, key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public boolean checkCategory(String category) {
        return count("category = ?", new String[]{category}) > 0;
    }

    public void addCategory(String category, String key) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("key", key);
        getWritableDatabase().insertWithOnConflict("restricted", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean verifyCategory(String category, String key) {
        // True only when the stored key equals the given key exactly; a category that was never
        // added gives false for every key.
        return count("category = ? AND key = ?", new String[]{category, key}) > 0;
    }

    private int count(String where, String[] args) {
        Cursor cursor = getReadableDatabase().query("restricted", new String[]{"category"}, where, args, null, null, null);
        // The row count is read and the cursor closed before returning, so each check releases its
        // cursor.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
