/*
 * Shows the contact details the server returns and lets the user act on them. setupViews wires the
 * title bar and both rows, then requests the contact list; its callback writes each entry's value
 * into either the WeChat row or the phone row. Tapping the WeChat row opens a dialog whose confirm
 * copies the WeChat text to the clipboard. Tapping the phone row asks for confirmation and then
 * dials the phone text.
 */
package com.telbenix.wec.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXContact;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.share.CXRGetContact;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.OtherUtils;

import java.util.List;

public class ContactUsActivity extends BasePageActivity {
	AQuery mAQuery;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_contactus);
		mAQuery = new AQuery(this);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mAQuery.id(R.id.titlebar_tv_title_name).text("联系我们");
		mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
		mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
		mAQuery.id(R.id.contactus_ll_wechat).clicked(this, "aq_wx");
		mAQuery.id(R.id.contactus_ll_phone).clicked(this, "aq_phone");
		// The request is sent each time setupViews runs. Until its reply arrives, the rows keep
		// whatever text they already hold.
		CXRM.get().execute(new CXRGetContact(),
				new CXRequestListener<List<CXContact>>() {

					@Override
					public void onSuccess(CXRequestBase request,
							List<CXContact> result) {
						for (CXContact contact : result) {
							// Only the key "wechat" goes to the WeChat row; every other key goes
							// to the phone row. If several entries have other keys, the last one
							// in the list is what stays shown.
							if (contact.getKey().equals("wechat")) {
								mAQuery.id(R.id.contactus_tv_wechat_key)
										.text("微信");
								mAQuery.id(R.id.contactus_tv_wechat_num).text(
										contact.getValue());
							} else {
								mAQuery.id(R.id.contactus_tv_phone_key).text(
										"电话");
								mAQuery.id(R.id.contactus_tv_phone_num).text(
										contact.getValue());

							}
						}
					}

					@Override
					public void onFailed(CXRequestBase request, int errorCode,
							String errorMsg) {
						// On failure both rows are left untouched and only a toast appears.
						showToast("获取联系方式失败");

					}
				});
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

	public void aq_wx() {
		NoticeDialog.newInstanceShow(this, "已复制", false,
				new NoticeDialog.OnRightListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onRight() {
						// Copying happens only when the dialog's confirm fires. It copies whatever
						// the WeChat number view holds at that moment, even if the fetch has not
						// filled it yet.
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(mAQuery.id(R.id.contactus_tv_wechat_num)
								.getText());
					}
				});
	}

	public void aq_phone() {
		NoticeDialog.newInstanceShow(this, "确认拨打?", true,
				new NoticeDialog.OnRightListener() {

					@Override
					public void onRight() {
						// The number is read from the phone view when the user confirms, not when
						// the row is tapped.
						OtherUtils.call(ContactUsActivity.this, mAQuery
								.id(R.id.contactus_tv_phone_num).getText()
								.toString());
					}
				});
	}

	@Override
	public void onEventUiThread(BaseEvent event) {
		super.onEventUiThread(event);

	}

}
