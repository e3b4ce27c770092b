/*
 * Resolves the brand, language, privacy dialog and UI adapters for the current resource variant.
 * Each getter builds a route path of the form "/<variantName>/<kind>" and navigates it through
 * RiverRouter. When the route result is missing or of the wrong type, the getter falls back to a
 * default implementation, so callers never receive null. The variant is created by reflection and
 * cached in a static field that every path depends on. If it cannot be created, the paths contain
 * "null", as in "/null/brand".
 */
package com.valtelin.sdk.global.utils;

import com.valtelin.sdk.global.resources.BrandAdapter;
import com.valtelin.sdk.global.resources.DefaultBrandAdapter;
import com.valtelin.sdk.global.resources.DefaultLanguageAdapter;
import com.valtelin.sdk.global.resources.DefaultPrivacyDialogProvider;
import com.valtelin.sdk.global.resources.DefaultUIAdapter;
import com.valtelin.sdk.global.resources.LanguageAdapter;
import com.valtelin.sdk.global.resources.PrivacyDialogProvider;
import com.valtelin.sdk.global.resources.UIAdapter;
import com.valtelin.sdk.helper.ReflectUtils;
import com.valtelin.sdk.navigation.RiverRouter;
import com.valtelin.sdk.resource.ResourceVariant;

import kotlin.jvm.JvmStatic;

public final class GlobalResourceProvider {

    private GlobalResourceProvider() {
    }

    public static final GlobalResourceProvider INSTANCE = new GlobalResourceProvider();

    /**
     * Stays null while reflection fails, so getVariant tries again on each call until an instance
     * is created.
     */
    private static ResourceVariant resourceVariant = null;

    @JvmStatic
    public static final String getPrivacyDialogPath() {
        ResourceVariant variant = INSTANCE.getVariant();
        // For example, a variant named "abc" gives "/abc/privacyDialog".
        return "/" + (variant != null ? variant.getVariantName() : null) + "/privacyDialog";
    }

    public final ResourceVariant getVariant() {
        if (resourceVariant == null) {
            Object obj = ReflectUtils.createInstance("com.valtelin.sdk.global.resource.ConcreteVariant");
            // Any created object that is not a ResourceVariant is discarded, which leaves the
            // cache empty.
            resourceVariant = obj instanceof ResourceVariant ? (ResourceVariant) obj : null;
        }
        return resourceVariant;
    }

    public final BrandAdapter getBrandAdapter() {
        // Every call navigates again; adapters themselves are not cached.
        Object obj = RiverRouter.getInstance().buildCard(getBrandPath()).navigate();
        BrandAdapter adapter = obj instanceof BrandAdapter ? (BrandAdapter) obj : null;
        // The default adapter covers both a missing route target and a target of the wrong type.
        return adapter == null ? new DefaultBrandAdapter() : adapter;
    }

    public final String getBrandPath() {
        ResourceVariant variant = getVariant();
        return "/" + (variant != null ? variant.getVariantName() : null) + "/brand";
    }

    public final LanguageAdapter getLanguageAdapter() {
        Object obj = RiverRouter.getInstance().buildCard(getLanguagePath()).navigate();
        LanguageAdapter adapter = obj instanceof LanguageAdapter ? (LanguageAdapter) obj : null;
        return adapter == null ? new DefaultLanguageAdapter() : adapter;
    }

    public final String getLanguagePath() {
        ResourceVariant variant = getVariant();
        return "/" + (variant != null ? variant.getVariantName() : null) + "/language";
    }

    public final PrivacyDialogProvider getPrivacyDialogProvider() {
        Object obj = RiverRouter.getInstance().buildCard(getPrivacyDialogPath()).navigate();
        PrivacyDialogProvider provider = obj instanceof PrivacyDialogProvider ? (PrivacyDialogProvider) obj : null;
        // Uses the same fallback rule as the other getters, with DefaultPrivacyDialogProvider.
        return provider == null ? new DefaultPrivacyDialogProvider() : provider;
    }

    public final UIAdapter getUiAdapter() {
        Object obj = RiverRouter.getInstance().buildCard(getUiPath()).navigate();
        UIAdapter adapter = obj instanceof UIAdapter ? (UIAdapter) obj : null;
        return adapter == null ? new DefaultUIAdapter() : adapter;
    }

    public final String getUiPath() {
        ResourceVariant variant = getVariant();
        return "/" + (variant != null ? variant.getVariantName() : null) + "/ui";
    }

}
