/*
 * Stand-in for LightCompressor's VideoQuality (com.abedelazizshe.lightcompressorlibrary), which no
 * Maven registry serves.
 */
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
