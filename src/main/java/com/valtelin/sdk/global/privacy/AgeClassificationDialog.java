/*
 * Runs an age gate for a valid activity. It records a UI show, then opens a dialog with three
 * radio options and routes the checked one. The under-age choice opens a notice whose confirm
 * reports onAgeRestricted. The parent choice opens a second dialog whose confirm reports
 * onAgeAllowed and whose cancel reports onAgeRestricted. The adult choice calls onAgeAllowed at
 * once. Each selection is tracked under one event name with one of the three type strings.
 */
package com.valtelin.sdk.global.privacy;

import android.app.Activity;
import android.widget.RadioGroup;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.dialog.AgreementDialogHelper;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.privacy.AgeSelectionCallback;

import java.util.HashMap;

import kotlin.Unit;

/**
 * 年龄分类弹窗
 *
 */
public final class AgeClassificationDialog {

  /**
   * These type strings are sent with the custom_age_classification event, and exactly one is
   * chosen per selection.
   */
  private final String underRequiredAgeValue = "under_required_age";
  private final String needParentAgreementAgeValue = "need_parent_agreement_age";
  private final String adultAgeValue = "adult_age";

  private final Activity activity;
  private final AgeSelectionCallback callback;

  public AgeClassificationDialog(Activity activity, AgeSelectionCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  /**
   * 展示弹窗
   */
  public final void show() {
    if (ActivityUtils.isActivityValid(activity)) {
      // The dialog object itself is passed as the tracked UI, and nothing is recorded when the
      // activity fails the validity check.
      RiverDataMonitor.getInstance().trackUIShow(this);
      showAgeOptions(activity);
    }
  }

  /**
   * 展示3个年龄选项
   */
  private void showAgeOptions(Activity activity) {
    AgreementDialogHelper.ErrorDialogHelper.show(activity, (RadioGroup group) -> {
      // This starts as the adult value, so if no listed button matches the checked id (RadioGroup
      // returns -1 when none is checked) the event is still tracked as adult, yet no callback
      // fires.
      String type = adultAgeValue;
      int checkedId = group.getCheckedRadioButtonId();

      // Ids are resolved by resource name at runtime, so an id the layout lacks never matches any
      // branch.
      if (checkedId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
        // 未达到要求年龄
        showUnderAgeDialog(activity, callback);
        type = underRequiredAgeValue;
      } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
        // 需要家长同意
        showParentAgreementDialog(activity, callback);
        type = needParentAgreementAgeValue;
      } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_above_age")) {
        // 已成年
        callback.onAgeAllowed();
        type = adultAgeValue;
      }

      // This is sent after the branch has already opened any follow-up dialog; the
      // parent-agreement listeners later send a second event under the same name.
      RiverDataMonitor.getInstance().trackEvent("custom_age_classification", type, new HashMap(0));
      // The lambda implements a Kotlin function type, so it has to return Unit.INSTANCE.
      return Unit.INSTANCE;
    });
  }

  /**
   * 展示选择了未达要求年龄选项后的弹窗
   */
  private void showUnderAgeDialog(Activity activity, AgeSelectionCallback callback)  {
    // This path tracks no event of its own beyond the one sent by the selection handler.
    AgreementDialogHelper.ErrorDialogHelper.show(activity, new UnderAgeConfirmListener(callback));
  }

  /**
   * 展示选择了需要家长同意选项后的弹窗
   */
  private void showParentAgreementDialog(Activity activity, AgeSelectionCallback callback) {
    // Both listeners hold the same callback: the confirm path reports allowed and the cancel path
    // reports restricted.
    AgreementDialogHelper.ErrorDialogHelper.show(activity, new ParentAgreementConfirmListener(callback),
        new ParentAgreementCancelListener(callback));
  }

}
