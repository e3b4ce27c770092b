// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2),
// which Maven Central does not serve. No Play Games service is here, so the player is never
// signed in: the checks and sign-in answer "not authenticated" and server-side access fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<AuthenticationResult> signIn() {
        // No sign-in screen is shown here, unlike Play Games, whose signIn starts the interactive
        // sign-in flow.
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return Tasks.forException(new IllegalStateException("Play Games: not authenticated"));
    }
}
