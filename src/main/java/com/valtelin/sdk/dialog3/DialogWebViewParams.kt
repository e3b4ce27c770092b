/*
 * Holds display options for a dialog web view, with toolbar, logo, back and close icons shown by
 * default and both zoom sizes at 0. The nested Builder changes one instance through chained
 * setters, and build() returns that same instance rather than a copy.
 */
package com.valtelin.sdk.dialog3

/**
 * view的配置参数
 */
data class DialogWebViewParams(
    var showToolBar: Boolean = true,
    var showLogo: Boolean = true,
    var showBackIcon: Boolean = true,
    var showCloseIcon: Boolean = true,
    var zoomSizeForLandscape: Float = 0f,
    var zoomSizeForPortrait: Float = 0f,
) {

    class Builder {

        /**
         * Created once per Builder, so calling build() twice gives the same object, and later
         * setter calls also change objects already built.
         */
        private val params = DialogWebViewParams()

        fun build(): DialogWebViewParams {
            return params
        }

        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        fun setZoomSizeForLandscape(zoomSizeForLandscape: Float): Builder {
            params.zoomSizeForLandscape = zoomSizeForLandscape
            return this
        }

        fun setZoomSizeForPortrait(zoomSizeForPortrait: Float): Builder {
            params.zoomSizeForPortrait = zoomSizeForPortrait
            return this;
        }
    }
}
