/*
 * Dialog cancel handler for the case without parent agreement: it records an age-classification
 * event, then ends the flow through the held callback's stop().
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.privacy2.StartStopCallbacks;

import java.util.HashMap;

public final class WithoutParentAgreementListener implements DialogManager.CancelListener {
        final StartStopCallbacks callback;

        WithoutParentAgreementListener(StartStopCallbacks callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            // This uses the same event name as the agreement listener; only the second argument
            // tells the two outcomes apart.
            RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "without_parent_agreement", new HashMap<>(0));
            this.callback.stop();
        }
    }
