/*
 * Handles consent in the parent-agreement dialog: it tracks with_parent_agreement under the age
 * classification event, then reports onAgeAllowed to the callback.
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.privacy.AgeSelectionCallback;

import java.util.HashMap;

public final class ParentAgreementConfirmListener implements AgreementDialogHelper.AgreementListener {

  final AgeSelectionCallback callback;

  /**
   * The constructor is package-private, so instances come only from this package, here from
   * AgeClassificationDialog.
   */
  ParentAgreementConfirmListener(AgeSelectionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onConfirm() {
    RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "with_parent_agreement", new HashMap(0));
    callback.onAgeAllowed();
  }

}
