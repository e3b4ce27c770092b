/*
 * An immutable holder for an API result: a status code, a message, a network-error flag and a
 * typed payload.
 */
package com.valtelin.sdk.result;

public class ApiResponse<T> {
	
	private final int code;
	private final String msg;
	private final boolean netError;
	private final T data;
	
	public ApiResponse(int code, String msg, boolean netError, T data) {
		this.code = code;
		this.msg = msg;
		this.netError = netError;
		this.data = data;
	}
	
	public final int getCode() {
		return this.code;
	}
	
	public final String getMsg() {
		return this.msg;
	}
	
	public final boolean isNetError() {
		return this.netError;
	}
	
	/**
	 * Success means the code is exactly 1. Any other code, including 0, counts as failure,
	 * whatever netError says.
	 */
	public final boolean isSuccess() {
		return this.code == 1;
	}
	
	public final T getData() {
		return this.data;
	}
}
