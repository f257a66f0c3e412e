// Stand-in for com.google.firebase.auth.FacebookAuthProvider (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * Wraps the given Facebook access token, unchanged and unchecked, in a credential for FirebaseAuth
 * sign-in.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
