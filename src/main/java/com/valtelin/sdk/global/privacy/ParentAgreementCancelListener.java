/*
 * Handles refusal in the parent-agreement dialog: it tracks without_parent_agreement under the age
 * classification event, then reports onAgeRestricted to the callback.
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.privacy.AgeSelectionCallback;

import java.util.HashMap;

public final class ParentAgreementCancelListener implements AgreementDialogHelper.AgreementCancelListener {

  final AgeSelectionCallback callback;

  /**
   * The constructor is package-private, so only classes in this package, such as
   * AgeClassificationDialog, create this listener.
   */
  ParentAgreementCancelListener(AgeSelectionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onCancel() {
    RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "without_parent_agreement", new HashMap(0));
    callback.onAgeRestricted();
  }
}
