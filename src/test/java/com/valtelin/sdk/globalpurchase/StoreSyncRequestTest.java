/*
 * Checks the URLs and form parameters that GlobalPurchaseRequestUtils builds for purchase delivery
 * and order submit, store by store. The helpers build one PurchaseInfo and one StorePurchaseData
 * for a platform. Each loop pass uses a new request utility over a new PurchaseDao, so no state
 * carries from one store to the next. Assertion messages name the platform, so a failure shows
 * which store broke.
 */
package com.valtelin.sdk.globalpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.data.PurchaseDao;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server requests a purchase sends for each store (order submit and delivery): each store gets
 * its own endpoint, and the delivery carries the store's receipt, the SDK order id and the role.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSyncRequestTest {

    private static PurchaseInfo purchaseInfo(Platform platform) {
        // Of these arguments the tests rely on roleId "r1", serverId "s1", product "gem_1" and
        // cpOrderId "cp-1", as the assertions below show.
        PurchaseInfo info = new PurchaseInfo("r1", "role", "10", "s1", "gem_1", "cp-1", "");
        info.setPlatform(platform);
        return info;
    }

    private static StorePurchaseData receipt(Platform platform) {
        StorePurchaseData data = new StorePurchaseData();
        data.setPlatform(platform);
        data.setProductId("gem_1");
        data.setOrderId("STORE.1");
        // The developer payload is what goes out as the delivery's orderId, the SDK's own order
        // id.
        data.setDeveloperPayload("T1");
        data.setPurchaseToken("tok");
        data.setSignature("sig");
        // The store's raw purchase JSON. It is sent whole, under the key named in the table.
        data.setOriginPurchaseData("{\"o\":1}");
        return data;
    }

    @Test
    public void eachStoreDeliversItsReceiptToItsOwnEndpoint() {
        // Each row gives the platform, its delivery URL ending, and the parameter that carries the
        // raw receipt. ONESTORE uses "txid"; the others use "purchaseData".
        Object[][] stores = {
                {Platform.HUAWEI, "/hms/callback", "purchaseData"},
                {Platform.ONESTORE, "/one_store/callback_v5", "txid"},
                {Platform.SAMSUNG, "/samsung/callback", "purchaseData"},
                {Platform.DMM, "/dmm_recibo/callback", "purchaseData"},
                {Platform.AMAZON, "/amazon/callback", "purchaseData"},
        };
        for (Object[] store : stores) {
            Platform platform = (Platform) store[0];
            GlobalPurchaseRequestUtils requests = new GlobalPurchaseRequestUtils(new PurchaseDao());

            String url = requests.getDeliverURL(platform);
            assertTrue(platform + " " + url, url.endsWith((String) store[1]));
            Map<String, String> params = requests.getDeliverParams(purchaseInfo(platform), receipt(platform), null);
            assertEquals(platform.name(), "{\"o\":1}", params.get((String) store[2]));
            assertEquals(platform.name(), "sig", params.get("dataSignature"));
            assertEquals(platform.name(), "T1", params.get("orderId"));
            assertEquals(platform.name(), "r1", params.get("roleId"));
            assertEquals(platform.name(), "s1", params.get("serverId"));
            assertEquals(platform.name(), "cp-1", params.get("cpOrderId"));
            // A non-empty sign shows that one was computed over the parameters; its value is not
            // checked.
            assertFalse(platform.name(), params.get("sign").isEmpty());
        }
    }

    @Test
    public void anOrderSubmitCarriesThePriceTheStoreQuoted() {
        // The store's quote is passed through unchanged: the currency code becomes localCurrency
        // and priceMicros becomes localMoney as the same string.
        for (Platform platform : new Platform[] {Platform.HUAWEI, Platform.ONESTORE, Platform.SAMSUNG, Platform.DMM}) {
            GlobalPurchaseRequestUtils requests = new GlobalPurchaseRequestUtils(new PurchaseDao());
            PurchaseProductDetails quote = new PurchaseProductDetails(platform);
            quote.setProductId("gem_1");
            quote.setCurrencyCode("KRW");
            quote.setPriceMicros("1200000000");

            // Every store listed here submits orders to the same path ending, "/submit".
            assertTrue(requests.getSubmitURL(platform).endsWith("/submit"));
            Map<String, String> params = requests.getSubmitParams(purchaseInfo(platform), quote, null);
            assertEquals(platform.name(), "KRW", params.get("localCurrency"));
            assertEquals(platform.name(), "1200000000", params.get("localMoney"));
            assertEquals(platform.name(), "gem_1", params.get("productId"));
            assertEquals(platform.name(), "cp-1", params.get("cpOrderId"));
        }
    }
}
