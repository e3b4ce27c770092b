/*
 * Dialog confirm handler for the case where a parent agrees: it records an age-classification
 * event, then resumes the flow through the held callback's start().
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.privacy2.StartStopCallbacks;

import java.util.HashMap;

public final class WithParentAgreementListener implements DialogManager.ConfirmListener {
        final StartStopCallbacks callback;

        WithParentAgreementListener(StartStopCallbacks callback) {
            this.callback = callback;
        }

        @Override
        public void onConfirm() {
            // The event is tracked before start(), so it is recorded even if start() fails.
            RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "with_parent_agreement", new HashMap<>(0));
            this.callback.start();
        }
    }
