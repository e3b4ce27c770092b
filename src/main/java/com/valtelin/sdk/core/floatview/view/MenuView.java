/*
 * Container for a floating menu that inflates a layout whose root view group receives one inflated
 * item per addMenuChild call. Each item shows an icon loaded by Glide, a name and an optional
 * red-point badge. Every item carries its name as its tag and uses this view as its click
 * listener. A tap is logged, clears that item's badge and is passed to the
 * OnMenuItemClickListener, which can tell items apart by the tapped view's tag.
 */
package com.valtelin.sdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "MenuView";
    public static final String RED_POINT = "RED_POINT";
    private Context mContext;
    private OnMenuItemClickListener mListener;

    private ViewGroup mContentView;

    public MenuView(Context mContext, OnMenuItemClickListener listener) {
        super(mContext);
        this.mContext = mContext;
        mListener = listener;
        initView();
    }

    /**
     * 添加菜单按鈕
     */
    private View buildMenuItem(String url, String tag, boolean isAddRedPoint) {
        // Every item is inflated from the same layout. The RED_POINT tag on the badge lets
        // setRedPointState find it later, and the name set as the root's tag identifies the item
        // to the listener, so two items added with the same name carry equal tags.
        ViewGroup root = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);

        ImageView ivRedPoint = root.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        ivRedPoint.setTag(RED_POINT);
        ImageView ivIcon = root.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView tvName = root.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));

        //button setting
        Glide.with(mContext.getApplicationContext()).load(url).into(ivIcon);
        tvName.setText(tag);

        if (isAddRedPoint) {
            ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so items with and without a
            // badge lay out alike.
            ivRedPoint.setVisibility(View.INVISIBLE);
        }

        root.setTag(tag);
        root.setOnClickListener(this);

        return root;
    }

    /**
     * 初始化自定义View
     */
    private void initView() {
        //获取自定义View的布局
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);

        //创建FrameLayout布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(mContentView);
        setLayoutParams(params);
    }

    private void setRedPointState(View view) {
        if (view == null && !(view instanceof ViewGroup)) {
            return;
        }

        // Searches the tapped item for the view tagged RED_POINT and hides a visible badge, so a
        // badge disappears after its first tap and stays hidden.
        View redPoint = ((ViewGroup) view).findViewWithTag(RED_POINT);
        if (redPoint != null) {
            if (redPoint.getVisibility() == VISIBLE) {
                redPoint.setVisibility(INVISIBLE);
            }
        }
    }

    public void addMenuChild(String url, String tag, boolean isAddedRP) {
        LogHelper.i(TAG, "addMenuChild url = " + url + " tag = " + tag + " isAddedRP = " + isAddedRP);
        if (mContentView != null) {
            mContentView.addView(buildMenuItem(url, tag, isAddedRP));
            mContentView.invalidate();
            invalidate();
        }
    }

    /**
     * 获取菜单项数量
     */
    public int getMenuItemCount() {
        // Counts every child of the inflated container, including any children the layout itself
        // defines besides the added items.
        return mContentView.getChildCount();
    }

    /**
     * 隐藏菜单
     */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        //处理点击事件
        setRedPointState(v);
        // The badge is cleared before the listener runs, so the listener already sees it hidden.
        if (mListener != null) {
            mListener.onMenuItemClick(v);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view);
    }

}
