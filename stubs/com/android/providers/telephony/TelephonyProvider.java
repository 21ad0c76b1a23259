/*
 * Stand-in for Android's telephony provider, the device's APN table, which Robolectric lacks.
 * Authority "telephony": carriers (all rows), carriers/# (one row) and carriers/preferapn (the
 * preferred APN's row; it is set by an update with the APN's id in "apn_id"). Backed by SQLite.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * No caller permission check is made here, unlike Android's TelephonyProvider, which throws
 * SecurityException on APN writes from callers without the needed permission; the tests get that
 * refusal from RefusingProvider.
 */
public class TelephonyProvider extends ContentProvider {

    private static final int CARRIERS = 1;
    private static final int CARRIER_ID = 2;
    private static final int PREFERAPN = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("telephony", "carriers", CARRIERS);
        MATCHER.addURI("telephony", "carriers/preferapn", PREFERAPN);
        MATCHER.addURI("telephony", "carriers/#", CARRIER_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " apn TEXT, user TEXT, password TEXT, proxy TEXT, port TEXT, mmsproxy TEXT,"
                        + " mmsport TEXT, server TEXT, mmsc TEXT, type TEXT, mcc TEXT, mnc TEXT)");
                db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CARRIERS:
                return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
            case CARRIER_ID:
                return db.query("carriers", projection, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
            case PREFERAPN:
                return db.query("carriers", projection, "_id IN (SELECT apn_id FROM preferapn)", null, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CARRIERS) {
            return null;
        }
        long id = mHelper.getWritableDatabase().insert("carriers", null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CARRIERS:
                return db.delete("carriers", selection, selectionArgs);
            case CARRIER_ID:
                return db.delete("carriers", "_id=?", new String[] {uri.getLastPathSegment()});
            default:
                return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != PREFERAPN || TextUtils.isEmpty(values.getAsString("apn_id"))) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("preferapn", null, null);
        db.insert("preferapn", null, values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike Android's provider, which returns the carrier MIME types for
        // these URIs.
        return null;
    }
}
