/*
 * Shows a static agreement page; setupViews relies on setLayoutView having run first, since
 * mAQuery is created there.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;

public class AgreementActivity extends BasePageActivity {
	AQuery mAQuery;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_agreement);
		mAQuery = new AQuery(this);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mAQuery.id(R.id.titlebar_tv_title_name).text(R.string.license);
		// AQuery binds the click to a method looked up by name, so the back button calls the
		// activity's finish.
		mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "finish");
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void fetchData() {

	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}
}
