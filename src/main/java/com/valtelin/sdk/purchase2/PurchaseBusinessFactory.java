/*
 * Hands out one BasePurchaseBusiness per purchase mode, created by a pluggable BusinessCreator and
 * cached for reuse. If no creator was set through setFactory, the first getBusiness call asks
 * SdkFactory for the API that matches the PTCODE config entry. It uses that API as the creator
 * when it implements BusinessCreator. getDefaultBusiness reads the mode from the SDK settings and
 * takes the same path.
 */
package com.valtelin.sdk.purchase2;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.purchase3.BasePurchaseBusiness;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBusinessFactory {

    private static BusinessCreator factory;
    private static BusinessCache holder = new BusinessCache();

    public static BasePurchaseBusiness getDefaultBusiness() {
        String purchaseMode = SDKInformation.getInstance()
                .getRiverSDKSettings(LAASGlobalApplicationProxy.getContext())
                .getPurchaseMode();
        return getBusiness(purchaseMode);
    }

    public static void setFactory(BusinessCreator createUtils) {
        PurchaseBusinessFactory.factory = createUtils;
    }

    public static BasePurchaseBusiness getBusiness(String purchaseMode) {
        // The lookup runs only while no creator is set, so a creator given earlier through
        // setFactory takes precedence over the PTCODE lookup.
        if (factory == null) {
            String ptvc = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE", "");
            SDKApi sdkApi = SdkFactory.createApi(ptvc);
            if (sdkApi instanceof BusinessCreator) {
                factory = (BusinessCreator) sdkApi;
            }
        }

        return holder.createBusiness(purchaseMode);
    }


    public interface BusinessCreator {

        BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);
    }

    private static class BusinessCache {

        /**
         * Static and never cleared, so a business stays cached for its mode even if setFactory
         * later installs a different creator.
         */
        private static final Map<String,BasePurchaseBusiness> businesses = new HashMap<>(4);

        public BasePurchaseBusiness createBusiness(String purchaseMode) {
            BasePurchaseBusiness business = businesses.get(purchaseMode);
            if (business == null) {
                // A null result is stored as well, and because get then returns null for that
                // mode, the creator is asked again on the next call.
                business = factory.createPurchaseBusiness(purchaseMode);
                businesses.put(purchaseMode, business);
            }
            return business;
        }
    }
}
