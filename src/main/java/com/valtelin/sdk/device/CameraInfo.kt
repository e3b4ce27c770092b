package com.valtelin.sdk.device

/**
 * One camera: its id, facing (CameraCharacteristics.LENS_FACING) and sensor orientation.
 */
data class CameraInfo(
    val id: String,
    val facing: Int,
    val orientation: Int
)
