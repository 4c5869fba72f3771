/*
 * Dispatches request outcomes to callers: responses, optionally with a runnable, errors, download
 * progress and cancellation, each tied to its Request.
 */
package com.telbenix.wec.request.kjFrame.http;

/**
* @decription 请求结果分发接口
* -------------------------------------------------------------------------
*/
public interface Delivery {

	public void postResponse(Request<?> request, Response<?> response);

	public void postResponse(Request<?> request, Response<?> response,
			Runnable runnable);

	/**失败处理*/
	public void postError(Request<?> request, KJHttpException error);
	
	/**
	 * Reports the total size alongside the bytes downloaded so far.
	 */
	public void postDownloadProgress(Request<?> request, long fileSize,
			long downloadedSize);

	public void postCancel(Request<?> request);
}
