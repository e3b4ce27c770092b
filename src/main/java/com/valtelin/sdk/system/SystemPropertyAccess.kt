/*
 * Low-level probes behind the root and environment checks: files are tested for existence across
 * folder lists, packages through the PackageManager, properties through reflective
 * SystemProperties reads, and shell commands run for their output lines. Each probe stops at its
 * first hit and puts what it found into the message, so callers read the flag from the second
 * value and the detail from the first. Failures while probing are swallowed and count as not
 * found.
 */
package com.valtelin.sdk.system

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Reads system properties, mounts and file/package presence for the environment checks. Every
 * probe answers a Pair of (message, value), value "1" when something was found and "0" when not.
 */
object SystemPropertyAccess {

    /**
     * Found when any of [names] exists as a file in any of [paths].
     */
    fun lookup(names: List<String>, paths: MutableList<String>): Pair<String, String> {
        // Names form the outer loop, so the order of names beats the order of paths: with names
        // [su, busybox] and paths [/a/, /b/], /b/su is reported even when /a/busybox exists.
        for (name in names) {
            val hit = PropertyLookup.findBinary(name, paths)
            if (hit != null) return Pair("$hit exists!", "1")
        }
        return Pair("No binary found", "0")
    }

    /**
     * Found when any of [packages] is installed.
     */
    fun lookupApps(context: Context, packages: List<String>): Pair<String, String> {
        for (pkg in packages) {
            if (PropertyLookup.isInstalled(context, pkg)) return Pair("$pkg installed!", "1")
        }
        return Pair("No package found", "0")
    }

    object PropertyLookup {

        /**
         * android.os.SystemProperties.get through reflection; [default] when unset or unreadable.
         */
        @SuppressLint("PrivateApi")
        fun get(key: String, default: String = ""): String {
            return try {
                val clazz = Class.forName("android.os.SystemProperties")
                // The class is hidden from the public SDK, so it is looked up by name; a
                // non-String result also falls back to default.
                val method = clazz.getMethod("get", String::class.java, String::class.java)
                (method.invoke(null, key, default) as? String) ?: default
            } catch (e: Throwable) {
                // Catching Throwable means linkage errors from reflection also yield the default.
                default
            }
        }

        /**
         * Found when any property in [names] holds a value.
         */
        fun lookup(context: Context, names: List<String>): Pair<String, String> {
            for (name in names) {
                val value = get(name)
                // Only emptiness is tested, so a property set to any value, even "0", counts as
                // detected.
                if (value.isNotEmpty()) return Pair("$name[$value] detected!", "1")
            }
            return Pair("Build properties check: Unknown", "0")
        }

        /**
         * Each entry is a path (starting with "/") tested for existence, or a package name tested
         * through the PackageManager. Found on the first hit.
         */
        fun probe(context: Context, entries: List<String>): Pair<String, String> {
            for (entry in entries) {
                // A leading slash alone decides the kind: "/system/app/x.apk" is a file test,
                // "com.example.app" a package test.
                val found = if (entry.startsWith("/")) {
                    try { File(entry).exists() } catch (e: Exception) { false }
                } else {
                    isInstalled(context, entry)
                }
                if (found) return Pair("$entry detected!", "1")
            }
            return Pair("Not detected", "0")
        }

        /**
         * Found when [binaryName] exists in any of [paths].
         */
        fun probeBinary(binaryName: String, paths: MutableList<String>): Pair<String, String> {
            val hit = findBinary(binaryName, paths)
            return if (hit != null) Pair("$hit binary detected!", "1") else Pair("$binaryName binary not found", "0")
        }

        internal fun findBinary(binaryName: String, paths: List<String>): String? {
            for (path in paths) {
                // Both folder forms join alike: "/sbin/" or "/sbin" with "su" gives "/sbin/su".
                val full = if (path.endsWith("/")) path + binaryName else "$path/$binaryName"
                try {
                    if (File(full).exists()) return full
                } catch (e: Exception) {
                    // unreadable path counts as absent
                }
            }
            return null
        }

        internal fun isInstalled(context: Context, pkg: String): Boolean {
            return try {
                // Any answer counts as installed; any exception, not only NameNotFoundException,
                // counts as absent.
                context.packageManager.getPackageInfo(pkg, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            } catch (e: Exception) {
                false
            }
        }

        /** Output lines of "mount", or null when it can't run. */
        fun readMountLines(): List<String>? = runForLines("mount")

        /** Output lines of "getprop", or null when it can't run. */
        fun readPropertyLines(): List<String>? = runForLines("getprop")

        private fun runForLines(command: String): List<String>? {
            var process: Process? = null
            return try {
                // exec(String) splits the command on whitespace and starts the program directly,
                // without a shell.
                process = Runtime.getRuntime().exec(command)
                BufferedReader(InputStreamReader(process.inputStream)).use { it.readLines() }
            } catch (e: Throwable) {
                null
            } finally {
                // Runs on success and failure alike; when exec threw, process is still null and
                // nothing is destroyed.
                process?.destroy()
            }
        }
    }
}
