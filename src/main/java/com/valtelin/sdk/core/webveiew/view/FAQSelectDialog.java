/*
 * A bottom-anchored picker dialog for choosing a camera shot, an album image, an album video or
 * cancel. Each click is logged to RiverDataMonitor and dismisses the dialog, then goes by view id
 * to one FAQSelectListener method. A touch outside the window bounds also reports cancelCallback
 * before the base Dialog closes it. The constructor inflates and sizes the layout, and onCreate
 * adds window animations from the same style used as the dialog theme.
 */
package com.valtelin.sdk.core.webveiew.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;

public final class FAQSelectDialog extends BaseDialog implements View.OnClickListener{

    private TextView tvCamera;

    private TextView tvAlbum;

    private TextView tvVideo;

    private TextView tvCancel;

    /**
     * May be null; the click and outside-touch paths both check it before calling.
     */
    private final FAQSelectListener listener;

    public FAQSelectDialog(Context context, FAQSelectListener listener) {
        super(context,ResourceUtils.getStyleId(context, "r1_sdk_faq_dialog_style"));
        this.listener = listener;
        //dim
        setBackgroundAlpha(0.4f);
        //outside touch can dismiss
        setCanceledOnTouchOutside(true);

        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_webview_faq_select"), null);
        setContentView(contentView);
        initWindow();

        tvCamera = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_camera"));
        tvAlbum = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_album"));
        tvVideo = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_video"));
        tvCancel = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_cancel"));

        // All four rows share this dialog as their click listener, and onClick tells them apart by
        // id.
        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }

    /**
     * Pins the window to the bottom edge at full width, with a height that wraps its content.
     */
    private final void initWindow(){
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        Window window1 = getWindow();
        if (window1 != null) {
            window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // API 30+: let the window content draw behind the system bars
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
            Window window2 = getWindow();
            if (window2 != null) {
                window2.setDecorFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            int resourceId = ResourceUtils.getStyleId(getContext(), "r1_sdk_faq_dialog_style");
            //Add window animation resources
            window.setWindowAnimations(resourceId);
        }
    }


    /**
     * Coordinates are relative to the window, so a touch counts as outside only when it lies past
     * the decor view's edges by more than the window touch slop. For example, with a slop of 16
     * and a width of 720, x = 740 is outside but x = 730 is not. With no window, the method
     * returns false.
     */
    private final boolean isOutOfBounds(Context context, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        Window window = getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        return decorView != null && (x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop);
    }

    private final void onTouchOutside() {
        FAQSelectListener selectListener = listener;
        if (selectListener != null) {
            selectListener.cancelCallback();
        }
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // cancelCallback is sent first, then super closes the dialog because it was set to cancel
        // on outside touch.
        if (isOutOfBounds(getContext(), event)) {
            onTouchOutside();
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this,view);

        // The dialog is dismissed before the callback, so the camera or album screen opens with
        // the sheet already gone.
        dismiss();
        FAQSelectListener selectListener = listener;

        if (selectListener != null) {
            // The chain checks camera, album, cancel, then video; a null view or an id that
            // matches none of the four rows calls nothing.
            Integer id = view != null ? view.getId() : null;
            int cameraId = tvCamera.getId();
            if (id == null || id != cameraId) {
                int albumId = tvAlbum.getId();
                if (id == null || id != albumId) {
                    int cancelId = tvCancel.getId();
                    if (id == null || id != cancelId) {
                        int videoId = tvVideo.getId();
                        if (id != null && id == videoId) {
                            selectListener.openAlbumForVideo();
                        }
                    } else {
                        selectListener.cancelCallback();
                    }

                } else {
                    selectListener.openAlbum();
                }
            } else {
                selectListener.openCamera();
            }
        }
    }

    /**
     * cancelCallback fires both for the cancel row and for touches outside the dialog.
     */
    public interface FAQSelectListener{

        void openCamera();

        void openAlbum();

        void openAlbumForVideo();

        void cancelCallback();
    }
}
