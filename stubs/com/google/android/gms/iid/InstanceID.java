/*
 * Stand-in for Google Play services' InstanceID (com.google.android.gms:play-services-iid is not
 * served here). Only the members the app calls: an id made once per install and kept.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREFS_FILE = "com.google.android.gms.iid.stand-in";
    private static final String KEY_ID = "id";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
