package com.valtelin.sdk.global.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.valtelin.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's common dialog shows what its setters asked for. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private static CommonDialog dialog(Activity activity) {
        return new CommonDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"));
    }

    @Test
    public void confirmButtonSetNotClickableIsNotClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = dialog(activity).setConfirmBtnClickable(false);
        dialog.show();
        assertFalse(dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).isClickable());
    }
}
