/*
 * Abstract frame that leaves onClick to each subclass. It has only a Context constructor, so it is
 * built in code, because XML inflation needs a constructor taking a Context and an AttributeSet.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A tab page of the Facebook social center: a frame the page inflates its layout into and that
 * handles the clicks of the page's buttons.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {

    public BaseView(Context context) {
        super(context);
    }
}
