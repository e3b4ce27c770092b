/*
 * Checks that resource ids from the R classes of several packages resolve in the test app's
 * resources: a string's value, a layout that inflates and contains its child view, and a layout id
 * that equals the one found by name lookup.
 */
package com.draratra.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids in the committed R classes reach the resources aapt built from res/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void committedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Game", context.getString(com.calsavo.statistics.crashreport.R.string.app_name));
        // A null parent is enough here, since the test only searches the inflated tree.
        View keyboard = LayoutInflater.from(context).inflate(com.game.mylibrary.R.layout.layout_keyboard, null);
        assertNotNull(keyboard.findViewById(com.game.mylibrary.R.id.editText));
        // Looking the name up in the app's own package must give the same int as the R field,
        // which shows that the R class and the built resources agree.
        assertEquals(com.game.mylibrary.R.layout.activity_splash,
                context.getResources().getIdentifier("activity_splash", "layout", context.getPackageName()));
    }
}
