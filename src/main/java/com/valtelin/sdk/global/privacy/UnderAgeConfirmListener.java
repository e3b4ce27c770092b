/*
 * Ends the under-age path: confirming the notice reports onAgeRestricted, and unlike the
 * parent-agreement listeners it tracks no event.
 */
package com.valtelin.sdk.global.privacy;

import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.privacy.AgeSelectionCallback;

public final class UnderAgeConfirmListener implements AgreementDialogHelper.AgreementListener {

  final AgeSelectionCallback callback;

  UnderAgeConfirmListener(AgeSelectionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onConfirm() {
    callback.onAgeRestricted();
  }

}
