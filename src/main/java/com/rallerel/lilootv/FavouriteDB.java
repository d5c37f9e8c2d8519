/*
 * Keeps favourite channel ids in a single table of "favourites.db", with the id as primary key,
 * and reads them back ordered by rowid, which is insertion order. An id can therefore appear only
 * once, and adding it again keeps its first position.
 */
package com.rallerel.lilootv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The ids of the favourite channels, in the order they were added.
 */
public class FavouriteDB extends SQLiteOpenHelper {

    public FavouriteDB(Context context) {
        super(context, "favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (channel TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void addChannel(String channelId) {
        ContentValues values = new ContentValues();
        values.put("channel", channelId);
        // CONFLICT_IGNORE makes adding an existing favourite a silent no-op, so the original row
        // and its place in the order stay.
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeChannel(String channelId) {
        // Removing an id that is not stored removes nothing.
        getWritableDatabase().delete("favourites", "channel = ?", new String[]{channelId});
    }

    public Vector<String> allChannels() {
        Vector<String> ids = new Vector<String>();
        // Ordering by rowid returns ids in the order they were first inserted.
        Cursor cursor = getReadableDatabase().query("favourites", new String[]{"channel"}, null, null, null, null, "rowid");
        while (cursor.moveToNext())
            ids.add(cursor.getString(0));
        cursor.close();
        return ids;
    }
}
