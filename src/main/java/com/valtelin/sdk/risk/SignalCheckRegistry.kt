/*
 * Builds the list of detected signals for a fingerprinter version from the environment checks it
 * is given. Each check runs lazily, at most once per registry, when its signal property is first
 * read.
 */
package com.valtelin.sdk.risk

import com.valtelin.sdk.bridge.CheckFactory
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.peninksdk.Fingerprinter

class SignalCheckRegistry(private val dualAppDetector: EnvironmentChecks) {

  val privateFilePathCheck by lazy {
    PrivateFilePathCheck(value = dualAppDetector.checkPrivateFilePath())
  }

  val storagePathCheck by lazy {
    StoragePathCheck(value = dualAppDetector.checkInternalStoragePath())
  }

  fun buildChecks(version: Fingerprinter.Version): List<DetectedSignal<CheckResult>> {
    val candidates: List<Pair<DetectedSignal.Info, () -> DetectedSignal<CheckResult>>> =
      listOf(
        PrivateFilePathCheck.defaultDescriptor to { privateFilePathCheck },
        StoragePathCheck.defaultDescriptor to { storagePathCheck },
      )
    // Only V_101 yields signals; suppliers stay lambdas so a check runs only if
    // CheckFactory.create invokes them, and null results from it are dropped.
    return when (version) {
      Fingerprinter.Version.V_101 ->
        candidates.mapNotNull { (info, supplier) ->
          CheckFactory.create(version, info, supplier)
        }
      else -> emptyList()
    }
  }
}
