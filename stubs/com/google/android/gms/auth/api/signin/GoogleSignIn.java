// Stand-in for Google sign-in: signs in the Google account that whoever plays Google put on the device, or fails when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {

    public interface SignInCallback {
        void onSignedIn(GoogleSignInAccount account);

        void onSignInFailed();
    }

    private static GoogleSignInAccount deviceAccount;

    /** The played service's side: the Google account on the device, or null for none. */
    public static void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    /** Answers on the caller's thread. */
    public static void signIn(Activity activity, SignInCallback callback) {
        if (deviceAccount == null) {
            callback.onSignInFailed();
        } else {
            callback.onSignedIn(deviceAccount);
        }
    }

    /** Nothing is kept between sign-ins, so there is nothing to clear. */
    public static void signOut() {
    }
}
