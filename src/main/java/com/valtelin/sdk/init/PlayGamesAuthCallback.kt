package com.valtelin.sdk.init

import com.valtelin.sdk.pgs.PgsManager
import java.util.concurrent.CountDownLatch

/**
 * Play Games 鉴权完成回调。
 *
 * <p>通过 CountDownLatch 把异步回调转为同步等待。</p>
 *
 * @property latch 倒计时器
 */
class PlayGamesAuthCallback(private val latch: CountDownLatch) :
        PgsManager.PgsCompletionCallback {
    override fun onCompleted() {
        // The latch starts at 1, so only the first call releases the waiter. Later calls change
        // nothing.
        latch.countDown()
    }
}
