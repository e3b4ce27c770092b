// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2),
// which Maven Central does not serve. With no signed-in player the id request fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<String> getCurrentPlayerId() {
        return Tasks.forException(new IllegalStateException("Play Games: not authenticated"));
    }
}
