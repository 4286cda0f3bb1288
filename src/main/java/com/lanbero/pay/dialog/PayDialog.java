/*
 * Shows a payment-method picker for one order and, once the user confirms a method, asks the
 * server to create a payment order and hands the returned channel-specific parameters to the
 * native side through PayActionResponse. onCreate inflates the layout, wires the views, and builds
 * one selectable row per distinct configured pay type. The payList field and selectedPayIndex tie
 * those rows to the pay button. The click handler leads through startPay(String), which posts the
 * request, and then on success through startPay(HttpData), which dispatches on the returned
 * channel. Replies carry the tag of the Action given to the constructor, and most outcomes are
 * also logged as an "sdk_c_pay" analytics event.
 */
package com.lanbero.pay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.PayOrderData;
import com.lanbero.gamesdk.common.beans.WxPayInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;
import com.lanbero.pay.PayActionResponse;
import com.lanbero.pay.R;
import com.lanbero.pay.request.CreatePayOrderApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义Dialog
 */
public class PayDialog extends Dialog {
    private static final String TAG = "PayDialog";
    /**
     * May be null; the create request then leaves out orderId, and analytics events send an empty
     * string.
     */
    private String orderId = null;
    /**
     * Amount in yuan as a decimal string; both sendCreateOrderEvent and startPay(HttpData) parse
     * it, so it must parse as a double.
     */
    private String moneyStr = null;
    /**
     * Distinct pay type keys in display order; position i is also child i of contentView, which
     * lets selectedPayIndex address both. onCreate replaces this list.
     */
    public ArrayList<String> payList = new ArrayList<>();
    /**
     * Its tag links every reply to the request that opened the dialog; startPay(HttpData) falls
     * back to tag 0 when it is null.
     */
    private Action currentAction;

    private LinearLayout contentView;
    private ImageView closeDlg;
    private TextView payBtn;
    private TextView moneyView;
    /**
     * Index into payList; 0 matches the row preselected in onCreate.
     */
    private int selectedPayIndex = 0;

    /**
     * Created only for the paypal type, so it is non-null only between showLoading and the delayed
     * dismissLoading for paypal.
     */
    private KProgressHUD mLoading;

    //声明一个按钮点击事件的属性
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        //设置按钮点击事件
        public void onClick(View v) {
            // Closing replies with error code 10017 and its looked-up message before dismissing,
            // then logs an orderfail event with an empty pay type, so no pay_type key is sent.
            if (R.id.closeImg == v.getId()) {
                PayActionResponse.getInstance().replyActionErrorToNative("native-create-pay-reply", currentAction.getTag(), 10017, StrUtils.getString(10017));
                dismiss();
                sendCreateOrderEvent("orderfail", "", StrUtils.getString(10017));
            } else if (R.id.payBtn == v.getId()) {
                // Empty when the pay config returned no list, since onCreate then adds no rows.
                if (payList.size() == 0) {
                    Utils.showToast("未找到支付渠道");
                    return;
                }
                // selectedPayIndex starts at 0, which matches the first item being highlighted
                // green when the list is built.
                String payType = payList.get(selectedPayIndex);
                // Checked locally before any request, so no server order is created; the dialog
                // stays open so another method can be picked.
                if ("wxPay".equals(payType) && !AppSDK.getInstance().getSdkConfig().isWeChatInstalled) {
                    Utils.showToast("您的手机未安装微信,请安装微信或换用其他支付方式!");
                    sendCreateOrderEvent("orderfail", "wxPay", "您的手机未安装微信,请安装微信或换用其他支付方式!");
                    return;
                }
                // Prevents a second create-order request while one is in flight; the failure paths
                // of the request enable it again.
                v.setEnabled(false);
                startPay(payType);
            }
        }
    };

    /**
     * Uses the current activity from AppSDK as context and the DlgTheme style; views are not
     * available until onCreate runs.
     */
    public PayDialog(Action action,  String orderId, String moneyStr) {
        //修改Dialog主题
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.currentAction=action;
        this.orderId = orderId;
        this.moneyStr = moneyStr;
    }

    // 关闭loading图
    private void dismissLoading(String payType) {
        // Mirrors showLoading, which only creates a HUD for paypal. The HUD is closed on the UI
        // thread after a 1000 ms delay, and the field is cleared so the next paypal attempt builds
        // a fresh one.
        if ("paypal".equals(payType)) {
            AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created inside runOnUiThread, so the Handler is bound to the main looper.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mLoading != null) {
                                mLoading.dismiss();
                                mLoading = null;
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Must run after setContentView, because these lookups find views in the inflated pay_dialog
     * layout.
     */
    private void initView() {
        this.closeDlg = findViewById(R.id.closeImg);
        this.payBtn = findViewById(R.id.payBtn);
        this.moneyView = findViewById(R.id.moneyView);
        this.contentView = findViewById(R.id.item_contain);

        //为两个按钮设置点击事件
        closeDlg.setOnClickListener(itemClickListener);
        payBtn.setOnClickListener(itemClickListener);

        // 屏蔽后退键
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /// pay_state: 支付状态 ordersuccess(下单成功) orderfail(下单失败)
    /// pay_amount: 支付金额，单位分
    /// pay_type: 支付方式: wxPay(微信支付) aliPay(支付宝) paypal(paypal)
    /// order_id: 订单id
    /// pay_callback: 失败之后的提示信息比如微信未安装等等
    private void sendCreateOrderEvent(String payState, String payType, String payCallback) {
        // pay_state is "ordersuccess" or "orderfail"; pay_amount is in fen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pay_state", payState);
        params.put("order_id", orderId == null ? "" : orderId);
        // 元转为分
        params.put("pay_amount", (int) Math.round(Double.valueOf(moneyStr) * 100));
        // Optional keys are added only when non-empty: the close event omits pay_type, and the
        // success event (null callback) omits pay_callback.
        if (!TextUtils.isEmpty(payType)) {
            params.put("pay_type", payType);
        }
        if (!TextUtils.isEmpty(payCallback)) {
            params.put("pay_callback", payCallback);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", params, null);
    }

    // 展示loading
    private void showLoading(String payType) {
        // Built and shown on the UI thread with a dimmed background while the paypal flow starts.
        if ("paypal".equals(payType)) {
            AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoading = KProgressHUD.create()
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("支付启动中")
                            .setDimAmount(0.5F);
                    mLoading.show();
                }
            });
        }
    }

    private void startPay(String payType) {
        // A null type sends nothing, leaving the pay button disabled.
        if (payType == null) {
            return;
        }
        showLoading(payType);
        // Reads the stored "sdk_info" object; uniqueId is omitted when none is stored.
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        HashMap<String, Object> option = new HashMap<>();
        option.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        option.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
        option.put("system", "android");
        if (combSdkInfo != null) {
            option.put("uniqueId", combSdkInfo.getUniqueId());
        }
        if (orderId != null) {
            option.put("orderId", orderId);
        }
        // platType is the key of the selected row, which the server uses to choose the channel.
        option.put("platType", payType);
        option.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String jsonData = Utils.mapToJson(option);
        Log.d(TAG, "StartPay=" + jsonData);
        // Posts the JSON body to the CreatePayOrderApi endpoint, passing the activity lifecycle
        // from AppSDK to EasyHttp.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new CreatePayOrderApi())
                .json(jsonData)
                .request(new OnHttpListener<HttpData<PayOrderData>>() {

                    @Override
                    public void onFail(Exception e) {
                        // Transport failure: the dialog closes and the caller gets error code
                        // 10081 with its looked-up message.
                        dismissLoading(payType);
                        dismiss();
                        payBtn.setEnabled(true);
                        Action action = new Action("native-create-pay-reply", currentAction.getTag());
                        action.meta = new Action.ActionMeta(10081, StrUtils.getString(10081));
                        PayActionResponse.getInstance().replyActionToNative(action);
                        // 发送埋点 payType 订单类型，失败
                        sendCreateOrderEvent("orderfail", payType, StrUtils.getString(10081));
                    }

                    @Override
                    public void onSucceed(HttpData<PayOrderData> data) {
                        // The HUD is closed on every response path before the result is examined.
                        dismissLoading(payType);
                        Log.d(TAG, "jsonData=" + Utils.objectToJson(data));
                        if (data != null) {
                            if (data.getMeta() != null) {
                                // An error code of 0 means the order was created; success is
                                // logged first, then the payload goes to the native dispatch
                                // overload.
                                if (data.getMeta().getErrCode() == 0) {
                                    sendCreateOrderEvent("ordersuccess", payType, null);
                                    startPay(data);
                                } else {
                                    // Server rejection: the caller gets the server's own code and
                                    // message, and the button is enabled again on the UI thread so
                                    // the user can retry or pick another method while the dialog
                                    // stays open.
                                    final String errMsg = data.getMeta().getMessage();
                                    // 下单失败
                                    sendCreateOrderEvent("orderfail", payType, errMsg);
                                    Action action = new Action("native-create-pay-reply", currentAction.getTag());
                                    action.meta = new Action.ActionMeta(data.getMeta().getErrCode(), errMsg);
                                    PayActionResponse.getInstance().replyActionToNative(action);
                                    AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            android.util.Log.e(TAG, "充值错误 = " + errMsg);
                                            payBtn.setEnabled(true);
                                        }
                                    });

                                }
                            }
                        } else {
                            // An empty response body is reported with code 10085; the dialog stays
                            // open with the button enabled.
                            payBtn.setEnabled(true);
                            Action action = new Action("native-create-pay-reply", currentAction.getTag());
                            action.meta = new Action.ActionMeta(10085, StrUtils.getString(10085));
                            PayActionResponse.getInstance().replyActionToNative(action);
                            sendCreateOrderEvent("orderfail", payType, StrUtils.getString(10085));
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog);//这行一定要写在前面
        // Applied to this dialog right after the content view is set.
        Utils.hideVirtualButtonForDialog(this);
        //initView() 建议放在 setContentView() 后面
        initView();
        // Shown as the raw string with a yuan suffix, e.g. "6" becomes "6元".
        if (moneyStr != null && moneyView != null) {
            moneyView.setText(moneyStr + "元");
        }
        // Icons and display names keyed by pay type; a type missing from these maps still gets a
        // row, keeping the layout's default icon and text.
        HashMap<String, Integer> iconMap = new HashMap<>(8);
        iconMap.put("wxPay", R.drawable.wechat_color);
        iconMap.put("aliPay", R.drawable.aliypay_color);
        iconMap.put("paypal", R.drawable.paypal_color);
        HashMap<String, String> nameMap = new HashMap<>(8);
        nameMap.put("wxPay", StrUtils.getResourceString("wechat_pay"));
        nameMap.put("aliPay", StrUtils.getResourceString("ali_pay"));
        nameMap.put("paypal", StrUtils.getResourceString("paypal_pay"));

        // This local list shadows the field; the field is reset before the null check, so a null
        // config leaves an empty list and the pay button only shows a toast.
        ArrayList<String> payList = AppSDK.getInstance().getPayConfig().getPayList();
        this.payList = new ArrayList<>();
        if (payList == null) {
            return;
        }
        for (int index = 0; index < payList.size(); ++index) {
            String payType = payList.get(index);
            // Skips duplicates so indices stay aligned, e.g. config ["aliPay","wxPay","aliPay"]
            // yields rows aliPay at 0 and wxPay at 1.
            if (this.payList.contains(payType)) {
                continue;
            }
            this.payList.add(payType);
            View itemView = LayoutInflater.
                    from(AppSDK.getInstance().getActContext()).
                    inflate(R.layout.pay_dialog_item, null);
            itemView.setTag(payType);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf on the row's tag gives its position in the deduplicated list, which
                    // equals its child index because rows are added in the same order. All rows
                    // are reset to gray before the tapped one turns green.
                    selectedPayIndex = PayDialog.this.payList.indexOf(itemView.getTag());
                    for (int i = 0; i < contentView.getChildCount(); i++) {
                        contentView.getChildAt(i).findViewById(R.id.item).setBackgroundResource(R.drawable.border_gray);
                    }
                    v.findViewById(R.id.item).setBackgroundResource(R.drawable.border_green);
                }
            });
            ImageView iconView = itemView.findViewById(R.id.item_icon);
            TextView nameView = itemView.findViewById(R.id.item_text);
            // The first configured type is shown as recommended and preselected, matching
            // selectedPayIndex = 0.
            if (index == 0) {
                TextView itemTag = itemView.findViewById(R.id.item_recommand);
                itemTag.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.item).setBackgroundResource(R.drawable.border_green);
            }
            // Looked up twice; a null result keeps the layout's default icon.
            if (iconMap.get(payType) != null) {
                iconView.setImageResource(iconMap.get(payType));
            }
            if (!TextUtils.isEmpty(nameMap.get(payType))) {
                nameView.setText(nameMap.get(payType));
            }
            // Appending here keeps child order equal to payList order.
            contentView.addView(itemView);
        }
    }

    /**
     * Dispatches on the platType the server returned, not on the row that was tapped. It sends a
     * native request named per channel and carrying the amount in fen; an unrecognised platType,
     * or wxPay without wxPayInfo, sends nothing.
     */
    private void startPay(HttpData<PayOrderData> data) {
        Log.d(TAG, "Pay info ");
        HashMap<String, Object> option = new HashMap<>();
        option.put("orderId", data.getData().getOrderId());
        option.put("money", (int) Math.round(Double.valueOf(moneyStr) * 100));
        if ("wxPay".equals(data.getData().getPlatType())) {
            WxPayInfo wxPayInfo = data.getData().getWxPayInfo();
            if (wxPayInfo != null) {
                // Copies the WeChat fields the server signed into the request map under the key
                // names the native side reads.
                option.put("app_id", wxPayInfo.getApp_id());
                option.put("partnerId", wxPayInfo.getPartnerId());
                option.put("prepayId", wxPayInfo.getPrepayId());
                option.put("nonce_str", wxPayInfo.getNonce_str());
                option.put("timestamp", wxPayInfo.getTimestamp());
                option.put("package", wxPayInfo.getPackageName());
                option.put("sign", wxPayInfo.getSign());
                if (currentAction != null) {
                    PayActionResponse.getInstance().replyActionToNative("native-wechat-pay-req", currentAction.getTag(), option);
                } else {
                    PayActionResponse.getInstance().replyActionToNative("native-wechat-pay-req", 0, option);
                }
            }
        } else if ("aliPay".equals(data.getData().getPlatType())) {
            // Alipay gets the server-built order string as a single value.
            option.put("orderInfo", data.getData().getAliPayInfo());
            if (currentAction != null) {
                PayActionResponse.getInstance().replyActionToNative("native-alipay-req", currentAction.getTag(), option);
            } else {
                PayActionResponse.getInstance().replyActionToNative("native-alipay-req", 0, option);
            }
        } else if ("paypal".equals(data.getData().getPlatType())) {
            // For paypal, the server's order id is overwritten by the paypal order id under the
            // same key.
            option.put("orderId", data.getData().getPaypalPayInfo().getPaypalOrderId());
            if (currentAction != null) {
                PayActionResponse.getInstance().replyActionToNative("native-paypal-pay-req", currentAction.getTag(), option);
            } else {
                PayActionResponse.getInstance().replyActionToNative("native-paypal-pay-req", 0, option);
            }
        }
    }

    /**
     * 获取订单ID
     */
    public String getOrderId() {
        // The id given to the constructor, possibly null; the server's order id is never stored
        // here.
        return this.orderId;
    }
}
