package com.valtelin.sdk.paths

/**
 * Names that show up in an app's private files path when it runs inside a cloning or
 * virtual-space app.
 */
class SuspiciousPaths private constructor() {

    fun names(): List<String> = NAMES

    companion object {
        val instance: SuspiciousPaths by lazy { SuspiciousPaths() }

        private val NAMES = listOf(
            "com.lbe.parallel",
            "com.excelliance.dualaid",
            "com.lody.virtual",
            "com.qihoo.magic",
            "io.va.exposed",
            "com.parallel.space",
            "com.dual.space",
            "com.bly.dkplat",
            "com.doubleagent",
            "com.lbe.doubleagent",
            "com.excean.multiaccount",
            "virtual"
        )
    }
}
