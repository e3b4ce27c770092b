/*
 * Shows the score dialog only once its image has loaded, by calling show on the dialog it was
 * built with.
 */
package com.valtelin.sdk.popup2;

import com.valtelin.sdk.core.score.view.PopupScoreDialog;

public final class PopupLoadedListener implements PopupScoreDialog.ImageLoaderListener {
    final PopupScoreDialog dialog;

    PopupLoadedListener( PopupScoreDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void loaded() {
        this.dialog.show();
    }
}
