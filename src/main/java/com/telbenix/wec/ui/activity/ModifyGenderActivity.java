/*
 * Lets the user pick male (0) or female (1) and returns the choice as the int extra "gender". The
 * starting value comes from the intent, and each tap on a row updates curGenderType and redraws
 * the two radio images through refreshView. Save returns RESULT_OK with the value. Back only
 * finishes, leaving the RESULT_CANCELED set in setLayoutView.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;

public class ModifyGenderActivity extends BasePageActivity {

	AQuery aq;
	int curGenderType;// 0:male;1:female

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_modify_gender);
		aq = new AQuery(this);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		aq.id(R.id.titlebar_tv_title_name).text(getString(R.string.gender_hint));
		aq.id(R.id.titlebar_tv_back_text).text(getString(R.string.cancel));
		aq.id(R.id.titlebar_btn_back).visible();
		aq.id(R.id.titlebar_btn_right_text).visible().text("保存");
	}

	@Override
	protected void setListener() {

		// "finish" is invoked by name, so the back button leaves the default cancelled result.
		aq.id(R.id.titlebar_btn_back)
		.clicked(this, "finish");
		aq.id(R.id.titlebar_btn_right_text).clicked(this,
				"returnData");
		aq.id(R.id.modifygender_ll_female).clicked(this,
				"selected_female");
		aq.id(R.id.modifygender_ll_male).clicked(this,
				"selected_male");
	}

	@Override
	protected void fetchData() {
		// If the intent has no "gender" extra, the value defaults to 1, which shows female as
		// selected.
		curGenderType = getIntent().getIntExtra(
				"gender", 1);
		refreshView();
	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}

	public void selected_female() {
		curGenderType = 1;
		refreshView();
	}

	public void selected_male() {
		curGenderType = 0;
		refreshView();
	}

	public void refreshView() {
		// Any value other than 1 draws male as selected. For example, 0 or 2 both mark the male
		// row.
		if (curGenderType == 1) {
			aq.id(R.id.modifygender_iv_female).image(
					R.drawable.icon_radiobox_selected);
			aq.id(R.id.modifygender_iv_male).image(
					R.drawable.icon_radiobox_normal);
		} else {
			aq.id(R.id.modifygender_iv_female).image(
					R.drawable.icon_radiobox_normal);
			aq.id(R.id.modifygender_iv_male).image(
					R.drawable.icon_radiobox_selected);
		}
	}

	public void returnData() {
		Intent retIntent = new Intent();
		retIntent.putExtra("gender", curGenderType);
		setResult(RESULT_OK, retIntent);
		finish();
	}

}
