/*
 * Runs an offline assistant chat on the shared chat screen: actions that would control a live
 * room, such as the toggles, recording, avatar taps and popup menu items, are answered only with
 * canned replies posted into the chat list. The replies and the regex rules are loaded once from a
 * JSON asset in setLayoutView, and typed text is matched against those rules in getReply. isSilent
 * and isShowPpt only change icons and choose which reply is sent. setLayoutView loads the library
 * before posting the welcome reply, because questionAndAnswer is null until then.
 */
package com.telbenix.wec.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.ui.customview.TransitionView;
import com.telbenix.wec.ui.customview.chat.ChatActivity;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.chat.widget.KJChatKeyboard;
import com.telbenix.wec.utils.JSONUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 小易
 */
public class AssistantActivity extends ChatActivity implements ChatActivity.OnFaceClickListener {
	/**
	 * Built when the activity is constructed; initTopRightWindow later replaces it with a fresh
	 * instance.
	 */
	AQuery mAQuery = new AQuery(this);
	/**
	 * True while the send controls are in their empty-text state, so a switch happens only on the
	 * first non-empty change and not on every keystroke.
	 */
	private boolean mIsNeedToChangeStatus = true;
	private PopupWindow mManageLiveRoomWindow;
	private KJChatKeyboard.OnLiveListener mOnLiveListener;
	JSONObject questionAndAnswer;
	JSONObject regex;
	private boolean isSilent = false;
	private boolean isShowPpt = true;
	/**
	 * Regex for three literal dollar signs that separate a rule's pattern from its reply; they are
	 * escaped because split takes a regular expression.
	 */
	private String separator = "\\$\\$\\$";

	@Override
	public void setLayoutView() {
		mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "onBackPressed");
		mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
		mAQuery.id(R.id.titlebar_tv_title_name).text(R.string.live_assistant);
		mAQuery.id(R.id.chat_rl_loading).gone();
		mAQuery.id(R.id.chat_rl_blackboard).gone();
		mAQuery.id(R.id.chat_video_view).gone();
		chatKeyboard.setmIsAssistantActivity(true);
		initViews();
		initListener();
		initReplyLibrary();
		replyMessage(questionAndAnswer.optString("welcome"));
	}

	@Override
	public ChatTextMessage sendTextMessage(int tag, String content, int type) {
		// Builds the message locally from the current user's name and avatar and the current time,
		// with an empty oid.
		ChatTextMessage textMessage = new ChatTextMessage(3,
				1, user.getName(), user.getAvatar(), null, null, content, true, false,
				new Date());
		textMessage.setOid("");
		return textMessage;
	}

	@Override
	public void openBlackBoard() {
		replyMessage(questionAndAnswer.optString("addppt"));
	}

	@Override
	public void allSpeakable() {
		// The reply and icon follow the state before the flip: with isSilent false, the forbid-all
		// reply and the on icon are shown, and then isSilent becomes true.
		if (isSilent) {
			replyMessage(questionAndAnswer.optString("unforbidAll"));
			mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_off);
		} else {
			replyMessage(questionAndAnswer.optString("forbidAll"));
			mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_on);
		}
		isSilent = !isSilent;
	}

	@Override
	public void togglePpt() {
		// isShowPpt starts true, so the first tap posts the hide reply, shows the off icon and
		// sets the flag to false.
		if (!isShowPpt) {
			replyMessage(questionAndAnswer.optString("showPpt"));
			mAQuery.id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_on);
		} else {
			replyMessage(questionAndAnswer.optString("hidePpt"));
			mAQuery.id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_off);
		}
		isShowPpt = !isShowPpt;
	}

	@Override
	public void goRecordFiles() {
		replyMessage(questionAndAnswer.optString("goRecord"));
	}

	@Override
	public void startOrStopRecord() {
		replyMessage(questionAndAnswer.optString("record"));
	}

	@Override
	public void onAssistantReply(String content) {
		// An empty result means no rule matched, so unmatched text gets no reply.
		if (!getReply(content).isEmpty())
			replyMessage(getReply(content));
	}

	@Override
	public void onFaceClick(String uid) {
		// Taps that OtherUtils.isFastDoubleClick reports as too quick get no reply; long presses
		// are not filtered this way.
		if (!OtherUtils.isFastDoubleClick())
			replyMessage(questionAndAnswer.optString("clickAvatar"));
	}

	@Override
	public void onFaceLongClick(String uid) {
		replyMessage(questionAndAnswer.optString("longPressAvatar"));
	}

	/**
	 * Each regex value holds a pattern, the separator and a reply. Keys are tried in the order
	 * regex.keys() yields them, and the first pattern that matches the whole question wins. For
	 * the rule "hi.*$$$Hello", the question "hi there" returns "Hello", while "oh hi" does not
	 * match.
	 */
	private String getReply(String question) {
		Iterator<String> keys = regex.keys();
		while (keys.hasNext()) {
			String[] pattern = regex.optString(keys.next()).split(separator);
			Pattern p = Pattern.compile(pattern[0]);
			Matcher m = p.matcher(question);
			if (m.matches()) {
				return pattern[1];
			}
		}
		return "";
	}

	private void initReplyLibrary() {
		// questionAndAnswer maps action keys to reply text, and regex maps rule names to
		// pattern-and-reply pairs; optJSONObject leaves a field null when its section is absent.
		JSONObject json = JSONUtils.getJSONAssets(this, "CXPersistenceJSON.json");
		questionAndAnswer = json.optJSONObject("questionAndAnswer");
		regex = json.optJSONObject("regex");
	}

	private void initViews() {
		TransitionView addTransitionView = (TransitionView) mAQuery.id(R.id.titlebar_transitionview_right_add).visible()
				.getView();
		// Any status change, on or off, opens the popup; dismissing the popup sets the toggle back
		// to OFF.
		addTransitionView.setOnStatusChangeListener(new TransitionView.OnStatusChangeListener() {
			@Override
			public void onChange(boolean isOn) {
				aq_show_window_top_right();
			}
		});
		chatKeyboard.setIsShowPpt(isShowPpt);
	}

	public void aq_show_window_top_right() {
		hideSoftInputWindow();
		View manageLiveRoomWindowView = getLayoutInflater().inflate(R.layout.chat_room_pop_top_right, null);
		initTopRightWindow(manageLiveRoomWindowView);
		setTopRightWindowListener(manageLiveRoomWindowView);
	}

	private void hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(chatKeyboard.getWindowToken(), 0);
		}
	}

	private void initTopRightWindow(View manageLiveRoomWindowView) {
		// The background drawable together with setOutsideTouchable lets a touch outside the
		// window's content dismiss it.
		mManageLiveRoomWindow = new PopupWindow(manageLiveRoomWindowView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		mManageLiveRoomWindow.setFocusable(true);
		mManageLiveRoomWindow.setOutsideTouchable(true);
		mManageLiveRoomWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
		mAQuery = new AQuery(this);
		mAQuery.id(R.id.titlebar_transitionview_right_add);
		// The window is shown only when the title bar toggle is found, and its dismiss listener
		// then resets that toggle to OFF.
		if (mAQuery.getView() != null) {
			mManageLiveRoomWindow.showAtLocation(mAQuery.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mManageLiveRoomWindow.update();
			mManageLiveRoomWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					((TransitionView) mAQuery.id(R.id.titlebar_transitionview_right_add).getView()).setStatus(TransitionView.OFF);
				}
			});
			YoYo.with(Techniques.BounceInDown).duration(300).playOn(manageLiveRoomWindowView);
		}
	}

	private void setTopRightWindowListener(View manageLiveRoomWindowView) {
		AQuery aQueryForWindow = new AQuery(manageLiveRoomWindowView);
		// Each menu item posts its canned reply and then dismisses the window, which in turn
		// resets the title bar toggle.
		aQueryForWindow.id(R.id.chat_room_pop_top_black).visible().clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				replyMessage(questionAndAnswer.optString("blackListMember"));
				mManageLiveRoomWindow.dismiss();
			}
		});
		aQueryForWindow.id(R.id.chat_room_pop_top_share).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyMessage(questionAndAnswer.optString("share"));
				mManageLiveRoomWindow.dismiss();
			}
		});
		aQueryForWindow.id(R.id.chat_room_pop_top_reconnect).clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				replyMessage(questionAndAnswer.optString("reconnect"));
				mManageLiveRoomWindow.dismiss();
			}
		});
		aQueryForWindow.id(R.id.chat_room_pop_top_reset).visible().clicked(new ImprovedOnClickListener() {
			@Override
			public void improvedOnClick(View v) {
				replyMessage(questionAndAnswer.optString("reset"));
				mManageLiveRoomWindow.dismiss();
			}
		});
		aQueryForWindow.id(R.id.popadd_rl_outside).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mManageLiveRoomWindow.dismiss();
			}
		});
	}

	/**
	 * Posts the content into the chat list as the assistant, with the fixed id "-1" and a fixed
	 * default avatar.
	 */
	private void replyMessage(String content) {
		addMessage2List(content, "-1", "小易", "http://cdn.example/default_avatar.png");
	}

	private void initListener() {
		setFaceClickListener(this);
		chatKeyboard.setOnTextChangedListener(new KJChatKeyboard.OnTextChangedListener() {
			@Override
			public void onChanged(String text) {
				// The first non-empty text swaps the two send controls, and clearing the text
				// swaps them back and re-arms the flag.
				if (text.length() != 0) {
					if (mIsNeedToChangeStatus) {
						chatKeyboard.changeSendStatus(View.GONE, View.VISIBLE);
						mIsNeedToChangeStatus = false;
					}
				} else {
					chatKeyboard.changeSendStatus(View.VISIBLE, View.GONE);
					mIsNeedToChangeStatus = true;
				}
			}
		});
		mOnLiveListener = new KJChatKeyboard.OnLiveListener() {
			@Override
			public void onOpenClicked() {
				replyMessage(questionAndAnswer.optString("startAudio"));
			}

			@Override
			public void onCloseClicked() {
				replyMessage(questionAndAnswer.optString("stopAudio"));
			}

		};
		// The live button's open and close callbacks only post the start or stop reply.
		chatKeyboard.initLiveBtn(mOnLiveListener);
	}

}
