/*
 * A process-wide singleton that holds no state: each method forwards to AdSdkManager's instance,
 * so any ordering rules live there, not here.
 */
package com.valtelin.sdk.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.core.model.DataMap
import com.valtelin.sdk.platform.AdSdkManager

/**
 * The ad platform id (afid) over the app's life. [launch] registers the ad platforms with the
 * install report parameters, [init] starts them on the launch activity and sends the install
 * report (with a plain context it only reads the id), [initWithApplication] resumes their
 * lifecycle for the application, and [update] refreshes and stores the id on each resume. The
 * work is done by [AdSdkManager].
 */
class AfidManager private constructor() {

    fun launch(context: Context, sdkConfig: DataMap, requestBundle: Bundle, installInfoUrls: List<String>?) {
        // Arguments go through unchanged; a null installInfoUrls is passed on as null.
        AdSdkManager.getInstance().initAdSdk(context, sdkConfig, requestBundle, installInfoUrls)
    }

    /** A null activity falls back to the current one. */
    fun init(activity: Activity?) {
        AdSdkManager.getInstance().startInstallReport(activity)
    }

    /**
     * The overload is picked by static type, so an Activity held in a Context variable reaches
     * this one and only loads the id.
     */
    fun init(context: Context) {
        AdSdkManager.getInstance().loadApps(context)
    }

    fun initWithApplication(application: Application) {
        AdSdkManager.getInstance().onApplicationCreate(application)
    }

    fun update(context: Context) {
        AdSdkManager.getInstance().refreshAppsOnResume(context)
    }

    /** The ad platform id, from memory, storage or the platform, in that order. */
    fun getAfid(): String? = AdSdkManager.getInstance().getApps()

    /** Same id, under the name the reports send it as ("apps"). */
    fun getAppList(): String? = AdSdkManager.getInstance().getApps()

    companion object {
        @JvmField
        val instance: AfidManager = AfidManager()

        @JvmStatic
        fun getInstance(): AfidManager = instance
    }
}
