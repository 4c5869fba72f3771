/*
 * Sends user feedback to the server. aq_send refuses advice text that is empty after trimming.
 * Otherwise it posts the contact and advice fields through CXRAdvice, closes the screen with a
 * thanks toast on success, and stays open with a failure toast otherwise.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.share.CXRAdvice;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import org.json.JSONObject;

public class FeedbackActivity extends BasePageActivity {
	AQuery mAQuery;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_feedback);
		mAQuery = new AQuery(this);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
		mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
		mAQuery.id(R.id.titlebar_tv_title_name).text("反馈");
		mAQuery.id(R.id.aq_send).clicked(this,"aq_send");
		// Hides the title bar's right button, which this screen does not use.
		mAQuery.id(R.id.titlebar_btn_right_text).invisible();

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void fetchData() {

	}

	public void aq_back() {
		finish();
	}

	public void aq_send() {
		String content = mAQuery.id(R.id.feedback_et_advice).getEditable().toString();
		// Only the advice is checked. Text made only of whitespace counts as empty, and the
		// contact field may be blank.
		if (content.trim().equals("")) {
			showToast("反馈内容不能为空");
		} else {
			// Both fields are read again from their views and sent untrimmed, exactly as typed.
			CXRM.get().execute(new CXRAdvice(mAQuery.id(R.id.feedback_et_contact).getEditable().toString(), mAQuery.id(R.id.feedback_et_advice).getEditable().toString()), new CXRequestListener<JSONObject>() {

				@Override
				public void onSuccess(CXRequestBase request,
						JSONObject result) {
					finish();
					showToast("已发送,谢谢您的反馈");

				}

				@Override
				public void onFailed(CXRequestBase request, int errorCode,
						String errorMsg) {
					// The screen stays open on failure so the typed text can be sent again.
					showToast("发送失败");
				}
			});
		}
	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}
}
