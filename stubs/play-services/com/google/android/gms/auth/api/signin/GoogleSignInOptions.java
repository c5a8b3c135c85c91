// Stand-in for Google Play services sign-in (GoogleSignInOptions): keeps what was asked for.
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<String>(), null);

    private final Set<String> requested;
    private final String serverClientId;

    private GoogleSignInOptions(Set<String> requested, String serverClientId) {
        this.requested = requested;
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private final Set<String> requested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requested = new LinkedHashSet<String>(options.requested);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            requested.add("email");
            return this;
        }

        public Builder requestProfile() {
            requested.add("profile");
            return this;
        }

        public Builder requestId() {
            requested.add("openid");
            return this;
        }

        public Builder requestIdToken(String clientId) {
            requested.add("idToken");
            // A different later client id replaces the earlier one here; Play services rejects the
            // mismatch.
            serverClientId = clientId;
            return this;
        }

        /**
         * forceCodeForRefreshToken is ignored here, unlike Play services.
         */
        public Builder requestServerAuthCode(String clientId, boolean forceCodeForRefreshToken) {
            requested.add("serverAuthCode");
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requested, serverClientId);
        }
    }
}
