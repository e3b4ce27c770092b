/*
 * A phone-number login panel with a selectable country code. `initView` inflates the layout,
 * routes the clickable views to `onClick` and then calls `initData`, which loads the codes into an
 * adapter and preselects the first one. Tapping the code label builds the popup list on first use
 * and shows it below the label. Picking a row updates the label and `selectAreaCodeInfo` and
 * closes the popup. The login button copies the trimmed input and the selected code into `account`
 * and `areaCode`, then `sendPhoneCode` checks them and passes them to the presenter.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.adapter.AbsRecyclerAdapter
import com.valtelin.sdk.core.login.adapter.BaseAdapterHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.loginui.LoginViewFactory

class GlobalPhoneLoginView(activity: Activity, presenter: LoginPresenter) : BasePlatformLoginView(activity, presenter) {
    private var ivClose: ImageView? = null
    private var contentView: View? = null
    private var etAccount: EditText? = null
    private var ivMoreAccount: ImageView? = null
    private var tvAreaCode: TextView? = null

    private var btnPhoneLogin: Button? = null
    private var areaPopupView: PopupWindow? = null
    /**
     * Assigned once in `initData` from the same list given to the adapter, so a row position in
     * the click listener indexes the matching code here.
     */
    private lateinit var  areaCodeLis: List<String>

    /**
     * Holds the raw code such as "86", not the displayed "+86". It is preset in `initData`, so it
     * is non-null before any login click.
     */
    private var selectAreaCodeInfo: String? = null
    private var adapter: AreaCodeAdapter? = null

    // Falls back to the built-in list when no area codes are configured
    private val phoneAreaCodeList: List<String>
        get() {
            val phoneAreaCodeArray = LoginViewFactory.getPhoneAreaCodeArray(mActivity)
            // Neither branch gives an empty list, so `initData` can read index 0; the fallback is
            // a fresh `ArrayList` built from `AREA_CODE_ARRAY`.
            return if (phoneAreaCodeArray == null || phoneAreaCodeArray.isEmpty()) {
                ArrayList(listOf(*AREA_CODE_ARRAY))
            } else {
                phoneAreaCodeArray
            }
        }

    private fun initAreaPopupView() {
        val resources = mActivity.resources
        val height = resources?.getDimensionPixelSize(ResourceUtils.getDimenId(mActivity, "g1_dp_80"))
            ?: 0
        val resources1 = mActivity.resources
        val width = resources1?.getDimensionPixelSize(ResourceUtils.getDimenId(mActivity, "g1_dp_60"))
            ?: 0
        areaPopupView = PopupWindow(etAccount, width, height, true)
        val contentView = LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_area_code_pop_up_view"), null)
        val rvAreaCode =
            contentView.findViewById<RecyclerView>(ResourceUtils.getResourceId(mActivity, "rv_area_code"))
        // `adapter` is created in `initData`, which runs from `initView` before any click can
        // reach this method.
        rvAreaCode.adapter = adapter
        rvAreaCode.layoutManager = LinearLayoutManager(mActivity)
        areaPopupView?.contentView = contentView
        areaPopupView?.isTouchable = true
        // A non-null background lets a touch outside the popup dismiss it.
        areaPopupView?.setBackgroundDrawable(BitmapDrawable())
    }

    private fun initData() {
        areaCodeLis = phoneAreaCodeList
        val areaCodeAdapter = AreaCodeAdapter(mActivity)
        adapter = areaCodeAdapter
        areaCodeAdapter.addAll(areaCodeLis)
        // The label shows the display form and the field keeps the raw code. With the built-in
        // list the first code is "60", shown as "+60".
        tvAreaCode?.text = getAreaCode(areaCodeLis[0])
        selectAreaCodeInfo = areaCodeLis[0]
        adapter?.setOnItemClickListener(object: AbsRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(viewHolder: RecyclerView.ViewHolder?, view: View?, position: Int) {
                tvAreaCode?.text = getAreaCode(areaCodeLis[position])
                selectAreaCodeInfo = areaCodeLis[position]
                areaPopupView?.dismiss()
            }

        })
    }

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.PHONE_LOGIN
    }

    private fun sendPhoneCode() {
        if (TextUtils.isEmpty(account)) {
            mPresenter.showToastRes(mActivity, "g1_sdk_phone_error_tip")
            return
        }
        // `account` and `areaCode` were set by `onClick` just before this call; `this` is passed
        // along with them.
        mPresenter.loginWithPhone(mActivity, account, areaCode, this)
    }


    private fun showAreaCodeList() {
        if (areaPopupView == null) {
            initAreaPopupView()
        }
        val popupWidth = areaPopupView?.width ?: 0
        val anchorWidth = tvAreaCode?.width ?: 0
        // Centers the popup horizontally under the area code view
        val offset = (popupWidth - anchorWidth) / 2
        // Example: a 180 px popup under a 60 px label gives an offset of 60, so the popup is
        // shifted 60 px left.
        areaPopupView?.showAsDropDown(tvAreaCode, -offset, 0, Gravity.CENTER)
    }

    override fun initView() {
        val view = LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_phone_login_view_layout"), this)
        contentView = view
        etAccount  = view?.findViewById(ResourceUtils.getResourceId(context, "et_account"))
        ivMoreAccount = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))
        tvAreaCode = contentView?.findViewById(ResourceUtils.getResourceId(context, "tv_area_code"))
        btnPhoneLogin = contentView?.findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        ivClose = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))
        ivMoreAccount?.setOnClickListener(this)
        btnPhoneLogin?.setOnClickListener(this)
        tvAreaCode?.setOnClickListener(this)
        ivClose?.setOnClickListener (this)
        tag = TAG
        initData()
    }

    override fun onClick(v: View) {
        // Every click is reported to the monitor before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == tvAreaCode) {
            showAreaCodeList()
        } else if (v == btnPhoneLogin) {
            // The trim drops leading and trailing characters whose code is at or below the space
            // character.
            this.account = etAccount?.getText().toString().trim { it <= ' ' }
            this.areaCode = selectAreaCodeInfo.toString()
            sendPhoneCode()
        } else if (ivClose == v) {
            // `mBaseDialog` is the dialog that hosts this view; no dialog means nothing is
            // dismissed.
            mBaseDialog?.dismiss()
        }
    }

    internal class AreaCodeAdapter(private val mContext: Context) :
        AbsRecyclerAdapter<String>(mContext) {
        override fun getLayoutResId(item: String?): Int {
            return ResourceUtils.getLayoutId(mContext, "g1_sdk_item_area_code")
        }

        override fun onUpdate(helper: BaseAdapterHelper, item: String?, position: Int) {
            helper.setText2(
                ResourceUtils.getResourceId(mContext, "tv_area_code"), item?.let {
                    getAreaCode(
                        it
                    )
                }
            )
        }
    }

    companion object {
        const val TAG = "GlobalPhoneLoginView"
        /**
         * The final "0" entry has a label in `AREA_CODE_MAP`, so the list shows it as "Other"
         * rather than "+0".
         */
        val AREA_CODE_ARRAY = arrayOf("60", "65", "63", "62", "66", "84", "86", "886", "852", "853", "61", "81", "1", "82", "856", "64", "966", "855", "971", "0")
        private val AREA_CODE_MAP: Map<String, String> = object : HashMap<String, String>(1) {
            init {
                put(
                    "0", "Other"
                )
            }
        }

        // Mapped codes show their label, others are shown with a leading "+"
        private fun getAreaCode(areaCode: String): String? {
            // Example: "86" is not in the map and becomes "+86"; "0" maps to "Other".
            return if (AREA_CODE_MAP.containsKey(areaCode)) {
                AREA_CODE_MAP[areaCode]
            } else "+$areaCode"
        }
    }
}
