/*
 * Keeps blocked category names in three one-column tables in "categories.db", and every method
 * takes the table name from the caller. Because name is the primary key, a name appears at most
 * once per table.
 */
package com.rallerel.lilootv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The blocked category names: TV ("cattable"), movies ("movietable") and series ("seriestable").
 */
public class CatDatabase extends SQLiteOpenHelper {

    public CatDatabase(Context context) {
        super(context, "categories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created together when the database file is first made.
        for (String table : new String[]{"cattable", "movietable", "seriestable"})
            db.execSQL("CREATE TABLE " + table + " (name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public Vector<String> getCategoryData(String table) {
        Vector<String> names = new Vector<String>();
        // No ordering is requested, so the names come back in whatever order SQLite returns them.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"name"}, null, null, null, null, null);
        while (cursor.moveToNext())
            names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    public void insertCatData(String name, String table) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // CONFLICT_IGNORE makes blocking an already blocked name a silent no-op instead of an
        // error.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteCategory(String name, String table) {
        // Deleting a name that is not in the table removes nothing.
        getWritableDatabase().delete(table, "name = ?", new String[]{name});
    }
}
