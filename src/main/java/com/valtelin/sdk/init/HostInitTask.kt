package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.hosts.BrandUrlResolver
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.net.NetworkStateManager
import com.valtelin.sdk.domain.DomainManager
import com.valtelin.sdk.dns.DnsManager
import com.valtelin.sdk.task.PriorityTask

/**
 * 应用宿主基础信息初始化任务。
 *
 * 负责向 [com.valtelin.sdk.core.model.SDKInformation] 注册 Application Context，
 * 初始化品牌域名解析器（使用 [com.valtelin.sdk.domain.DomainManager]），
 * 初始化网络状态管理器（[com.valtelin.sdk.core.net.NetworkStateManager]），
 * 以及初始化 [com.valtelin.sdk.dns.DnsManager]。
 */
class HostInitTask(private val applicationContext: Context) : PriorityTask(TAG, 3, true) {

    /**
     * 执行宿主基础信息初始化。
     *
     * 按顺序完成以下操作：
     * 1. 将 applicationContext 注册到 SDKInformation 全局单例
     * 2. 初始化品牌域名解析器（仅在尚未初始化时执行）
     * 3. 初始化网络状态管理器
     * 4. 初始化 DnsManager
     * 5. 为 BrandUrlResolver 设置 DnsManager 提供的回调
     */
    override fun execute() {
        // The context is registered first, so SDKInformation holds it before the brand resolver,
        // network manager and DnsManager are set up below.
        SDKInformation.getInstance().setAppContext(applicationContext)

        // 初始化品牌域名解析器
        initBrandSdk()

        NetworkStateManager.getInstance().init(applicationContext)

        // 初始化 DnsManager
        DnsManager.getInstance().init(applicationContext)
        // 为 BrandUrlResolver 设置回调
        BrandUrlResolver.getInstance().setCallback(DnsManager.DomainChangeListener())
    }

    /**
     * 初始化品牌域名解析器。
     *
     * 如果 BrandUrlResolver 尚未完成初始化，则从 SDKSettings 读取品牌二级域名（SLD）和
     * 一级域名（TLD），并使用新的 DomainManager 完成初始化。
     */
    fun initBrandSdk() {
        // The guard makes this run at most once while the resolver reports itself initialized.
        // InitSdkParamsTask also calls this method, and whichever call comes second skips the
        // setup.
        if (!BrandUrlResolver.getInstance().isInitialized()) {
            val tld = SDKInformation.getInstance().getRiverSDKSettings(applicationContext).getBrandTLD()
            val sld = SDKInformation.getInstance().getRiverSDKSettings(applicationContext).getBrandSLD()
            // A new DomainManager is created for each initialization. The SLD is passed before the
            // TLD.
            BrandUrlResolver.getInstance().init(applicationContext, DomainManager(), sld, tld)
        }
    }

    companion object {
        const val TAG = "HostInitTask"
    }

}
