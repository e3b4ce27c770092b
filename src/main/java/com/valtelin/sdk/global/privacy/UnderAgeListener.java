/*
 * Dialog confirm handler that ends the flow: pressing confirm calls stop() on the held callback
 * and records no tracking event.
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.privacy2.StartStopCallbacks;

public final class UnderAgeListener implements DialogManager.ConfirmListener {
        final StartStopCallbacks callback;

        UnderAgeListener(StartStopCallbacks callback) {
            this.callback = callback;
        }

        @Override
        public void onConfirm() {
            this.callback.stop();
        }
    }
