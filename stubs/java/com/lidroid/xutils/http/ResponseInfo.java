/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls:
 * the answer of a request, handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
