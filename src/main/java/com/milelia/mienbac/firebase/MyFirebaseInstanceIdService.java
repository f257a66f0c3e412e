/*
 * Adds nothing to the Firebase instance ID service base class.
 */
package com.milelia.mienbac.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
}
