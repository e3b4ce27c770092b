/*
 * Connects a callback-style RequestCallback to a Kotlin coroutine by resuming the stored
 * continuation with a MapResponse. Success, error and failure each resume it once, and they differ
 * only in the code, message and network-error flag they carry.
 */
package com.valtelin.sdk.result;

import com.valtelin.sdk.callback.RequestCallback;

import java.util.Map;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class LoginResponseCallback implements RequestCallback {
	
	private final Continuation<MapResponse> continuation;
	
	public LoginResponseCallback(Continuation<? super MapResponse> cont) {
		// This is an unchecked cast that narrows the variance so resumeWith can take a MapResponse
		// directly.
		this.continuation = (Continuation<MapResponse>) cont;
	}
	
	public void onSuccess(int statusCode, Map<String, String> result) {
		Continuation<MapResponse> cont = this.continuation;
		Result.Companion companion = Result.Companion;
		// On success the code is fixed at 1 and the HTTP status code is dropped; the last argument
		// sets the network-error flag to false.
		cont.resumeWith(new MapResponse(1, "SUCCESS", result, false));
	}
	
	@Override
	public void onError(int statusCode, String errorMsg) {
		Continuation<MapResponse> continuation = this.continuation;
		Result.Companion companion = Result.Companion;
		// onError sets the network-error flag to true, while onFailure below sets it to false.
		// Both keep the given status code and message.
		continuation.resumeWith(new MapResponse(statusCode, errorMsg, true));
	}
	
	@Override
	public void onFailure(int statusCode, String errorMsg) {
		Continuation<MapResponse> continuation = this.continuation;
		Result.Companion companion = Result.Companion;
		continuation.resumeWith(new MapResponse(statusCode, errorMsg, false));
	}
	
	@Override
	public void onSuccess(int statusCode, Object result) {
		// The result is cast to a raw Map, so a non-Map result throws ClassCastException, and the
		// entry types are not checked.
		onSuccess(statusCode, (Map) result);
	}
}
