package com.valtelin.sdk.constant;

import com.valtelin.sdk.domain.HostDRManager;

/**
 * Store endpoints resolved through HostDRManager's getUrl3, like those of endpoints.ApiEndpoints:
 * the store submit and callback paths take the function value 5.
 */
public final class ApiEndpoints {

    private ApiEndpoints() {
    }

    /**
     * The RuStore submit and callback paths, named after the other stores' "store/submit" and
     * "store/callback" paths.
     */
    public static final class ApiUrls {

        private static final String RU_STORE_SUBMIT = "ru_store/submit";
        private static final String RU_STORE_CALLBACK = "ru_store/callback";

        private ApiUrls() {
        }

        public static String getRuStoreSubmitUrl() {
            return HostDRManager.getInstance().getUrl3(5, RU_STORE_SUBMIT);
        }

        public static String getRuStoreCallbackUrl() {
            return HostDRManager.getInstance().getUrl3(5, RU_STORE_CALLBACK);
        }
    }
}
