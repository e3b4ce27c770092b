/*
 * Makes the uCrop crop screen draw edge-to-edge behind transparent system bars with light icons,
 * then pads its root layout so the content stays clear of those bars. The window is set up first,
 * and the insets listener is attached after layout. That attachment happens twice, through a
 * posted task and a one-shot global layout listener, and both run the same method. A callback
 * registered once on the Application runs these steps on create, start and resume of the matching
 * activity, with one flag in this singleton tracking registration.
 */
package com.zenravik.piccropper.utils

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import kotlin.math.max

/**
 * uCrop 窗口 Insets 处理工具类
 * 
 * 使用方法：
 * 1. 在 Application 的 onCreate 中调用 registerLifecycleCallback()
 * 2. 或者对 uCrop Activity 手动调用 setupUCropActivity()
 */
object UCropWindowInsetsHelper {
    /**
     * Set only after the callback is registered and never reset, so later calls to
     * registerLifecycleCallback return early.
     */
    private var isRegistered = false
    
    /**
     * 检查是否是 uCrop 的 Activity
     */
    fun isUCropActivity(activity: Activity): Boolean {
        // Compares the exact runtime class name, so a subclass of that activity, whose name
        // differs, does not match.
        return activity.javaClass.name == "com.yalantis.ucrop.UCropActivity"
    }
    
    /**
     * 设置 uCrop Activity 的窗口属性
     */
    fun setupUCropActivityWindow(activity: Activity) {
        if (!isUCropActivity(activity)) return
        
        val window = activity.window ?: return
        
        // 启用 edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 设置透明的系统栏颜色
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        
        // Android 9.0+ 设置 cutout 模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = 
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Assigning the attributes back is what makes the window apply the changed cutout
            // mode.
            window.attributes = attributes
        }
        
        // 设置图标颜色
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // False asks for light icons, which suit the dark content drawn behind the transparent
        // bars.
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
    }
    
    /**
     * 在 uCrop Activity 布局加载后应用 Insets
     */
    fun applyWindowInsetsToUCropActivity(activity: Activity) {
        if (!isUCropActivity(activity)) return
        
        val window = activity.window ?: return
        val decorView = window.decorView ?: return
        
        // 找到 content view
        val contentView = decorView.findViewById<ViewGroup>(android.R.id.content) ?: return
        
        // 找到 uCrop 的根布局（通常是第一个子 ViewGroup）
        val ucropRoot = if (contentView.childCount > 0) {
            val child = contentView.getChildAt(0)
            // Falls back to the content view itself when there are no children or the first child
            // is not a ViewGroup.
            if (child is ViewGroup) child else contentView
        } else {
            contentView
        }
        
        // 应用 Insets
        ViewCompat.setOnApplyWindowInsetsListener(ucropRoot) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // 始终应用系统栏的 insets padding
            view.setPadding(
                max(view.paddingLeft, systemBars.left),
                systemBars.top,
                max(view.paddingRight, systemBars.right),
                systemBars.bottom
            )
            
            // 传递给子 View
            insets
        }
        
        // 强制应用
        ViewCompat.requestApplyInsets(ucropRoot)
    }
    
    /**
     * 完整的 uCrop Activity 窗口配置
     */
    fun setupUCropActivity(activity: Activity) {
        if (!isUCropActivity(activity)) return
        
        setupUCropActivityWindow(activity)
        
        val window = activity.window ?: return
        val decorView = window.decorView ?: return
        
        // 在布局完成后应用 Insets
        decorView.post {
            applyWindowInsetsToUCropActivity(activity)
        }
        
        // 使用 OnGlobalLayoutListener 作为备用
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first makes this a one-shot listener; setting the insets
                // listener again replaces the earlier one rather than adding a second.
                decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                applyWindowInsetsToUCropActivity(activity)
            }
        })
    }
    
    /**
     * 注册 Activity 生命周期回调，自动为 uCrop Activity 应用 Insets
     * 
     * @param application Application 实例
     */
    fun registerLifecycleCallback(application: Application) {
        if (isRegistered) return
        
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // 在 Activity 创建时设置窗口属性
                if (isUCropActivity(activity)) {
                    setupUCropActivityWindow(activity)
                }
            }
            
            override fun onActivityStarted(activity: Activity) {
                if (isUCropActivity(activity)) {
                    setupUCropActivityWindow(activity)
                }
            }
            
            override fun onActivityResumed(activity: Activity) {
                if (isUCropActivity(activity)) {
                    // Runs on every resume, so each resume posts a new task and adds another
                    // one-shot layout listener.
                    setupUCropActivity(activity)
                }
            }
            
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        
        isRegistered = true
    }
}
