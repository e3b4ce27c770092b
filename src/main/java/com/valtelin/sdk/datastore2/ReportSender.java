/*
 * Contract for sending one encoded report, with the result reported through a RequestCallback.
 */
package com.valtelin.sdk.datastore2;

import android.content.Context;

import com.valtelin.sdk.callback.RequestCallback;

public interface ReportSender {
	void sendReport(Context context, String reportData, RequestCallback<String> callback);
}
