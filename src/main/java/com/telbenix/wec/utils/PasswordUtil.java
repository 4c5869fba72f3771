/*
 * Verifies a room password with the server, stores the accepted one in app preferences under the
 * room id, and reports the outcome through the TaskListener. confirmPassword tries a given
 * password first and falls back to a dialog. The dialog submits on its confirm button or
 * automatically once four characters are typed. Each wrong attempt replaces the dialog with a
 * fresh one until the user succeeds, cancels or presses back.
 */
package com.telbenix.wec.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRRoomPassword;

import org.json.JSONObject;

public class PasswordUtil {
    private Dialog mPassDialog;
    private Context mContext;
    private TaskListener<String> mListener;
    private String roomId;

    public PasswordUtil(Context context, String id, TaskListener<String> listener) {
        mContext = context;
        mListener = listener;
        roomId = id;
    }

    /**
     * An empty password skips the request and opens the dialog without calling the listener.
     */
    public void confirmPassword(@NonNull final String inputPassword, final boolean showDialog) {
        if (inputPassword.isEmpty()) {
            showDialog();
        } else
            CXRM.get().execute(new CXRRoomPassword(roomId, inputPassword), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    App.getInstance().getSpUtils().setValue(roomId, inputPassword);
                    mListener.onTaskSuccess();
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    // With showDialog false the listener gets a failure at once. Either way the
                    // dialog then opens for a retry; with showDialog true the listener hears
                    // nothing until the dialog's own outcome.
                    if (!showDialog) {
                        mListener.onTaskFailed("密码错误");
                    }
                    showDialog();
                }
            });
    }


    private void showDialog() {
        // Only one dialog is kept, and the previous one is dismissed before the field is replaced,
        // so retries never stack windows.
        if (mPassDialog != null) {
            mPassDialog.dismiss();
        }
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pass, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        mPassDialog = builder.create();
        mPassDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mPassDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back ends the check as a failure, and returning true stops the dialog from
                // handling the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mListener.onTaskFailed("按下返回键关闭检查密码对话框");
                    mPassDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        final AQuery aQuery = new AQuery(dialogView);
        aQuery.id(R.id.passdialog_tv_sure).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = aQuery.id(R.id.passdialog_et_password).getText().toString();
                checkPassword(pass);
            }
        });
        aQuery.id(R.id.passdialog_tv_cancel).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTaskFailed("点击取消按钮");
                mPassDialog.dismiss();
            }
        });

        // Outside touches cannot close it, so it ends only through a check, cancel or back.
        mPassDialog.setCanceledOnTouchOutside(false);
        // Exceptions from show are printed and not rethrown, and the text watcher below is still
        // attached.
        try {
            mPassDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EditText editText = aQuery.id(R.id.passdialog_et_password).getEditText();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length becomes exactly 4. For example, typing 1, 2, 3, 4
                // sends "1234" once, and a fifth character sends nothing.
                if (s.toString().length() == 4) {
                    checkPassword(s.toString());
                }
            }
        });
    }

    /**
     * Shared by the confirm button and the four-character watcher, and each call sends its own
     * request.
     */
    private void checkPassword(final String password) {
        CXRM.get().execute(new CXRRoomPassword(roomId, password), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                LogUtils.i("密码匹配正确");
                App.getInstance().getSpUtils().setValue(roomId, password);
                mListener.onTaskSuccess();
                mPassDialog.dismiss();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                LogUtils.i(errorMsg);
                mListener.onTaskFailed("密码错误");
                mPassDialog.dismiss();
                // A wrong password reports failure and then builds a new dialog with an empty
                // field, so the listener can see several failures before a success.
                showDialog();
            }
        });
    }
}
