// Stand-in for Google Play services sign-in (GoogleSignInApi). The sign-in screen belongs to the
// services app, which is not here: the Intent it answers with carries the server auth code under
// EXTRA_SERVER_AUTH_CODE, and no Intent, or one without it, is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
        Object options = client.getApiOptions(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API);
        if (options instanceof GoogleSignInOptions) {
            intent.putExtra("serverClientId", ((GoogleSignInOptions) options).getServerClientId());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        if (code == null) {
            return new GoogleSignInResult(null, Status.RESULT_SIGN_IN_FAILED);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(code), Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
