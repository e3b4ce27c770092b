/*
 * Builds resupply tasks for orders that a registered deliverer recognizes, and fills those orders
 * in with the current role and account data. create checks filterRegistry's deliverers in turn,
 * and the first helper that matches the store purchase data handles the order. That order is
 * tracked in pendingResupplies, filled in, given the helper's reward type and wrapped in a
 * ResupplyController that reports back to the helper. Role and account data come from the
 * ENTER_SERVER event, and that event also passes every pending order to OrderResupplyManager
 * again.
 */
package com.valtelin.sdk.resupply2

import com.valtelin.sdk.resupply.callback.ResupplyCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.purchase.model.OrderInfo
import com.valtelin.sdk.deliver2.BaseDeliverHelper
import com.valtelin.sdk.deliver2.DeliverManager
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.resupply.model.ResupplyInfo
import com.valtelin.sdk.order.OrderResupplyManager
import com.valtelin.sdk.resupply.ResupplyTask
import com.valtelin.sdk.resupply3.ResupplyController
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object ResupplyManager : OrderResupplyManager.DeliverTaskFactory {
    /**
     * Set on ENTER_SERVER and reset to null on SDK init, login, logout and destroy, so orders
     * created in between are not filled in here.
     */
    private var roleData: RoleData? = null
    private var loginAccount: String? = null
    private var userId: String? = null
    val filterRegistry: DeliverManager = DeliverManager()
    /**
     * Iteration runs over a snapshot, so callbacks that remove entries while the ENTER_SERVER loop
     * runs do not disturb that loop.
     */
    private val pendingResupplies: MutableList<ResupplyInfo> = CopyOnWriteArrayList()
    private const val logTag: String = "OOAPManager"

    /**
     * A Kotlin object runs its init block once, on first access, so these listeners exist only
     * after something touches ResupplyManager.
     */
    init {
        LAASGlobalApplicationProxy
            .registerSDKLifecycleCallbacks(object : LAASGlobalApplicationProxy.SDKLifecycleCallback {
                override fun onInit() {
                    roleData = null
                }

                override fun onLogin() {
                    roleData = null
                }

                override fun onLogout() {
                    roleData = null
                }

                override fun onEnterServer() {
                }

                override fun onDestroy() {
                    roleData = null
                }
            })

        // Only this event sets loginAccount and userId, and it replaces roleData even when the
        // event carries null.
        EventBus.register(object : EventSubscriber<RoleData?>(eventName = "ENTER_SERVER") {
            override fun onReceive(data: RoleData?) {
                roleData = data
                loginAccount = UserInformation
                    .getInstance()
                    .loginAccount
                userId = UserInformation
                    .getInstance()
                    .userId
                completedUserAndRoleInfoIfNeed(
                    roleData,
                    userId,
                    loginAccount
                )
            }
        })
    }

    /**
     * Only the first matching deliverer is used, in the order getDeliverers returns them, and null
     * is returned when none matches.
     */
    override fun create(
        appProductId: String?,
        resupplyInfo: ResupplyInfo
    ): ResupplyTask? {
        val context = LAASGlobalApplicationProxy.getContext()
        for (info in filterRegistry.getDeliverers()) {
            val filter = info.helper
            if (filter.matches(context, resupplyInfo.storePurchaseData)) {
                // The order is tracked before fill-in, so the next ENTER_SERVER event passes it to
                // OrderResupplyManager even if role data is missing now.
                pendingResupplies.add(resupplyInfo)
                completedOrderUserAndRoleInfo(
                    resupplyInfo.orderInfo,
                    roleData,
                    userId,
                    loginAccount
                )
                ensureRewardType(
                    resupplyInfo.orderInfo,
                    filter.rewardType
                )
                // The adapter binds the task's results to the deliverer that matched.
                return ResupplyController(
                    appProductId,
                    resupplyInfo,
                    ResupplyCallbackAdapter(
                        info
                    )
                )
            }
        }
        return null
    }

    /**
     * A null orderInfo does nothing, and equal values, both null included, cause no write.
     */
    private fun ensureRewardType(
        orderInfo: OrderInfo?,
        rewardType: String?
    ) {
        LogHelper.d(
            logTag,
            "ensureRewardType orderInfo=" + orderInfo + " rewardType=" + rewardType
        )
        if (orderInfo == null) {
            return
        }
        val isReward = orderInfo.getReward()
        // For example, reward "a" and rewardType "b" differ, so the order gets "b" and the change
        // is sent to be stored under transId.
        if (isReward != rewardType) {
            LogHelper.w(
                logTag,
                "ensureRewardType: isReward was '" + isReward + "', setting to '" + rewardType + "'"
            )
            orderInfo.setReward(rewardType)
            OrderResupplyManager
                .getInstance()
                .updateRewardTypeAsync(orderInfo.transId, rewardType)
        }
    }

    private fun completedOrderUserAndRoleInfo(
        orderInfo: OrderInfo,
        roleData: RoleData?,
        uid: String?,
        loginAccount: String?
    ) {
        LogHelper.d(
            logTag,
            "completedOrderUserAndRoleInfo orderInfo=" + orderInfo + " roleData=" + roleData + " uid=" + uid + " loginAccount=" + loginAccount
        )
        // Nothing is filled in unless a role is known and StringUtils.isEmpty reports neither uid
        // nor loginAccount as empty.
        if (roleData == null || StringUtils.isEmpty(uid) || StringUtils.isEmpty(
                loginAccount
            )
        ) {
            return
        }
        // Only fill in role and user data when the order lacks a server or role id
        if (StringUtils.isEmpty(orderInfo.serverId)
            || StringUtils.isEmpty(orderInfo.roleId)
        ) {
            // All six fields are replaced together, so an order with serverId set but roleId empty
            // still has its serverId overwritten.
            orderInfo.serverId = roleData.serverId
            orderInfo.roleId = roleData.roleId
            orderInfo.roleName = roleData.roleName
            orderInfo.roleLevel = roleData.roleLevel
            orderInfo.userId = uid
            orderInfo.loginAccount = loginAccount
        }
    }

    private fun completedUserAndRoleInfoIfNeed(
        roleData: RoleData?,
        uid: String?,
        loginAccount: String?
    ) {
        LogHelper.d(
            logTag,
            "completedUserAndRoleInfoIfNeed roleData=" + roleData + " uid=" + uid + " loginAccount=" + loginAccount
        )
        if (pendingResupplies.isEmpty()) {
            return
        }

        // Each order is handed to OrderResupplyManager's completedOrderUserAndRoleInfo, not to
        // this object's private method of the same name.
        for (resupplyInfo in pendingResupplies) {
            OrderResupplyManager
                .getInstance()
                .completedOrderUserAndRoleInfo(
                    resupplyInfo.orderInfo,
                    roleData,
                    uid,
                    loginAccount
                )
        }
    }

    /**
     * Forwards each task outcome to the deliverer that matched the order.
     */
    class ResupplyCallbackAdapter(private val filter: BaseDeliverHelper) : ResupplyCallback<JSONObject?> {
        override fun onResupplySuccess(
            data: JSONObject?,
            resupplyInfo: ResupplyInfo
        ) {
            // Only success removes the order from pendingResupplies, so after failure or cancel it
            // is still passed on at later ENTER_SERVER events.
            pendingResupplies.remove(resupplyInfo)
            filter.onResupplySuccess(data, resupplyInfo)
        }

        override fun onResupplyFailure(
            error: String?,
            resupplyInfo: ResupplyInfo
        ) {
            filter.onResupplyFailure(error, resupplyInfo)
        }

        override fun onResupplyCancel() {
            filter.onResupplyCancel()
        }
    }
}
