/*
 * Detects single taps that land outside a target view and reports them in batches as an analytics
 * event. The owner passes touch events through onTouchEvent to a GestureDetector. Each completed
 * single tap is tested against the target view's on-screen bounds, and outside taps are queued as
 * raw screen points. Once three are queued, reportTapPoints drains them into "x|y" strings and
 * sends them under "custom_sdk_ui". setTargetView must be called before any tap arrives, because
 * the bounds check dereferences the view.
 */
package com.valtelin.sdk.core.monitor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects taps outside the target view and reports them once 3 points have been collected
 */
public class AutoClickDetector {

    public static final String TAG = "AutoClickDetector";
    private final int reportPointCount = 3;// report a time, when click this count point
    private Context mContext;
    private GestureDetector mGestureDetector;
    private ConcurrentLinkedQueue<Point> pointQueue;
    /**
     * Count of queued points not yet reported; it is the drain loop's bound, so it must move in
     * step with pointQueue.
     */
    private int pointIndex;

    private View mTargetView;
    private Rect mTargetViewViewRect;

    public AutoClickDetector(Context context) {
        this.mContext = context.getApplicationContext();
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector following the gesture, which
                // onSingleTapUp needs in order to fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleSingleTap(e);
                return super.onSingleTapUp(e);
            }
        },new Handler(Looper.getMainLooper()));

        pointQueue = new ConcurrentLinkedQueue<>();
        // One Rect reused for every bounds check; each check overwrites all four edges.
        mTargetViewViewRect = new Rect();
    }

    private void handleSingleTap(MotionEvent e) {
        // Raw coordinates are screen-absolute, matching the getLocationOnScreen values used in the
        // bounds check.
        int rawX = (int) e.getRawX();;
        int rawY = (int) e.getRawY();
        if (!isTargetViewZone(mTargetView,mTargetViewViewRect,rawX, rawY)) {
            LogHelper.d(TAG,"click on login view outside");
            pointQueue.add(new Point(rawX, rawY));
            pointIndex ++;
            // For example, the third outside tap makes pointIndex 3, and the report drains it back
            // to 0.
            if (pointIndex >= reportPointCount){
                reportTapPoints();
            }
        }
    }

    private boolean isTargetViewZone(View targetView,Rect rect, int x, int y) {
        // The drawing rect is in the view's own coordinates, so it is shifted to screen space. For
        // example, (0,0,200,100) at screen position (50,300) becomes (50,300,250,400), and a tap
        // at (100,350) counts as inside.
        targetView.getDrawingRect(rect);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0];
        rect.bottom += location[1];
        return rect.contains(x, y);
    }

    public boolean onTouchEvent(MotionEvent event){
        return mGestureDetector.onTouchEvent(event);
    }

    public void  reportTapPoints() {
        // With nothing queued, no event is sent.
        if (pointIndex <= 0){
            return;
        }
        List<String> points = new ArrayList<>();
        // Polls exactly pointIndex entries. A null poll is formatted as an empty string.
        while (pointIndex > 0){
            Point point = pointQueue.poll();
            points.add(formatPoint(point));
            pointIndex --;
        }

        LogHelper.d(TAG,"report tap points");
        Map<String,Object> data = new HashMap<>();
        data.put("points",points);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","loginview_outside_click", data);
    }

    public void setTargetView(View targetView) {
        this.mTargetView = targetView;
    }

    /**
     * Formats a point as "x|y", for example "120|480".
     */
    private String formatPoint(Point point){
        if(point == null) {
            return "";
        }
        return point.x + "|" + point.y;
    }


}
