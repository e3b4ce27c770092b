/*
 * Runs one step of a score flow by building a PopupScoreDialog from an item's data and wiring the
 * dialog's callbacks to the chain passed into show2. The dialog appears only after its image
 * loads. The user's choice then either adds a follow-up handler and advances the chain, or ends
 * the chain.
 */
package com.valtelin.sdk.popup2;

import android.app.Activity;

import com.valtelin.sdk.core.score.AppScoreBeanItem;
import com.valtelin.sdk.core.score.view.PopupScoreDialog;
import com.valtelin.sdk.event.ScoreViewModel;

public final class PopupScoreHandler implements ScoreFlowHandler{
    private ScoreFlowHandler.Chain chain;

    /**
     * Static accessor the anonymous listener uses to read the handler's chain field at callback
     * time.
     */
    public static final ScoreFlowHandler.Chain getChain(PopupScoreHandler handler) {
        return handler.chain;
    }

    @Override
    public void show2(final Activity activity, final AppScoreBeanItem item, ScoreFlowHandler.Chain chain) {
        // Kept in a field, so callbacks that fire later use the chain from the latest show2 call.
        this.chain = chain;
        final PopupScoreDialog dialog = new PopupScoreDialog(activity, new ScoreViewModel(item, item.getShowInfo(), item.getUiConfig(), item.getEventName(), item.getEventValue(), item.getTcaActionId(), item.getActionCreateId()));
        // The listener is attached before loadData so that the loaded callback can find it;
        // nothing here calls show directly.
        dialog.setImageLoaderListener(new PopupLoadedListener(dialog));
        dialog.loadData();
        dialog.setOperationResultListener(new PopupScoreDialog.OperationResultListener() {
            @Override
            public void onConfirm( ScoreFlowHandler handler) {
                // The returned handler is added before proceeding, so proceed can reach it; a null
                // chain skips both steps.
                ScoreFlowHandler.Chain current = PopupScoreHandler.getChain(PopupScoreHandler.this);
                if (current != null) {
                    current.addHandler(handler);
                }

                current = PopupScoreHandler.getChain(PopupScoreHandler.this);
                if (current != null) {
                    current.proceed();
                }

            }

            @Override
            public void onCancel() {
                // Cancelling ends the whole chain without adding any handler.
                ScoreFlowHandler.Chain current = PopupScoreHandler.getChain(PopupScoreHandler.this);
                if (current != null) {
                    current.finish();
                }

            }
        });
    }

    public PopupScoreHandler() {
        super();
    }
}
