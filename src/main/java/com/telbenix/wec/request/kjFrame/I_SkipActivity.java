package com.telbenix.wec.request.kjFrame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
* @decription 页面跳转接口
* -------------------------------------------------------------------------
*/
public interface I_SkipActivity {

	/**
	 * 跳转页面
	 */
	public void skipActivity(Activity aty, Class<?> cls);

	/**
	 * 跳转页面
	 */
	public void skipActivity(Activity aty, Class<?> cls, Bundle extras);

	/**
	 * 跳转页面
	 */
	public void skipActivity(Activity aty, Intent it);

	/**
	 * 跳转页面
	 */
	public void showActivity(Activity aty, Class<?> cls);

	/**
	 * 跳转页面
	 */
	public void showActivity(Activity aty, Class<?> cls, Bundle extras);

	/**
	 * 跳转页面
	 */
	public void showActivity(Activity aty, Intent it);
}
