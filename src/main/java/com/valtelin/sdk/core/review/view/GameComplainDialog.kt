/*
 * Builds the complaint form in code rather than from a layout: a title with a close icon, a tag
 * row filled from the review config's bad words, a text box of at most 200 characters, a hidden
 * tip and a submit button. changeStyle can restyle it after construction. Tag clicks keep
 * selectedTags in step with each tag's selected state. Every button outcome (close, empty text,
 * submit) is reported through trackEvent together with the event that opened the review flow, and
 * only submit adds the text and the chosen tags.
 */
package com.valtelin.sdk.core.review.view

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.review.GameComplainStyleData
import com.valtelin.sdk.core.review.ReportConstantName
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.dialog4.DialogManager

/**
 * Complaint dialog of the review flow, opened when the player declines to rate and the review
 * config's badType is "1". The player picks tags from the config's bad words and types a text;
 * submit reports both as a "score_dialog" event and shows the thanks dialog. An empty text keeps
 * the dialog open with the "not yet" tip.
 */
class GameComplainDialog(
    private val activity: Activity,
    private val dialogParams: DialogParams
) : BaseDialog(activity), View.OnClickListener, TagView.OnTagClickListener {

    private val root: LinearLayout
    private val closeView: ImageView
    private val titleView: TextView
    private val tagsLayout: TagContainerLayout
    private val contentView: EditText
    private val tipView: TextView
    private val submitView: TextView

    /** Selected tag texts by position. */
    private val selectedTags = LinkedHashMap<Int, String>()

    init {
        setCanceledOnTouchOutside(false)
        val density = activity.resources.displayMetrics.density
        // Converts dp to pixels with rounding: at density 1.5, dp(20) is 20*1.5+0.5 = 30.5, stored
        // as 30.
        fun dp(v: Int) = (v * density + 0.5f).toInt()

        root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(dp(20), dp(12), dp(20), dp(20))

        val header = FrameLayout(activity)
        titleView = TextView(activity)
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 16f
        // Missing config texts become empty strings here and for the hint, submit label, tip and
        // thanks message.
        titleView.text = dialogParams.showInfo.suggest_grow ?: ""
        header.addView(titleView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        closeView = ImageView(activity)
        closeView.setOnClickListener(this)
        header.addView(closeView, FrameLayout.LayoutParams(dp(24), dp(24), Gravity.END or Gravity.CENTER_VERTICAL))
        root.addView(header, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        tagsLayout = TagContainerLayout(activity)
        tagsLayout.setOnTagClickListener(this)
        val badWords = dialogParams.content.badWord
        // Without bad words the tag area stays empty and no tag can be picked, so submit then
        // reports only the text.
        if (badWords != null) {
            tagsLayout.setTags(badWords)
        }
        root.addView(tagsLayout, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(12) })

        contentView = EditText(activity)
        contentView.hint = dialogParams.showInfo.input_suggest ?: ""
        contentView.gravity = Gravity.TOP or Gravity.START
        contentView.minLines = 4
        // Input is cut off at MAX_NUM characters, so the reported msg is at most 200 characters
        // long.
        contentView.filters = arrayOf(InputFilter.LengthFilter(MAX_NUM))
        contentView.setPadding(dp(8), dp(8), dp(8), dp(8))
        root.addView(contentView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(12) })

        tipView = TextView(activity)
        tipView.visibility = View.GONE
        root.addView(tipView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(4) })

        submitView = TextView(activity)
        submitView.gravity = Gravity.CENTER
        submitView.text = dialogParams.showInfo.smbmit ?: ""
        submitView.setPadding(dp(12), dp(10), dp(12), dp(10))
        submitView.setOnClickListener(this)
        root.addView(submitView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(16) })

        // Fixes the dialog width at 320 dp and lets the content decide the height.
        setContentView(root, ViewGroup.LayoutParams(dp(320), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Applies the host's look: backgrounds from drawable resources, colours for texts, selected
     * tags, the error tip and the hint.
     */
    fun changeStyle(style: GameComplainStyleData) {
        // A resource id of 0 means no resource, so each drawable is applied only when set and the
        // default look stays otherwise.
        if (style.backgroundRes != 0) {
            root.setBackgroundResource(style.backgroundRes)
        }
        if (style.closeRes != 0) {
            closeView.setImageResource(style.closeRes)
        }
        if (style.submitButtonRes != 0) {
            submitView.setBackgroundResource(style.submitButtonRes)
        }
        if (style.inputBorderRes != 0) {
            contentView.setBackgroundResource(style.inputBorderRes)
        } else {
            // Without a border resource, the input gets a 1 px outline in the hint colour so the
            // box stays visible.
            contentView.background = GradientDrawable().apply { setStroke(1, style.placeHolderColor) }
        }
        titleView.setTextColor(style.textColor)
        contentView.setTextColor(style.textColor)
        contentView.setHintTextColor(style.placeHolderColor)
        tipView.setTextColor(style.dangerColor)
        submitView.setTextColor(style.blockBackgroundColor)
        // Tags, like the submit text, use the block background colour; selected tags switch to the
        // main colour behind text in that same block colour.
        tagsLayout.setTagBackgroundColor(style.blockBackgroundColor)
        tagsLayout.setTagBorderColor(style.placeHolderColor)
        tagsLayout.setTagTextColor(style.textColor)
        tagsLayout.setSelectedTagBackgroundColor(style.mainColor)
        tagsLayout.setSelectedTagTextColor(style.blockBackgroundColor)
        // The setters above only store colours, so this call is needed to repaint the tags already
        // created in init.
        tagsLayout.updateTagStyle()
    }

    override fun onClick(v: View?) {
        // Every click is passed to the monitor before it is handled, including clicks that only
        // show the empty-text tip.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == closeView) {
            trackEvent(ReportConstantName.CLOSE, null)
            dismiss()
        } else if (v == submitView) {
            val text = contentView.text.toString()
            // Only a text with no characters counts as empty; spaces alone pass and are submitted.
            if (TextUtils.isEmpty(text)) {
                tipView.text = dialogParams.showInfo.not_yet ?: ""
                tipView.visibility = View.VISIBLE
                trackEvent(ReportConstantName.TEXT_EMPTY, null)
                // Returning here keeps the dialog open so the player can type and submit again.
                return
            }
            trackEvent(ReportConstantName.SUBMIT, text)
            DialogManager.INSTANCE.showReviewResultDialog(activity, dialogParams.showInfo.thanks ?: "")
            dismiss()
        }
    }

    override fun onTagClick(position: Int, text: String?) {
        LogHelper.i(TAG, "onTagClick:position$position -text:$text")
        // Toggle first, then read the new state, so the map always mirrors what the tag shows; a
        // second click on a tag removes it again.
        tagsLayout.toggleSelectTagView(position)
        if (tagsLayout.getTagView(position).isViewSelected) {
            selectedTags[position] = text ?: ""
        } else {
            selectedTags.remove(position)
        }
        tipView.visibility = View.GONE
    }

    override fun onTagLongClick(position: Int, text: String?) {
    }

    override fun onSelectedTagDrag(position: Int, text: String?) {
    }

    override fun onTagCrossClick(position: Int) {
    }

    /** Reports the button with the triggering event; submit also carries the text and tags. */
    private fun trackEvent(button: String, msg: String?) {
        val map: MutableMap<String, Any> = HashMap()
        map["button"] = button
        map["eventName"] = dialogParams.eventName ?: ""
        map["eventValue"] = dialogParams.eventValue ?: ""
        if (msg != null) {
            map["msg"] = msg
            // The map keeps click order, so choosing tag 3 then tag 1 sends tag "3;1;" with the
            // two texts in that order; with nothing chosen, both values are empty strings.
            map["tag"] = selectedTags.keys.joinToString("") { "$it;" }
            map["badWord"] = selectedTags.values.joinToString("") { "$it;" }
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_dialog", map)
    }

    companion object {
        const val TAG = "GameComplainDialog"
        private const val MAX_NUM = 200
    }
}
