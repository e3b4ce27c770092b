/*
 * Shows a bottom-anchored, full-width share dialog whose row of buttons comes from thirdShareList
 * in the global settings loaded by UserInfoManager. The constructor does all setup in a fixed
 * order: window layout, content inflation, a horizontal RecyclerView, and then addShareBtn, which
 * needs rvShareList to be assigned already. Each list entry is normalised and turned into a button
 * by ShareButtonFactory, with a BottomShareCallback bound to this dialog. A missing, empty or
 * failing list is reported to the share listener with code 0 and a message map, and the dialog
 * then dismisses itself.
 */
package com.valtelin.sdk.global.share

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.global.share.btn.BaseShareButton
import com.valtelin.sdk.share.ShareButtonFactory
import com.valtelin.sdk.sharing.ShareParams
import com.valtelin.sdk.userinfo.UserInfoManager
import java.util.Locale

class BottomShareDialog(
    private val activity: Activity,
    private val dialogParams: ShareParams
) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "r1_sdk_share_dialog_style")) {
    /**
     * Nullable because the lookup may find nothing in the inflated layout, and every use goes
     * through a safe call.
     */
    private var rvShareList: RecyclerView? = null

    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(true)
        initWindow()

        val view = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_share_bottom_dialog"), null)

        setContentView(view)
        rvShareList = view.findViewById(ResourceUtils.getResourceId(context, "rv_share_list"))
        rvShareList?.layoutManager = LinearLayoutManager(
            activity, LinearLayoutManager.HORIZONTAL, false
        )
        addShareBtn()
    }

    private fun addShareBtn() {
        try {
            // Any exception from loading settings or building the adapter lands in the catch,
            // which takes the same empty-list path.
            val shareList = UserInfoManager.loadGlobalSettings(activity).thirdShareList
            LogHelper.d(TAG, "shareList: $shareList")
            if (shareList == null || shareList.isEmpty()) {
                handleListEmpty()
                return
            }

            rvShareList?.let {
                val adapter = ShareListAdapter(activity, shareList, dialogParams)
                it.adapter = adapter
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "addShareBtn: ${e.message}")
            handleListEmpty()
        }
    }

    private fun handleListEmpty() {
        LogHelper.e(TAG, "shareList is null or empty")
        val map = mutableMapOf<String, String>()
        map["msg"] = "This feature is not supported yet"
        // This runs from the constructor, so the listener is called and dismiss happens before the
        // caller can show the dialog.
        dialogParams.shareListener.finish(0, map)
        dismiss()
    }

    private fun initWindow() {
        getWindow()?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // On API 30 and above the window stops fitting system windows, so its content can
            // extend under the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                it.setDecorFitsSystemWindows(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window animation uses the same style resource that was passed as the dialog theme in
        // the constructor.
        getWindow()?.setWindowAnimations(ResourceUtils.getStyleId(context, "r1_sdk_share_dialog_style"))
    }

    inner class ShareListAdapter(
        private val activity: Activity, private val shareList: List<String>, private val dialogParams: ShareParams
    ) : RecyclerView.Adapter<ShareListAdapter.ShareViewHolder>() {
        override fun getItemCount(): Int {
            return shareList.size
        }

        override fun getItemViewType(position: Int): Int {
            // Using the position as the view type gives every entry its own type.
            // onCreateViewHolder can then index shareList with viewType, and holders are never
            // recycled across positions, which is why onBindViewHolder is empty. Example: ["
            // Email", "SMS "] gives type 0 -> "email" and type 1 -> "sms".
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            val shareBtnType =
                shareList[viewType].trim().lowercase(Locale.ROOT)
            LogHelper.i(
                TAG,
                "onCreateViewHolder: viewType:$viewType shareType:$shareBtnType"
            )
            val shareButton: BaseShareButton =
                ShareButtonFactory.INSTANCE.createShareButton(
                    activity,
                    SocialType.toSocialType(shareBtnType),
                    dialogParams,
                    BottomShareCallback(this@BottomShareDialog)
                )

            // Scaling is a draw-time transform, so the button looks 80% of its size while its
            // laid-out size stays the same.
            shareButton.scaleX = 0.8f
            shareButton.scaleY = 0.8f

            return ShareViewHolder(shareButton)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {}

        inner class ShareViewHolder(imageView: BaseShareButton) : RecyclerView.ViewHolder(imageView)
    }

    companion object {
        private const val TAG = "BottomShareDialog"
    }
}
