/*
 * A list of app score items that counts as valid only when it holds at least one entry.
 */
package com.valtelin.sdk.core.score;

import com.valtelin.sdk.core.base.BaseEntityInterface;

import java.util.ArrayList;

public final class PopupScoreConfig extends ArrayList<AppScoreBeanItem> implements BaseEntityInterface {

	
	public final boolean isValid(){
		return this.size() > 0;
	}
}
