/*
 * Builds and shows the SDK's modal dialogs for one CommonDialog2 implementation: a
 * notification-permission prompt, the user-info, age and parental-consent prompts, purchase
 * errors, the review flow, resupply, privacy refusal and custom link dialogs. Each show method
 * returns early on a null activity where that parameter is nullable, sets up a fresh CommonDialog
 * with chained setters and ends with show(). Button taps go to small nested listener classes. Each
 * listener holds the dialog it must dismiss and, where needed, the caller's callback, which it
 * invokes before dismissing. The push and score dialogs report display and button events to
 * RiverDataMonitor through private track helpers, which the nested listeners reach through an
 * owner reference.
 */
package com.valtelin.sdk.global.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.customdialog.model.DialogParams as CustomDialogParams
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog
import com.valtelin.sdk.core.review.GameComplainStyleData
import com.valtelin.sdk.core.review.GameReviewManager
import com.valtelin.sdk.core.review.view.DialogParams as ReviewDialogParams
import com.valtelin.sdk.core.review.view.GameComplainDialog
import com.valtelin.sdk.customdialog.DialogActionListener
import com.valtelin.sdk.dialog4.CommonDialog2
import com.valtelin.sdk.dialog4.DialogManager.CancelListener
import com.valtelin.sdk.dialog4.DialogManager.ConfirmListener
import com.valtelin.sdk.global.customdialog.GlobalCustomDialog
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.helper.NotificationPermissionUtils
import com.valtelin.sdk.util.BitmapUtil
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.PackageUtils
import com.valtelin.sdk.util.StringUtils
import java.util.HashMap

/**
 * Holds no state apart from the constant tag; each show call creates its own dialog and listeners,
 * so nothing is shared between calls beyond what those listeners capture.
 */
class GlobalCommonDialogV2: CommonDialog2 {

  companion object {
    const val TAG = "GlobalCommonDialogV2"
  }

  /**
   * Confirm-only prompt with the close button hidden, so the confirm button is the only exit this
   * code offers; it opens the user-info page and then dismisses.
   */
  override fun showWriteUserInfoDialog2(activity: Activity?) {
    activity?.let {
      // The dialog is created before its listener so the listener can be given this same instance
      // to dismiss after opening the page.
      val writeUserInfoPageDialog = CommonDialog(activity)
      writeUserInfoPageDialog.setTag("writeUserInfoPageDialog")
      writeUserInfoPageDialog.setShowCloseBtn(false)
          .setTitleBold(true)
          .setMessageGravity(DialogParams.TextGravity.START)
          .setMessageLineSpacing(8f)
          .setTitleContent(ResourceUtils.getString(activity, "g1_sdk_tip"))
          .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))
          .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
          .setConfirmContent(ResourceUtils.getString(activity,"g1_sdk_write"))
          .setConfirmListener(WriteUserInfoConfirmListener(activity, writeUserInfoPageDialog))
          .show()
    }
  }

  /**
   * Confirming requests notification permission and cancelling only closes the dialog; the display
   * and each button outcome are recorded as push_dialog events.
   */
  override fun showPermissionDialog2(activity: Activity?) {
    if (activity == null) {
      return
    }

    val pushPermissionDialog = CommonDialog(activity)
    pushPermissionDialog.setTag("pushPermissionDialog")
    pushPermissionDialog.setIconResId(ResourceUtils.getDrawableId(activity, "g1_sdk_notice_icon"))
      .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content"))
      .setButtonStyle(DialogParams.ButtonStyle.BOTH)
      .setConfirmContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_notice_permission_dialog_open_btn_text"
        )
      )
      .setCancelContent(ResourceUtils.getString(activity, "r1_user_cancel"))
      .setConfirmListener(PushPermissionConfirmListener(activity, pushPermissionDialog, this))
      .setCancelListener(PushPermissionCancelListener(pushPermissionDialog, this))
      .show()
    // Logged after show(), so "display" is recorded once per call, and later one of "confirm" or
    // "cancel" follows when a button is tapped.
    trackPushDialogEvent("display")
  }

  /**
   * Message dialog with a close button and a confirm button that only dismisses.
   */
  override fun showReviewResultDialog(activity: Activity?, msg: String) {
    if (activity == null) {
      return
    }
    val gameReviewResultDialog = CommonDialog(activity)
    gameReviewResultDialog.setShowCloseBtn(true)
      .setMessageContent(msg)
      .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
      .setConfirmListener(ReviewResultConfirmListener(gameReviewResultDialog))
      .show()
  }

  /**
   * Confirm-only dialog without a close button; ConfirmOnlyListener forwards the tap to
   * confirmListener and, unlike the other listeners here, never calls dismiss.
   */
  override fun showConfirmTextDialog(
    activity: Activity?,
    title: String,
    content: String,
    confirmText: String,
    confirmListener: ConfirmListener?
  ) {
    activity ?: return
    val dialog = CommonDialog(activity)
    dialog.setShowCloseBtn(false)
        .setTitleBold(true)
        .setTitleContent(title)
        .setMessageContent(content)
        .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
        .setConfirmContent(confirmText)
        .setConfirmListener(ConfirmOnlyListener(confirmListener))
        .show()
  }

  /**
   * Nothing is shown when activity is null or fails CommonUtils.isValidActivity. An empty
   * params.title falls back to the r1_purchase_fail string, and a null or blank buttonText becomes
   * an empty string, so the confirm text passed on is never null.
   */
  override fun showPurchaseErrorTip(
    activity: Activity?,
    params: PurchaseErrorTipDialog.DialogParams2
  ) {
      if (activity == null || !CommonUtils.isValidActivity(activity)) {
      return
    }
    val purchaseDialog = CommonDialog(activity)
    purchaseDialog.setShowCloseBtn(true)
        .setTitleBold(true)
        .setTitleColor(ResourceUtils.getColor(activity, "g1_sdk_danger_color"))
        .setTitleContent(if (TextUtils.isEmpty(params.title)) ResourceUtils.getString(activity, "r1_purchase_fail") else params.title)
        .setMessageContent(params.text)
        .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
        .setConfirmContent(if (params.buttonText.isNullOrBlank()) "" else params.buttonText)
        .setConfirmListener(PurchaseErrorConfirmListener(purchaseDialog))
      .show()
  }

  /**
   * Takes a Context instead of an Activity; the layout is inflated without a parent, given the
   * message text and the open-settings icon, and then set as the dialog's custom content instead
   * of a plain message.
   */
  override fun showPurchaseTipDialog(
    context: Context?,
    themeColor: Int,
    type: PurchaseErrorTipDialog.Type,
    text: String,
    buttonText: String
  ) {
    context ?: return
    val dialogView = LayoutInflater.from(context).inflate(
      ResourceUtils.getLayoutId(context, "g1_sdk_dialog_lack_permission_layout"), null
    )
    val tvDesc = dialogView.findViewById<TextView>(
      ResourceUtils.getResourceId(context, "tv_sdk_dialog_message")
    )
    val ivIcon: ImageView = dialogView.findViewById(
      ResourceUtils.getResourceId(context, "iv_sdk_dialog_icon")
    )
    tvDesc.text = text
    ivIcon.setImageResource(ResourceUtils.getDrawableId(context, "r1_sdk_open_setting"))
    val purchaseDialog = CommonDialog(context)
    purchaseDialog.setTag("showLackPermissionDialog")
    // The title is always the purchase-failure string; only the message and button text come from
    // the caller, while type decides in LackPermissionConfirmListener whether confirming also
    // opens store settings.
    purchaseDialog.setShowCloseBtn(true)
        .setTitleBold(true)
        .setCustomContentView(dialogView)
        .setTitleColor(ResourceUtils.getColor(context, "g1_sdk_danger_color"))
        .setTitleContent(ResourceUtils.getString(context, "r1_purchase_fail"))
        .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
        .setConfirmContent(buttonText)
        .setConfirmListener(LackPermissionConfirmListener(type, context, purchaseDialog))
        .show()
  }

  /**
   * Rating prompt built from reviewParams.showInfo: confirm, labelled with the encourage text,
   * leads to the app store; cancel, labelled with need_bad, leads to a complaint dialog or a
   * feedback link; close only records the close.
   */
  override fun showReviewDialog(activity: Activity?, reviewParams: ReviewDialogParams) {
    if (activity == null) {
      return
    }
    val reviewDialog = CommonDialog(activity)
    reviewDialog.setShowCloseBtn(true)
      .setIconDrawable(BitmapUtil.getAppIcon(activity, activity.packageName))
      .setMessageContent(reviewParams.showInfo.how_to_evaluate)
      .setButtonStyle(DialogParams.ButtonStyle.BOTH)
      .setCancelContent(reviewParams.showInfo.need_bad)
      .setCloseListener(object : DialogParams.CloseListener {
        // Closing records a "close" score event and clears the local review config through
        // GameReviewManager, as the store path does.
        override fun onClose() {
          trackScoreDialogEvent("close", reviewParams)
          GameReviewManager.getInstance().removeLocalConfig(activity)
        }
      })
      .setCancelListener(
        ReviewCancelListener(
          reviewParams,
          this,
          activity,
          reviewDialog
        )
      )
      .setConfirmContent(reviewParams.showInfo.encourage)
      .setConfirmListener(
        ReviewStoreConfirmListener(
          activity,
          this,
          reviewParams,
          reviewDialog
        )
      )
      .show()
    // Both the event log and the manager report run after show(), once per call, and carry the
    // same eventName and eventValue that the later button events include.
    trackScoreDialogEvent("display", reviewParams)
    GameReviewManager.getInstance().reportReviewDialogShow(activity, reviewParams.eventName, reviewParams.eventValue)
  }

    /**
     * 暂无评论弹窗
     */
  override fun showReviewEmptyDialog(activity: Activity?, msg: String) {
    if (activity == null) {
      return
    }
    val gameReviewEmptyDialog = CommonDialog(activity)
    gameReviewEmptyDialog.setShowCloseBtn(true)
      .setMessageContent(msg)
      .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
      .setConfirmListener(EmptyReviewConfirmListener(gameReviewEmptyDialog))
      .show()
  }

    /**
     * 查看未补发的商品信息
     */
  override fun showResupplyDialog(
    activity: Activity?, contentResId: Int, confirmTextResId: Int,
    cancelTextResId: Int, listener: DialogCallback?
  ) {
    if (activity == null) {
      return
    }
    val resupplyDialog = CommonDialog(activity)
    resupplyDialog.setShowCloseBtn(true)
      .setMessageContent(getTextByResId(activity, contentResId) ?: "")
      .setButtonStyle(
        if (cancelTextResId == -1)
          DialogParams.ButtonStyle.ONLY_CONFIRM
        else
          DialogParams.ButtonStyle.BOTH
      )
      .setConfirmContent(getTextByResId(activity, confirmTextResId) ?: "")
      .setConfirmListener(ConfirmForwardListener(listener))
      .setCancelContent(getTextByResId(activity, cancelTextResId) ?: "")
      .setCancelListener(ResupplyCancelListener(resupplyDialog))
      .show()
  }

  /**
   * Delegates to GlobalCustomDialog and wraps action in OpenLinkListener so that link taps go to
   * the browser or the webview; callbackTag is passed through unchanged.
   */
  override fun showCustomDialog(
    activity: Activity?,
    dialogParams: CustomDialogParams,
    action: DialogActionListener?,
    callbackTag: String?
  ) {
    if (activity == null) {
      return
    }
    GlobalCustomDialog(activity, dialogParams).setOpenLinkAction(OpenLinkListener(action))
      .setCallbackTag(callbackTag)
      .setTag("prompt_user_dialog")
      .show()
  }

  /**
   * The confirm slot shows the cancel-button string and fires clickListener.onCancel, while the
   * cancel slot shows the confirm string and fires onConfirm, so each label matches the callback
   * it triggers. When StringUtils.isNotEmpty rejects content, the g1_sdk_refuse_privacy_tips
   * string is shown instead. Of the two setShowCloseBtn calls in the chain, the later one, false,
   * is applied last.
   */
  override fun showContentDialog(
    activity: Activity,
    content: String?,
    clickListener: DialogCallback?
  ) {
    val refusePrivacyDialog = CommonDialog(activity)
    refusePrivacyDialog.setShowCloseBtn(true)
      .setTitleBold(true)
      .setShowCloseBtn(false)
      .setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
      .setMessageContent(if (StringUtils.isNotEmpty(content)) content ?: "" else ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips"))
      .setMessageGravity(DialogParams.TextGravity.CENTER)
      .setButtonStyle(DialogParams.ButtonStyle.BOTH)
      .setConfirmContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_dialog_cancel_btn_text"
        )
      )
      .setCancelContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_dialog_confirm_btn_text"
        )
      )
      .setConfirmListener(RefusePrivacyConfirmListener(clickListener, refusePrivacyDialog))
      .setCancelListener(RefusePrivacyCancelListener(clickListener, refusePrivacyDialog))
      .show()
  }

  /**
   * Age dialog with three radio buttons from the age layout; updateAgeSelection sets all three
   * buttons on every change, and confirm hands the RadioGroup itself to confirmListener before
   * dismissing.
   */
  override fun showRadioDialog(activity: Activity?, confirmListener: (RadioGroup) -> Unit) {
    activity ?: return
    val dialogView = LayoutInflater.from(activity).inflate(
      ResourceUtils.getLayoutId(activity, "g1_sdk_dialog_age_layout"), null
    )
    val ageGroup = dialogView.findViewById<RadioGroup>(
      ResourceUtils.getResourceId(activity, "rg_age")
    )
    val underAge = dialogView.findViewById<RadioButton>(
      ResourceUtils.getResourceId(activity, "rb_under_age")
    )
    val betweenAge = dialogView.findViewById<RadioButton>(
      ResourceUtils.getResourceId(activity, "rb_between_age")
    )
    val aboveAge = dialogView.findViewById<RadioButton>(
      ResourceUtils.getResourceId(activity, "rb_above_age")
    )
    // Runs on every check change, passing the newly checked id.
    ageGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
      updateAgeSelection(activity, underAge, betweenAge, aboveAge, radioGroup, checkedId)
    }
    val ageDialog = CommonDialog(activity)
    ageDialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_select_age"))
      .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
      .setConfirmContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_dialog_confirm_btn_text"
        )
      )
      .setCustomContentView(dialogView)
      .setConfirmListener(AgeConfirmListener(confirmListener, ageGroup, ageDialog))
      .show()
  }

  /**
   * One-button notice; the caller's confirmListener runs first, then the dialog closes. The
   * activity is non-null here, so there is no guard.
   */
  override fun showConfirmDialog(activity: Activity, confirmListener: ConfirmListener?) {
    val underAgeDialog = CommonDialog(activity)
    underAgeDialog.setTitleContent(
      ResourceUtils.getString(
        activity,
        "g1_sdk_dialog_notice"
      )
    )
      .setMessageContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_cant_continue_game"
        )
      )
      .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
      .setConfirmContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_dialog_confirm_btn_text"
        )
      )
      .setConfirmListener(UnderAgeConfirmListener(confirmListener, underAgeDialog))
      .show()
  }

  /**
   * Yes/no notice: yes calls confirmListener and no calls cancelListener, each before dismissal; a
   * null listener reduces that tap to a plain dismissal.
   */
  override fun showConfirmCancelDialog(
    activity: Activity,
    confirmListener: ConfirmListener?,
    cancelListener: CancelListener?
  ) {
    val betweenAgeDialog = CommonDialog(activity)
    betweenAgeDialog.setTitleContent(
      ResourceUtils.getString(
        activity,
        "g1_sdk_dialog_notice"
      )
    )
      .setMessageContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_with_parents_agreement"
        )
      )
      .setButtonStyle(DialogParams.ButtonStyle.BOTH)
      .setConfirmContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_yes"
        )
      )
      .setConfirmListener(BetweenAgeConfirmListener(confirmListener, betweenAgeDialog))
      .setCancelContent(
        ResourceUtils.getString(
          activity,
          "g1_sdk_no"
        )
      )
      .setCancelListener(BetweenAgeCancelListener(cancelListener, betweenAgeDialog))
      .show()
  }


  /**
   * A nested rather than inner class, so it receives owner explicitly in order to call the private
   * trackPushDialogEvent of the instance that showed the dialog.
   */
  class PushPermissionConfirmListener(
    private val activity: Activity,
    private val permissionDialog: CommonDialog,
    private val owner: GlobalCommonDialogV2
  ): DialogParams.ConfirmListener {
    /**
     * Requests the permission, dismisses, then records "confirm"; the event is logged whatever the
     * permission result, which this listener never sees.
     */
    override fun onConfirm() {
      NotificationPermissionUtils.requestNotificationPermission(
        activity
      )
      permissionDialog.dismiss()
      owner.trackPushDialogEvent("confirm")
    }
  }

  class PushPermissionCancelListener(
    private val permissionDialog: CommonDialog,
    private val owner: GlobalCommonDialogV2
  ): DialogParams.CancelListener {
    override fun onCancel() {
      permissionDialog.dismiss()
      owner.trackPushDialogEvent("cancel")
    }
  }

  /**
   * Sends a push_dialog event under custom_sdk_ui with one key, "button", whose values in this
   * class are "display", "confirm" or "cancel".
   */
  private fun trackPushDialogEvent(button: String) {
    val map: MutableMap<String, Any> = HashMap()
    map["button"] = button
    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_dialog", map)
  }

  /**
   * Sends a score_dialog event under custom_sdk_ui. The map accepts nulls because eventName and
   * eventValue are put in as dialogParams holds them. The button values used in this class are
   * "display", "close", "complain" and "store".
   */
  private fun trackScoreDialogEvent(button: String, dialogParams: ReviewDialogParams) {
    val map: MutableMap<String, Any?> = HashMap()
    map["button"] = button
    map["eventName"] = dialogParams.eventName
    map["eventValue"] = dialogParams.eventValue
    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_dialog", map)
  }

  /**
   * Returns "" for the -1 sentinel without a lookup, the string for a valid id, and null after
   * logging when getString throws, for example for an id that is not a string resource; callers
   * turn null into "" with ?:.
   */
  private fun getTextByResId(activity: Activity, textResId: Int): String? {
      if (textResId == -1) {
          return ""
      }
      try {
          return activity.applicationContext.getString(textResId)
      } catch (e: Exception) {
          e.printStackTrace()
          LogHelper.w(TAG, "getTextByResId error = ${e.message}")
      }
      return null
  }

    /**
     * 开始跳转应用市场详情
     */
  private fun startMarketDetail(activity: Activity) {
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      val appPkgName = activity.packageName
      if (!TextUtils.isEmpty(appPkgName) && appPkgName.contains("onestore")) {
          // Only this branch reads configMap; the other branch needs nothing but the package name.
          val appId = SDKInformation.getInstance().configMap.getStringData("ONESTORE_APPID")
          // 跳转的时候需要用00替换OA
          val storeId = appId.replace("OA", "00")
          LogHelper.d(TAG, "appId:$appId --storeId:$storeId")
          intent.setData(Uri.parse("onestore://common/product/$storeId"))
      } else {
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
      }
      // resolveActivity returns null when no installed app handles the URI, and then nothing is
      // started and the user gets no feedback.
      if (intent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(intent)
      }
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
      LogHelper.e(TAG, "startMarketDetail error！！！")
    }
  }

  /**
   * Handles the bad-rating button. A badType of "1" records "complain" and opens a
   * GameComplainDialog restyled with this SDK's resources; any other value opens badUrl in a
   * browser session through the manager's reviewDialogListener, skipped when that listener is null
   * or the URL is empty, and logs no score event. The review dialog is dismissed in both branches.
   */
  class ReviewCancelListener(
    private val dialogParams: ReviewDialogParams,
    private val owner: GlobalCommonDialogV2,
    private val activity: Activity,
    private val reviewDialog: CommonDialog
  ): DialogParams.CancelListener {
    override fun onCancel() {
      if ("1" == dialogParams.content.badType) {
        // 投诉
        owner.trackScoreDialogEvent("complain", dialogParams)
        val complainDialog = GameComplainDialog(
          activity,
          dialogParams
        )
        // The arguments follow the order of GameComplainStyleData's constructor: four drawable
        // ids, then five colors.
        complainDialog.changeStyle(
          GameComplainStyleData(
            ResourceUtils.getDrawableId(activity,"g1_sdk_common_dialog_bg"),
            ResourceUtils.getDrawableId(activity,"g1_sdk_dialog_close"),
            ResourceUtils.getDrawableId(activity,"g1_sdk_btn_ripple_bg"),
            ResourceUtils.getDrawableId(activity,"g1_textview_border"),
            ResourceUtils.getColor(activity,"g1_sdk_text_color_config"),
            ResourceUtils.getColor(activity,"g1_sdk_main_color"),
            ResourceUtils.getColor(activity,"g1_sdk_block_bg_light_color_config"),
            ResourceUtils.getColor(activity,"g1_sdk_danger_color"),
            ResourceUtils.getColor(activity,"g1_sdk_place_holder_color_config")
          )
        )
        complainDialog.show()
      } else {
        // 跳转link
        val url = dialogParams.content.badUrl
        val reviewDialogListener =
          GameReviewManager.getInstance().reviewDialogListener
        if (reviewDialogListener != null && StringUtils.isNotEmpty(url)) {
          reviewDialogListener.openBrowserWithSession(activity, url)
        }
      }
      reviewDialog.dismiss()
    }
  }

  class ReviewStoreConfirmListener(
    private val activity: Activity,
    private val owner: GlobalCommonDialogV2,
    private val dialogParams: ReviewDialogParams,
    private val reviewDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    /**
     * Clears the local review config, logs "store" and launches the store page, then dismisses;
     * startMarketDetail catches its own errors, so dismiss still runs when the store cannot be
     * opened.
     */
    override fun onConfirm() {
      GameReviewManager.getInstance().removeLocalConfig(activity)
      // jump to store
      owner.trackScoreDialogEvent("store", dialogParams)
      owner.startMarketDetail(activity)
      reviewDialog.dismiss()
    }
  }


  class EmptyReviewConfirmListener(
    private val gameReviewEmptyDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      gameReviewEmptyDialog.dismiss()
    }
  }

  class ReviewResultConfirmListener(
    private val gameReviewResultDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      gameReviewResultDialog.dismiss()
    }
  }

  /**
   * The caller's callback runs before dismissal; with a null listener the tap only closes the
   * dialog.
   */
  class UnderAgeConfirmListener(
    private val confirmListener: ConfirmListener?,
    private val underAgeDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      confirmListener?.onConfirm()
      underAgeDialog.dismiss()
    }
  }

  /**
   * Same order as UnderAgeConfirmListener: the caller's callback first, then dismissal.
   */
  class BetweenAgeConfirmListener(
    private val confirmListener: ConfirmListener?,
    private val betweenAgeDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      confirmListener?.onConfirm()
      betweenAgeDialog.dismiss()
    }
  }

  /**
   * The caller's cancel callback runs before dismissal; if it is null, the tap only closes the
   * dialog.
   */
  class BetweenAgeCancelListener(
    private val cancelListener: CancelListener?,
    private val betweenAgeDialog: CommonDialog
  ): DialogParams.CancelListener {
    override fun onCancel() {
      cancelListener?.onCancel()
      betweenAgeDialog.dismiss()
    }
  }

  /**
   * Picks openBrowser or openWebview by useBrowser, passing true for both flags and null as the
   * webview's extra argument; with a null action the tap does nothing.
   */
  class OpenLinkListener(
    private val action: DialogActionListener?
  ): GlobalCustomDialog.OpenLinkAction {
    override fun openLink(activity: Activity, url: String, useBrowser: Boolean) {
      if (useBrowser) {
        action?.openBrowser(activity, url, true, true)
      } else {
        action?.openWebview(activity, url, true, true, null)
      }
    }
  }

  /**
   * Holds no dialog reference, so this listener never dismisses anything.
   */
  class ConfirmOnlyListener(private val confirmListener: ConfirmListener?): DialogParams.ConfirmListener {
    override fun onConfirm() {
      confirmListener?.onConfirm()
    }
  }

  /**
   * Attached to the confirm slot, which carries the cancel label, so it reports onCancel to the
   * caller before dismissing.
   */
  class RefusePrivacyConfirmListener(
    private val clickListener: DialogCallback?,
    private val refusePrivacyDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      clickListener?.onCancel()
      refusePrivacyDialog.dismiss()
    }
  }

  /**
   * Attached to the cancel slot, which carries the confirm label, so it reports onConfirm to the
   * caller before dismissing.
   */
  class RefusePrivacyCancelListener(
    private val clickListener: DialogCallback?,
    private val refusePrivacyDialog: CommonDialog
  ): DialogParams.CancelListener {
    override fun onCancel() {
      clickListener?.onConfirm()
      refusePrivacyDialog.dismiss()
    }
  }

  class PurchaseErrorConfirmListener(private val purchaseDialog: CommonDialog): DialogParams.ConfirmListener {
    override fun onConfirm() {
      purchaseDialog.dismiss()
    }
  }

  /**
   * Only dismisses; the caller's DialogCallback is not told about the cancel.
   */
  class ResupplyCancelListener(private val resupplyDialog: CommonDialog): DialogParams.CancelListener {
    override fun onCancel() {
      resupplyDialog.dismiss()
    }
  }

  /**
   * Holds no dialog reference, so confirming the resupply dialog only notifies listener and does
   * not dismiss.
   */
  class ConfirmForwardListener(private val listener: DialogCallback?): DialogParams.ConfirmListener {
    override fun onConfirm() {
      listener?.onConfirm()
    }
  }

  /**
   * Always dismisses; store settings for the package named in the call are opened first only when
   * type is GOOGLE_LACK_PERM and Build.MANUFACTURER equals the one brand string checked, compared
   * case-sensitively.
   */
  class LackPermissionConfirmListener(
    private val type: PurchaseErrorTipDialog.Type,
    private val context: Context,
    private val purchaseDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      if (type == PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM && "Xiaomi" == Build.MANUFACTURER) {
        PackageUtils.openStoreSettings(context, "com.android.vending")
      }
      purchaseDialog.dismiss()
    }
  }

  /**
   * Passes the RadioGroup itself rather than a checked id, so the callback sees the group as it is
   * when confirm is tapped; dismissal follows.
   */
  class AgeConfirmListener(
    private val confirmListener: ((RadioGroup) -> Unit)?,
    private val ageGroup: RadioGroup,
    private val ageDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      confirmListener?.invoke(ageGroup)
      ageDialog.dismiss()
    }
  }

  /**
   * Opens the write-user-info page through GlobalLoginManager before dismissing the prompt.
   */
  class WriteUserInfoConfirmListener(
    private val activity: Activity,
    private val writeUserInfoPageDialog: CommonDialog
  ): DialogParams.ConfirmListener {
    override fun onConfirm() {
      GlobalLoginManager.openWriteUserInfoPage(activity)
      writeUserInfoPageDialog.dismiss()
    }
  }

  /**
   * Looks up the two resource ids by name on each call and compares them with id. Any other id,
   * including the -1 that RadioGroup reports when its check is cleared, falls to the else branch
   * and checks aboveAge. Example: tapping rb_between_age gives an id equal to the second lookup,
   * so only betweenAge stays checked.
   */
  private fun updateAgeSelection(
    activity: Activity,
    underAge: RadioButton,
    betweenAge: RadioButton,
    aboveAge: RadioButton,
    group: RadioGroup,
    id: Int
  ) {
    when (id) {
      ResourceUtils.getResourceId(activity, "rb_under_age") -> {
        underAge.isChecked = true
        betweenAge.isChecked = false
        aboveAge.isChecked = false
      }

      ResourceUtils.getResourceId(activity, "rb_between_age") -> {
        underAge.isChecked = false
        betweenAge.isChecked = true
        aboveAge.isChecked = false
      }

      else -> {
        underAge.isChecked = false
        betweenAge.isChecked = false
        aboveAge.isChecked = true
      }
    }
  }
}
