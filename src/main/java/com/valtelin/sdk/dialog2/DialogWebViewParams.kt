/*
 * Holds the display options for a web-view dialog, including toolbar, logo, back and close icons,
 * an inner close control, back interception, per-orientation zoom and transparency. The nested
 * Builder changes one shared instance through chained setters, and build() then derives the
 * close-control flags from the others.
 */
package com.valtelin.sdk.dialog2

/**
 * The Builder has no setter for showInnerClose, so only build() changes it.
 */
data class DialogWebViewParams(
    var showToolBar: Boolean = true,
    var showLogo: Boolean = true,
    var showBackIcon: Boolean = true,
    var showCloseIcon: Boolean = true,
    var showInnerClose: Boolean = false,
    var interceptBackWhenRefusedClosed: Boolean = false,
    var zoomSizeForLandscape: Float = 0f, // 横屏显示大小的缩放比例
    var zoomSizeForPortrait: Float = 0f, // 竖屏显示大小的缩放比例
    var transparent: Boolean = false
) {

    class Builder {
        /**
         * Every setter and build() work on this single instance, so build() returns the same
         * object each time.
         */
        private val params = DialogWebViewParams()

        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        /**
         * This writes interceptBackWhenRefusedClosed, which build() later reads.
         */
        fun setRefusedClosed(refusedClosed: Boolean): Builder {
            params.interceptBackWhenRefusedClosed = refusedClosed
            return this
        }

        fun setZoomSizeForLandscape(zoomSizeForLandscape: Float): Builder {
            params.zoomSizeForLandscape = zoomSizeForLandscape
            return this
        }

        fun setZoomSizeForPortrait(zoomSizeForPortrait: Float): Builder {
            params.zoomSizeForPortrait = zoomSizeForPortrait
            return this
        }

        fun setTransparent(transparent: Boolean): Builder {
            params.transparent = transparent
            return this
        }

        fun build(): DialogWebViewParams {
            if (!params.showToolBar) { // 如果隐藏ToolBar，则显示InnerClose
                params.showInnerClose = true
            }
            // This check runs second, so it wins: with the toolbar hidden and refusedClosed true,
            // showInnerClose ends up false.
            if (params.interceptBackWhenRefusedClosed) { // 拒绝关闭时，隐藏返回和关闭按钮，隐藏InnerClose
                params.showCloseIcon = false
                params.showBackIcon = false
                params.showInnerClose = false
            }
            return params
        }
    }
}
