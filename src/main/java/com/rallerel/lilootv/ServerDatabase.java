/*
 * Stores portals in a SQLite table keyed by host, each row with a MAC and a last channel name. One
 * instance lives in a static field: createInstance must run before getInstance returns anything
 * but null. getServers reads the rows in rowid order and numbers them from 1. setLastPlayedChannel
 * writes through the active server held by StalkerThread.
 */
package com.rallerel.lilootv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The portals played from, each with its MAC and the last channel played on it.
 */
public class ServerDatabase extends SQLiteOpenHelper {
    private static ServerDatabase instance;

    private ServerDatabase(Context context) {
        super(context, "servers.db", null, 1);
    }

    public static void createInstance(Context context) {
        // Later calls are ignored, so the first context given wins; only its application context
        // is kept.
        if (instance == null)
            instance = new ServerDatabase(context.getApplicationContext());
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE servers (host TEXT PRIMARY KEY, mac TEXT, last_channel TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public Vector<Server> getServers() {
        Vector<Server> servers = new Vector<Server>();
        Cursor cursor = getReadableDatabase().query("servers", new String[]{"host", "mac"}, null, null, null, null, "rowid");
        while (cursor.moveToNext())
            servers.add(new Server(servers.size() + 1, cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return servers;
    }

    public void setLastPlayedChannel(String channelName) {
        Server server = StalkerThread.getActiveServer();
        if (server == null)
            return;
        ContentValues values = new ContentValues();
        values.put("host", server.getHost());
        values.put("mac", server.getMac());
        values.put("last_channel", channelName);
        // On an existing host SQLite's REPLACE deletes the old row and inserts a new one with a
        // new rowid, so that host moves later in getServers' order.
        getWritableDatabase().insertWithOnConflict("servers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
