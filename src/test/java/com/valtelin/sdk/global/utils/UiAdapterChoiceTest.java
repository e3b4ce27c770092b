/*
 * Checks which UI, brand and language adapters GlobalResourceProvider hands out once the router is
 * running. The variant in this build is "custom" with UI route "/custom/ui". The UI adapter is
 * resolved through that route, while brand and language, which have no route here, stay on the
 * defaults.
 */
package com.valtelin.sdk.global.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.global.dialog.GlobalCommonDialogV2;
import com.valtelin.sdk.global.resource.CustomUIAdapter;
import com.valtelin.sdk.global.resources.DefaultBrandAdapter;
import com.valtelin.sdk.global.resources.DefaultLanguageAdapter;

import com.valtelin.sdk.navigation.RiverRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource variant picks the UI adapter by route; parts the variant has no route for fall back to the defaults. */
@RunWith(RobolectricTestRunner.class)
public class UiAdapterChoiceTest {

    @Test
    public void customVariantRoutesTheUiAndKeepsDefaultBrandAndLanguage() {
        // the variant's routes resolve once the router is started with the application
        // (nothing in the Application starts RiverRouter yet: see the lead's report)
        RiverRouter.getInstance().init(RuntimeEnvironment.getApplication());
        GlobalResourceProvider provider = GlobalResourceProvider.INSTANCE;
        // The variant name and its UI path are read before any adapter is asked for.
        assertEquals("custom", provider.getVariant().getVariantName());
        assertEquals("/custom/ui", provider.getUiPath());

        assertTrue(provider.getUiAdapter() instanceof CustomUIAdapter);
        // the custom UI brings its own dialogs (age choice, confirmations)
        assertTrue(provider.getUiAdapter().getDialogAdapter() instanceof GlobalCommonDialogV2);

        // With no route in the variant for brand or language, the defaults are returned.
        assertTrue(provider.getBrandAdapter() instanceof DefaultBrandAdapter);
        assertTrue(provider.getLanguageAdapter() instanceof DefaultLanguageAdapter);
        RiverRouter.getInstance().destroy();
    }
}
