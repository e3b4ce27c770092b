/*
 * Screen for the floating helper menu. It shows the presenter's menu functions, minus bind_award
 * entries, as a list in portrait or a two-column grid in landscape, and sends item clicks back to
 * the presenter. While the screen is open, it replaces the global SWITCH callback with one that
 * closes the screen and then forwards to the previous callback. onDestroy puts the previous
 * callback back.
 */
package com.valtelin.sdk.global.floatview

import com.valtelin.sdk.util.GlobalSDKUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.activity.BaseActivity
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.floatview.model.FunctionInfo
import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo
import com.valtelin.sdk.global.floatview.adapter.GameHelperAdapter
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.listener.ItemClickListener
import com.valtelin.sdk.floatmenu.GlobalFloatViewPresenter
import com.valtelin.sdk.ui.WindowUtils

class GameHelperActivity : BaseActivity(), ItemClickListener<MenuFunctionInfo> {

    private val mPresenter = GlobalFloatViewPresenter()
    private lateinit var rvFuntions: RecyclerView
    private var mFunctionInfo: FunctionInfo? = null
    private lateinit var ivBg: ImageView
    private lateinit var btnClose: ImageView

    /**
     * The adapter keeps this same list, so initLocalData fills it in place instead of replacing
     * it.
     */
    private val mList = ArrayList<MenuFunctionInfo>()
    private var mAdapter = GameHelperAdapter(this, mList, this)
    /**
     * Saved so that onDestroy can restore the earlier SWITCH callback, and only while this
     * screen's own callback is still installed.
     */
    private var mPrevSwitchCallback: ResultCallback3? = null
    private var mLocalSwitchCallback: ResultCallback3? = null

    private fun handleSwitchLoginAccount() {
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
        mPrevSwitchCallback = callback

        val localCallback: SDKCallback = object : SDKCallback() {
            override fun onResult(code: Int, data: Map<String, String>) {
                LogHelper.d(TAG, "handleSwitchLoginAccount GameHelperActivity finish")
                // Closes the helper screen before forwarding, so the menu is gone when the
                // previous handler reacts to the account switch.
                this@GameHelperActivity.finish()
                callback.onResult(code, data)
            }
        }

        SDKCallbackInstance.getInstance()
                .setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, localCallback)
        // setCallback stores a proxy of localCallback, so the stored object is what is compared.
        mLocalSwitchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
    }

    private fun initLocalData() {
        // Clearing first keeps a repeated load from duplicating entries.
        mList.clear()
        mFunctionInfo = mPresenter.loadFunctionInfo(this)
        if (this.mFunctionInfo != null) {
            mFunctionInfo?.let {
                val list = it.function_lists
                list?.let {
                    // Drops only entries whose type equals bind_award. For example, types
                    // [bind_award, x] leave just x, and an entry with a null type is kept.
                    list.filter { value -> BIND_AWARD != (value as MenuFunctionInfo).getFUNCTION_TYPE() }
                            .forEach { v -> mList.add(v as MenuFunctionInfo) }
                }
            }
        }
    }

    private fun initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"))
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"))
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"))
        // Portrait uses a single column and landscape uses two columns.
        rvFuntions.layoutManager = if (DisPlayUtil.isScreenPortrait(this)) LinearLayoutManager(this) else GridLayoutManager(this, 2)
        rvFuntions.adapter = mAdapter

        btnClose.setOnClickListener { v: View? -> finish() }

        // The background image is loaded only when a non-empty URL is present. Glide is given the
        // application context rather than this activity.
        mFunctionInfo?.takeIf { StringUtils.isNotEmpty(it.sdk_bg_url) }?.let {
            Glide.with(applicationContext)
                    .load(it.sdk_bg_url)
                    .into(ivBg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"))
        GlobalSDKUtils.INSTANCE.gameHelperManager.attach(this)
        WindowUtils.applyWindowStyle(window)
        // The callback swap comes first, and initLocalData must run before initView, because
        // initView reads mFunctionInfo for the background.
        handleSwitchLoginAccount()
        initLocalData()
        initView()
        mPresenter.reportClick(this, "1", "打开浮层", "open_window")
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every item on each resume, since menu state may have changed while the screen
        // was in the background.
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        val instance = SDKCallbackInstance.getInstance()
        val prev = mPrevSwitchCallback
        // Identity check: if other code installed a different SWITCH callback after this screen
        // did, that callback is left in place.
        if (prev != null && instance.getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) === mLocalSwitchCallback) {
            instance.setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, prev)
        }
        // References are cleared so that this instance keeps no callbacks after it is destroyed.
        mPrevSwitchCallback = null
        mLocalSwitchCallback = null
        super.onDestroy()
    }

    override fun onItemClick(v: View, item: MenuFunctionInfo, position: Int) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + StringUtils.toJson(item))
        // Clicks are ignored when no function info was loaded. The presenter gets both the whole
        // info and the clicked item.
        mFunctionInfo?.let { mPresenter.triggerMenuFunction(this, it, item) }
    }

    companion object {
        private const val TAG = "GameHelperActivity"
        private const val EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO"
        private const val BIND_AWARD = "bind_award" //绑定送礼

        /**
         * Starts the screen with no extras, because onCreate loads its data from the presenter.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        }
    }
}
