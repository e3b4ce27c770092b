/*
 * Builds a CommonDialog on a fresh activity, using the style looked up by name, and shows it.
 * Views are then found by resource name to check that each setter took effect: the confirm
 * button's clickable flag, and a colored span over the highlight text inside the message. The
 * setters return the dialog, so they are chained before show.
 */
package com.valtelin.sdk.global.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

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

    @Test
    public void highLightTextIsColoredInTheMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = dialog(activity).setMessageContent("Claim 100 gems now").setHighLightText("100");
        dialog.show();
        // Copying the text into a SpannableString gives getSpans and span positions whatever
        // CharSequence type the TextView holds.
        SpannableString text = new SpannableString(
            ((TextView) dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_sdk_dialog_content"))).getText());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one span is expected, so the highlight is colored once and no other foreground
        // color is applied.
        assertEquals(1, spans.length);
        // "100" starts at index 6 of "Claim 100 gems now": "Claim" takes indexes 0 to 4 and the
        // space takes 5. The span ends at 9, an exclusive end, so it covers the three digits.
        assertEquals(6, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
        // The expected color is the one the resource resolves to, so the test follows the resource
        // and not a fixed value.
        assertEquals(activity.getResources().getColor(ResourceUtils.getColorId(activity, "g1_sdk_main_color")),
            spans[0].getForegroundColor());
    }
}
