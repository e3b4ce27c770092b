// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2),
// which Maven Central does not serve. Hands out the clients the SDK calls; with no Play Games
// service here, every client answers "not authenticated".
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    /**
     * The activity is unused here, while Play Games builds each client for the activity it is
     * given.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
