package com.valtelin.sdk.core.webveiew.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Web page options survive the trip through an Intent's parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebviewOptionsTest {

    @Test
    public void everyOptionSurvivesParceling() {
        WebviewOptions options = new WebviewOptions();
        assertTrue(options.isBackToFinish());
        assertEquals(-1, options.getInnerCloseButtonSize());
        options.setTransparentWebViewOption();
        options.setBackToFinish(false);
        options.setHideProgressBar(true);
        options.setShowProgressDialog(true);
        options.setExitAnimId(42);
        options.setInnerCloseButtonParams(24, 8);

        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WebviewOptions copy = WebviewOptions.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertFalse(copy.isBackToFinish());
        assertTrue(copy.isTransparent());
        assertTrue(copy.isHideToolbar());
        assertFalse(copy.isHideCloseButton());
        assertTrue(copy.isShowDotLoadingView());
        assertTrue(copy.isHideProgressBar());
        assertTrue(copy.isShowProgressDialog());
        assertEquals(42, copy.getExitAnimId());
        assertEquals(24, copy.getInnerCloseButtonSize());
        assertEquals(8, copy.getInnerCloseButtonMargin());
        assertEquals(options.toString(), copy.toString());
    }
}
