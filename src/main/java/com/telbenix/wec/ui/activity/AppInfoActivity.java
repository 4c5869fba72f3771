/*
 * Builds the about page: it shows the installed version from the package manager, wires the back
 * button, and turns four rows into links to the market listing and the evaluation, feedback and
 * statement pages. Evaluation and feedback check the login state first and send logged-out users
 * to the login page instead. aq is created in setLayoutView, and every later step relies on it.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;

/**
 * 关于界面
 */
public class AppInfoActivity extends BasePageActivity {
	private AQuery aq;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_appinfo);
		aq = new AQuery(this);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		try {
			// Flag 0 asks for no extra package details, since only versionName is needed; if the
			// lookup throws, the trace is printed and the title, back button and logo are still
			// set.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			aq.id(R.id.app_info_tv_app_name).text("直播易 v" + pinfo.versionName + " , 发现新的世界");
		} catch (Exception e) {
			e.printStackTrace();
		}
		aq.id(R.id.titlebar_tv_title_name).text("关于直播易");
		// The back button is bound by method name, so aq_back must stay public and keep its name.
		aq.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
		aq.id(R.id.app_info_civ_logo).image(R.drawable.zhiboyi_logo);

	}

	@Override
	protected void setListener() {
		aq.id(R.id.app_info_ll_evaluate).clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				aq_go_evaluate();
			}
		});
		aq.id(R.id.app_info_ll_feedback).clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				aq_feedback();
			}
		});
		aq.id(R.id.app_info_ll_illustration).clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				aq_illustration();
			}
		});
		aq.id(R.id.app_info_ll_score).clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				aq_score();
			}
		});
	}

	@Override
	protected void fetchData() {

	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}

	public void aq_back() {
		finish();
	}

	public void aq_score() {
		try {
			// Any exception from building or starting the market intent, such as no store app able
			// to handle it, ends in a toast rather than a crash.
			Intent intent = OtherUtils.openAppMarketIntent("com.telbenix.wec");
			startActivity(intent);
		} catch (Exception e) {
			LogUtils.toast(this, "没有在该市场上找到直播易");
		}
	}

	public void aq_go_evaluate() {
		if (App.hasLogin())
			redirectToActivity(this, EvaluationActivity.class);
		else
			redirectToActivity(this, LoginActivity.class);
	}

	public void aq_feedback() {
		if (App.hasLogin())
			redirectToActivity(this, FeedbackActivity.class);
		else
			redirectToActivity(this, LoginActivity.class);
	}

	public void aq_illustration() {
		redirectToActivity(this, StatementActivity.class);
	}

}
