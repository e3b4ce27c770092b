/*
 * Defines each score plugin's range: from zero up to its own priority.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.score.ScorePlugin;

abstract class BaseScorePlugin implements ScorePlugin {
    public float getMaxScore() {
        return getPriority();
    }

    public float getMinScore() {
        return 0;
    }
}
