// Stand-in for com.google.firebase.auth.AuthCredential (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
