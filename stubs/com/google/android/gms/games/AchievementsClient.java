// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2),
// which Maven Central does not serve. With no signed-in player there is no achievements screen,
// and unlocks and increments have no account to be recorded on.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new IllegalStateException("Play Games: not authenticated"));
    }

    public void increment(String id, int numSteps) {
    }

    public void unlock(String id) {
    }
}
