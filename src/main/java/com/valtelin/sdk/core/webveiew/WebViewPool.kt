package com.valtelin.sdk.core.webveiew

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.json.TaskExecutor
import java.lang.reflect.Constructor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

/**
 * Process-wide singleton holding two pools: tagged WebViews looked up by tag, and up to
 * MAX_POOL_SIZE untagged, reset WebViews reused in any order.
 */
class WebViewPool private constructor() {

    private var webViewClass: Class<out SDKWebView> = SDKWebView::class.java

    /**
     * addedToPoolTimestamp drives the idle timeout in obtainWebView; an entry older than
     * GENERIC_IDLE_TIMEOUT_MS is destroyed instead of reused.
     */
    private data class PooledWebViewEntry(val webView: SDKWebView, val addedToPoolTimestamp: Long = System.currentTimeMillis())

    /**
     * Keyed by the WebView's hashCode, so the same instance cannot be pooled twice.
     */
    private val genericPool: ConcurrentHashMap<Int, PooledWebViewEntry> = ConcurrentHashMap<Int, PooledWebViewEntry>()

    private val taggedPool = ConcurrentHashMap<String, TaggedWebViewEntry>()

    private data class TaggedWebViewEntry(val webView: SDKWebView, val addedAt: Long = System.currentTimeMillis(), val phase: Phase = Phase.RETAINED)

    /**
     * Counted separately from genericPool.size; describePool prints both values side by side.
     */
    private val genericPoolSize = AtomicInteger(0) // 泛型池大小

    private fun describePool(): String {
        val desc = "WebViewPool{tagged=" + taggedPool.size +
                ", generic=" + genericPoolSize.get() + "(" + genericPool.size + " actual entries)}"
        LogHelper.i(TAG, desc)
        return desc
    }

    /**
     * Same as [obtainWebView] with the default tag and without using the cache.
     */
    fun <T : SDKWebView?> obtain(context: Context): T {
        return obtainWebView(context)
    }

    /**
     * Same as [obtainWebView] with the given tag and cache choice.
     */
    fun <T : SDKWebView?> obtain(context: Context, tag: String, usedWebViewCache: Boolean): T {
        return obtainWebView(context, tag, usedWebViewCache)
    }

    /**
     * Same as [obtain], under the name the dialog web views use.
     */
    fun <T : SDKWebView?> acquire(context: Context): T {
        return obtain(context)
    }

    fun peekTaggedWebView(tag: String): SDKWebView? {
        val entry = taggedPool[tag] ?: return null
        // PENDING entries are not yet usable
        if (entry.phase == Phase.PENDING) return null
        return entry.webView
    }

    fun removeTaggedWebView(tag: String): SDKWebView? {
        val entry = taggedPool.remove(tag)
        LogHelper.i(TAG, "removeTaggedWebView: tag=" + tag + ", removed=" + (entry != null))
        describePool()
        return if (entry == null) null else entry.webView
    }

    /**
     * True only for a RETAINED entry whose WebView has no parent and has not been reset.
     */
    fun isTaggedWebViewAvailable(webViewTag: String): Boolean {
        val webView = peekTaggedWebView(webViewTag)
            ?: return false

        if (webView.parent == null) {
            if (!webView.isReset()) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Parks a WebView in PENDING phase — it cannot be checked out until
     * [promoteWebView] moves it to RETAINED.
     */
    fun parkWebView(pendingTag: String, webView: SDKWebView) {
        webView.setSdkTag(pendingTag)
        var context = LAASGlobalApplicationProxy.getContext()
        // Only a non-Activity context is bound here, so a parked WebView does not keep an Activity
        // reachable; obtainWebView rebinds to the caller's context on checkout.
        if (context != null && context !is Activity) {
            bindContext(webView, context)
        }
        taggedPool.put(pendingTag, TaggedWebViewEntry(webView, phase = Phase.PENDING))
        LogHelper.i(TAG, "parkWebView: tag=" + pendingTag + ", WebView=[" + webView.hashCode() + "]")
    }

    /**
     * Registers a WebView directly in RETAINED phase.
     * Use [parkWebView] + [promoteWebView] instead if it should not be checked out yet.
     * @param tag A unique identifier to bind with the webView for later retrieval.
     * @param webView The webview instance to be pooled.
     */
    fun putTaggedWebView(tag: String, webView: SDKWebView) {
        webView.setSdkTag(tag)
        val context = LAASGlobalApplicationProxy.getContext()
        if (context != null && context !is Activity) {
            bindContext(webView, context)
        }
        taggedPool.put(tag, TaggedWebViewEntry(webView, phase = Phase.RETAINED))
        LogHelper.i(TAG, "putTaggedWebView: tag=" + tag + ", WebView=[" + webView.hashCode() + "]")
        describePool()
    }

    /**
     * Unlike putTaggedWebView, this leaves the WebView's current context as it is.
     */
    fun reserveTaggedWebView(tag: String, webView: SDKWebView) {
        webView.setSdkTag(tag)
        // Detached WebView, context is not bound
        taggedPool.put(tag, TaggedWebViewEntry(webView, phase = Phase.RETAINED))
        LogHelper.i(TAG, "reserveTaggedWebView: tag=" + tag + ", WebView=[" + webView.hashCode() + "]")
        describePool()
    }


    fun <T : SDKWebView?> release(webView: T?) {
        if (webView == null) {
            describePool()
            return
        }
        // The tag is read from the WebView itself, so it must match the tagged-pool key for the
        // keep-alive branch below to apply.
        val releasedWebViewTag = webView.getSdkTag()?.toString()
        LogHelper.i(TAG, "Releasing WebView [" + webView.hashCode() + "]. Current tag (from webView.sdkTag): " + releasedWebViewTag)

        if (webView.isReset()) {
            LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] already destroyed, skip release.")
            describePool()
            return
        }

        if (releasedWebViewTag != null && releasedWebViewTag.length != 0) {
            val entry = taggedPool[releasedWebViewTag]
            // Identity check: a different instance stored under the same tag does not protect this
            // one, and it falls through to the normal release path.
            if (entry != null && entry.webView === webView) {
                // 检查 WebView 的当前 parent，如果还挂在容器上，强制移除
                val parent = webView.parent
                if (parent is ViewGroup) {
                    parent.removeView(webView)
                }
                LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] is kept-alive in tagged pool (tag=" + releasedWebViewTag + " phase=" + entry.phase + "). Detached & skipping release/reset.")
                describePool()
                return
            }
            if (entry != null) {
                LogHelper.w(TAG, "WebView [" + webView.hashCode() + "] tag=" + releasedWebViewTag + " is held by another instance [" + entry.webView.hashCode() + "], release normally.")
            }
        }

        // A second release of an already pooled instance returns here before it can be reset or
        // counted twice.
        if (genericPool.containsKey(webView.hashCode())) {
            LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] already in generic pool. Skipping release.")
            return
        }

        // onPause is posted to the io executor, while reset and pooling below run on the calling
        // thread.
        TaskExecutor.getInstance().io {
            try {
                webView.onPause()
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error onPause for WebView [" + webView.hashCode() + "] during release", e)
            }
        }

        // read before the reset, which clears the flag when it succeeds
        val notRecycled = webView.isNotRecycled()
        resetWebView(webView)

        // WebViews created with usedWebViewCache=false carry setNotRecycled(true) and are always
        // destroyed here, never pooled. With MAX_POOL_SIZE 2, a third released WebView is
        // destroyed.
        if (genericPoolSize.get() < MAX_POOL_SIZE && !notRecycled && !webView.isNotRecycled()) {
            genericPool.put(webView.hashCode(), PooledWebViewEntry(webView))
            genericPoolSize.incrementAndGet()
            LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] added to generic pool. Pool size: " + genericPoolSize.get())
        } else {
            LogHelper.i(TAG, "Generic pool is full (size: " + genericPoolSize.get() + ") or webView is not recycled!. Destroying WebView [" + webView.hashCode() + "].")
            destroyWebView(webView)
        }
        describePool()
    }

    /**
     * Moves a parked WebView from PENDING to RETAINED under a new tag.
     * @return true if the WebView was promoted.
     */
    fun promoteWebView(pendingTag: String, retainedTag: String): Boolean {
        // Holds the same lock as trimMemory and discardParkedWebView so an entry cannot be trimmed
        // or discarded while it is being moved.
        synchronized(taggedPool) {
            val entry = taggedPool[pendingTag]
            if (entry != null) {
                if (entry.webView.isReset()) {
                    taggedPool.remove(pendingTag)
                    LogHelper.w(TAG, "promoteWebView: WebView is destroyed, removed pendingTag=" + pendingTag)
                    return false
                }
                taggedPool.remove(pendingTag)
                // The WebView's own tag is updated so that a later release looks it up under
                // retainedTag.
                entry.webView.setSdkTag(retainedTag)
                // A new entry restarts addedAt, so the RETAINED idle timeout counts from promotion
                // rather than from parking.
                taggedPool.put(retainedTag, TaggedWebViewEntry(entry.webView, phase = Phase.RETAINED))
                LogHelper.i(TAG, "promoteWebView: " + pendingTag + " \u2192 " + retainedTag + ", WebView=[" + entry.webView.hashCode() + "]")
                return true
            }
            LogHelper.i(TAG, "promoteWebView: pendingTag=" + pendingTag + " not found, skip")
        }
        return false
    }

    /**
     * Removes a parked WebView and destroys it if it is still alive.
     */
    fun discardParkedWebView(pendingTag: String) {
        // Only the removal is locked; destroying happens after the lock is released.
        val entry = synchronized(taggedPool) {
            taggedPool.remove(pendingTag)
        }
        if (entry != null && !entry.webView.isReset()) {
            destroyWebView(entry.webView)
            LogHelper.i(TAG, "discardParkedWebView: destroyed WebView for tag=" + pendingTag)
        } else {
            LogHelper.i(TAG, "discardParkedWebView: tag=" + pendingTag + " not found or already destroyed")
        }
    }

    /**
     * Sets the WebView class to be used by the pool when creating new instances.
     * This allows for dependency injection of custom WebView implementations.
     *
     * @param clazz The new WebView class to use. Must have a constructor that takes a MutableContextWrapper.
     */
    fun setWebViewClass(clazz: Class<out SDKWebView>) {
        this.webViewClass = clazz
        LogHelper.i(TAG, "Set WebView class to: " + webViewClass.getSimpleName())
    }

    private fun resetWebView(webView: SDKWebView) {
        LogHelper.d(TAG, "WebView [" + webView.hashCode() + "] will be reset.")
        webView.reset()
    }

    fun destroyWebView(webView: SDKWebView?) {
        if (webView == null) {
            return
        }
        LogHelper.i(TAG, "Attempting to destroy WebView [" + webView.hashCode() + "]")
        Handler(Looper.getMainLooper()).post {
            try {
                webView.destroy()
                LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] destroyed successfully.")
                describePool()
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error destroying WebView [" + webView.hashCode() + "]", e)
            }
        }
    }

    /**
     * Wrapping in MutableContextWrapper lets bindContext swap the base context on reuse. If
     * webViewClass has no (MutableContextWrapper) constructor or that constructor throws, a plain
     * SDKWebView is built instead.
     */
    private fun <T : SDKWebView?> createWebView(context: Context): T {
        val wrapper = MutableContextWrapper(context)
        var webView: SDKWebView? = null
        try {
            val constructor: Constructor<out SDKWebView> = webViewClass.getConstructor(MutableContextWrapper::class.java)
            webView = constructor.newInstance(wrapper)
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to create custom WebView " + webViewClass.getSimpleName() + ". Falling back to SDKWebView.", e)
            webView = SDKWebView(wrapper)
        }
        return webView as T
    }

    /**
     * Binds the provided application/activity context to the WebView's MutableContextWrapper.
     * @param webView The WebView instance.
     * @param context The new context (e.g., Activity or Fragment's context) to associate with the WebView.
     */
    private fun bindContext(webView: SDKWebView, context: Context?) {
        // Only WebViews built by createWebView are guaranteed to have a MutableContextWrapper;
        // others keep their context and a warning is logged.
        if (webView.getContext() is MutableContextWrapper) {
            val wrapper = webView.getContext() as MutableContextWrapper
            wrapper.setBaseContext(context)
        } else {
            LogHelper.w(TAG, "WebView [" + webView.hashCode() + "] context is not a MutableContextWrapper.")
        }
    }

    /**
     * Trims the memory by destroying all WebViews in the generic pool and all unused,
     * tagged WebViews that have been idle for too long.
     */
    fun trimMemory() {
        LogHelper.i(TAG, "Trimming memory: Applying configured strategy.")

        // Collect the WebViews to destroy.
        val webViewsToDestroy = ArrayList<SDKWebView>()

        val currentTime = System.currentTimeMillis()

        // Trim generic pool
        for (key in genericPool.keys) {
            // The generic pool is emptied completely, whatever the idle time of its entries.
            val entry = genericPool.remove(key)
            if (entry != null) {
                LogHelper.d(TAG, "trimMemory: Removing WebView [" + entry.webView.hashCode() + "] from generic pool.")
                if (!webViewsToDestroy.contains(entry.webView)) {
                    webViewsToDestroy.add(entry.webView)
                }
            }
        }

        genericPoolSize.set(0)

        // Trim tagged pool — PENDING 用 PENDING_TIMEOUT_MS，RETAINED 用 GENERIC_IDLE_TIMEOUT_MS
        synchronized(taggedPool) {
            val taggedKeys = ArrayList(taggedPool.keys)
            for (tag in taggedKeys) {
                val entry = taggedPool[tag] ?: continue
                val idleTime = currentTime - entry.addedAt
                // Example: an entry aged 400 s is removed if PENDING (limit 300 s) but kept if
                // RETAINED (limit 600 s).
                val timeout: Long = if (entry.phase == Phase.PENDING) PENDING_TIMEOUT_MS else GENERIC_IDLE_TIMEOUT_MS
                if (idleTime > timeout) {
                    LogHelper.i(TAG, "trimMemory: tag=" + tag + " [" + entry.webView.hashCode() + "] phase=" + entry.phase + " stale (idle " + (idleTime / 1000) + "s > " + (timeout / 1000) + "s). Removing.")
                    taggedPool.remove(tag)
                    if (!webViewsToDestroy.contains(entry.webView)) {
                        webViewsToDestroy.add(entry.webView)
                    }
                } else {
                    LogHelper.i(TAG, "trimMemory: tag=" + tag + " [" + entry.webView.hashCode() + "] phase=" + entry.phase + " keeping (idle " + (idleTime / 1000) + "s).")
                }
            }
        }

        // Destroy the collected webViews asynchronously.
        if (!webViewsToDestroy.isEmpty()) {
            LogHelper.i(TAG, "Destroying " + webViewsToDestroy.size + " WebViews due to memory trim.")
            // The list is filled first and destroyed in one task; destroyWebView posts its own
            // main-thread task for each WebView.
            TaskExecutor.getInstance().io {
                for (webViewToDestroy in webViewsToDestroy) {
                    destroyWebView(webViewToDestroy)
                }
            }
        }

        // Final pool status report.
        LogHelper.i(TAG, "Memory trim complete. Generic pool size: " + genericPoolSize.get() +
                ", Tagged pool size: " + taggedPool.size)
        describePool()
    }

    /**
     * Obtains a WebView from the pool. If none is available, a new one is created.
     * Without [usedWebViewCache] a new, non-recycled WebView is always created.
     */
    fun <T : SDKWebView?> obtainWebView(context: Context, tag: String = "", usedWebViewCache: Boolean = false): T {
        var webView: SDKWebView? = null
        describePool()
        // Without the cache the pools are neither read nor changed, and the new WebView is marked
        // not recycled so release will destroy it.
        if (!usedWebViewCache) {
            LogHelper.i(TAG, "Not using cache webView\uff01Always create new! tag=" + tag)
            val newWebView = createWebView<SDKWebView>(context)
            newWebView.setNotRecycled(true)
            return newWebView as T
        }
        // 1. Try to get a tagged WebView.
        if (tag.isNotEmpty()) {
            // Checking out removes the tagged entry, so once in use the WebView is treated as
            // untagged by release unless it is put back into the tagged pool.
            val entry = taggedPool.remove(tag)
            if (entry != null) {
                if (entry.phase != Phase.PENDING) {
                    webView = entry.webView
                    LogHelper.i(TAG, "Reusing tag[" + tag + "]'s WebView [" + webView.hashCode() + "] (parked " + ((System.currentTimeMillis() - entry.addedAt) / 1000) + "s ago). Removing from tagged map for use.")
                } else {
                    // PENDING 阶段的 WebView 不可 checkout，放回去
                    taggedPool[tag] = entry
                    LogHelper.w(TAG, "getWebView: tag[" + tag + "] is PENDING, cannot check out. Will create new.")
                }
            }
        }

        // 2. If no tagged WebView is found, try to get one from the generic pool.
        if (webView == null && !genericPool.isEmpty()) {
            // Only one generic entry is examined per call; if it turns out stale it is destroyed
            // and a new WebView is created rather than trying the next one.
            val keyToReuse: Int? = genericPool.keys.firstOrNull()

            if (keyToReuse != null) {
                val originalEntry = genericPool.remove(keyToReuse)
                if (originalEntry != null) {
                    genericPoolSize.decrementAndGet()
                    val pooledWebView: SDKWebView = originalEntry.webView

                    val idleTime = System.currentTimeMillis() - originalEntry.addedToPoolTimestamp
                    if (idleTime > GENERIC_IDLE_TIMEOUT_MS) {
                        LogHelper.w(TAG, "WebView [" + pooledWebView.hashCode() + "] from generic pool is stale (idle for " + (idleTime / 1000) + "s). Destroying." )
                        destroyWebView(pooledWebView)
                    } else {
                        LogHelper.i(TAG, "Reusing WebView [" + pooledWebView.hashCode() + "] from generic pool (idle for " + (idleTime / 1000) + "s).")
                        webView = pooledWebView
                    }
                }
            }
        }
        // 3. If no suitable WebView is found, create a new one.
        if (webView == null) {
            LogHelper.i(TAG, "Creating new WebView (tag: " + tag + ")")
            webView = createWebView<SDKWebView>(context)
            webView.setReused(false)
        } else {
            webView.setReused(true)
        }

        // Only reused WebViews are rebound to the caller's context and resumed; a newly created
        // one already has that context.
        if (webView.isReused()) {
            bindContext(webView, context)
            resumeWebView(webView)
        }

        // 4. set above webView's tag.
        if (tag.isNotEmpty()) {
            // An empty tag leaves whatever tag a reused WebView already carries.
            webView.setSdkTag(tag)
        }
        describePool()
        return webView as T
    }

    /**
     * Resumes a pooled WebView.
     * This should be called only on pooled WebViews, not newly created ones.
     */
    private fun resumeWebView(webView: SDKWebView) {
        try {
            webView.onResume()
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error onResume/resumeTimers for reused WebView [" + webView.hashCode() + "]", e)
        }

        LogHelper.d(TAG, "Re-initializing reused WebView [" + webView.hashCode() + "]")
        // Assumes the WebView's context is a MutableContextWrapper, as createWebView makes it;
        // init receives the currently bound base context.
        webView.init((webView.getContext() as MutableContextWrapper).baseContext, null, null)
    }

    fun warmUp(context: Context) {
        TaskExecutor.getInstance().io {
            warmUpNetworkStack(context)
        }
    }

    /**
     * Creates and immediately destroys one WebView; any exception is only logged.
     */
    private fun warmUpNetworkStack(context: Context) {
        try {
            val webView = createWebView<SDKWebView>(context)
            webView.destroy()
            LogHelper.i(TAG, "warmUpNetworkStack: Chromium network stack initialized.")
        } catch (e: Exception) {
            LogHelper.e(TAG, "warmUpNetworkStack: failed", e)
        }
    }

    fun <T : SDKWebView?> dispose(webView: T?, isReuse: Boolean = true) {
        if (webView == null) {
            describePool()
            return
        }
        val disposedWebViewTag = webView.getSdkTag()?.toString()
        LogHelper.i(TAG, "Destroying WebView [" + webView.hashCode() + "]. Current tag (from webView.sdkTag): " + disposedWebViewTag)
        // Removing from both pools prevents a later obtainWebView from handing out the destroyed
        // instance.
        if (disposedWebViewTag != null && disposedWebViewTag.length != 0 && taggedPool.containsKey(disposedWebViewTag)) {
            LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] found in tagged pool. remove.")
            taggedPool.remove(disposedWebViewTag)
        }

        if (genericPool.containsKey(webView.hashCode())) {
            LogHelper.i(TAG, "WebView [" + webView.hashCode() + "] found in generic pool. remove.")
            genericPool.remove(webView.hashCode())
        }

        TaskExecutor.getInstance().io {
            try {
                webView.onPause()
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error onPause for WebView [" + webView.hashCode() + "] during release", e)
            }
        }

        LogHelper.i(TAG, "Destroying WebView [" + webView.hashCode() + "].")
        destroyWebView(webView)
        describePool()
    }

    enum class Phase {
        PENDING,   // 已 park，不可 checkout
        RETAINED   // 可 checkout
    }


    companion object {
        /** PENDING 状态超时：比 RETAINED 短 */
        private const val PENDING_TIMEOUT_MS = (300 * 1000L) // 300s
        /** RETAINED 及通用池空闲超时 */
        private const val GENERIC_IDLE_TIMEOUT_MS = (600 * 1000L) // 600s
        private const val TAG = "WebViewPoolV2"
        private const val MAX_POOL_SIZE = 2

        @Volatile
        private var instance: WebViewPool? = null

        @JvmStatic
        fun getInstance(): WebViewPool {
            var pool = instance
            if (pool == null) {
                synchronized(this) {
                    pool = instance
                    if (pool == null) {
                        pool = WebViewPool()
                        instance = pool
                    }
                }
            }
            return pool!!
        }
    }
}
