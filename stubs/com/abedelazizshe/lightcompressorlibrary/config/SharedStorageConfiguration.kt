/*
 * Stand-in for LightCompressor's SharedStorageConfiguration
 * (com.abedelazizshe.lightcompressorlibrary.config), which no Maven registry serves: where the
 * compressed videos are written, <saveAt>/<subFolderName>.
 */
package com.abedelazizshe.lightcompressorlibrary.config

data class SharedStorageConfiguration(
    val saveAt: SaveLocation? = null,
    val subFolderName: String? = null,
)
