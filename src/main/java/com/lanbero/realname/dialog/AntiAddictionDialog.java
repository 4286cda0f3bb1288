/*
 * Shows a non-cancelable anti-addiction alert built from an AlertInfo and reports which button the
 * user pressed back through RealNameActionResponse. onCreate inflates the layout, hides the close
 * icon when the Action's extra sets isHiddenClose, and chooses a one-button or two-button panel
 * from the AlertInfo button type. All buttons share one click listener. It sends an error reply
 * tagged with the Action, then branches on whether AlertInfo.getFrom() equals 1. If so, it answers
 * the native payment real-name request. Otherwise, when the SDK config enables isExitGame, it logs
 * out and ends the process. The dialog dismisses itself after any button.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;

//防沉迷弹窗
public class AntiAddictionDialog extends Dialog {


    //<editor-fold desc="Fields">
    public static final int DIALOG_TYPE_NO_AUTH = 10004;
    public static final int DIALOG_TYPE_UNDER_AGE_22_8 = 10005;
    public static final int DIALOG_TYPE_NON_HOLIDAY_HOURS = 10006;
    public static final int DIALOG_TYPE_HOLIDAY_HOURS = 10007;
    public static final int DIALOG_TYPE_PAY_REAL_NAME = 10054;
    public static final int DIALOG_TYPE_PAY_UNDER_EIGHT = 10055;
    public static final int DIALOG_TYPE_PAY_8_16 = 10056;
    public static final int DIALOG_TYPE_PAY_16_18 = 10057;
    public static final int DIALOG_TYPE_PAY_16_18_OVER_400 = 10060;
    public static final int DIALOG_TYPE_PAY_8_16_OVER_200 = 10059;
    /**
     * Action that opened the dialog; its tag ties every reply to the original request and its
     * extra is read in onCreate; may be null, in which case no game reply is sent.
     */
    private Action currentAction = null;
    /**
     * Supplies the title, message, button type and the from value that routes clicks; when null,
     * onCreate leaves the layout's default texts and panel visibility.
     */
    private AlertInfo alertInfo = null;
    private TextView switchAcount;//切换账号
    private TextView exitGame;//退出游戏
    private TextView okBtn;//确定
    private TextView titleText;
    /**
     * Dispatches on view id; each branch sends its replies before dismiss, so the caller hears the
     * outcome even though the dialog is gone afterwards.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Exit replies game_addiction_quit with code 10071; when from is 1 it also sends
            // native-pay-real-auth-reply with 10071 and never exits, otherwise exiting depends on
            // isExitGame; here the whole from check sits inside the currentAction check.
            if (v.getId() == R.id.exitGame) {//点击游戏退出
                if (currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            currentAction.getTag(),
                            10071,
                            StrUtils.getString(10071)
                    );
                    if (alertInfo != null && alertInfo.getFrom() == 1) {
                        RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                                currentAction.getTag(),
                                10071,
                                StrUtils.getString(10071)
                        );
                    } else {
                        if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                            AntiAddictionDialog.this.exitGame();
                        }
                    }
                }
                AntiAddictionDialog.this.dismiss();
            } else if (v.getId() == R.id.okBtn) {
                if (currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            currentAction.getTag(),
                            10071,
                            StrUtils.getString(10071)
                    );
                }
                // When from is 1, OK asks the native side to reopen the real-name dialog with its
                // close button shown (isHiddenClose false) and answers the pay request with 10091;
                // otherwise it behaves like the exit button.
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    //再次拉起实名认证弹框
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    //弹出框的总控制，是否能使用关闭
                    map.put("isHiddenClose", false);
                    RealNameActionResponse.getInstance()
                            .replyActionToNative("native-show-real-name-auth", 0, map);
                    RealNameActionResponse.getInstance().replyActionErrorToNative(
                            "native-pay-real-auth-reply",
                            currentAction.getTag(),
                            10091,
                            StrUtils.getString(10091)
                    );
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        AntiAddictionDialog.this.exitGame();
                    }
                }
                AntiAddictionDialog.this.dismiss();
            } else if (v.getId() == R.id.switchAcount) {
                if (currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionError(
                            "game_addiction_switch_account",
                            currentAction.getTag(),
                            10072,
                            StrUtils.getString(10072)
                    );
                }
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                            currentAction.getTag(),
                            10091,
                            StrUtils.getString(10091)
                    );
                }
                AntiAddictionDialog.this.dismiss();
            } else if (v.getId() == R.id.closeBtn) {
                if (currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            currentAction.getTag(),
                            10071,
                            StrUtils.getString(10071)
                    );
                }
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                            currentAction.getTag(),
                            10091,
                            StrUtils.getString(10091)
                    );
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        AntiAddictionDialog.this.exitGame();
                    }
                }
                AntiAddictionDialog.this.dismiss();
            }
        }
    };
    private TextView descText;
    private ImageView closeBtn;
    private View twoBtnView;
    private View oneBtnView;
    //</editor-fold>

    public AntiAddictionDialog(Action action, AlertInfo info) {
        // Uses the SDK's current activity context; setCancelable(false) blocks back-key dismissal,
        // so the dialog only closes through a button and a reply always goes out.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme_Black);
        setCancelable(false);
        this.alertInfo = info;
        currentAction = action;
    }

    /**
     * Sends a user-logout action, then calls System.exit 500 ms later, so the logout reply can be
     * handled before the process ends; the Handler binds to the calling thread's Looper, which is
     * the UI thread when reached from the click listener.
     */
    private static void exitGame() {
        //通知登出
        Action action = new Action("user-logout",
                2, null);
        RealNameActionResponse.getInstance().replyAction(action);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //退出程序
                System.exit(0);
            }
        }, 500);
    }


    //<editor-fold desc="钩子函数">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_anti_addiction);
        // Looked up only after setContentView; the three buttons are resolved inside their own
        // panel views rather than the whole dialog.
        closeBtn = findViewById(R.id.closeBtn);//右上角关闭格子
        twoBtnView = findViewById(R.id.twoBtnView);//2个的view
        oneBtnView = findViewById(R.id.oneBtnView);//1个的view
        titleText = findViewById(R.id.titleText);
        switchAcount = twoBtnView.findViewById(R.id.switchAcount);
        exitGame = twoBtnView.findViewById(R.id.exitGame);
        okBtn = oneBtnView.findViewById(R.id.okBtn);


        // With no Action, the close icon keeps whatever visibility the layout gives it.
        if (currentAction != null) {
            boolean isHiddenClose = SafeMap.transformTo(currentAction.extra, "isHiddenClose", false);
            //弹出框的总控制，是否能使用关闭
            if (isHiddenClose) {
                closeBtn.setVisibility(View.GONE);
            } else {
                closeBtn.setVisibility(View.VISIBLE);
            }
        }
        descText = findViewById(R.id.descText);

        if (alertInfo != null) {
            int buttontp = alertInfo.getButtonTp();
            // Button types 0 and 2 both show the single OK panel and 1 shows the switch/exit
            // panel; any other value leaves both panels as the layout defines them and sets no
            // title or message.
            switch (buttontp) {
                //一个按钮
                case 0:
                case 2: {
                    twoBtnView.setVisibility(View.GONE);
                    oneBtnView.setVisibility(View.VISIBLE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                }
                break;
                //两个按钮
                case 1: {
                    twoBtnView.setVisibility(View.VISIBLE);
                    oneBtnView.setVisibility(View.GONE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                }
                break;
            }
        }
        // Listeners go on all four buttons whatever panel is visible; buttons in a GONE panel just
        // cannot be tapped.
        exitGame.setOnClickListener(clickListener);
        switchAcount.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
    }

    //</editor-fold>
}
