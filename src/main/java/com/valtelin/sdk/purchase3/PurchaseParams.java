/*
 * Immutable holder for a PurchaseInfo and two int settings, a store-open value and a link-out
 * mode. All three are set once in the constructor and are then only read through getters.
 */
package com.valtelin.sdk.purchase3;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

public final class PurchaseParams {
	private final PurchaseInfo purchaseInfo;
	private final int isStoreOpen;
	private final int linkOutMode;

	public PurchaseParams(PurchaseInfo purchaseInfo, int isStoreOpen, int linkOutMode) {
		this.purchaseInfo = purchaseInfo;
		this.isStoreOpen = isStoreOpen;
		this.linkOutMode = linkOutMode;
	}

	public final int getLinkOutMode() {
		return linkOutMode;
	}

	public final PurchaseInfo getPurchaseInfo() {
		return purchaseInfo;
	}

	public final int getIsStoreOpen() {
		return isStoreOpen;
	}
}
