/*
 * Runs a phone-number login screen. The user requests an SMS code, then submits a four-digit code.
 * Once the code is verified, the returned user is stored and the user goes to a profile-edit page
 * if new, or to the main screen otherwise. A single isLoading flag keeps the send and verify
 * requests from overlapping. An SMS receiver registered during setLayoutView fills in the code
 * from a matching message and starts login. onDestroy unregisters that receiver and drops pending
 * countdown callbacks.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.receiver.SmsReceiver;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.sms.CXRSendSms;
import com.telbenix.wec.request.sms.CXRVerifySms;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.WaitingDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.wxapi.WXEntryActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivity extends BasePageActivity {

    EditText usernameEt, verifyCodeEt;
    TextView agreeLicenseTv;// 同意用户协议
    AQuery aq;
    /**
     * Seconds left before the code can be requested again; showTimer counts it down once per
     * second and resets it to 70 when it reaches zero.
     */
    int secondLeft = 70;
    /**
     * Set only when a code request starts, from the trimmed phone field; while null, aq_login
     * refuses to proceed and asks the user to request a code first.
     */
    String phone;

    Handler handler = new Handler();
    /**
     * Shared busy flag for both aq_get_verify and aq_login; every callback and every early-exit
     * branch after it is set clears it again, so a stuck true would block both buttons.
     */
    boolean isLoading = false;
    boolean firstSignUp = false;

    private SmsReceiver mSmsReceiver;
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_login);
        aq = new AQuery(this);
        // Registered here rather than in onCreate-style setup so it exists before any code
        // request; onDestroy unregisters it when non-null.
        registerSmsReceiver();
        // 禁止侧边划动
        setSwipeEnabled(false);
    }

    @Override
    protected void findViews() {
        usernameEt = aq.id(R.id.login_et_phone).getEditText();
        verifyCodeEt = aq.id(R.id.login_et_verify).getEditText();
        agreeLicenseTv = aq.id(R.id.login_tv_license).getTextView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aq.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
        aq.id(R.id.titlebar_btn_right_text).visibility(View.GONE);
        aq.id(R.id.titlebar_tv_title_name).text("注册登录");

        // If the package lookup fails, the exception is only printed and the title keeps whatever
        // the layout defines.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            aq.id(R.id.login_tv_title).text("手机验证即可注册登录 (直播易v" + pInfo.versionName + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Characters 9 to 15 are the last six of this fifteen-character string, the agreement
        // title, so the click, color and underline spans all cover exactly that title.
        SpannableStringBuilder style = new SpannableStringBuilder("点击登录即表示同意最终用户协议");
        //设置文字View的点击事件
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                redirectToActivity(mContext, AgreementActivity.class);
            }
        }, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字View的显示样式
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.primary)), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字下划线
        style.setSpan(new UnderlineSpan(), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeLicenseTv.setText(style);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // agreement page would never open.
        agreeLicenseTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setListener() {
        aq.id(R.id.login_tv_get_verify).clicked(this, "aq_get_verify");
        aq.id(R.id.login_tv_login).clicked(this, "aq_login");
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSmsReceiver != null) {
            unregisterReceiver(mSmsReceiver);
        }
        // Drops any pending countdown runnable so it cannot update the button after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventUiThread(BaseEvent eventUI) {

    }

    private void performWechatLogin() {
        redirectToActivity(this, WXEntryActivity.class);
    }

    public void aq_login() {
        // do login
        if (phone == null) {
            NoticeDialog.newInstanceShow(mContext, "请先获取验证码");
            return;
        } else if (!checkPhone()) {
            NoticeDialog.newInstanceShow(mContext, "请输入正确的手机号");
            return;
        } else if (!isLoading) {
            isLoading = true;
        } else {
            return;
        }

        // Only exactly four characters are accepted; any other length shows a notice and releases
        // isLoading without a network call.
        if (null != verifyCodeEt.getText() && verifyCodeEt.getText().length() == 4) {
            String code = verifyCodeEt.getText().toString();

            CXRM.get().execute(new CXRVerifySms(phone, code), new CXRequestListener<CXUser>() {
                @Override
                public void onSuccess(CXRequestBase request, CXUser result) {
                    // The current user is stored in App before routing so the next screen can read
                    // it.
                    App.setmCurrentUser(result);
                    EventBus.getDefault().post(new BaseEvent(9, result));
                    isLoading = false;
                    // New accounts go to the profile-edit page; existing ones go straight to the
                    // main screen.
                    if (result.isNew()) {
                        goMdfPage();
                    } else {
                        aq_main();
                    }

                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    NoticeDialog.newInstanceShow(mContext, "验证码错误");
                    isLoading = false;
                }
            });
        } else {
            NoticeDialog.newInstanceShow(mContext, "请输入四位验证码");
            isLoading = false;
        }
    }

    /**
     * The phone number is taken trimmed, as checkPhone checks it, when the code request starts.
     */
    public void aq_get_verify() {
        // Returns silently while another send or verify request is in flight.
        if (!isLoading) {
            isLoading = true;
        } else {
            return;
        }

        if (checkPhone()) {
            WaitingDialog.newInstanceShow(mContext);
            // The trimmed number is stored here, so a later aq_login works with this value even if
            // the field changes.
            phone = usernameEt.getText().toString().trim();

            CXRM.get().execute(new CXRSendSms(phone), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {

                    WaitingDialog.disMiss();
                    NoticeDialog.newInstanceShow(LoginActivity.this, "已发送,请稍候");
                    // The code field is enabled only after a successful send, and the resend
                    // countdown starts at the same time.
                    verifyCodeEt.setEnabled(true);
                    showTimer();
                    isLoading = false;
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

                    WaitingDialog.disMiss();
                    NoticeDialog.newInstanceShow(LoginActivity.this, "发送失败 " + errorMsg);
                    // On failure the phone field is made editable again so the user can correct
                    // the number and retry.
                    usernameEt.setEnabled(true);
                    isLoading = false;
                }
            });
        } else {
            NoticeDialog.newInstanceShow(this, "请输入正确的手机号码");
            isLoading = false;
        }
    }

    private boolean checkPhone() {
        // Only the trimmed length is checked, not the characters: for example "  13800000000 "
        // passes as 11 characters, and so would any 11-character text.
        return usernameEt.getText().toString().trim().length() == 11;
    }

    /**
     * Locks the get-code button and shows the countdown. With secondLeft at 70, the label reads 70
     * at once and 69 after the first one-second tick. Each tick reposts itself until the value
     * hits 0, then restores the button and resets the count to 70.
     */
    private void showTimer() {
        aq.id(R.id.login_tv_get_verify).clickable(false);
        aq.id(R.id.login_tv_get_verify).background(R.drawable.btn_selector_round_title_bar_color_disable);
        aq.id(R.id.login_tv_get_verify).text(secondLeft + " 秒后重试");

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                secondLeft--;
                if (secondLeft == 0) {
                    secondLeft = 70;
                    aq.id(R.id.login_tv_get_verify).background(R.drawable.btn_selector_round_title_bar_color);
                    aq.id(R.id.login_tv_get_verify).text("获取验证码");
                    aq.id(R.id.login_tv_get_verify).clickable(true);
                } else {
                    aq.id(R.id.login_tv_get_verify).text(secondLeft + " 秒后重试");

                    handler.postDelayed(this, 1000);
                }

            }
        }, 1000);
    }

    public void aq_back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        aq_back();
    }

    public void aq_main() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh task, so back
        // from main does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void goMdfPage() {
        Bundle bundle = new Bundle();
        // Passes type_key 0 to MeMdfActivity, which reads it; this screen then finishes.
        bundle.putInt("type_key", 0);
        redirectToActivity(this, MeMdfActivity.class, bundle);

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the phone field's window token before this activity finishes.
        imm.hideSoftInputFromWindow(aq.id(R.id.login_et_phone).getView().getWindowToken(), 0);
        finish();
    }


    private void registerSmsReceiver() {
        mSmsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter(ACTION);
        // Maximum priority puts this receiver as early as possible in the ordered SMS_RECEIVED
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSmsReceiver, filter);

        // 自动填入短信中的四位验证码并登录
        mSmsReceiver.setSmsReceiverListener(new SmsReceiver.SmsReceiverListener() {
            @Override
            public void onReceive(SmsMessage smsMessage) {
                // Only messages whose body starts with the app's bracketed prefix are used. The
                // first run of four digits is taken, so a body ending in 1234 yields "1234" and
                // 123456 also yields "1234". aq_login then still needs a prior code request and an
                // idle isLoading.
                if (smsMessage.getDisplayMessageBody() != null && smsMessage.getDisplayMessageBody().startsWith("【直播易】")) {
                    Pattern pattern = Pattern.compile("[0-9]{4}");
                    Matcher matcher = pattern.matcher(smsMessage.getDisplayMessageBody());
                    if (matcher.find()) {
                        aq.id(R.id.login_et_verify).text(matcher.group());
                        aq_login();
                    }
                }
            }
        });
    }
}
