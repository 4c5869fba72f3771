package com.telbenix.wec.request.kjFrame.bitmap;

import android.graphics.Bitmap;

/**
* @decription bitmap下载异步返回方法类
* -------------------------------------------------------------------------
*/
abstract public class BitmapCallBack {

	/**
	 * 开始加载bitmap
	 */
	public void onPreLoad() {
	}

	/**
	 * 下载成功回调
	 * @param bitmap
	 */
	public void onSuccess(Bitmap bitmap) {
	}

	/**
	 * 下载失败回调
	 */
	public void onFailure(Exception e) {
	}

	/**下载结束*/
	public void onFinish() {
	}
	
	/**发起http请求时回调*/
	public void onDoHttp(){
	}

}
