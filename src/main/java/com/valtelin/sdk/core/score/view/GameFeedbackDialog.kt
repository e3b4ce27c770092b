/*
 * Shows a modal feedback form built from a ScoreViewModel, with a text box, selectable tag chips,
 * a character counter, a submit button and a close button. The constructor first inflates and
 * wires the views, then styles and fills them from uiConfig and showInfo. If that styling throws,
 * the failure is logged and reported, and show() does nothing. Tapping a tag adds or removes its
 * text in the input and records it in tagsRecorder, and every text change refreshes the counter.
 * Submitting non-empty text sends the text and the chosen tags through trackEvent, opens a success
 * dialog, clears the popup config and dismisses; closing only clears and dismisses.
 */
package com.valtelin.sdk.core.score.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.review.view.GameComplainDialog
import com.valtelin.sdk.core.review.view.TagContainerLayout
import com.valtelin.sdk.core.review.view.TagView
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.event.ScoreViewModel
import com.valtelin.sdk.popup2.PopupScoreManager

/**
 * scoreStar is passed unchanged as the "score" field of the submit event; dialogParams may be
 * null, in which case every config lookup falls back to its default or an empty string.
 */
class GameFeedbackDialog(
    val activity: Activity,
    val dialogParams: ScoreViewModel?,
    private val scoreStar: String?
) : BaseDialog(activity),
    View.OnClickListener,
    TextWatcher,
    TagView.OnTagClickListener {

    private var complainLayout: View? = null
    /**
     * Declared lateinit because initView assigns it, and both background setters dereference it
     * directly, so initView must run before initData.
     */
    private lateinit var complainLayoutMaterialImg: ImageView

    private var complainBtn: TextView? = null
    private var imageClose: ImageView? = null
    private var complainContent: EditText? = null

    private var customTagsLayout: TagContainerLayout? = null

    private var limitView: TextView? = null
    private var complainHeadView: TextView? = null
    private var tvInputEmptyTip: TextView? = null
    /**
     * Maps a tag's position in customTagsLayout to its text while that tag is selected; onTagClick
     * adds and removes entries, and onClick reads them to build the event fields.
     */
    private var tagsRecorder: MutableMap<Int, String> = HashMap()

    /**
     * Colour of the count in the limit view once the length reaches MAX_NUM; normalColor is used
     * below that.
     */
    private var highlightColor = Color.RED

    private var normalColor = Color.BLACK

    /**
     * Set only when initData throws; show() checks it so a half-styled dialog is never displayed.
     */
    private var isInitDataError:Boolean = false

    companion object {
        /**
         * Serves as the "/200" denominator in the counter and as the length at which the count
         * switches to highlightColor; nothing in this class stops longer input.
         */
        private const val MAX_NUM = 200
        const val TAG: String = "GameFeedbackDialog"
    }

    init {
        setHardwareAccelerated()
        setCanceledOnTouchOutside(false)
        // initView has to come first because initData styles the views it looks up. Any exception
        // from initData, for example Color.parseColor rejecting a malformed colour string, is
        // caught and reported as a "complain_log" failure instead of propagating out of the
        // constructor.
        initView()

        try{
            initData()
        }catch(e:Exception){
            isInitDataError = true
            LogHelper.e(TAG,"initData error: ${e.message}")
            PopupScoreManager.trackFailure(dialogParams,"complain_log",e.message?:"")
            e.printStackTrace()
        }
    }

    /**
     * Maps a config font size to a dimen resource name by halving it with integer division: 28
     * gives "g1_sp_14", 27 gives "g1_sp_13", and a missing size (0) gives "g1_sp_0".
     */
    private fun getFontDimenId(dimen: Int):String{
        return "g1_sp_" + dimen / 2
    }

    private fun initData() {
        val popupBgType = dialogParams?.uiConfig?.popupBgType
        // Any value other than "color", including null, takes the image path.
        if (popupBgType == "color") {
            setPopupBgColor()
        } else {
            setPopupBgImage()
        }

        val theme = dialogParams?.uiConfig?.theme
        // Any theme other than "dark", including null, gets the light styling.
        if (theme == "dark") {
            imageClose?.setImageResource(ResourceUtils.getDrawableId(context,"r1_sdk_review_dark_close"))
            complainContent?.setHintTextColor(Color.parseColor("#989898"))
            complainContent?.setTextColor(Color.parseColor("#474747"))
            complainContent?.background = activity.resources.getDrawable(ResourceUtils.getDrawableId(activity,"r1_sdk_feedback_input_dark_bg"))
            customTagsLayout?.setTagBackgroundColor(Color.parseColor("#dedede"))
            customTagsLayout?.setTagBorderColor(Color.parseColor("#00000000"))
            customTagsLayout?.setTagTextColor(Color.parseColor("#474747"))
            customTagsLayout?.setSelectedTagTextColor(Color.parseColor("#474747"))
            customTagsLayout?.setSelectedTagBackgroundColor(Color.parseColor("#888888"))
        } else {
            imageClose?.setImageResource(ResourceUtils.getDrawableId(context,"r1_sdk_review_light_close"))
            complainContent?.setHintTextColor(Color.parseColor("#989898"))
            complainContent?.setTextColor(Color.parseColor("#474747"))
            complainContent?.background = activity.resources.getDrawable(ResourceUtils.getDrawableId(activity,"r1_feedback_input_light_bg"))
            customTagsLayout?.setTagBackgroundColor(Color.parseColor("#ffffff"))
            customTagsLayout?.setTagBorderColor(Color.parseColor("#00000000"))
            customTagsLayout?.setTagTextColor(Color.parseColor("#474747"))
            customTagsLayout?.setSelectedTagTextColor(Color.parseColor("#474747"))
            customTagsLayout?.setSelectedTagBackgroundColor(Color.parseColor("#C7C7C7"))
        }

        // Tag text size is fixed to the g1_sp_11 dimen and does not come from uiConfig.
        customTagsLayout?.setTagTextSize(activity.resources.getDimension(
            ResourceUtils.getDimenId(context, "g1_sp_11")
        ))

        if(dialogParams?.content?.badWord != null){
            customTagsLayout?.setTags(dialogParams?.content?.badWord!!)
        }


        // Runs after the colours, size and tags have been set so the rebuilt chips pick all of
        // them up.
        customTagsLayout?.updateTagStyle()

        // A missing or malformed title colour makes parseColor throw here, which sets
        // isInitDataError through the constructor's catch.
        complainHeadView?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupTitleColor))
        val popupTitleWeight = dialogParams?.uiConfig?.popupTitleWeight
        complainHeadView?.setTypeface(
            Typeface.defaultFromStyle(
                if (popupTitleWeight == "bold")
                    Typeface.BOLD else Typeface.NORMAL
            )
        )
        complainHeadView?.setText(
            dialogParams?.showInfo?.feedback ?: ""
        )

        complainHeadView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context,
                    getFontDimenId(dialogParams?.uiConfig?.popupTitleFont?.toInt() ?: 0)
                )
            ).toFloat()
        )

        complainContent?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        complainContent?.hint = dialogParams?.showInfo?.input_suggest ?:""
        complainBtn?.text = dialogParams?.showInfo?.submit_now?:""
        complainBtn?.setTextColor(
            Color.parseColor(
                dialogParams?.uiConfig?.popupPrimaryBtnColor?:"#ffffffff"
            )
        )

        // A missing button font size yields 0, which resolves to the "g1_sp_0" dimen.
        complainBtn?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            activity.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, getFontDimenId(dialogParams?.uiConfig?.popupPrimaryBtnFont?.toInt()?:0)))
                .toFloat()
        )

        // Only "color" and "image" change the button background; any other value keeps the
        // background from the layout.
        if(dialogParams?.uiConfig?.popupPrimaryBtnBgType == "color"){
            complainBtn?.setBackgroundColor(Color.parseColor(dialogParams?.uiConfig?.popupPrimaryBtnBgColor))
        }else if(dialogParams?.uiConfig?.popupPrimaryBtnBgType == "image"){
            // Glide loads the image asynchronously, so the button background changes only after
            // onResourceReady. A failed load leaves the layout background in place.
            Glide.with(activity).load(dialogParams?.uiConfig?.popupPrimaryBtnBgImage)
                .into(object : CustomTarget<Drawable?>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        complainBtn?.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    private fun initView() {
        setBackgroundAlpha(0.8f)

        // The view is inflated with a null parent and then set as the dialog's whole content.
        // Every id is looked up by name through ResourceUtils, so a name missing from the layout
        // leaves that field null and its later ?. calls do nothing.
        val view = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "r1_sdk_feedback_layout"), null)
        complainLayout =
            view.findViewById(ResourceUtils.getResourceId(context, "complain_layout"))

        complainLayoutMaterialImg =
            view.findViewById(ResourceUtils.getResourceId(context, "img_sdk_feedback_material"))

        complainBtn =
            view.findViewById(ResourceUtils.getResourceId(context, "btn_submit_complain"))
        imageClose =
            view.findViewById(ResourceUtils.getResourceId(context, "review_close"))
        complainContent =
            view.findViewById(ResourceUtils.getResourceId(context, "et_complain_content"))
        limitView =
            view.findViewById(ResourceUtils.getResourceId(context, "limit_num_view"))
        complainHeadView =
            view.findViewById(ResourceUtils.getResourceId(context, "tv_complain_text"))
        tvInputEmptyTip =
            view.findViewById(ResourceUtils.getResourceId(context, "tv_input_empty_tip"))

        customTagsLayout = view.findViewById(ResourceUtils.getResourceId(context, "complain_tag_group"))
        customTagsLayout?.setOnTagClickListener(this)

        complainContent?.addTextChangedListener(this)
        complainBtn?.setOnClickListener(this)
        imageClose?.setOnClickListener(this)

        this.setContentView(view)
    }

    private fun setHardwareAccelerated() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    private fun setPopupBgColor() {
        // The colour comes from config, or "#e9e9e7" when none is set. The material image view is
        // made visible and loaded with popupBgImage on top of that colour.
        complainLayout?.setBackgroundColor(
            Color.parseColor(dialogParams?.uiConfig?.popupBgColor?:"#e9e9e7")
        )
        complainLayoutMaterialImg.visibility = View.VISIBLE
        Glide.with(context)
            .load(dialogParams?.uiConfig?.popupBgImage)
            .into(complainLayoutMaterialImg)
    }

    private fun setPopupBgImage() {
        // Here the image becomes the layout background itself, applied once Glide finishes, and
        // the material image view is hidden.
        Glide.with(activity).load(dialogParams?.uiConfig?.popupBgImage?:"")
            .into(object : CustomTarget<Drawable?>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?
                ) {
                    complainLayout?.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        complainLayoutMaterialImg.visibility = View.GONE
    }

    private fun showGameReviewResultDialog(activity: Activity, msg: String?) {

        // The success dialog is created with the caller's activity and styled by the same theme
        // rule as this dialog: "dark" gives white text, anything else gives "#474747".
        val dialog = GameFeedbackSucDialog(activity)
        dialog.setMsg(msg)

        val theme = dialogParams?.uiConfig?.theme
        if (theme == "dark") {
            dialog.setMsgColor(Color.WHITE)
            dialog.setBackgroundResource(ResourceUtils.getDrawableId(activity,"r1_sdk_feedback_success_dark_bg"))
        } else {
            dialog.setMsgColor(Color.parseColor("#474747"))
            dialog.setBackgroundResource(ResourceUtils.getDrawableId(activity,"r1_sdk_feedback_success_light_bg"))
        }
        dialog.showDialog()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Fires on typing and also on the setText calls in onTagClick. Worked example: at 57
     * characters the label is "57/200" and its first two characters get normalColor. At 250
     * characters the label is "250/200" and its first three characters get highlightColor. At 150
     * characters offset stays 1, so only the first character is coloured.
     */
    override fun afterTextChanged(s: Editable?) {
        LogHelper.i(TAG,s.toString())
        // The empty-input tip is only hidden here. It is shown again only when a submit is
        // attempted with empty text.
        if ((s?.length?:0) > 0) {
            tvInputEmptyTip?.visibility = View.GONE
        }
        val curLength = s?.length ?: 0
        val strLimit = StringBuilder().append(curLength).append("/$MAX_NUM").toString()
        var color = 0
        var offset = 1
        if (curLength >= MAX_NUM) {
            color = highlightColor
            offset = 3
        } else if (curLength >= 0) {
            if (curLength < 100) {
                offset = 2
            }
            color = normalColor
        }
        val spString = SpannableString(strLimit)
        spString.setSpan(ForegroundColorSpan(color), 0, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        limitView?.text = spString
    }

    override fun onClick(v: View?) {

        RiverDataMonitor.getInstance().trackViewClick(this,v)

        // Dialog clicks are sent to the monitor before either button is handled.
        if (v == complainBtn) {
            //提交反馈
            val complainContentStr: String = complainContent?.text.toString()
            tvInputEmptyTip?.visibility =
                if (TextUtils.isEmpty(complainContentStr)) View.VISIBLE else View.GONE

            var msg: String?
            if (TextUtils.isEmpty(complainContentStr)) {
                msg = dialogParams?.showInfo?.not_yet?: ""
                tvInputEmptyTip?.text = msg
                return
            } else {
                msg = dialogParams?.showInfo?.thanks_feedback?:""
                val params: MutableMap<String, Any?> = HashMap()
                params["button"] = "submit"
                params["msg"] = complainContentStr
                var tagBadWord: Int
                var tagStr: String

                // Keys and values come from the same entries, so the two strings stay aligned. For
                // tags 0 "slow" and 2 "ugly" the fields would be "0;2;" and "slow;ugly;", with
                // each item followed by ";". The order follows HashMap iteration, not the order in
                // which tags were tapped.
                val it: MutableIterator<Map.Entry<Int, String>> = tagsRecorder.entries.iterator()
                val inputTag = StringBuilder()
                val inputBadWord = StringBuilder()

                while (it.hasNext()) {
                    val entry = it.next()
                    tagBadWord = entry.key
                    tagStr = entry.value
                    inputTag.append("$tagBadWord;")
                    inputBadWord.append("$tagStr;")
                }
                params["tag"] = inputTag.toString()
                params["badWord"] = inputBadWord.toString()
                // The event is sent before the success dialog opens and before the popup config is
                // cleared and this dialog dismissed.
                trackEvent(params,scoreStar)
                showGameReviewResultDialog(activity, msg)
                PopupScoreManager.clearConfig(activity)
                dismiss()
            }

        } else if (v == imageClose) {
            // Closing sends no feedback event, but it clears the popup config just as a successful
            // submit does.
            PopupScoreManager.clearConfig(activity)
            dismiss()
        }

    }

    override fun onTagClick(position: Int, text: String?) {
        LogHelper.i(GameComplainDialog.TAG, "onTagClick:position$position -text:$text")
        // The tag's selection is toggled first, so isViewSelected below reports the state after
        // this tap.
        customTagsLayout?.toggleSelectTagView(position)
        try {
            val tagView = customTagsLayout?.getTagView(position)
            val inputText = complainContent?.text
            var strBuilder = StringBuilder(inputText)
            if (tagView?.isViewSelected == true) {
                // Selecting a tag appends its text to whatever is already typed, with no
                // separator.
                strBuilder.append(text)
                tagsRecorder[position] = text ?: ""
            } else {
                LogHelper.i(GameComplainDialog.TAG, "tagText:$text")
                //可以移除指定文案
                strBuilder = StringBuilder(Regex(Regex.escape(text!!)).replace(strBuilder.toString(), ""))
                tagsRecorder.remove(position)
            }

            // setText runs afterTextChanged, so the counter updates, and the cursor is then moved
            // to the end of the new text.
            complainContent?.setText(strBuilder)
            complainContent?.setSelection(strBuilder.length)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSelectedTagDrag(position: Int, text: String?) {
    }

    override fun onTagCrossClick(position: Int) {
    }

    override fun onTagLongClick(position: Int, text: String?) {
    }

    override fun show() {

        // Skips showing the dialog when initData failed, so the caller gets no dialog and no
        // exception.
        if (this.isInitDataError) return

        super.show()
    }

    /**
     * Adds the event name, value, action ids and score to the caller's map, which changes that
     * map, and then sends it as "complain_log" under "custom_sdk_ui". The call from onClick passes
     * the constructor's scoreStar, which may be null.
     */
    fun trackEvent(extra: MutableMap<String, Any?>, scoreStar: String? = "") {
        extra["eventName"] = dialogParams?.eventName ?: ""
        extra["eventValue"] = dialogParams?.eventValue ?: ""
        extra["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        extra["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        extra["score"] = scoreStar
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "complain_log",
            extra
        )
    }
}
