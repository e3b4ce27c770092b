/*
 * Base for app rating flows whose default methods do nothing: both boolean methods return false
 * and onActivityResult is empty, so subclasses override only what they support.
 */
package com.valtelin.sdk.core.score.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class RateProcessor {

	public enum RateProcess{
		APP_RATE_WITH_STORE_RATE,
		IN_APP_RATE_ONLY,
		IN_STORE_RATE_ONLY;
	}

	public boolean openMarketUri(Activity activity, Uri uri, String packageType){
		return false;
	}

	public boolean rateWithProcess(Activity activity, String currentPkgName , RateProcess process){
		return false;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){

	}
}
