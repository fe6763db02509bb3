/*
 * Shows the screen while an Alipay payment is in progress, and checks the order status after the
 * user presses "完成支付". The click starts a worker thread that queries the server with payOrderNo.
 * The worker sets errorInfo and mSearchPayOrderResult and then posts one message to mHandler on
 * the UI thread. ORDER_SUCCESS opens Alipay or AlipayAkeyActivity, depending on the isAlipay
 * extra. NETWORK_ERROR opens PayFailActivity, and ALIPAY_TOAST_PAY shows a toast. The shared
 * fields must be set before a message is sent, because the handler reads them.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 支付宝支付中页面，点击完成支付后查询支付订单状态
 */

public class AlipayPayChannelingActivity extends UserActionBaseActivity {

    public static final int CUSTOM_BUTTON_EXIT = 1008;
    public static final int CUSTOM_BUTTON_ALIPAY_SUCCESS = 1009;
    /**
     * Posted for every failure outcome of the order query, not only network failures.
     */
    private final int NETWORK_ERROR = 16;
    private TextView ver_code;
    private String payOrderNo;
    private String logInfo, errorInfo;
    private TextView channeling_alipay;
    private LinearLayout exit;
    private LinearLayout pay_alipy_success_button;
    private boolean isfrompay;
    private boolean isAlipay;
    private CustomButton customButton;//完成支付按钮
    private CustomButton customButton1;//返回按钮
    private SearchPayOrderResult mSearchPayOrderResult;
    private String payAmount;
    /**
     * Posted when the order query returns status "02".
     */
    private static final int ORDER_SUCCESS = 3;
    public final int ALIPAY_TOAST_PAY = 18;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CUSTOM_BUTTON_EXIT:
                    // The list includes this activity, since onCreate adds it, so the explicit
                    // finish below ends it either way.
                    for (Activity mactivity : HuanPay2Application.exitPayActivityList) {
                        mactivity.finish();
                    }
                    AlipayPayChannelingActivity.this.finish();
                    break;
                //完成支付按钮
                case CUSTOM_BUTTON_ALIPAY_SUCCESS:
                    // The order query blocks, so it runs on a worker thread rather than the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SearchPayOrder();
                        }
                    }).start();
                    break;
                case NETWORK_ERROR:
                    try {
                        // Always leads to PayFailActivity with canback "false", using errorInfo
                        // from the worker.
                        initViewPayFail(NETWORK_ERROR, errorInfo);// 错误页面
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case ORDER_SUCCESS:
                    Intent intent;
                    if (isAlipay) {
                        intent = new Intent(AlipayPayChannelingActivity.this, Alipay.class);
                    } else {
                        intent = new Intent(AlipayPayChannelingActivity.this, AlipayAkeyActivity.class);
                    }
                    // Stores the queried recharge info in shared application state for the next
                    // screen.
                    HuanPay2Application.rechargeInfo = mSearchPayOrderResult.rechargeInfo;
                    // "info" carries errorInfo from the last query, not the logInfo this screen
                    // was started with.
                    intent.putExtra("info", errorInfo);
                    intent.putExtra("payOrderNo", payOrderNo);
                    intent.putExtra("isfrompay", isfrompay);
                    intent.putExtra("isChanneLing", true);
                    intent.putExtra("payAmount", payAmount);
                    startActivity(intent);
                    break;
                case ALIPAY_TOAST_PAY:
                    showToast(errorInfo);
                default:
                    break;

            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_pay_channelingl);
        // Added to both exit lists so that the exit from either the pay or the recharge flow
        // finishes this screen.
        HuanPay2Application.exitPayActivityList.add(this);
        HuanPay2Application.exitRechargeActivityList.add(this);
        ver_code = (TextView) findViewById(R.id.ver_code);
        ver_code.setText(HuanPay2Application.ver_code);
        logInfo = getIntent().getStringExtra("info");
        payOrderNo = getIntent().getStringExtra("payOrderNo");
        isfrompay = getIntent().getBooleanExtra("isfrompay", false);
        isAlipay = getIntent().getBooleanExtra("isAlipay", false);
        payAmount = getIntent().getStringExtra("payAmount");
        channeling_alipay = (TextView) findViewById(R.id.channeling_alipay);
        channeling_alipay.setText(logInfo);// 获取到错误信息显示到界面

        // 错误界面的退出操作
        exit = (LinearLayout) findViewById(R.id.pay_fail_exit);
        //返回按钮
        customButton1 = new CustomButton(this, mHandler, "返回", HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
                HuanPay2Application.density);
        // The tag values map each button to its case in mHandler.
        customButton1.setTag(CUSTOM_BUTTON_EXIT);
        exit.addView(customButton1);

        // 完成支付操作
        pay_alipy_success_button = (LinearLayout) findViewById(R.id.pay_alipy_success_button);

        customButton = new CustomButton(this, mHandler, "完成支付", HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
                HuanPay2Application.density);
        customButton.setTag(CUSTOM_BUTTON_ALIPAY_SUCCESS);
        pay_alipy_success_button.addView(customButton);
        // The "完成支付" button starts out selected and focused, so OK on the remote triggers the
        // order query first.
        customButton.setSelected(true);// 设置这个按钮为选中状态
        customButton.setFocusable(true);
        customButton.requestFocus();// 获取焦点
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so the screen can only be left through its buttons.
                return true;
            default:
                // 左右方向键在完成支付按钮和返回按钮之间切换焦点

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && customButton.hasFocus()) {
                    // Right moves the highlight from "完成支付" to the back button, and left moves it
                    // back; both keys are consumed only for that move.
                    customButton.setSelected(false);
                    customButton1.setSelected(true);
                    customButton1.setFocusable(true);
                    customButton1.requestFocus();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && customButton1.hasFocus()) {
                    customButton1.setSelected(false);
                    customButton.setSelected(true);
                    customButton.setFocusable(true);
                    customButton.requestFocus();
                    return true;


                } else {
                    return super.onKeyDown(keyCode, event);
                }

        }
    }

    private void SearchPayOrder() {// 获取支付订单
        StringBuffer parameter = null;
        try {
            parameter = new StringBuffer();
            // The order number is URL-encoded, and a null value becomes "", which gives
            // "payOrderNo=". For example, "A B" gives "payOrderNo=A+B".
            parameter.append("payOrderNo=" + urlEncoder(payOrderNo));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Blocking network call; it runs only on the worker thread started by the "完成支付" button.
        mSearchPayOrderResult = ConnectFactory.getInstance().searchPayOrder(parameter.toString());
        // With no server result, a placeholder holding the network error message is built and
        // NETWORK_ERROR is posted once; nothing else is posted for it.
        if (null == mSearchPayOrderResult) {
            mSearchPayOrderResult = new SearchPayOrderResult();
            mSearchPayOrderResult.errorInfo = getString(R.string.network_error);
            errorInfo = mSearchPayOrderResult.errorInfo;
            mHandler.sendEmptyMessage(NETWORK_ERROR);
            return;
        }
        // By default, the server's own errorInfo is what a later failure screen or toast shows.
        errorInfo = mSearchPayOrderResult.errorInfo;
        if (mSearchPayOrderResult.isSuccess) {
            // A non-empty payChannelMsg wins over the order status and only prompts the user to
            // finish paying on the phone.
            if (mSearchPayOrderResult.payChannelMsg != null && !"".equals(mSearchPayOrderResult.payChannelMsg)) {
                errorInfo = "请在手机上先完成支付！";
                mHandler.sendEmptyMessage(ALIPAY_TOAST_PAY);
            } else {
                // "01" and "03" show the fail screen with payOrderErrorInfo, and "02" leads to the
                // next page. "04" and "05" show "未完成支付". Any other code posts nothing, so the
                // screen stays as it is.
                if (mSearchPayOrderResult.payOrderStatus.equals("01")) {
                    // 没有生成
                    errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } else if (mSearchPayOrderResult.payOrderStatus.equals("02")) {
                    mHandler.sendEmptyMessage(ORDER_SUCCESS);
                } else if (mSearchPayOrderResult.payOrderStatus.equals("03")) {
                    errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                } else if (mSearchPayOrderResult.payOrderStatus.equals("04") || mSearchPayOrderResult.payOrderStatus.equals("05")) {
                    // 等待回调
                    errorInfo = "未完成支付";
                    mHandler.sendEmptyMessage(ALIPAY_TOAST_PAY);
                }
            }
        } else {
            // If the server reports failure, the fail screen shows the server's errorInfo.
            mHandler.sendEmptyMessage(NETWORK_ERROR);
        }
    }

    private String urlEncoder(String str) throws UnsupportedEncodingException {
        // Maps null to "" so the request line is still built.
        return null == str ? "" : URLEncoder.encode(str, "UTF-8");
    }

    /**
     * The tag decides whether the fail screen allows going back. Only NETWORK_ERROR is passed from
     * this class, and "from" is always "pay".
     */
    private void initViewPayFail(int tag, String info) throws RemoteException {

        Log.print("initViewPayFail");
        Intent intent = new Intent(AlipayPayChannelingActivity.this, PayFailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("from", "pay");
        switch (tag) {
            case NETWORK_ERROR:
                intent.putExtra("canback", "false");// 网络错误不能返回
                break;

            default:
                intent.putExtra("canback", "true");// 其它错误都能返回
                break;
        }

        startActivity(intent);

    }
}
