/*
 * Abstract layout listener that attaches itself to the given view's tree observer when built and
 * detaches in dispose; subclasses supply onGlobalLayout, which fires after each layout pass until
 * then.
 */
package com.valtelin.sdk.core.floatview.viewsizewatcher;

import android.view.View;
import android.view.ViewTreeObserver;

import com.valtelin.sdk.viewsize.Disposable;

/**
 * OnGlobalLayoutListener that registers itself on the view and is removed again by dispose()
 */
public abstract class MyOnGlobalLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener, Disposable {
    private View mView;

    public MyOnGlobalLayoutListener(View view) {
        mView = view;
        // Because registration happens in the constructor, the listener is live as soon as it
        // exists and keeps the view referenced until dispose runs.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void dispose() {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();
}
