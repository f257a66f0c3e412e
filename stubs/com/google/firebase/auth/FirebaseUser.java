// Stand-in for com.google.firebase.auth.FirebaseUser (see FirebaseAuth): uid, name and photo are
// derived from the access token that signed in.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String token) {
        uid = "fb" + Integer.toHexString(token.hashCode());
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return "Facebook " + uid;
    }

    public Uri getPhotoUrl() {
        return Uri.parse("https://graph.facebook.com/" + uid + "/picture");
    }
}
