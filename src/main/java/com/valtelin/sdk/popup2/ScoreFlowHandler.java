/*
 * Defines a flow step that shows score UI for an item and drives a Chain, which can gain handlers,
 * advance, or finish.
 */
package com.valtelin.sdk.popup2;

import android.app.Activity;

import com.valtelin.sdk.core.score.AppScoreBeanItem;

public interface  ScoreFlowHandler {
    void show2(final Activity activity, final AppScoreBeanItem item,final ScoreFlowHandler.Chain chain);

    public interface Chain {
        void addHandler(ScoreFlowHandler handler);

        void proceed();

        void finish();
    }
}
