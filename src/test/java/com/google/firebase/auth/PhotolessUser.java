package com.google.firebase.auth;

import android.net.Uri;

/** A signed-in user whose account has no profile photo. */
public class PhotolessUser extends FirebaseUser {
    public PhotolessUser(String token) {
        super(token);
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }
}
