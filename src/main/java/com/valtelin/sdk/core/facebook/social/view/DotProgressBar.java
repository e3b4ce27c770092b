/*
 * Draws a progress bar with a fill proportional to the current count, a count label near the
 * fill's end, one dot per milestone, and a marker when the count sits exactly on a milestone.
 * setCurrentInvitedNum only stores the count. setAwardNumList stores the milestones and registers
 * a one-shot pre-draw listener that does all sizing and placement once child widths are known.
 * Call the count setter first, since nothing re-runs the layout when only the count changes. Only
 * the attribute-set constructor inflates the layout and finds the child views that the listener
 * uses.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DotProgressBar extends RelativeLayout {
    private Context mContext;

    private double mCurrentCount;

    private ImageView loadingView,loadingViewBg,currentView,reachView;
    private TextView reachText;
    private RelativeLayout progressBarContainer;

    private List<Double> mNumList;

    private final List<ImageView> mDotViews = new ArrayList<ImageView>();

    public DotProgressBar(Context context) {
        super(context);
        mContext = context;
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // RelativeLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    private void initViewElement(final Context context) {
        //通过构造获取到各个组件
        loadingView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
        currentView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = (TextView) findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = (RelativeLayout) findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    /**
     * 更新组件，使其显示在对应的位置上
     */
    private void updateProgressBarView(){
        // Placement needs measured widths, which are zero before layout, so the work is deferred
        // until just before the next draw.
        final ViewTreeObserver vto = loadingView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //break when mNumList is null
                if(mNumList == null)
                    return false;

                int loadingViewBgLen = loadingViewBg.getWidth();
                int reachViewWidth = reachView.getWidth();
                int currentViewWidth = currentView.getWidth();
                int reachTextWidth = reachText.getWidth();
                // The last milestone is the bar's full scale; the list must be non-empty and is
                // treated as ascending.
                double lastPicNum = mNumList.get(mNumList.size() - 1);

                //刷新loadingView的进度
                ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                // Fill width is the count over the top milestone, times the track width: count 3,
                // top 10 and a 200 px track give a 60 px fill.
                double propNumForLoading = mCurrentCount/lastPicNum;
                //FIXME: 这里有bug 当lastPicNum == 0时
                layoutParams.width = (int) (propNumForLoading * loadingViewBgLen);
                loadingView.setLayoutParams(layoutParams);
                loadingView.setVisibility(VISIBLE);
                //设置ReachTextView的值及位置
                reachText.setText(String.valueOf((int) mCurrentCount)+"人");

                // The label is centred on the fill's end unless that would run past the track, in
                // which case it is right-aligned to the track: with track 200, fill 190 and label
                // 40, 190 + 20 = 210 is at least 200, so x = 160.
                if (propNumForLoading * loadingViewBgLen + reachTextWidth/2 >= loadingViewBgLen){
                    reachText.setX(loadingViewBgLen - reachTextWidth);
                }else{
                    reachText.setX(layoutParams.width - reachTextWidth/2);
                }

                //根据mNumList的值依次创建小圆点
                boolean render = false;
                // Dots from a previous run are removed first so repeated calls do not stack them.
                for (ImageView oldDot : mDotViews) {
                    progressBarContainer.removeView(oldDot);
                }
                mDotViews.clear();
                for (final double num : mNumList) {
                    // Dots use num/(top+1), unlike the fill, so the top dot sits short of the
                    // track's end: top 10 and a 220 px track put it at 200 before it is centred by
                    // the hover view's width.
                    double propReach = num/(lastPicNum+1);
                    ImageView iv = new ImageView(mContext);
                    // Milestones below or equal to the count get the reached image, and only an
                    // exact match sets render.
                    if(num<mCurrentCount){
                        iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                    }else if(num>mCurrentCount){
                        iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                    }else if(num == mCurrentCount) {
                        iv.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        render = true;
                    }
                    LayoutParams params = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.addRule(CENTER_VERTICAL);
                    iv.setLayoutParams(params);
                    iv.setX((int) (propReach*loadingViewBgLen) - reachViewWidth/2);
                    // Each dot is inserted at child index 3 rather than appended.
                    progressBarContainer.addView(iv,3);
                    mDotViews.add(iv);
                }

                // A zero count hides both the marker and the label; otherwise the marker uses the
                // same top+1 scale as the dots and shows only on an exact milestone match.
                if(mCurrentCount == 0){
                    currentView.setVisibility(INVISIBLE);
                    reachText.setVisibility(INVISIBLE);
                }else{
                    double propNumForCurrent = mCurrentCount/(lastPicNum+1);
                    currentView.setX((int) (propNumForCurrent*loadingViewBgLen) - currentViewWidth/2);

                    if(render){
                        currentView.setVisibility(VISIBLE);
                    }else{
                        currentView.setVisibility(GONE);
                    }
                }

                // Removing itself makes the listener one-shot, and returning false cancels this
                // draw so the next frame uses the new positions.
                loadingView.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }

        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double loadingViewBgLen = loadingViewBg.getWidth();
    }

    /**
     * 设置各个小圆点的基准（邀请数分别达到多少）
     * @param awardNumList 各个小圆点对应的邀请数
     */
    public void setAwardNumList(List<Double> awardNumList) {
        mNumList = awardNumList;
        updateProgressBarView();
    }

    /**
     * 设置当前玩家的邀请数量
     * @param num 当前邀请数量
     */
    public void setCurrentInvitedNum(int num){
        // Only stores the count; the bar changes on the next setAwardNumList.
        mCurrentCount = num;
    }
}
