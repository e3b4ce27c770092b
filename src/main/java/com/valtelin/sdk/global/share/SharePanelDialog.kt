/*
 * Shows a share panel with a four-column grid of share buttons built from thirdShareList in
 * UserInfoManager's global settings, plus copy-link and save-image buttons. The constructor
 * inflates the layout and makes this dialog the click listener for both buttons. It hides the save
 * button when WRITE_EXTERNAL_STORAGE is not granted, then fills the grid through addShareBtn.
 * onClick sends copy taps to the clipboard and save taps to a MediaStore copy of the share image.
 * A missing, empty or failing list reports code 0 with a message map to the share listener and
 * dismisses the dialog.
 */
package com.valtelin.sdk.global.share

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.contentValuesOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.global.share.btn.BaseShareButton
import com.valtelin.sdk.share.ShareButtonFactory
import com.valtelin.sdk.sharing.ShareParams
import com.valtelin.sdk.userinfo.UserInfoManager
import java.util.Locale

class SharePanelDialog(private val activity: Activity, private val dialogParams: ShareParams) :
    BaseDialog(activity), View.OnClickListener {
    private var rvShareList: RecyclerView? = null
    private var btnCopy: TextView? = null
    private var btnSave: TextView? = null

    init {
        setBackgroundAlpha(0.4f)

        val view = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_share_dialog"), null)

        setContentView(view)
        rvShareList = view.findViewById(ResourceUtils.getResourceId(context, "rv_share_list"))
        btnCopy = view.findViewById(ResourceUtils.getResourceId(context, "btn_copy"))
        btnSave = view.findViewById(ResourceUtils.getResourceId(context, "btn_save"))

        btnCopy?.setOnClickListener(this)
        btnSave?.setOnClickListener(this)

        // 如果没写存储权限不显示btnSave
        btnSave?.visibility = if (checkPermission()) View.VISIBLE else View.GONE

        addShareBtn()
    }

    private fun addShareBtn() {
        try {
            val shareList = UserInfoManager.loadGlobalSettings(activity).thirdShareList
            LogHelper.d(TAG, "shareList: $shareList")
            if (shareList == null || shareList.isEmpty()) {
                LogHelper.e(TAG, "shareList is null or empty")
                handleListEmpty()
                return
            }

            rvShareList?.let {
                // The layout manager, adapter and item decoration are set only when the list is
                // non-empty and the RecyclerView was found.
                it.layoutManager = GridLayoutManager(context, 4)
                val adapter = ShareListAdapter(activity, shareList, dialogParams)
                it.adapter = adapter
                setItemDecoration(it)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "addShareBtn: ${e.message}")
            // An exception from loading settings or building the adapter takes the same path as an
            // empty list.
            handleListEmpty()
        }
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun copyLink(context: Context, link: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text labelled "Link" and replaces the current primary clip; the toast
        // then confirms the copy.
        val clip = ClipData.newPlainText("Link", link)
        clipboard.setPrimaryClip(clip)
        ToastUtil.toastByData(context, ResourceUtils.getString(context, "g1_sdk_share_copy_link_tip"))
    }

    private fun handleListEmpty() {
        val map = mutableMapOf<String, String>()
        map["msg"] = "This feature is not supported yet"
        // When this is reached from the constructor, the listener is called and the dialog
        // dismissed before it is ever shown.
        dialogParams.shareListener.finish(0, map)
        dismiss()
    }

    private fun saveImageToGallery(context: Context, imageUri: Uri) {
        val resolver = context.contentResolver
        // The copy goes to a new gallery entry; the share image itself is only read.
        val values = contentValuesOf(
            MediaStore.MediaColumns.DISPLAY_NAME to imageUri.lastPathSegment,
            MediaStore.MediaColumns.MIME_TYPE to resolver.getType(imageUri)
        )
        // If MediaStore refuses the insert, the method returns with no toast or other signal.
        val galleryUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return

        // Both streams are closed by use; the toast sits inside the output block, so it is skipped
        // when the output stream cannot be opened.
        resolver.openOutputStream(galleryUri)?.use { outputStream ->
            resolver.openInputStream(imageUri)?.use { inputStream ->
                inputStream.copyTo(outputStream)
            }
            ToastUtil.toastByData(context, ResourceUtils.getString(context, "g1_sdk_share_save_photo_tip"))
        }
    }


    private fun setItemDecoration(recyclerView: RecyclerView) {
        // Every call adds another decoration; addShareBtn makes this call once per successful
        // fill.
        recyclerView.addItemDecoration(SharePanelItemDecoration(recyclerView))
    }

    override fun onClick(view: View?) {
        // 埋点监控
        RiverDataMonitor.getInstance().trackViewClick(this, view)
        view ?: return
        // Views are matched by identity against the two stored buttons; a click from any other
        // view falls through with no action.
        when (view) {
            btnCopy -> {
                copyLink(activity, dialogParams.link)
            }

            btnSave -> {
                val imageUri = dialogParams.imageUri
                // Without an imageUri, a save tap does nothing.
                imageUri?.let {
                    saveImageToGallery(activity, it)

                }
            }
        }
    }

    inner class ShareListAdapter(
        private val activity: Activity,
        private val shareList: List<String>,
        private val dialogParams: ShareParams
    ) : RecyclerView.Adapter<ShareListAdapter.ShareViewHolder>() {
        override fun getItemCount(): Int {
            return shareList.size
        }

        override fun getItemViewType(position: Int): Int {
            // Each position is its own view type, so viewType doubles as the shareList index
            // below, and holders are never reused for another entry, which leaves onBindViewHolder
            // with nothing to do.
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
                    SharePanelCallback(this@SharePanelDialog)
                )

            return ShareViewHolder(shareButton)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {}

        inner class ShareViewHolder(imageView: BaseShareButton) : RecyclerView.ViewHolder(imageView)
    }

    companion object {
        private const val TAG = "SharePanelDialog"
    }
}
