/*
 * Floating logo view: a square frame holding an inner container with the logo image and a small
 * red-point badge at one top corner. Sizes, margins, drawable names and the optional image URL all
 * come from one FloatLogoParams. Instances come only from the nested Builder, whose params object
 * is static and therefore shared by every FloatLogo built. After building, callers change the
 * image with setState or setBitmap and move the container and badge to one side with refresh. They
 * toggle the badge with setRedPointState and the whole view with show and hide.
 */
package com.valtelin.sdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.floatview.params.FloatLogoParams;
import com.valtelin.sdk.util.StringUtils;

/**
 * Desc:
 * 悬浮球
 */

public class FloatLogo extends FrameLayout {

    /**
     * START equals LEFT and END equals RIGHT numerically, so refresh treats a LEFT or RIGHT
     * argument the same as START or END.
     */
    public final static int START = 1;
    public final static int END = 2;
    public final static int LEFT = 1;
    public final static int RIGHT = 2;

    /**
     * These are the image states for setState, and any other value falls back to the normal image.
     */
    public static final class LogoState {
        public static final int STATE_NORMAL = 1;
        public static final int STATE_HIDE_LEFT = 2;
        public static final int STATE_HIDE_RIGHT = 3;
    }

    /**
     * 常规logo外置容器
     */
    private FrameLayout mRootView;
    /**
     * logo 图标
     */
    private ImageView mSuspendIv;
    /**
     * 已讀小紅點
     */
    private ImageView mRedPointIv;

    private FloatLogoParams mFloatLogoParams;
    private Context mContext;

    /**
     * The constructor is private, so every instance is created by the Builder with its shared
     * params.
     */
    private FloatLogo(Context context, FloatLogoParams floatLogoParams) {
        super(context);
        mContext = context;
        mFloatLogoParams = floatLogoParams;
        initView();
    }

    private void initView() {

        //自身容器的大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams())
        );

        // Width and height both come from getLogoParams passed through DisPlayUtil.toDp, so the
        // outer frame is always square.
        setLayoutParams(params);

        mRootView = new FrameLayout(mContext);
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The inner container wraps its content, which lets refresh move it to the start or end
        // inside the fixed-size outer frame.
        mRootView.setLayoutParams(rootViewParams);
        addView(mRootView);


        //logo
        mSuspendIv = new ImageView(mContext);

        FrameLayout.LayoutParams ivParms = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ivParms.gravity = Gravity.START;
        mSuspendIv.setLayoutParams(ivParms);
        setNormalLogoRes();
        mSuspendIv.setVisibility(VISIBLE);
        mRootView.addView(mSuspendIv);

        //已读小红点
        mRedPointIv = new ImageView(mContext);
        FrameLayout.LayoutParams ivParms2 = new FrameLayout.LayoutParams(
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams())
        );

        // The badge starts visible at the top-end corner with equal top and right margins, the
        // corner that refresh(START) also uses.
        ivParms2.gravity = Gravity.END | Gravity.TOP;
        ivParms2.setMargins(
                0,
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()),
                0
        );
        mRedPointIv.setLayoutParams(ivParms2);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    /**
     * Hides both this view and its inner container, and show reverses both.
     */
    public void hide() {
        setVisibility(GONE);
        if (mRootView != null) {
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * Mirrors the layout for the side the logo sits on. With END the container moves to the end
     * and the badge to its top-start corner, and with START the reverse. Values other than START
     * or END leave the gravities unchanged but still reapply the params. For example, if the
     * margin converts to 6 px, END gives the badge a top margin of 6 and a start margin of 6.
     */
    public void refresh(int direction) {
        FrameLayout.LayoutParams rootViewLayoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams redPointLayoutParams = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        final int redPointMargin = DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin());

        if (direction == END) {
            rootViewLayoutParams.gravity = Gravity.END;
            redPointLayoutParams.gravity = Gravity.START | Gravity.TOP;
            redPointLayoutParams.setMargins(0, redPointMargin, 0, 0);
            redPointLayoutParams.setMarginStart(redPointMargin);
        } else if(direction == START) {
            rootViewLayoutParams.gravity = Gravity.START;
            redPointLayoutParams.gravity = Gravity.END | Gravity.TOP;
            redPointLayoutParams.setMargins(0, redPointMargin, 0, 0);
            redPointLayoutParams.setMarginEnd(redPointMargin);
        }

        // Setting the params again is what makes the changed gravity and margins take effect in
        // layout.
        mRootView.setLayoutParams(rootViewLayoutParams);
        mRedPointIv.setLayoutParams(redPointLayoutParams);

    }

    /**
     * A null bitmap is ignored and the current image is kept. The method returns this so calls can
     * be chained.
     */
    public FloatLogo setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (mSuspendIv != null) {
                mSuspendIv.setImageBitmap(bitmap);
            }
        }
        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
            // With a non-empty URL, Glide loads the image, uses the local logo drawable as
            // placeholder, error and fallback image, and sizes it to DisPlayUtil.toDp(50) on each
            // side. With an empty URL, the local drawable is set directly. Glide is given the
            // application context, so the load is tied to the application rather than to a
            // screen's lifecycle.
            if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                int placeholder = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).fallback(placeholder)
                        .centerCrop().fitCenter().override(DisPlayUtil.toDp(mContext, 50), DisPlayUtil.toDp(mContext, 50));
                Glide.with(mContext.getApplicationContext())
                        .load(mFloatLogoParams.getLogoImgUrl())
                        .apply(options)
                        .into(mSuspendIv);
            } else {
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
            }
        }
    }

    public void setRedPointState(boolean isHave) {
        if (mRedPointIv != null) {
            if (isHave) {
                mRedPointIv.setVisibility(VISIBLE);
            } else {
                mRedPointIv.setVisibility(GONE);
            }
        }
    }

    /**
     * STATE_NORMAL and unknown values reload the normal image, which repeats the URL load when a
     * URL is set. The two hide states use local drawables.
     */
    public void setState(int state) {

        if (mSuspendIv != null) {
            switch (state) {
                case LogoState.STATE_NORMAL:
                    setNormalLogoRes();
                    break;
                case LogoState.STATE_HIDE_LEFT:

                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));

                    break;
                case LogoState.STATE_HIDE_RIGHT:

                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));

                    break;
                default:
                    setNormalLogoRes();
                    break;
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(VISIBLE);
        }
    }

    public static final class Builder {

        /**
         * The params object is static, so every Builder and every FloatLogo share it. A setter
         * call on any Builder changes the params that logos already built read in refresh and
         * setState.
         */
        private static FloatLogoParams config = new FloatLogoParams();

        public FloatLogo build(Context context) {
            return new FloatLogo(context, config);
        }

        public Builder setHideLeftLogoResName(String hideLeftLogoResName) {
            config.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightLogoResName) {
            config.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }

        public Builder setLogoImgUrl(String logoUrl) {
            config.setLogoImgUrl(logoUrl);
            return this;
        }

        public Builder setLogoParams(int params) {
            config.setLogoParams(params);
            return this;
        }

        public Builder setLogoResName(String logoResName) {
            config.setLogoResName(logoResName);
            return this;
        }

        public Builder setRedPointMargin(int redPointMargin) {
            config.setRedPointMargin(redPointMargin);
            return this;
        }

        public Builder setRedPointParams(int redPointParams) {
            config.setRedPointParams(redPointParams);
            return this;
        }

        public Builder setRedPointPicResName(String redPointPicResName) {
            config.setRedPointPicResName(redPointPicResName);
            return this;
        }

    }

}
