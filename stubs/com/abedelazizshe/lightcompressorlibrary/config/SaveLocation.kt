/*
 * Stand-in for LightCompressor's SaveLocation (com.abedelazizshe.lightcompressorlibrary.config),
 * which no Maven registry serves. folder is the directory name the output goes under.
 */
package com.abedelazizshe.lightcompressorlibrary.config

enum class SaveLocation(val folder: String) {
    pictures("Pictures"),
    downloads("Download"),
    movies("Movies"),
}
