/*
 * Resolves the brand, language, UI and privacy-dialog adapters for the current resource variant.
 * Each getter builds a route path "/<variantName>/<kind>" and navigates it with RiverRouter. It
 * casts the result, and creates a new default adapter when the result is null or of another type.
 * The variant is built once by reflection and cached in a static field.
 */
package com.valtelin.sdk.util;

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
import com.valtelin.sdk.resource.VariantSource;

import kotlin.jvm.JvmStatic;

public final class ResourceProvider {

    /**
     * Null until the first getResourceVariant call, and it stays null if reflection yields no
     * VariantSource.
     */
    private static VariantSource resourceVariant;

    private ResourceProvider() {
        // 私有构造函数，防止外部实例化
    }

    public static final ResourceProvider INSTANCE = new ResourceProvider();

    @JvmStatic
    public static final String getPrivacyDialogPath() {
        VariantSource variant = INSTANCE.getResourceVariant();
        // With no variant, the concatenation gives "/null/privacyDialog", and that path is still
        // navigated.
        return "/" + (variant != null ? variant.getVariantName() : null) + "/privacyDialog";
    }

    public static VariantSource getResourceVariant() {
        // A null result is cached as null, so every later call runs the reflection again until it
        // succeeds.
        if (resourceVariant == null) {
            // Built from a class name at runtime; anything that is not a VariantSource is
            // discarded.
            Object obj = ReflectUtils.createInstance("com.valtelin.sdk.global.resource.ConcreteVariant");
            resourceVariant = obj instanceof VariantSource ? (VariantSource) obj : null;
        }
        return resourceVariant;
    }

    public static BrandAdapter getBrandAdapter() {
        // The route is navigated anew on each call, so callers should not assume they get the same
        // adapter instance twice.
        Object obj = RiverRouter.getInstance().buildCard(getBrandPath()).navigate();
        BrandAdapter brandAdapter = obj instanceof BrandAdapter ? (BrandAdapter) obj : null;
        // The default is created fresh on every call that falls back.
        return brandAdapter == null ? new DefaultBrandAdapter() : brandAdapter;
    }

    public static String getBrandPath() {
        VariantSource variant = getResourceVariant();
        // A variant named demo yields "/demo/brand".
        return "/" + (variant != null ? variant.getVariantName() : null) + "/brand";
    }

    public static LanguageAdapter getLanguageAdapter() {
        Object obj = RiverRouter.getInstance().buildCard(getLanguagePath()).navigate();
        LanguageAdapter languageAdapter = obj instanceof LanguageAdapter ? (LanguageAdapter) obj : null;
        // Falling back here means mapLocale in LanguageUtils.applyAppLanguage uses
        // DefaultLanguageAdapter's mapping.
        return languageAdapter == null ? new DefaultLanguageAdapter() : languageAdapter;
    }

    public static String getLanguagePath() {
        VariantSource variant = getResourceVariant();
        return "/" + (variant != null ? variant.getVariantName() : null) + "/language";
    }

    public static PrivacyDialogProvider getPrivacyDialogProvider() {
        Object obj = RiverRouter.getInstance().buildCard(getPrivacyDialogPath()).navigate();
        PrivacyDialogProvider privacyDialogProvider = obj instanceof PrivacyDialogProvider ? (PrivacyDialogProvider) obj : null;
        return privacyDialogProvider == null ? new DefaultPrivacyDialogProvider() : privacyDialogProvider;
    }

    public static UIAdapter getUIAdapter() {
        Object obj = RiverRouter.getInstance().buildCard(getUIPath()).navigate();
        UIAdapter uiAdapter = obj instanceof UIAdapter ? (UIAdapter) obj : null;
        // GlobalSDKUtils relies on this to open the game helper and the user center, so those
        // calls always get some adapter.
        return uiAdapter == null ? new DefaultUIAdapter() : uiAdapter;
    }

    public static String getUIPath() {
        VariantSource variant = getResourceVariant();
        return "/" + (variant != null ? variant.getVariantName() : null) + "/ui";
    }
}
