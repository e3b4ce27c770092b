/*
 * Runs an empty activity whose behaviour comes from a Presenter class named only by a string.
 * startActivity puts that class path and an optional Bundle into the Intent. onCreate reads them
 * back, and init builds the presenter by reflection. Each lifecycle callback then calls super
 * first and forwards to the presenter if one exists. If no presenter could be built, the activity
 * shows nothing and every forward is skipped.
 */
package com.valtelin.sdk.core.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.activity.ActivityLifecycleListener
import com.valtelin.sdk.helper.ReflectUtils
import com.valtelin.sdk.util.StringUtils

internal class ProxyActivity : Activity() {

    companion object {
        // 代理Activity快速启动DeepLink
        const val SDK_PROXY_DEEP_LINK = "examplebrandproxy"
        /**
         * Intent extra keys shared by startActivity and the reading side; renaming one on only one
         * side leaves presenter null.
         */
        private const val ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH"
        private const val EXTRA_PRESENTER_BUNDLE = "EXTRA_PRESENTER_BUNDLE"

        // 启动代理Activity
        fun startActivity(activity: Activity, presenterClassPath: String, presenterBundle: Bundle?) {
            val intent = Intent(activity, ProxyActivity::class.java)
            intent.putExtra(
                ACTIVITY_PRESENTER_CLASS_PATH,
                presenterClassPath
            )
            // presenterBundle may be null; getBundleExtra then returns null and the presenter
            // constructor receives null.
            intent.putExtra(EXTRA_PRESENTER_BUNDLE, presenterBundle)
            activity.startActivity(intent)
        }
    }

    /**
     * Stays null when the path is empty or the created object is not a Presenter, because of the
     * safe cast below.
     */
    private var presenter: Presenter? = null

    private fun init(bundle: Bundle?) {
        val path = intent.getStringExtra(ACTIVITY_PRESENTER_CLASS_PATH)
        // Reflection is attempted only when StringUtils.isNotEmpty accepts the path.
        if (StringUtils.isNotEmpty(path)) {
            // The class must have a constructor taking exactly one Bundle, matching
            // Presenter(bundle: Bundle?).
            presenter  = ReflectUtils.createInstance(
                path,
                arrayOf<Class<*>?>(Bundle::class.java),
                arrayOf<Any?>(bundle)
            ) as? Presenter
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The presenter is notified after the default back handling has already run, so it cannot
        // cancel it.
        super.onBackPressed()
        presenter?.onBackPressed(this)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is rebuilt from the launch Intent on every onCreate, including recreation,
        // and savedInstanceState is never passed to it.
        init(intent.getBundleExtra(EXTRA_PRESENTER_BUNDLE))
        presenter?.onCreate(this)
    }

    final override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy(this)
    }

    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter?.onNewIntent(this, intent)
    }

    final override fun onPause() {
        super.onPause()
        presenter?.onPause(this)
    }

    final override fun onResume() {
        super.onResume()
        presenter?.onResume(this)
    }

    final override fun onStart() {
        super.onStart()
        presenter?.onStart(this)
    }

    final override fun onStop() {
        super.onStop()
        presenter?.onStop(this)
    }

    /**
     * Every callback defaults to a no-op, so subclasses override only what they need.
     */
    open class Presenter(private val bundle: Bundle?) : ActivityLifecycleListener {
        override fun onActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) = Unit

        open fun onBackPressed(activity: Activity) = Unit
        override fun onCreate(activity: Activity) = Unit
        override fun onDestroy(activity: Activity) = Unit
        open fun onNewIntent(activity: Activity, intent: Intent) = Unit
        override fun onPause(activity: Activity) = Unit
        override fun onRestart(activity: Activity) = Unit
        override fun onResume(activity: Activity) = Unit
        override fun onStart(activity: Activity) = Unit
        override fun onStop(activity: Activity) = Unit
    }
}
