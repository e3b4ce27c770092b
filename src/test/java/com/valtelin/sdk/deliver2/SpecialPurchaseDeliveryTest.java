/*
 * Checks how the purchase filter picks pre-registration rewards and gift cards out of store
 * purchase history and turns them into deliver tasks and recorded orders. Both tests work against
 * the process-wide settings singleton. configure() points it at known product ids before every
 * test, and restore() puts the saved values back after, so other tests see what they had.
 * Purchases built by purchase() go through the DeliverManager that PurchaseFilter.DEFAULT hands
 * out. The second test reads the resulting orders back from ResupplyManager's singleton by the
 * payload that delivery wrote onto each purchase.
 */
package com.valtelin.sdk.deliver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.filter.PurchaseFilter;
import com.valtelin.sdk.giftcard.GiftCardDeliverer;
import com.valtelin.sdk.preregister.PreRegPurchaseFilter;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.resupply.ResupplyTask;
import com.valtelin.sdk.bean.ResupplyInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pre-registration rewards and gift cards found in the store's purchase history: the purchase-history
 * filter takes them out of the plain resupply, records an order for each under its own key, and gives
 * each a deliver task that reports to its own deliverer.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialPurchaseDeliveryTest {

    /**
     * Taken from PurchaseFilter.DEFAULT, so the filtering and delivery here go through the same
     * handler whose create() builds the deliver tasks checked below.
     */
    private final DeliverManager deliverers = PurchaseFilter.DEFAULT.getHandler();

    private String preRegisterProductId;
    private String giftCardProductIds;

    private static LAASGlobalSettings settings() {
        return SDKInformation.getInstance().getRiverSDKSettings(RuntimeEnvironment.getApplication());
    }

    @Before
    public void configure() {
        // The current values are saved before being overwritten, and restore() relies on these
        // fields being set here first.
        preRegisterProductId = settings().getPreRegisterProductId();
        giftCardProductIds = settings().getGiftCardProductIds();
        settings().setPreRegisterProductId("pre_reward");
        // Gift card ids are one string separated by '|', so both gift_a and gift_b count as gift
        // cards.
        settings().setGiftCardProductIds("gift_a|gift_b");
    }

    @After
    public void restore() {
        settings().setPreRegisterProductId(preRegisterProductId);
        settings().setGiftCardProductIds(giftCardProductIds);
    }

    /**
     * Order id, token and origin JSON all derive from the product id, so each purchase stays
     * distinct in the asserts. For example, gem_1 gives order id GPA.gem_1 and token token-gem_1.
     */
    private static StorePurchaseData purchase(PlatformInfo.Platform platform, String productId) {
        StorePurchaseData data = new StorePurchaseData();
        data.setPlatform(platform);
        data.setProductId(productId);
        data.setOrderId("GPA." + productId);
        data.setPurchaseToken("token-" + productId);
        data.setOriginPurchaseData("{\"productId\":\"" + productId + "\"}");
        return data;
    }

    @Test
    public void onlyPreRegisterAndGiftCardPurchasesAreTaken() {
        StorePurchaseData preRegister = purchase(PlatformInfo.Platform.GOOGLEPLAY, "pre_reward");
        StorePurchaseData preRegisterElsewhere = purchase(PlatformInfo.Platform.ONESTORE, "pre_reward");
        StorePurchaseData giftCard = purchase(PlatformInfo.Platform.GOOGLEPLAY, "gift_b");
        StorePurchaseData promo = purchase(PlatformInfo.Platform.GOOGLEPLAY, "37promo_x");
        StorePurchaseData plain = purchase(PlatformInfo.Platform.GOOGLEPLAY, "gem_1");

        List<StorePurchaseData> taken = deliverers.filterPurchases(
                Arrays.asList(preRegister, preRegisterElsewhere, giftCard, promo, plain));

        // Input order is kept. The ONESTORE copy of pre_reward is not taken while the GOOGLEPLAY
        // one is, gem_1 is left out, and 37promo_x is taken even though it is not in the gift card
        // list.
        assertEquals(Arrays.asList(preRegister, giftCard, promo), taken);

        // create() picks the callback from the purchase: the pre-registration task reports to a
        // PreRegPurchaseFilter and the gift card task to a GiftCardDeliverer. A plain purchase
        // gets no task at all, only null.
        ResupplyTask preTask = PurchaseFilter.DEFAULT.create("o1", new ResupplyInfo(new PurchaseOrderInfo(), preRegister));
        assertTrue(preTask.getCallback() instanceof PreRegPurchaseFilter);
        ResupplyTask giftTask = PurchaseFilter.DEFAULT.create("o2", new ResupplyInfo(new PurchaseOrderInfo(), giftCard));
        assertTrue(giftTask.getCallback() instanceof GiftCardDeliverer);
        assertNull(PurchaseFilter.DEFAULT.create("o3", new ResupplyInfo(new PurchaseOrderInfo(), plain)));
    }

    @Test
    public void foundRewardsGetAnOrderUnderTheirOwnKey() {
        StorePurchaseData preRegister = purchase(PlatformInfo.Platform.GOOGLEPLAY, "pre_reward");
        StorePurchaseData giftCard = purchase(PlatformInfo.Platform.GOOGLEPLAY, "gift_a");
        PurchaseInfo role = new PurchaseInfo();
        role.setRoleId("r1");
        role.setServerId("s1");

        // Delivery marks the user and rewrites each purchase in place. Order id and developer
        // payload are replaced with prefixed values, and the new payload is the key under which
        // ResupplyManager stores the order.
        deliverers.deliverPurchases(Arrays.asList(preRegister, giftCard), role);

        assertTrue(UserInformation.getInstance().isFromPreRegister());
        assertTrue(preRegister.getOrderId(), preRegister.getOrderId().startsWith("PLAT_PRE_REG_"));
        assertTrue(preRegister.getDeveloperPayload(), preRegister.getDeveloperPayload().startsWith("PRE_REGISTER_"));
        PurchaseOrderInfo preOrder = ResupplyManager.getInstance().getOrderInfoByTransId(preRegister.getDeveloperPayload());
        // The reward code differs by kind: 1 for this pre-registration order and 3 for the gift
        // card order below. The role id from the PurchaseInfo is copied onto the order.
        assertEquals("1", preOrder.getReward());
        assertEquals("pre_reward", preOrder.getProductId());
        assertEquals("r1", preOrder.getRoleId());

        assertTrue(giftCard.getOrderId(), giftCard.getOrderId().startsWith("PROMO_"));
        assertTrue(giftCard.getDeveloperPayload(), giftCard.getDeveloperPayload().startsWith("37PROMO_"));
        PurchaseOrderInfo giftOrder = ResupplyManager.getInstance().getOrderInfoByTransId(giftCard.getDeveloperPayload());
        assertEquals("3", giftOrder.getReward());
        assertEquals("gift_a", giftOrder.getProductId());

        // nothing found: the user is no longer taken for a pre-registered one
        deliverers.deliverPurchases(Collections.<StorePurchaseData>emptyList(), role);
        // The pre-registration flag is set again on each delivery run, not only ever raised, so it
        // follows the latest purchase history.
        assertFalse(UserInformation.getInstance().isFromPreRegister());
    }
}
