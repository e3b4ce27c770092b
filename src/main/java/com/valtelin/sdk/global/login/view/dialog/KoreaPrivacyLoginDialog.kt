/*
 * Shows a full-screen grid of login buttons and turns a tap into a login request that is reported
 * through a RequestCallback. The dialog builds a two-column RecyclerView. Its adapter binds each
 * LoginButtonInfo to a name and an icon looked up by resource name, and sends clicks back to the
 * dialog through the ItemClickListener registered in init. A tap on the normal account button
 * closes the dialog and returns START_LOGIN_ACTIVITY with an empty map. Any other type is tracked
 * and handed to PrivacyDialogTracker.launchLogin, and the dialog stays open until that login
 * succeeds.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtelin.sdk.callback.ItemClickListener
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.constants.CallLoginType
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.loginview.PrivacyDialogTracker
import java.util.Objects

class KoreaPrivacyLoginDialog(
    val activity: Activity,
    private val loginButtonInfoList: List<LoginButtonInfo>,
    private val loginCallback: RequestCallback<Map<String, String>>
) : BaseDialog(activity), ItemClickListener<KoreaPrivacyLoginDialog.LoginButtonInfo> {

    private val rvLoginButtons: RecyclerView
    private val viewAdapter: LoginViewAdapter
    private val presenter = PrivacyDialogTracker()

    companion object {
        // Status code passed to loginCallback.onSuccess, together with an empty map, when the user
        // picks the normal account button instead of a third-party login.
        const val START_LOGIN_ACTIVITY = 37100;
        private const val TAG = "KoreaPrivacyLoginView"
    }

    init {
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_layout"), null)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The non-null assertion throws during construction if the inflated layout has no view
        // with this id.
        rvLoginButtons = view.findViewById(ResourceUtils.getResourceId(context, "rv_login_buttons"))!!
        // 禁用边界回弹
        rvLoginButtons.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // Two columns: adapter position p lands in row p / 2 and column p % 2, which
        // ItemSpacingDecoration relies on.
        rvLoginButtons.layoutManager = GridLayoutManager(context, 2)
        viewAdapter = LoginViewAdapter(context, loginButtonInfoList)
        rvLoginButtons.adapter = viewAdapter
        rvLoginButtons.addItemDecoration(ItemSpacingDecoration(context.applicationContext))
        // Registered before setContentView, so the listener is already set when the adapter first
        // binds and every item gets a click handler.
        viewAdapter.setOnItemClickListener(this)
        setContentView(view)
        fullScreen()
        // Back closes the dialog only when the setting is exactly "1"; any other value, including
        // null, leaves it uncancelable.
        setCancelable(SDKInformation.getInstance().getRiverSDKSettings(context).allowCloseLoginView == "1")
    }

    override fun onItemClick(itemView: View?, info: LoginButtonInfo, position: Int) {
        // Normal accounts skip launchLogin: the dialog closes first and the callback gets
        // START_LOGIN_ACTIVITY, leaving the account login to whoever handles that code.
        if (info.userType == UserType.NORMAL_TYPE) {
            dismiss()
            presenter.trackPreLoginView("account")
            loginCallback.onSuccess(START_LOGIN_ACTIVITY, mapOf())
        } else {
            presenter.trackPreLoginView(CallLoginType.get(info.userType))
            // Third-party logins keep the dialog open and only onSuccess dismisses it, so after an
            // error or failure the user can still pick another button while the callback receives
            // the same status code and message.
            presenter.launchLogin(activity, info.userType, DataBundle(),
                object : ResultCallback2<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, result: Map<String, String>?) {
                        dismiss()
                        loginCallback.onSuccess(statusCode, result)
                    }

                    override fun onError(statusCode: Int, errorMsg: String?) {
                        loginCallback.onError(statusCode, errorMsg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String?) {
                        loginCallback.onFailure(statusCode, errorMsg)
                    }
                })
        }
    }

    /**
     * Binds a fixed button list that the adapter only reads, so the item count and positions stay
     * stable for the dialog's lifetime.
     */
    private class LoginViewAdapter(
        private val context: Context,
        private val buttonInfos: List<LoginButtonInfo>
    ) : RecyclerView.Adapter<LoginButtonViewHolder>() {
        private var onItemClickListener: ItemClickListener<LoginButtonInfo>? = null

        fun setOnItemClickListener(onItemClickListener: ItemClickListener<LoginButtonInfo>?) {
            this.onItemClickListener = onItemClickListener
        }

        override fun getItemCount(): Int {
            return buttonInfos.size
        }

        override fun onBindViewHolder(holder: LoginButtonViewHolder, position: Int) {
            // Reads the item by holder.adapterPosition rather than the position argument; both are
            // the same while the list is unchanged.
            val info = buttonInfos[holder.adapterPosition]
            holder.tvLoginAppName.text = ResourceUtils.getString(context, info.loginAppName)
            holder.ivLoginIcon.setImageResource(
                ResourceUtils.getDrawableId(
                    context,
                    info.iconResName
                )
            )
            // Without a listener no click handler is attached, so taps on the item do nothing.
            if (onItemClickListener != null) {
                // OnAbortFastClickListener with 2000 splits clicks between onClickProxy and
                // onClickTooFast; a tap routed to onClickTooFast only logs and starts no login.
                holder.itemView.setOnClickListener(object :
                    OnAbortFastClickListener(2000) {
                    override fun onClickProxy(v: View?) {
                        // The position is read again at click time, so it reflects the holder's
                        // current binding rather than the value captured at bind time.
                        onItemClickListener!!.onItemClick(
                            holder.itemView, info,
                            holder.adapterPosition
                        )
                    }

                    override fun onClickTooFast(v: View?) {
                        LogHelper.d("KoreaPrivacyLoginView", info.loginAppName + " click too fast!")
                    }

                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginButtonViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(
                    ResourceUtils.getLayoutId(
                        context,
                        "g1_sdk_korea_privacy_login_button"
                    ), parent, false
                )
            return LoginButtonViewHolder(context, view)
        }
    }

    /**
     * Looks up the name and icon views once for each inflated item, so onBindViewHolder only sets
     * their content.
     */
    private class LoginButtonViewHolder(
        context: Context,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var tvLoginAppName: TextView
        var ivLoginIcon: ImageView

        init {
            tvLoginAppName = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"))
            ivLoginIcon = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"))
        }
    }


    // Adds top spacing below the first row and left spacing to items in the second column.
    private class ItemSpacingDecoration(val context: Context) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Positions 0 and 1 form the first row and get no top gap; position 3 gets the top gap
            // and, being odd, also the left gap. NO_POSITION (-1) matches neither test, because -1
            // % 2 is -1 in Kotlin.
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.top =
                    DisPlayUtil.toDp(context, 20)
            }
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left =
                    DisPlayUtil.toDp(context, 10)
            }
        }
    }

    /**
     * Describes one button: the login type sent on click, plus the drawable and string resource
     * names that ResourceUtils resolves at bind time.
     */
    class LoginButtonInfo(
        var userType: UserType,
        var iconResName: String,
        var loginAppName: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Requires the exact same class, so a subclass instance never equals a base instance,
            // and compares all three fields, matching hashCode.
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            other as LoginButtonInfo
            return userType == other.userType &&
                    iconResName == other.iconResName &&
                    loginAppName == other.loginAppName
        }

        override fun hashCode(): Int {
            return Objects.hash(userType, iconResName, loginAppName)
        }
    }

}
