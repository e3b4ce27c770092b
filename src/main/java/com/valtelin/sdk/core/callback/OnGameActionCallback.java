/*
 * Abstract StatusCallback subtype declaring one notification, fired when the game store opens.
 */
package com.valtelin.sdk.core.callback;

import com.valtelin.sdk.callback.StatusCallback;

public abstract class OnGameActionCallback extends StatusCallback {
    /**
     * 游戏打开商店页面
     */
    public abstract void onOpenGameStore();
}
