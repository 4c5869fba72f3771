/*
 * Lets the user edit one text value, which is chosen by the integer "modify_type" in the launching
 * bundle, and returns the edited text as the activity result. setupViews uses the type (6, 7, 5 or
 * 3) to pick the title, hint, starting text and maximum length. returnData rejects empty or
 * sensitive text, places the text under a key that depends on the type, sets RESULT_OK and closes
 * through aq_finish. The click handlers are bound by method name through AQuery, so those public
 * method names must keep matching the strings in setListener.
 */
package com.telbenix.wec.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.listener.LimitTextWatcher;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.MessageExamUtil;

public class ModifyActivity extends BasePageActivity {

	private EditText mModifyEditText;
	private TextView mLeftTextView;
	private int mModifyType;
	private AQuery mAQuery;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_modify_room_profile);
		mAQuery = new AQuery(this);
		// The result starts as cancelled, so any exit that does not pass through returnData
		// reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mAQuery.id(R.id.titlebar_btn_right_text).visible().text("确认");
		mAQuery.id(R.id.titlebar_tv_back_text).text(getString(R.string.cancel));
		mModifyEditText = mAQuery.id(R.id.modify_room_profile_et_editor).getEditText();
		mLeftTextView = mAQuery.id(R.id.modify_room_profile_tv_count).getTextView();

		mModifyType = mBundle.getInt("modify_type");
		String hint = "";
		String title = "";
		String des = "";
		// For any other type, the hint, title and text stay empty and count stays 0, so the length
		// filter below admits no characters.
		int count = 0;
		if (mModifyType == 6) {
			hint = mResources.getString(R.string.room_name_hint);
			title = "名称修改";
			des = mBundle.getString("room_name", "");
			count=15;
		}
		if (mModifyType == 7) {
			hint = mResources.getString(R.string.room_detail_hint);
			title = "简介修改";
			des = mBundle.getString("room_details", "");
			count=500;
		}

		if (mModifyType == 5) {
			hint = mResources.getString(R.string.details_hint);
			title = mResources.getString(R.string.title_details_hint);
			des = mBundle.getString("user_details", "");
			count = 50;
		}

		if (mModifyType == 3) {
			hint = mResources.getString(R.string.name_hint);
			title = mResources.getString(R.string.title_name_hint);
			des = mBundle.getString("user_name", "");
			count=15;
		}

		mAQuery.id(R.id.titlebar_tv_title_name).text(title);
		mModifyEditText.setHint(hint);
		mModifyEditText.setText(des);
		// Puts the cursor after the prefilled text, so typing continues at the end.
		mModifyEditText.setSelection(des.length());
		// Caps the input at count characters. For type 6, pasting 20 characters keeps only the
		// first 15.
		mModifyEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(count) });
		// The watcher gets the same limit as the filter, along with the counter view.
		mModifyEditText.addTextChangedListener(new LimitTextWatcher(count, mLeftTextView, mModifyEditText));

	}

	@Override
	protected void setListener() {
		// The strings name the public methods below, which AQuery invokes when the views are
		// clicked.
		mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_finish");
		mAQuery.id(R.id.titlebar_btn_right_text).clicked(this, "returnData");
		mAQuery.id(R.id.modify_room_profile_iv_clean).clicked(this, "cancel");
	}

	public void aq_finish() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(
					mLeftTextView.getWindowToken(), 0);
			// 等待软键盘收起后再关闭页面
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}).start();
		} else {
			finish();
		}
	}

	public void returnData() {

		// Empty input shows a toast, and the screen stays open with the result still cancelled.
		if (TextUtils.isEmpty(mModifyEditText.getText())) {
			showToast("请输入!");
		} else {
			boolean isSensitiveMsg = MessageExamUtil.getInstance().isSensitiveMsg(this,
					mModifyEditText.getText().toString());
			// When the text is flagged as sensitive, nothing else happens here, and the screen
			// stays open.
			if (!isSensitiveMsg) {
				String resultKey = "";
				// Types 6 and 7 both return the text under "modify_type", so the caller has to
				// know which type it asked for. For any other type, the key stays empty.
				if ((mModifyType == 6)
						|| (mModifyType == 7)) {

					resultKey = "modify_type";

				} else if (mModifyType == 5) {
					resultKey = "user_details";
				} else if (mModifyType == 3) {
					resultKey = "user_name";
				}
				Intent intent = new Intent();

				intent.putExtra(resultKey, mModifyEditText.getText().toString());

				setResult(RESULT_OK, intent);
				aq_finish();
			}

		}

	}

	public void cancel() {
		// Clears the text, which also triggers the attached text watcher.
		mModifyEditText.setText("");
	}

	@Override
	protected void fetchData() {

	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}
}
