/*
 * Builds the "importantFilesInfo" signal from a list of FileTimes, describing it as JSON keyed by
 * file path with each file's three timestamps; metadata is OPTIMAL and isRemoved is true.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.device.FileTimes
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo
import org.json.JSONException
import org.json.JSONObject

class ImportantFilesSignal(private val value: List<FileTimes>) : DeviceSignalSpec<List<FileTimes>>() {
    override fun getValue(): List<FileTimes> = value
    override fun getTitle(): String {
        return "importantFilesInfo"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Path "p" with times 1, 2, 3 yields {"p":{"mTime":1,"cTime":2,"aTime":3}}, and an empty
        // list yields "{}".
        val root = JSONObject()
        for (ft in value) {
            try {
                val obj = JSONObject()
                obj.put("mTime", ft.modifiedTime)
                obj.put("cTime", ft.changedTime)
                obj.put("aTime", ft.accessTime)
                // put overwrites an existing key, so when two records share a path only the later
                // one stays.
                root.put(ft.path, obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return root.toString()
    }


    override fun isRemoved(): Boolean {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return ImportantFilesSignal.meta
        }
    }

}
