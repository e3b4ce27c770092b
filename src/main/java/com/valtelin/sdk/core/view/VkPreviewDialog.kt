/*
 * Shows a modal preview of a share's message and optional image, then reports the user's choice
 * through the supplied callback. The constructor inflates a layout looked up by name, binds the
 * views, routes both buttons to this dialog's click handler and then fills in the content. A back
 * press, an outside tap or the cancel button leads to onCancel, while the post button leads to
 * onConfirm and leaves the dialog open.
 */
package com.valtelin.sdk.core.view

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor

class VkPreviewDialog(
    private val activity: Activity,
    private val params: ShareParams
) : BaseDialog(activity), View.OnClickListener {
    data class ShareParams(
        val message: String?,
        val imageUrl: String?,
        val imageUri: Uri?,
        val callback: PreviewCallback
    )

    interface PreviewCallback {
        fun onCancel()
        fun onConfirm()
    }

    private val progressDialog by lazy { SDKProgressDialog(activity) }

    private var tvMessage: TextView? = null
    private var ivImage: ImageView? = null
    private var tvPost: TextView? = null
    private var tvCancel: TextView? = null

    /**
     * The views must be bound before initView runs, because initView reads tvMessage and ivImage.
     */
    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(true)
        val finalView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "r1_sdk_vk_share_preview_dialog"), null)
        setContentView(finalView)

        tvMessage = finalView.findViewById(ResourceUtils.getResourceId(context, "tv_message"))
        ivImage = finalView.findViewById(ResourceUtils.getResourceId(context, "iv_image"))

        tvPost = finalView.findViewById(ResourceUtils.getResourceId(context, "tv_post"))
        tvCancel = finalView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"))

        tvPost?.setOnClickListener(this)
        tvCancel?.setOnClickListener(this)

        initView()
    }

    private fun initView() {
        setOnCancelListener {
            params.callback.onCancel()
        }

        // Any dismissal, including one the caller makes after onConfirm, also hides the progress
        // dialog.
        setOnDismissListener {
            progressDialog.hideDialog()
        }

        val glideOptions = RequestOptions()
            .placeholder(ResourceUtils.getDrawableId(context, "r1_gif_loading"))
            .transform(RoundedCorners(10))

        tvMessage?.text = params.message

        ivImage?.let { view ->
            view.visibility = if (params.imageUrl == null && params.imageUri == null) View.GONE else View.VISIBLE
            // A local Uri takes precedence over a remote URL
            val glideUrl: Any? = params.imageUri ?: params.imageUrl
            glideUrl?.let { url ->
                Glide.with(view.context).load(url).apply(glideOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(view)
            }
        }
    }

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            // The dialog stays open here, so the callback side decides when to dismiss it.
            tvPost -> params.callback.onConfirm()
            tvCancel -> {
                // dismiss() does not fire the cancel listener, so onCancel runs once for this
                // button rather than twice.
                dismiss()
                params.callback.onCancel()
            }
        }
    }
}
