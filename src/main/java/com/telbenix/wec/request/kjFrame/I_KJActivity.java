package com.telbenix.wec.request.kjFrame;

import android.view.View;

/**
* @decription 页面注册接口
* -------------------------------------------------------------------------
*/
public interface I_KJActivity {

	/**
	 * 界面设置id
	 */
	public void setRootView();

	/**
	 * 初始化控件
	 */
	public void initWidget();

	/**
	 * 布局中控件点击事件回调，可对特定控件过滤
	 * 
	 * @param v
	 *            被点击的View
	 */
	public void widgetClick(View v);

	/**
	 * 初始化数据
	 */
	public void initData();

	/**
	 * Thread-side counterpart of initData; being void, it must hand its results back itself.
	 */
	public void initDataFromThread();
}
