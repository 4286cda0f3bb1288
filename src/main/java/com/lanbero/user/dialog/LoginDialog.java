/*
 * Shows the SDK's login dialog, which has two views: a list of login buttons built from the
 * configured login order, and a phone form for SMS-code login. Each non-phone button passes its
 * native request on with the current action's tag and extra. The phone form first sends a verify
 * code, then starts a mobile login through UserLogin with a new Action carrying tp, mobile and
 * code. Views are looked up once in onCreate and then switched between the list and the form. The
 * shared LoginConfig's showBack flag decides whether the form offers a way back to the list.
 */
package com.lanbero.user.dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.R;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.UserLogin;

import java.util.HashMap;
import java.util.Map;

//登录弹窗
public class LoginDialog extends Dialog {
    /**
     * The login types the dialog knows: its button, label, colour and the native request it sends
     * ("" for the types the dialog handles itself: visitor and phone).
     */
    private static final Object[][] TYPES = {
            {"app-visitor", R.id.visitorBtn, R.string.login_visitor, "#607D8B", "native-user-visitorlogin"},
            {"app-mobile", R.id.mobileBtn, R.string.login_mobile, "#1E88E5", ""},
            {"app-one-key-mobile", R.id.oneKeyBtn, R.string.login_one_key, "#3949AB", "native-start-onekey-auth"},
            {"app-we", R.id.weBtn, R.string.login_we, "#43A047", "native-wx-getcode"},
            {"app-qq", R.id.qqBtn, R.string.login_qq, "#039BE5", "native-req-action-qq-login-code"},
            {"app-douyin", R.id.douyinBtn, R.string.login_douyin, "#212121", "native-req-action-douyin-login-code"},
            {"app-taptap", R.id.taptapBtn, R.string.login_taptap, "#00ACC1", "native-req-action-tap-login-code"},
            {"app-oppo", R.id.oppoBtn, R.string.login_oppo, "#2E7D32", "native-oppo-getcode"},
            {"app-vivo", R.id.vivoBtn, R.string.login_vivo, "#1565C0", "native-vivo-getcode"},
            {"app-xiaomi", R.id.xiaomiBtn, R.string.login_xiaomi, "#EF6C00", "native-xiaomi-getcode"},
    };

    /**
     * The action that opened the dialog; its tag and extra go with every request the dialog sends,
     * so the replies reach the same caller.
     */
    private final Action currentAction;
    /**
     * The login type the dialog was opened for; only the two phone types open straight on the
     * phone form.
     */
    private final String dialogType;
    private TextView titleText;
    private View backBtn;
    private View otherLoginBtn;
    private LinearLayout loginList;
    private View phoneView;
    private EditText inputPhone;
    private EditText inputCode;

    public LoginDialog(Action action, String dialogType) {
        // Uses the SDK's current activity context; because the dialog is not cancelable, back or
        // an outside tap never dismisses it.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        setCancelable(false);
        currentAction = action;
        this.dialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        titleText = findViewById(R.id.titleText);
        backBtn = findViewById(R.id.backBtn);
        otherLoginBtn = findViewById(R.id.otherLoginBtn);
        loginList = findViewById(R.id.loginList);
        phoneView = findViewById(R.id.phoneView);
        inputPhone = findViewById(R.id.inputPhone);
        inputCode = findViewById(R.id.inputCode);
        View closeBtn = findViewById(R.id.closeBtn);
        // When the login config asks for it, the close button is hidden, which leaves the player
        // no close button in this dialog.
        closeBtn.setVisibility(config.isDialogHiddenClose() ? View.GONE : View.VISIBLE);
        closeBtn.setOnClickListener(v -> {
            // Resets the static flag that the login buttons set to true, then closes the dialog.
            UserLogin.isLoginDialogShow = false;
            dismiss();
        });
        backBtn.setOnClickListener(v -> {
            // Turning showBack off means that the next time the form is shown, it hides its back
            // button and may offer the other-login button instead.
            config.setShowBack(false);
            showList();
        });
        otherLoginBtn.setOnClickListener(v -> showList());
        findViewById(R.id.getCodeBtn).setOnClickListener(v -> getCode());
        findViewById(R.id.loginBtn).setOnClickListener(v -> mobileLogin());
        // Buttons are added in the configured order. A type with no row in TYPES adds nothing, and
        // a type listed twice adds two buttons with the same id.
        for (String type : config.getLoginOrderConfig()) {
            addLoginButton(type);
        }
        // Both phone types open on the form; any other type, null included, opens the list.
        if ("app-mobile".equals(dialogType) || "app-one-key-mobile".equals(dialogType)) {
            showPhoneForm();
        } else {
            showList();
        }
    }

    /**
     * Finds the type's row in TYPES and builds a full-width button from its id, label and tint; if
     * no row matches, nothing is added.
     */
    private void addLoginButton(String type) {
        for (Object[] t : TYPES) {
            if (!t[0].equals(type)) continue;
            Button button = new Button(getContext());
            button.setId((Integer) t[1]);
            button.setText((Integer) t[2]);
            button.setTextColor(Color.WHITE);
            // parseColor reads the row's "#RRGGBB" text, e.g. "#607D8B" for the visitor button.
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) t[3])));
            String request = (String) t[4];
            button.setOnClickListener(v -> {
                // The phone button stays inside the dialog: it sets showBack so the form shows a
                // back button to this list, and it sends no request.
                if ("app-mobile".equals(type)) {
                    AppSDK.getInstance().getLoginConfig().setShowBack(true);
                    showPhoneForm();
                    return;
                }
                // Every other type marks the dialog as shown and sends its native request with the
                // opening action's tag and extra. Nothing here dismisses the dialog.
                UserLogin.isLoginDialogShow = true;
                UserActionResponse.getInstance().replyActionToNative(request, currentAction.getTag(), currentAction.extra);
            });
            loginList.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the list under the login title; the back button is made invisible rather than gone, so
     * its space in the layout is kept.
     */
    private void showList() {
        titleText.setText(R.string.login_title);
        backBtn.setVisibility(View.INVISIBLE);
        loginList.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.GONE);
    }

    private void showPhoneForm() {
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        titleText.setText(R.string.login_mobile_title);
        // Back appears only when showBack is set, i.e. when the form was reached from the list's
        // phone button. Other-login appears only when the config allows it and back is hidden, so
        // at most one of the two routes to the list is offered.
        backBtn.setVisibility(config.isShowBack() ? View.VISIBLE : View.INVISIBLE);
        otherLoginBtn.setVisibility(config.isShowOtherLoginView() && !config.isShowBack() ? View.VISIBLE : View.GONE);
        loginList.setVisibility(View.GONE);
        phoneView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests an SMS code for the trimmed phone text; empty input only shows the hint toast.
     */
    private void getCode() {
        String mobile = inputPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToast(getContext().getString(R.string.login_phone_hint));
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("mobile", mobile);
        UserLogin.sendVerifyCode(extra, new OnHttpListener<HttpData<ResultData>>() {
            @Override
            public void onSucceed(HttpData<ResultData> result) {
                // Success needs a meta with errCode 0. Otherwise the server's message is shown if
                // it has one; a null result, a null meta or an empty message falls back to the
                // generic failure text.
                if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                    Utils.showToast(getContext().getString(R.string.login_code_sent));
                } else if (result != null && result.getMeta() != null && !TextUtils.isEmpty(result.getMeta().getMessage())) {
                    Utils.showToast(result.getMeta().getMessage());
                } else {
                    Utils.showToast(getContext().getString(R.string.login_code_failed));
                }
            }

            @Override
            public void onFail(Exception e) {
                Utils.showToast(getContext().getString(R.string.login_code_failed));
            }
        });
    }

    /**
     * Checks the phone first, then the code, and stops at the first empty one with its hint, so an
     * empty phone is reported even when the code is empty too.
     */
    private void mobileLogin() {
        String mobile = inputPhone.getText().toString().trim();
        String code = inputCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToast(getContext().getString(R.string.login_phone_hint));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(getContext().getString(R.string.login_code_hint));
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("tp", "app-mobile");
        extra.put("mobile", mobile);
        extra.put("code", code);
        UserLogin.isLoginDialogShow = true;
        // The new Action keeps the opening action's name and tag but replaces its extra with tp
        // "app-mobile", mobile and code.
        UserLogin.handleOneKeyLogin(new Action(currentAction.action, currentAction.getTag(), extra));
    }
}
