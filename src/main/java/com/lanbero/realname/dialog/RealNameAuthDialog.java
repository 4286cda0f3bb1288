/*
 * Collects a real name and an ID number, checks them locally, and posts them to a verification
 * API, replying through RealNameActionResponse with the tag of the Action that opened it. A submit
 * shows a loading indicator via show_loading, and every exit path hides it again. Those paths are
 * an empty name, an invalid ID, an under-age birthday, missing stored SDK info, a network failure
 * and a server rejection. Each one marks a field red, opens an AntiAddictionDialog or returns an
 * error code. On success, the birthday and real-name flag are written into both stored SDK info
 * objects and the stored user info is returned. Then real-name-success and native-start-heart-beat
 * are sent and the dialog closes. A double tap on the background copies the stored uniqueId to the
 * clipboard.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.IDCard;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.realname.request.VerificationApi;

import java.util.HashMap;
import java.util.Map;

//实名弹窗
public class RealNameAuthDialog extends Dialog {
    private static final String TAG = "RealNameAuthDialog";
    //<editor-fold desc="Fields">
    private ImageView closeBtn;//关闭按钮
    private LinearLayout total;//背景,绑定触点事件,触发双击回调
    private Button submit;//提交按钮
    private EditText inputName;
    private EditText inputId;
    /**
     * Read from the Action extra in the constructor and applied in onCreate; when true, the user
     * cannot close the dialog without completing verification.
     */
    private boolean isHiddenClose = false; //隐藏关闭按钮
    private GestureDetector detector;//手势识别

    /**
     * Non-null once constructed, because the constructor reads action.extra before storing it.
     */
    private Action currentAction;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close sends cancel-real-name to the native side with the Action's tag and no data,
            // then dismisses; no error reply goes to the game caller on this path.
            if (v.getId() == R.id.closeBtn) {
                //通知用户退出
                RealNameActionResponse.getInstance()
                        .replyActionToNative(
                                "cancel-real-name",
                                currentAction.getTag(), null
                        );
                RealNameAuthDialog.this.dismiss();
            } else if (v.getId() == R.id.submit) {
                // Loading is shown before any validation, so every early return below calls
                // hideLoading or the indicator would stay up.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", "认证中...");
                Action action = new Action("show_loading", 1, map);
                AppSDK.getInstance().sendActionFromNative(action);
                //姓名
                String realName = inputName.getText().toString();
                if (realName.length() == 0) {
                    //隐藏提交中的 加载框
                    hideLoading(true);
                    inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                    Utils.showToast("请输入姓名");
                    return;
                } else {
                    inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                }
                //身份证号
                String IDNumber = inputId.getText().toString();
                //测试用身份证号，跳过校验
                if ("111111201001011111".equals(IDNumber)) {
                    inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                } else {
                    if (!IDCard.IDCardValidate(IDNumber)) {
                        hideLoading(true);
                        inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                        Utils.showToast("身份证号码无效,请检查是否正确输入");
                        return;
                    } else {
                        inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                    }
                }
                // Utils.getBirthDay returns yyyyMMdd, the same pattern getAgeByFormat is told to
                // parse; changing one requires changing the other.
                String birthDay = Utils.getBirthDay(IDNumber);//返回yyyyMMdd 格式
                // An age strictly below AddictionAge blocks submission: with AddictionAge 16, age
                // 15 is blocked and 16 passes. The alert opens on the UI thread with button type 0
                // and isHiddenClose true, so it offers only OK, and its reply carries the new
                // real_name_show_auth action rather than this dialog's action.
                if (AppSDK.getInstance().getAppSDKConfig().AddictionAge > Utils.getAgeByFormat(birthDay, "yyyyMMdd")) {
                    //隐藏提交中的,图标
                    hideLoading(false);
                    //未达到适龄标准,弹出防沉迷提醒
                    AppSDK.getInstance().actContext.runOnUiThread(() -> {
                        AlertInfo info = new AlertInfo();
                        info.setButtonTp(0);
                        info.setTitle("防沉迷提醒");
                        info.setMsg("亲爱的玩家您好，您的年龄尚未达到有关部门颁布的游戏适龄标准，因此暂时无法游玩，感谢您的关注！");
                        HashMap<String, Object> extra = new HashMap<>();
                        extra.put("isHiddenClose", true);
                        Action showAction = new Action(
                                "real_name_show_auth",
                                1, extra);
                        new AntiAddictionDialog(showAction, info).show();

                    });
                    return;
                }

                // Both stored objects are required: sdk_last_info supplies the uniqueId for the
                // request and both are updated on success; if either is missing, no request is
                // sent and error 10048 is returned.
                CombSdkInfo oldSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                EnvCombSdkInfo envSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);

                if (oldSdkInfo == null || envSdkInfo == null) {
                    hideLoading(false);
                    //隐藏提交中的,图标
                    if (currentAction != null) {
                        RealNameActionResponse.getInstance().replyActionError(
                                currentAction.action,
                                currentAction.getTag(),
                                10048,
                                StrUtils.getString(10048));
                    }
                    return;
                }

                //走到这里说明客户端判断通过
                Map<String, Object> params = new HashMap<>();
                params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                params.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
                params.put("uniqueId", envSdkInfo.getUniqueId());
                params.put("name", realName);
                params.put("idCard", IDNumber);


                String jsonData = Utils.mapToJson(params);
                Log.d(TAG, "submit real name verification");
                //进行实名认证
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(new VerificationApi())
                        .json(jsonData)
                        .request(new OnHttpListener<HttpData<String>>() {
                            // A network failure replies 10050 under the original action name and
                            // leaves the dialog open for another try.
                            @Override
                            public void onFail(Exception e) {
                                //隐藏提交中的,图标
                                hideLoading(false);
                                if (currentAction != null) {
                                    RealNameActionResponse.getInstance().replyActionError(
                                            currentAction.action,
                                            currentAction.getTag(),
                                            10050,
                                            StrUtils.getString(10050)
                                    );
                                }
                            }

                            @Override
                            public void onSucceed(HttpData<String> result) {
                                //隐藏提交中的,图标
                                hideLoading(false);
                                // A null result, a missing meta or any non-zero errCode counts as
                                // rejection: toast, reply 10049, and the dialog stays open.
                                if (result == null || result.getMeta() == null || result.getMeta().getErrCode() != 0) {
                                    Utils.showToast("实名认证失败,请稍后重试");
                                    if (currentAction != null) {
                                        RealNameActionResponse.getInstance().replyActionError(
                                                currentAction.action,
                                                currentAction.getTag(),
                                                10049,
                                                StrUtils.getString(10049)
                                        );
                                    }
                                    return;
                                }
                                // Recomputed from the same IDNumber, so the stored birthday
                                // matches the one used for the age check.
                                String birthDay = Utils.getBirthDay(IDNumber);
                                //存储年月日
                                oldSdkInfo.setBirthday(birthDay);
                                //存储实名认证
                                oldSdkInfo.setRealName(true);
                                //再次存储一份进去
                                Utils.setObjectByKey("sdk_info", oldSdkInfo);

                                // Both copies are rewritten so later reads of either sdk_info or
                                // sdk_last_info see the verified state.
                                envSdkInfo.setBirthday(birthDay);
                                envSdkInfo.setRealName(true);
                                Utils.setObjectByKey("sdk_last_info", envSdkInfo);

                                // The success reply carries the stored userinfo converted to a
                                // map, under the original action name and tag.
                                if (currentAction != null) {
                                    UserInfo userInfo = Utils.getObjectByKey(
                                            "userinfo",
                                            UserInfo.class
                                    );
                                    RealNameActionResponse.getInstance().replyAction(
                                            currentAction.action,
                                            currentAction.getTag(),
                                            Utils.objectToMap(userInfo)
                                    );
                                }


                                Utils.showToast("实名认证成功");

                                // These follow the game reply in a fixed order: real-name-success,
                                // then native-start-heart-beat, then dismiss.
                                Action action = new Action("real-name-success", 0);
                                RealNameActionResponse.getInstance().replyActionToNative(action);

                                //实名认证成功后,转发消息开启心跳
                                Action heartBeatAction = new Action("native-start-heart-beat", 0);
                                RealNameActionResponse.getInstance().replyActionToNative(heartBeatAction);

                                //关闭当前弹框
                                RealNameAuthDialog.this.dismiss();
                            }
                        });

            }
        }
    };


    public RealNameAuthDialog(Action action) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        setCancelable(false);
        // A missing isHiddenClose key defaults to false, leaving the close button visible.
        isHiddenClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);
        currentAction = action;
    }

    //</editor-fold>
    public void hideLoading(boolean delayed) {
        // true posts hide_loading after 3000 ms on the calling thread's Looper; false sends it at
        // once; both send the same action.
        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Action action = new Action("hide_loading", 1, null);
                    AppSDK.getInstance().sendActionFromNative(action);
                }
            }, 3000);
        } else {
            Action action = new Action("hide_loading", 1, null);
            AppSDK.getInstance().sendActionFromNative(action);
        }
    }

    //<editor-fold desc="钩子函数">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth);
        //获取所有视图，绑定监听事件，控制显示和隐藏的模块
        closeBtn = findViewById(R.id.closeBtn);
        inputName = findViewById(R.id.inputName);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to full-screen extract mode, so
        // the dialog stays in view while typing.
        inputName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//去掉全屏编辑模式
        inputId = findViewById(R.id.inputId);
        inputId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//去掉全屏编辑模式
        submit = findViewById(R.id.submit);
        total = findViewById(R.id.total);
        closeBtn.setOnClickListener(clickListener);
        closeBtn.setVisibility(isHiddenClose ? View.GONE : View.VISIBLE);
        submit.setOnClickListener(clickListener);
        //输入变化时恢复边框样式
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听空白,整个界面的函数
        total.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Copies the event and moves it to raw screen coordinates, so the detector sees
                // positions in screen space rather than relative to total.
                event = MotionEvent.obtain(event);//必须由系统触点事件参数传递过来
                event.setLocation(event.getRawX(), event.getRawY());
                return detector.onTouchEvent(event);
            }
        });
        //初始化识别到双击动作时的回调
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            // Copies the uniqueId from stored sdk_info; with nothing stored, nothing is copied,
            // and false is returned either way.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //双击复制 uniqueId
                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                if (combSdkInfo == null) {
                    return false;
                }
                String uniqueId = String.valueOf(combSdkInfo.getUniqueId());
                Utils.copyStr(AppSDK.getInstance().getActContext(), uniqueId);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });


    }
    //</editor-fold>
}
