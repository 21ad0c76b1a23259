/*
 * Turns the device's APN content provider into calls on a bound service: a caller in the same
 * process casts the binder from onBind to LocalBinder and gets this instance from getService.
 * Lookups and name deletes match the name column through a "name=?" selection argument. addAPN
 * builds one insert from an ApnValues. setPreferredApn writes a row id under apn_id to the
 * preferapn URI. Apart from the binder, no state is kept between calls; each method goes straight
 * to the ContentResolver.
 */
package com.symbol.mxmf.csp.apnmngr;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony.Carriers;

/**
 * Local service that reads and writes the device's APN table through its ContentResolver.
 * GPRSMngrCSPService binds it in-process and calls it through ApnOperation.
 */
public class ApnMngrService extends Service {

    /**
     * setPreferredApn updates this URI with an id under APN_ID. The id should be one that addAPN
     * or getApnID returned.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String APN_ID = "apn_id";

    /** One APN's settings. A null field is not written. */
    public static class ApnValues {
        public String NAME;
        public String APN;
        public String USER;
        public String PASSWORD;
        public String PROXY;
        public String PORT;
        public String MMSPROXY;
        public String MMSPORT;
        public String SERVER;
        public String MMSC;
        public String TYPE;
        public String MCC;
        public String MNC;
    }

    public class LocalBinder extends Binder {
        public ApnMngrService getService() {
            return ApnMngrService.this;
        }
    }

    /**
     * One binder serves every bind, and getService always returns this same service. The cast to
     * LocalBinder works only for callers in this process.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The id of the APN with this name, or -1 if there is none. */
    public int getApnID(String name) {
        // Only _id is fetched. The name goes in as a selection argument, not into the SQL text, so
        // quotes in a name do no harm. No sort order is given, so with several rows of one name
        // the first row the provider returns wins.
        Cursor c = getContentResolver().query(Carriers.CONTENT_URI, new String[] {Carriers._ID},
                Carriers.NAME + "=?", new String[] {name}, null);
        // The ContentResolver can return a null cursor; that gives the same -1 as a name that is
        // not found.
        if (c == null) {
            return -1;
        }
        // The finally block closes the cursor even when getInt throws.
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Adds an APN; returns its new id, or -1. */
    public int addAPN(ApnValues apn) {
        // A field left null is left out of the insert, not written as null; an empty string is
        // still written as an empty value.
        ContentValues values = new ContentValues();
        put(values, Carriers.NAME, apn.NAME);
        put(values, Carriers.APN, apn.APN);
        put(values, Carriers.USER, apn.USER);
        put(values, Carriers.PASSWORD, apn.PASSWORD);
        put(values, Carriers.PROXY, apn.PROXY);
        put(values, Carriers.PORT, apn.PORT);
        put(values, Carriers.MMSPROXY, apn.MMSPROXY);
        put(values, Carriers.MMSPORT, apn.MMSPORT);
        put(values, Carriers.SERVER, apn.SERVER);
        put(values, Carriers.MMSC, apn.MMSC);
        put(values, Carriers.TYPE, apn.TYPE);
        put(values, Carriers.MCC, apn.MCC);
        put(values, Carriers.MNC, apn.MNC);
        Uri row = getContentResolver().insert(Carriers.CONTENT_URI, values);
        return row == null ? -1 : (int) ContentUris.parseId(row);
    }

    private static void put(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * Deletes through the row's own URI and returns the count removed; an unknown id gives 0.
     */
    public int deleteAPN(int id) {
        return getContentResolver().delete(ContentUris.withAppendedId(Carriers.CONTENT_URI, id), null, null);
    }

    /**
     * Every row with exactly this name is removed, so duplicates all go in one call.
     */
    public int deleteAPN(String name) {
        return getContentResolver().delete(Carriers.CONTENT_URI, Carriers.NAME + "=?", new String[] {name});
    }

    /**
     * A null selection removes every row. The preferred-APN setting is not touched here.
     */
    public int deleteAllAPN() {
        return getContentResolver().delete(Carriers.CONTENT_URI, null, null);
    }

    /** Makes the APN with this id the preferred one; true on success. */
    public boolean setPreferredApn(int id) {
        ContentValues values = new ContentValues();
        values.put(APN_ID, id);
        // Returns true only if the provider reports at least one updated row; a provider that
        // ignores the URI or the id returns 0, which gives false.
        return getContentResolver().update(PREFERRED_APN_URI, values, null, null) > 0;
    }
}
