/*
 * Wraps camera, gallery and crop activity-result launchers behind one process-wide singleton so
 * callers can request an image Uri through a callback. initialize stores the activity, fetches
 * PicOperationViewModel from it, and registers the launchers once its lifecycle has reached
 * CREATED, reporting success or failure through a Boolean callback. After that, each request
 * method stores the caller's callback in shared state and launches. Every launcher logs its result
 * and forwards it to whichever callback was stored last.
 */
package com.zenravik.piccropper.logic

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.zenravik.piccropper.model.CropParams
import com.zenravik.piccropper.utils.LogUtils

/**
 * The constructor is private, so the companion's instance is the only way to obtain this object.
 */
class PicOperation private constructor() : LifecycleEventObserver {
    // 拍照启动器
    private lateinit var takePhoto: ActivityResultLauncher<Unit>

    // 从相册选择照片启动器
    private lateinit var selectPhoto: ActivityResultLauncher<Unit>

    // 裁切
    private lateinit var cropPhoto: ActivityResultLauncher<CropParams>

    private lateinit var activity: ComponentActivity

    /**
     * Shared by all three launchers and overwritten by every request, so a result goes to the most
     * recent caller; while it is null, results are only logged.
     */
    private var photoCalback: ActivityResultCallback<Uri?>? = null

    // 注册activity结果的viewmodel
    private lateinit var viewModel: PicOperationViewModel

    /**
     * 初始化方法，用于注册结果启动器。
     */
    fun initialize(activity: ComponentActivity, callback: (Boolean) -> Unit) {
        this.activity = activity
        // The provider is scoped to the activity, so the same view model instance is returned
        // across that activity's configuration changes.
        viewModel = ViewModelProvider(activity)[PicOperationViewModel::class.java]

        // 检查Lifecycle状态，确保在正确时机注册
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            // 如果已经达到CREATED或更高状态，立即注册
            tryRegisterLauncher(callback)
        } else {
            // 如果未达到，添加观察者等待
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    // Registration runs on the first ON_CREATE, and the observer then removes
                    // itself, so it cannot register a second time.
                    if (event == Lifecycle.Event.ON_CREATE) {
                        tryRegisterLauncher(callback)
                        activity.lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }

    private fun tryRegisterLauncher(callback: (Boolean) -> Unit) {
        // registerForActivityResult throws once the activity is past CREATED, so any failure is
        // caught and reported as false instead of crashing.
        try {
            // 注册结果启动器
            registerLauncher(activity)
            // 返回成功回调
            callback(true)
        } catch (e: Exception) {
            e.printStackTrace()
            // 返回失败回调
            callback(false)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                try {
                    // 注册结果启动器
                    registerLauncher(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 记录错误日志
                    LogUtils.e("PicOperation", "Error registering launcher")
                    // The pending callback receives Uri.EMPTY here, which differs from the null a
                    // cancelled gallery pick yields.
                    photoCalback?.onActivityResult(Uri.EMPTY)
                }
            }

            else -> {}
        }
    }

    private fun registerLauncher(activity: ComponentActivity) {
        // Each lambda reads photoCalback when the result arrives, not when it is registered, so it
        // always uses the latest request's callback.
        cropPhoto = activity.registerForActivityResult(UCropContract()) {
            LogUtils.d("PicOperation", "crop photo result: $it")
            photoCalback?.onActivityResult(it)
        }
        selectPhoto = activity.registerForActivityResult(SelectPhotoContract()) {
            LogUtils.d("PicOperation", "select photo result: $it")
            photoCalback?.onActivityResult(it)
        }

        takePhoto = activity.registerForActivityResult(TakePhotoContract()) {
            LogUtils.d("PicOperation", "take photo result: $it")
            photoCalback?.onActivityResult(it)
        }
    }

    /**
     * 从相机获取图片
     */
    fun getPicFromCamera(callback: ActivityResultCallback<Uri?>) {
        // takePhoto is lateinit, so calling this before initialize has registered the launchers
        // throws UninitializedPropertyAccessException.
        photoCalback = callback
        // 从相机获取图片
        takePhoto.launch(Unit)
    }

    /**
     * 从相册获取图片
     */
    fun getPicFromAlbum(callback: ActivityResultCallback<Uri?>) {
        photoCalback = callback
        // 从相册获取图片
        selectPhoto.launch(Unit)
    }

    /**
     * 裁切图片
     * @param cropParams 裁剪参数
     * @param callback: 回调
     */
    fun cropPicture(
        cropParams: CropParams,
        callback: ActivityResultCallback<Uri?>
    ) {
        // Replaces any earlier callback, so if a previous launch is still pending, its result also
        // arrives here.
        photoCalback = callback
        cropPhoto.launch(cropParams)
    }


    // lazy加载,第一次调用时进行初始化，后续调用，直接获取第一次创建的实例。
    // lazy加载是线程安全的，多线程情况下只有一个线程可以成功初始化。
    companion object {
        private val lazyInstance = lazy { PicOperation() }
        val instance: PicOperation
            get() = lazyInstance.value
    }

    /**
     * viewModel is lateinit and is set only by initialize, so this throws if it is called before
     * initialize.
     */
    fun getPicOperationViewModel() = viewModel
}
