/*
 * Collects sixteen detector results from an EmulatorChecker and turns them into a list of signals
 * for one fingerprint version. Each result is computed lazily, wrapped in its own DetectedSignal
 * subclass and cached on the registry. buildChecks pairs each wrapper's static Info with a lambda
 * that reads the matching lazy property, then passes each pair to CheckFactory.create, and only
 * V_101 reaches that path. Reading a property, directly or through its lambda, is what first runs
 * the detector method.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.bridge.CheckFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter

class CheckRegistry(
    private val emulatorDetector: EmulatorChecker
) {
    /**
     * Kotlin's default lazy is synchronized, so checkSuspectFiles runs at most once per registry
     * even with concurrent readers, and later reads return the same wrapper; every property below
     * follows the same rule.
     */
    val emulatorFilesCheck by lazy {
        EmulatorFilesCheck(
            emulatorDetector.checkSuspectFiles()
        )
    }

    val kernelQemuCheck by lazy {
        KernelQemuCheck(
            emulatorDetector.checkKernelQemu()
        )
    }

    val rootCheck by lazy {
        RootQemuCheck(
            emulatorDetector.checkRootQemu()
        )
    }

    val hardwareCheck by lazy {
        HardwareCheck(
            emulatorDetector.checkHardware()
        )
    }

    val modelCheck by lazy {
        ModelCheck(
            emulatorDetector.checkModel()
        )
    }

    /**
     * Property names here and below differ from the wrapped classes, for example propertyCheck
     * holds ManufacturerCheck and cpuCheck holds BootloaderCheck; buildChecks matches them by the
     * wrapper's Info, not by name.
     */
    val propertyCheck by lazy {
        ManufacturerCheck(
            emulatorDetector.checkManufacturer()
        )
    }
    val boardCheck by lazy {
        BoardCheck(
            emulatorDetector.checkBoard()
        )
    }
    val sensorCheck by lazy {
        PlatformCheck(
            emulatorDetector.checkPlatform()
        )
    }

    val networkCheck by lazy {
        BaseBandCheck(
            emulatorDetector.checkBaseband()
        )
    }
    val fingerprintCheck by lazy {
        FingerprintCheck(
            emulatorDetector.checkFingerprint()
        )
    }

    val processCheck by lazy {
        SensorCountCheck(
            emulatorDetector.checkSensorCount()
        )
    }
    val cpuCheck by lazy {
        BootloaderCheck(
            emulatorDetector.checkBootloader()
        )
    }

    val systemPropCheck by lazy {
        SysFeaturesCheck(
            emulatorDetector.checkFeatures()
        )
    }
    val storageCheck by lazy {
        EmulatorCheckConfig(
            emulatorDetector.checkBuildProperties()
        )
    }
    val batteryCheck by lazy {
        PkgActivityIntentFilterCheck(
            emulatorDetector.checkPkgActivityIntent()
        )
    }

    val telephonyCheck by lazy {
        PkgReceiverIntentFilterCheck(
            emulatorDetector.checkPkgReceiverIntent()
        )
    }

    // Only V_101 has registered checks; other versions yield no signals.
    fun buildChecks(
        version: Fingerprinter.Version,
    ): List<DetectedSignal<CheckResult>> {
        // The list is rebuilt on each call but holds only lambdas, so building it calls no
        // detector method; the order here sets the order of the returned signals.
        val signals = listOf(
            EmulatorFilesCheck.Companion.defaultSignal to { emulatorFilesCheck },
            KernelQemuCheck.Companion.defaultSignal to { kernelQemuCheck },
            RootQemuCheck.Companion.defaultResult to { rootCheck },
            HardwareCheck.Companion.defaultSignal to { hardwareCheck },
            ModelCheck.Companion.defaultSignal to { modelCheck },
            ManufacturerCheck.getDefaultInstance() to { propertyCheck },
            BoardCheck.Companion.defaultSignal to { boardCheck },
            PlatformCheck.Companion.defaultResult to { sensorCheck },
            BaseBandCheck.Companion.defaultResult to { networkCheck },
            FingerprintCheck.defaultSignal to { fingerprintCheck },
            SensorCountCheck.defaultResult to { processCheck },
            BootloaderCheck.defaultResult to { cpuCheck },
            SysFeaturesCheck.defaultResult to { systemPropCheck },
            EmulatorCheckConfig.defaultValue to { storageCheck },
            PkgActivityIntentFilterCheck.defaultResult to { batteryCheck },
            PkgReceiverIntentFilterCheck.defaultResult to { telephonyCheck }
        )

        return when (version) {
            // mapNotNull drops any pair for which CheckFactory.create returns null, so a V_101
            // call can yield fewer than sixteen signals.
            Fingerprinter.Version.V_101 -> signals.mapNotNull { (info, checkFn) ->
                CheckFactory.Companion.create(
                    version = version,
                    info = info,
                    checkFn = checkFn
                )
            }

            else -> emptyList()
        }
    }
}
