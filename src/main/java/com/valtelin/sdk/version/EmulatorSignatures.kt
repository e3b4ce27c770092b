/*
 * Builds, on each call, a new map from ten fixed package names to MAIN/LAUNCHER intents, each
 * pinned to its package with setPackage.
 */
package com.valtelin.sdk.version

import android.content.Intent

/**
 * The apps whose presence the environment signal reports: package name -> an intent only that
 * app answers.
 */
object EmulatorSignatures {

    private val packages = listOf(
        "com.facebook.katana",
        "com.twitter.android",
        "com.instagram.android",
        "com.whatsapp",
        "jp.naver.line.android",
        "com.google.android.youtube",
        "com.android.chrome",
        "com.discord",
        "org.telegram.messenger",
        "com.kakao.talk"
    )

    @JvmStatic
    fun signatureIntents(): Map<String, Intent> =
        packages.associateWith { pkg ->
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
        }
}
