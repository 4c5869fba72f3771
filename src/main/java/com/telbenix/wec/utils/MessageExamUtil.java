/*
 * Checks chat messages against two regular expressions read from the preferences file: one for
 * forbidden words and one for problem-report keywords. Each expression is loaded lazily on first
 * use and cached in the singleton. A forbidden-word match also shows a toast on the UI thread,
 * while a report match only returns true.
 */
package com.telbenix.wec.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbenix.wec.app.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <br> ClassName:   MessageExamUtil
 *      消息过滤等工具类
 */
public class MessageExamUtil {

    private static MessageExamUtil mInstance;
    /**
     * Stays empty until the stored expression is read, and while it is empty the check is skipped.
     */
    private String mSensitiveRegex = "" ; //敏感词
    private String mBreakDownRegex = "" ;//问题反馈
    private Pattern mBreakDownPattern;
    private Pattern mSensitivePattern;


    public static MessageExamUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MessageExamUtil();
        }

        return mInstance;
    }

    /**
     * 判断该条消息是否包含过滤词
     * @return true 包含屏蔽词, 此消息需处理, false 不包含屏蔽词
     */
    public boolean isSensitiveMsg(final Activity activity, String msg) {
        LogUtils.i("匹配isSensitiveMsg   --> " + msg);
        // While the stored expression is empty, it is reread and recompiled on every call, so a
        // value saved later takes effect without a restart.
        if("".equals(mSensitiveRegex)){
            mSensitiveRegex = new SpUtils(activity, "zhiboyi_pre").getValue("sensitiveMsgRegex","");
            mSensitivePattern = Pattern.compile(mSensitiveRegex);
        }
        LogUtils.i("mSensitivePattern   --> " + mSensitivePattern);
        if(!"".equals(mSensitiveRegex)) {

            String word = "";
            // find searches anywhere in the trimmed message, so a forbidden word inside a longer
            // sentence still matches.
            Matcher matcher = mSensitivePattern.matcher(msg.trim());
            if (matcher.find()) {
                LogUtils.i("word forbidden!!");
                word = matcher.group(0);
            }
            if (!"".equals(word) && word != null) {
                LogUtils.i("匹配到禁止关键字--> " + word);
                // runOnUiThread lets this method be called off the main thread. The toast text
                // comes from the app preferences and falls back to a built-in warning.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(App.getInstance().getSpUtils()!=null) {
                            Toast.makeText(activity, App.getInstance().getSpUtils().getValue("sensitiveTips", "您输入的内容可能含有禁止内容，请重新输入，一经证实有广告、挖代理等行为将永久封停您的手机号码！"), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return true;
            }
        }



        return false;
    }

    /**
     * 判断该条消息是否为问题反馈
     * @return true 反馈消息, 此消息需处理, false 不反馈
     */
    public boolean isBreakDownMsg(String msg) {
        LogUtils.i("匹配isBreakDownMsg   --> " + msg);
        if(TextUtils.isEmpty(mBreakDownRegex)){
            mBreakDownRegex = new SpUtils(App.getInstance(), "zhiboyi_pre").getValue("breakdownMsgRegex", "");
        }
        LogUtils.i("mBreakDownRegex   --> " + mBreakDownRegex);
        if(!"".equals(mBreakDownRegex)) {

            // The pattern is compiled only once per instance, so later changes to the stored
            // expression are not picked up.
            if(mBreakDownPattern == null) {
                mBreakDownPattern = Pattern.compile(mBreakDownRegex);
            }

            String word = "";
            Matcher matcher = mBreakDownPattern.matcher(msg.trim());
            if (matcher.find()) {
                LogUtils.i("break down word forbidden!!");
                word = matcher.group(0);
            }
            if (!TextUtils.isEmpty(word)) {
                LogUtils.i("匹配到问题反馈关键字--> " + word);

                return true;
            }
        }


        return false;
    }
}
