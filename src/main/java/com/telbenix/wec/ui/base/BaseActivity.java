/*
 * Base class for the app's activities: onCreate records the activity with App, registers a
 * listener on the "zhiboyi_pre" preferences and subscribes to EventBus, and onDestroy undoes these
 * three registrations. MobclickAgent is notified on every resume and pause. setContentView can lay
 * a full-screen guide image over the layout, once per activity class, remembering shown classes in
 * GlobalVariable and in preferences. Subclasses also get navigation helpers, a reused toast and a
 * switch that stops state saving.
 */
package com.telbenix.wec.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telbenix.wec.app.App;
import com.telbenix.wec.app.GlobalVariable;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SwipeActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected Context mContext;
	/**
	 * Static, so every instance shares it and it holds the class name of the most recently created
	 * subclass.
	 */
	protected static String mTAG;
	protected App mApp;
	
	protected SpUtils mSpUtils;
	protected Toast mToast;
	protected Resources mResources;
	
	//为true时onSaveInstanceState不保存状态，重建该activity时不恢复Fragment
	private boolean isRecycle = false;
	//设置制导页的背景图片
	private int mGuidePhotoResource = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfigure();
		EventBus.getDefault().register(this);
	}
	
	private void initConfigure(){
		mContext = this;
		mTAG = mContext.getClass().getName();
		mApp = App.getInstance();
		mApp.addActivity(this);
		// Keeps an instance already set through setmSpUtils; otherwise opens the "zhiboyi_pre"
		// file.
		if(mSpUtils == null){
			mSpUtils = new SpUtils(this, "zhiboyi_pre");
		}
		mSpUtils.getInstance().registerOnSharedPreferenceChangeListener(this);
		mResources = this.getResources();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		mApp.removeActivity(this);
		// Unregisters the listener added in initConfigure so preferences do not keep a reference
		// to the destroyed activity.
		mSpUtils.getInstance().unregisterOnSharedPreferenceChangeListener(this);
		//解绑eventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Skipping super saves nothing, so a recreated activity gets no Bundle and does not
		// restore its fragments.
		if (!isRecycle){
           super.onSaveInstanceState(outState);
       }
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		//各个子类可重写该方法
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The first child's parent is the android.R.id.content container itself, so the guide view
		// is added over the inflated layout.
		FrameLayout contentView = (FrameLayout) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).getParent();
		//判断mGuidePhotoResource是否有效，并判断该Activity是否已显示过引导图
		if (mGuidePhotoResource != -1 && !(GlobalVariable.State.hasGuidedActivitys + "|").contains("|" + mTAG + "|")) {
			try {
				mGuideView = new View(mContext);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mGuideView.setLayoutParams(layoutParams);
				mGuideView.setBackgroundResource(mGuidePhotoResource);
				// The listener is read here, so setGuideViewClickListener only takes effect when
				// called before setContentView.
				mGuideView.setOnClickListener(mGuideViewClickListener);
				contentView.addView(mGuideView);
				//记录该Activity已显示引导图
				GlobalVariable.State.hasGuidedActivitys = GlobalVariable.State.hasGuidedActivitys + "|" + mTAG;
				mSpUtils.setValue("has_guided_activity", GlobalVariable.State.hasGuidedActivitys);
			} catch (Exception e) {
				LogUtils.i("设置使用教程图失败!!!");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 跳转到指定activity
	 */
	public void redirectToActivity(Context context, Class<?> targetActivity, Bundle bundle){
		Intent intent = new Intent(context, targetActivity);
		if(bundle != null){
			intent.putExtras(bundle);
		}
        startActivity(intent);
    }
	
	/**
	 * 跳转到指定activity
	 */
	public void redirectToActivityForResult(Context context, Class<?> targetActivity, Bundle bundle, int requestCode){
		Intent intent = new Intent(context, targetActivity);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 跳转到指定activity
	 */
	public void redirectToActivity(Context context, Class<?> targetActivity){
		redirectToActivity(context, targetActivity, null);
    }
	
	/**
	 * 显示吐司
	 * @param text 内容
	 */
	public void showToast(final String text){
		if(!TextUtils.isEmpty(text)){
			runOnUiThread(new Runnable() {
				public void run() {
					// One Toast is reused, so rapid calls replace the shown text instead of
					// queueing several toasts; null or empty text shows nothing.
					if(mToast == null){
						mToast = Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
					}else{
						mToast.setText(text);
					}
					mToast.show();
				}
			});
		}
	}
	
	/**
	 * 设置Activity是否不保存fragment
	 * @param isRecycle
	 */
	protected void setFragmentRecycle(boolean isRecycle){
		this.isRecycle = isRecycle;
	}
	/**
	 * 设置制导界面的背景图片
	 * @param mGuidePhotoResource
	 */
	protected void setGuidePhotoResource(int mGuidePhotoResource) {
		this.mGuidePhotoResource = mGuidePhotoResource;
	}
	/**
	 * 设置使用教程的点击监听
	 * @param listener
	 */
	protected void setGuideViewClickListener(View.OnClickListener listener) {
		this.mGuideViewClickListener = listener;
	}
	/**
	 * 设置制导的点击事件，默认点击后隐藏，如果不是，请通过接口实现
	 */
	private View.OnClickListener mGuideViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mGuideView != null) {
				mGuideView.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * 制导View
	 */
	private View mGuideView;
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUiThread(BaseEvent e){}

    public SpUtils getmSpUtils() {
        return mSpUtils;
    }

    public void setmSpUtils(SpUtils mSpUtils) {
        this.mSpUtils = mSpUtils;
    }
}
