/*
 * Connects a WebView's file-upload requests to the device's picker and camera, and hands back a
 * compressed file. onShowFileChooser stores the page's callback and shows a selection dialog. The
 * dialog listener sets uploadType and starts a picker or camera intent. The host forwards
 * onActivityResult, which routes the returned Uri into handleUri. handleUri checks video limits,
 * compresses on the IO dispatcher inside a main-scope coroutine, and answers the stored callback,
 * with null on cancel or failure. The same class also drives the page-load progress bar.
 */
package com.valtelin.sdk.core.webveiew

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.valtelin.sdk.cache2.VideoConfigHolder
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.compress2.cancelCompress
import com.valtelin.sdk.compress2.compressVideo
import com.valtelin.sdk.compress2.extractVideoInfo
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.MsgTipDialog
import com.valtelin.sdk.core.view.SDKExactProgressDialog
import com.valtelin.sdk.core.webveiew.view.FAQSelectDialog
import com.valtelin.sdk.media.fileToUri
import com.valtelin.sdk.media.uriToFile
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.FileUtil
import com.valtelin.sdk.video.VideoCompressListener
import java.io.File
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

/**
 * mContext may be an Activity or a MutableContextWrapper around one, and getActivity unwraps
 * either form. mProgressBar is optional, and without it page progress is not shown.
 */
internal class SDKWebChromeClient @JvmOverloads constructor(
    private var mContext: Context,
    var mProgressBar: ProgressBar? = null
) : WebChromeClient() {

    companion object {
        internal const val TAG = "SDKWebChromeClient"

        /**
         * onActivityResult uses these codes to tell which launcher produced a result, so the host
         * must pass the request code through unchanged.
         */
        private const val ALBUM_REQUEST_CODE = 0
        private const val CAMERA_REQUEST_CODE = 1
        private const val MEDIASTORE_REQUEST_CODE = 2 //来自系统的选择图片

        private const val MAX_SELECTED_IMAGE_COUNT = 3
        /**
         * Used by checkFileRequire to turn the configured size in megabytes into bytes and the
         * configured duration in minutes into milliseconds.
         */
        private const val ONE_MB_SIZE = 1024 * 1024
        private const val ONE_MINUTE_TIME = 1000 * 60


        /**
         * 判断是否有写SD卡权限
         */
        fun hasExternalStoragePermission(context: Context): Boolean {
            // Reports granted when either the calling process or this app holds the permission.
            val perm = context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            return perm == PackageManager.PERMISSION_GRANTED
        }
    }

    /** 图片请求结果回调数组类型 */
    private var mUploadMsgForAndroid5: ValueCallback<Array<Uri?>?>? = null
    /**
     * The Uri the camera was told to write into; the camera branch of onActivityResult reads this
     * field instead of the result intent.
     */
    private var contentUri: Uri? = null
    /**
     * Answered with null and cleared in destroyUploadMsg, like the array callback below.
     */
    private var mUploadMsg: ValueCallback<Uri>? = null
    private var mFAQSelectDialog: FAQSelectDialog? = null
    private var progressDialog: SDKExactProgressDialog? = null

    /**
     * Created lazily by handleUri and cancelled in onDestroy, which stops any upload still in
     * progress.
     */
    private var mainScope: CoroutineScope? = null
    /**
     * Chooses between the video and image paths in handleUri, processFile, checkFileRequire and
     * the exception handler, so it must be set before a picker result arrives.
     */
    var uploadType: UploadType = UploadType.IMAGE


    /**
     * WebView expects every file-chooser callback to be answered; replying null releases the
     * page's input, and clearing the fields stops a second delivery.
     */
    internal fun destroyUploadMsg() {
        mUploadMsg?.onReceiveValue(null)
        mUploadMsg = null
        mUploadMsgForAndroid5?.onReceiveValue(null)
        mUploadMsgForAndroid5 = null
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        showProgressBar(newProgress)
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        LogHelper.i(TAG, "onReceivedTitle title=$title")
    }


    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        LogHelper.d(TAG, "onConsoleMessage msg:${consoleMessage?.message()}")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback is stored before the dialog opens so a later result can reach it. True
        // promises an answer, and false is returned when no Activity is available.
        mUploadMsgForAndroid5 = filePathCallback
        val activity = getActivity()
        if (activity != null) {
            showFAQSelectDialog(activity)
        }
        return activity != null
    }

    /**
     * For example, 40 shows the bar at 40, and 100 hides it; nothing changes if the Activity is no
     * longer valid.
     */
    private fun showProgressBar(newProgress: Int) {
        val progressBar = mProgressBar ?: return
        if (!CommonUtils.isValidActivity(getActivity())) return
        if (newProgress == 100) {
            progressBar.visibility = View.GONE
        } else {
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = newProgress
        }

    }

    /**
     * Unwraps only one level of MutableContextWrapper, and returns null for any other non-Activity
     * context.
     */
    private fun getActivity(): Activity? {
        var context = mContext
        if (context is Activity) return context
        if (context is MutableContextWrapper) {
            context = context.baseContext
        }
        return context as? Activity
    }

    /**
     * The dialog is built once and reused, so its listener keeps the Activity passed on the first
     * call.
     */
    private fun showFAQSelectDialog(mActivity: Activity) {
        if (mFAQSelectDialog == null) {
            val listener = FaqSelectListener(mActivity, this)
            mFAQSelectDialog = FAQSelectDialog(mContext, listener)
        }
        mFAQSelectDialog?.show()
    }

    /**
     * The dialog is created once, and the configured colour is applied only when it is non-empty.
     * A dialog already showing is left alone, while a new showing starts again at 0.
     */
    private fun showLoading(activity: Activity) {
        if (progressDialog == null) {
            progressDialog = SDKExactProgressDialog(activity)
            VideoConfigHolder.instance.videoConfig.loadingColor?.let {
                if (it.isNotEmpty()) {
                    progressDialog?.setProgressColor(it)
                }
            }

        }
        if (progressDialog?.isShowing() == true) {
            return
        }
        progressDialog?.updateProgress(0)
        progressDialog?.showDialog()
    }

    /**
     * Hides the dialog and cancels any running video compression; it runs on every compression
     * outcome, on failed checks and in onDestroy.
     */
    internal fun disLoading(){
        progressDialog?.hideDialog()
        cancelCompress()
    }


    /**
     * 从相册获取图片
     *
     * @param activity      Activity
     * @param isVideoUpload 是否使用了视频上传
     */
    internal fun getPicFromAlbum(activity: Activity, isVideoUpload: Boolean) {
        // Setting the MIME type limits the picker to videos or to images, depending on the flag.
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        galleryIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        when (isVideoUpload) {
            true -> {
                galleryIntent.type = "video/*"
            }
            false -> {
                galleryIntent.type = "image/*"
            }
        }

        activity.startActivityForResult(galleryIntent, ALBUM_REQUEST_CODE)
    }

    /**
     * 从相机获取图片
     *
     * @param activity Activity
     */
    internal fun getPicFromCamera(activity: Activity) {
        // The photo goes into the app's own DCIM directory, named as the current milliseconds plus
        // ".png".
        val pictureFile = File(
            activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),

            System.currentTimeMillis().toString() + ".png"
        )
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // fileToUri gives a Uri the camera app can write to, and the write-grant flag allows that
        // write.
        contentUri = fileToUri(pictureFile, activity)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * 从系统PhotoPicker获取图片
     *
     * @param activity      Activity
     * @param isVideoUpload 是否使用了视频上传
     */
    internal fun getPicFromMediaStore(activity: Activity, isVideoUpload: Boolean) {
        var galleryIntent: Intent
        // ACTION_PICK_IMAGES opens the system photo picker, and the type set below narrows it to
        // videos or images.
        galleryIntent = when (isVideoUpload) {
            true -> {
                Intent(MediaStore.ACTION_PICK_IMAGES)
            }
            false -> {
                Intent(MediaStore.ACTION_PICK_IMAGES)
            }
        }
        when (isVideoUpload) {
            true -> {
                galleryIntent.type = "video/*"
            }
            false -> {
                galleryIntent.type = "image/*"
            }
        }
        activity.startActivityForResult(galleryIntent, MEDIASTORE_REQUEST_CODE)

    }

    /**
     * 处理返回的操作流程
     *
     * @param activity
     * @param uri
     */
    internal fun handleUri(activity: Activity?, uri: Uri?) {
        // A missing Activity or Uri (cancel, empty result) answers the page with null straight
        // away.
        if (activity == null || uri == null) {
            destroyUploadMsg()
            return
        }
        if (mainScope == null) {
            mainScope = MainScope()
        }
        // Exceptions thrown in this coroutine, including getOrThrow from video compression, reach
        // CompressExceptionHandler, which answers the page. A null result from processFile is
        // passed on as null rather than as an empty array.
        mainScope?.launch(CompressExceptionHandler(this, activity)) {
            if (uploadType == UploadType.VIDEO) {
                showLoading(activity)
            }
            val fileUri = processFile(activity,uri)
            mUploadMsgForAndroid5?.onReceiveValue(fileUri?.let { arrayOf(it) })
            mUploadMsgForAndroid5 = null
        }
    }

    /**
     * Runs on the IO dispatcher: it copies the Uri to a file, rejects videos outside the
     * configured limits, then compresses. A failed check returns null and closes the loading
     * dialog.
     */
    private suspend fun processFile(activity: Activity,uri: Uri):Uri?= withContext(Dispatchers.IO){
        var outFile:File? = null
        val uploadFile = uriToFile(uri,mContext)
        if (!checkFileRequire(activity,uploadFile,uri)){
            disLoading()
            return@withContext null
        }

        if (uploadType != UploadType.VIDEO) {
            //图片处理，默认开启一次压缩
            if (uploadFile != null) {
                // getOrNull turns an image compression failure into null, so the page gets no
                // file, while video failures throw into the exception handler.
                outFile = compressPhoto(uploadFile,mContext).getOrNull()
            }
        } else {
            outFile = VideoConfigHolder.instance.videoConfig.let {
                // Compression settings come from the shared video config, and
                // ProgressUploadCallback reports progress and the end of the job to the loading
                // dialog.
                it -> uri.compressVideo(mContext, it.presetLevel, it.bitRateLevel, it.bitRateInMbps, ProgressUploadCallback()).getOrThrow()
            }
        }

        // The page receives a file Uri that points at the compressed output.
        return@withContext outFile?.let { Uri.fromFile(it) }

    }

    private suspend fun compressPhoto(file: File,context: Context):Result<File> = withContext(Dispatchers.IO){

        return@withContext runCatching {
            // Luban returns a list and only its first element is used; runCatching captures any
            // exception, including one from an empty list.
            Luban.with(context).load(file).get()[0]
        }
    }

    /**
     * For video it shows a failure toast and records the message; in every case it answers the
     * page with null so the input is not left waiting.
     */
    class CompressExceptionHandler(val callback: SDKWebChromeClient, val activity: Activity) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (callback.uploadType == UploadType.VIDEO){
                ToastUtil.toastByData(activity,ResourceUtils.getString(activity,"r1_sdk_video_compress_failure"))
                RiverDataMonitor.getInstance().trackVideoCompressFailed(exception.message ?: "")
            }

            exception.printStackTrace()
            LogHelper.e(TAG, "exceptionHandler:${Unit}")
            callback.destroyUploadMsg()
        }

    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any result other than RESULT_OK, such as a user cancel, answers the page with null.
        if (resultCode != Activity.RESULT_OK) {
            destroyUploadMsg()
            return
        }
        when (requestCode) {
            ALBUM_REQUEST_CODE -> {
                val uri: Uri? = if (intent != null) intent.data else null
                handleUri(activity, uri)
            }

            CAMERA_REQUEST_CODE -> {
                handleUri(activity, contentUri)
            }

            MEDIASTORE_REQUEST_CODE -> {
                val uri: Uri? = if (intent != null) intent.data else null
                handleUri(activity, uri)
            }

            else -> {}
        }
    }

    /**
     * Hiding the loading dialog also cancels compression, and cancelling the scope stops a pending
     * coroutine from later delivering a result.
     */
    fun onDestroy() {
        mProgressBar?.visibility = View.GONE
        disLoading()
        mainScope?.cancel() // cancel child coroutines
    }

    /**
     * Images always pass. A video fails if its duration, its size or its MIME type is outside the
     * configured limits, and then the user is shown the limits and the failure is recorded.
     */
    internal fun checkFileRequire(activity: Activity, file: File?,uri: Uri): Boolean {
        var checkSuccess = true
        if (uploadType == UploadType.VIDEO) {
            val videoInfo = extractVideoInfo(activity,uri)
            val videoSize = FileUtil.getSize(file)
            LogHelper.d(TAG, "videoSize:$videoSize，duration：${videoInfo.duration}，mimeType:${videoInfo.mimeType}")
            VideoConfigHolder.instance.videoConfig.apply {
                // With maxDuration = 3 the limit is 180000 ms, and with maxSize = 50 it
                // is 52428800 bytes. The MIME type must also contain "mp4", and Locale.ROOT keeps
                // the lowercasing the same in every locale.
                if (videoInfo.duration > maxDuration * ONE_MINUTE_TIME
                    || videoSize > maxSize * ONE_MB_SIZE
                    || !videoInfo.mimeType.lowercase(Locale.ROOT).contains("mp4")
                ) {
                    checkSuccess = false
                    val tip = String.format(ResourceUtils.getString(activity, "r1_sdk_video_compress_require_tip"), maxSize, maxDuration)
                    // This method runs on the IO dispatcher from processFile, so the dialog is
                    // posted to the main thread.
                    ExecutorManager.getInstance().runOnMainThread {
                        showErrorDialog(activity, tip)
                    }
                    RiverDataMonitor.getInstance().trackVideoCompressFailed(tip)
                }
            }

        }
        return checkSuccess
    }

    private fun showErrorDialog(activity: Activity,tip:String){
        var msgDialog = MsgTipDialog(activity)
        msgDialog.setMsg(tip)
        msgDialog.showDialog()
    }

    enum class UploadType{
        IMAGE,VIDEO
    }

    /**
     * On Android 13 and later the system photo picker is used, and the older ACTION_PICK intent
     * otherwise. uploadType is set right after launch, before any result can come back.
     */
    class FaqSelectListener(private val activity: Activity?,private val client: SDKWebChromeClient) : FAQSelectDialog.FAQSelectListener{
        override fun openAlbum() {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    client.getPicFromMediaStore(activity, false)
                } else {
                    client.getPicFromAlbum(activity, false)
                }
            }
            client.uploadType = UploadType.IMAGE
        }

        override fun openAlbumForVideo() {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    client.getPicFromMediaStore(activity, true)
                } else {
                    client.getPicFromAlbum(activity, true)
                }
            }
            client.uploadType = UploadType.VIDEO
        }

        override fun openCamera() {
            if (activity != null){
                client.getPicFromCamera(activity)
            }
            client.uploadType = UploadType.IMAGE
        }

        /**
         * handleUri with a null Uri already answers the page with null, so the destroyUploadMsg
         * call after it finds nothing left to answer.
         */
        override fun cancelCallback() {
            client.handleUri(activity,null)
            client.destroyUploadMsg()
        }

    }


    /**
     * An inner class so it can reach progressDialog; success, failure and cancellation all close
     * the dialog and cancel compression.
     */
    inner class ProgressUploadCallback: VideoCompressListener {
        override fun onStart() {
        }

        override fun onSuccess(size: Long, path: String?) {
            disLoading()
        }

        override fun onFailure(failureMessage: String?) {
            disLoading()
        }

        override fun onCancelled() {
            disLoading()
        }

        override fun onProgress(percent: Float) {
            // toInt drops the fractional part, so 42.7 is shown as 42.
            progressDialog?.updateProgress(percent.toInt())
        }

    }
}
