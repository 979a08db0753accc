/*
 * Stand-in for Firebase's FirebaseInstanceId: the real token comes only from Google's servers,
 * which no machine here reaches. It issues a random token once per install and keeps it in its own
 * preferences file. Until FirebaseInstanceIdService has given it the app's context, getToken()
 * gives null, as the real one does before a token exists.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private Context context;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
