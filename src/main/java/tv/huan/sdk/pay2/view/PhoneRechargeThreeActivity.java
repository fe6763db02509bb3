/*
 * Drives the card-entry step of a phone recharge card payment: it reads the order and card details
 * passed in the Intent, lets the user type the card number and password on a D-pad-driven
 * on-screen keypad, and submits them. The submit runs on a worker thread that signs and
 * URL-encodes the fields, calls the pay-confirm service and posts a message code to mHandler,
 * which runs on the main thread and turns each code into a dialog, a success screen or a failure
 * screen. After an accepted submission an inner dialog counts down 60 seconds while another thread
 * queries the order status every 5 seconds, up to 12 times. The static instance field is set in
 * onStart and cleared in onStop and onDestroy, and it tells the handler and the poll thread
 * whether the screen is still in the foreground; a poll stopped that way is restarted by onStart.
 * errorInfo is the shared slot through which worker threads hand message text to the handler.
 */
package tv.huan.sdk.pay2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.KeypadTool;
import tv.huan.sdk.pay2.been.PhoneParameterResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.been.SurePayYBPhoneResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class PhoneRechargeThreeActivity extends UserActionBaseActivity {
    private static final String TAG = "PhoneRechargeThreeActivity";
    /**
     * Static, so it outlives a single instance; it is reassigned in each initView and is the
     * keypad container that the edit-text key listeners show and hide and that onKeyDown checks
     * with isShown.
     */
    private static RelativeLayout custom_keyboard;
    private DigitsEditText pwdEditText;
    private DigitsEditText numEditText;
    private TextView app_name_title;
    private TextView app_price_title;
    private TextView app_name;
    private TextView app_price;
    private TextView ver_code;
    private TextView card_amount;
    private TextView card_type;
    private CustomButton customButtonNextTemp;
    private MyProgressDialog waitDialog;

    /**
     * Copied from the two edit texts on the main thread in nextTempButton just before the worker
     * thread starts, and read by phoneCardPay on that thread to build the request.
     */
    private String cardNumStr = "";
    private String cardPwdStr = "";

    /**
     * Filled by phoneCardPay from the parsed request string and then signed in place; its fields,
     * including sign, are what gets URL-encoded and sent.
     */
    private PhoneParameterResult phoneParameterResult;// 支付中转类
    /**
     * Last order-status reply, kept after polling ends so paySuccess can pass its payChannelRemark
     * to the success screen.
     */
    private SearchPayOrderResult mSearchPayOrderResult;// 查询解析结果类

    /**
     * Non-null only between onStart and onStop or onDestroy; while it is null the handler drops
     * every message and the poll thread stops at its next check.
     */
    public static PhoneRechargeThreeActivity phoneRechargeThreeActivityInstance = null;
    /**
     * Written by the poll thread and read by onStart on the main thread; it is set only when
     * polling stopped because the instance was null, not after a timeout or a final status.
     */
    private boolean isPollStopped = false;// 查询因页面不可见而退出，onStart时重新查询
    // 传参数接收的变量
    private String payOrderNoStr = "";// 委托单号
    private String cardTypeStr = "";// 充值卡类型
    private String cardTypeNameStr = "";// 充值卡类型名称
    private String cardAmountStr = "";// 充值卡面额
    private String payAmountStr = "";// 支付金额
    private String payUserInfoStr = "";// 用户信息
    private String orderNoStr = "";// 订单号
    /**
     * True when this screen was reached from the pay flow; it makes a successful status query go
     * straight to paySuccess instead of a fresh balance check, and it defaults to false when the
     * extra is absent.
     */
    private boolean isfrompay = false;

    /**
     * Shared between threads: each sender assigns it before posting its message code, and the
     * handler passes whatever value it holds at that moment to a toast or the failure screen, so a
     * later assignment made before the message is handled replaces the text shown.
     */
    private String errorInfo = "";// 错误信息

    /**
     * Pause in milliseconds before each status query; with SEARCH_COUNT of 12 the poll spans 12 ×
     * 5000 ms = 60 s, matching the dialog's 60-second countdown.
     */
    public static final int TIME_SLEEP = 5000;

    public static final int SEARCH_COUNT = 12;

    /**
     * 查询结果成功
     *
     * @Fields SEARCH_PAY_ORDER_RESULT_SUCCESS
     */
    private static final int SEARCH_PAY_ORDER_RESULT_SUCCESS = 104;
    /**
     * 查询结果失败
     *
     * @Fields SEARCH_PAY_ORDER_RESULT_FAIL
     */
    private static final int SEARCH_PAY_ORDER_RESULT_FAIL = 105;
    /**
     * 查询结果已失效
     *
     * @Fields SEARCH_PAY_ORDER_RESULT_DISABLED
     */
    private static final int SEARCH_PAY_ORDER_RESULT_DISABLED = 106;
    /**
     * 查询出错
     *
     * @Fields SEARCH_PAY_ORDER_FAIL
     */
    private static final int SEARCH_PAY_ORDER_FAIL = 107;
    /**
     * 查询支付订单信息超时
     *
     * @Fields SEARCH_PAYORDER_INFOR_TIME_OUT
     */
    private static final int SEARCH_PAYORDER_INFOR_TIME_OUT = 108;
    /**
     * 下一步按钮操作
     *
     * @Fields CUSTOM_BUTTON_NEXT_TEMP
     */
    private static final int CUSTOM_BUTTON_NEXT_TEMP = 109;

    /**
     * 错误信息提示
     *
     * @Fields TOAST_HINT
     */
    private static final int TOAST_HINT = 2;
    /**
     * 创建支付订单成功
     *
     * @Fields CREATE_PAY_ORDER_SUCCESS
     */
    private static final int CREATE_PAY_ORDER_SUCCESS = 101;
    /**
     * 创建支付订单失败
     *
     * @Fields CREATE_PAY_ORDER_FAIL
     */
    private static final int CREATE_PAY_ORDER_FAIL = 102;
    /**
     * 支付订单已经完成
     *
     * @Fields PAY_ORDER_DONE_SUCCESS
     */
    private static final int PAY_ORDER_DONE_SUCCESS = 103;
    /**
     * 创建支付订单成功
     *
     * @Fields SUCCESS
     */
    private static final int SUCCESS = 1;
    /**
     * 出现错误
     *
     * @Fields ERROR
     */
    private static final int ERROR = 4;

    /**
     * 网络错误
     *
     * @Fields NETWORK_ERROR
     */
    private static final int NETWORK_ERROR = 44;
    /**
     * 签名错误
     *
     * @Fields SIGN_FAIL_ERROR
     */
    private static final int SIGN_FAIL_ERROR = 444;
    /**
     * 初始化页面失败
     *
     * @Fields INIT_VIEW_FAIL
     */
    public static final int INIT_VIEW_FAIL = 5;
    /**
     * 充值成功后余额不足
     *
     * @Fields HUAN_AMOUNT_SMALL
     */
    public static final int HUAN_AMOUNT_SMALL = 110;

    /**
     * 充值成功后余额足够--支付成功
     *
     * @Fields HUAN_PAY_SUCCESS
     */
    public static final int HUAN_PAY_SUCCESS = 111;

    /**
     * 充值请求失败
     *
     * @Fields INIT_HUANPAY_FAIL
     */
    public static final int INIT_HUANPAY_FAIL = 112;

    /**
     * 创建handler，用来更新UI
     *
     * @Fields mHandler
     */
    private Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is being
        // constructed, so it is bound to the main looper and every case below runs on the UI
        // thread; this is why the worker threads only post codes here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the wait dialog, including SUCCESS. The countdown dialog shown
            // for CREATE_PAY_ORDER_SUCCESS is a separate dialog and is not closed here.
            dismissWaitDialog();

            // 如果当前的activity已经销毁
            if (phoneRechargeThreeActivityInstance == null) {
                // onStop also clears the instance, so a result that arrives while the screen is in
                // the background is dropped after the wait dialog is closed, and no other screen
                // is opened.
                return;
            }

            // initViewPayFail declares RemoteException and other branches can throw at run time;
            // the catch keeps any such failure from leaving the handler, which only prints it.
            try {
                switch (msg.what) {
                    // Posted just before CREATE_PAY_ORDER_SUCCESS, PAY_ORDER_DONE_SUCCESS or
                    // CREATE_PAY_ORDER_FAIL, so it only logs here; its arrival has already closed
                    // the wait dialog.
                    case SUCCESS:
                        Log.e(TAG, "\u6210\u529f\u4fe1\u606f");
                        break;
                    // Validation message from nextTempButton; the user stays on this screen and
                    // can correct the input.
                    case TOAST_HINT:
                        Log.e(TAG, "\u63d0\u793a\u4fe1\u606f");
                        showToast(errorInfo);
                        break;
                    case ERROR:
                        Log.e(TAG, "\u51fa\u73b0\u9519\u8bef\u4fe1\u606f");
                        break;
                    case NETWORK_ERROR:
                        Log.e(TAG, "\u7f51\u7edc\u9519\u8bef");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    // The submission was accepted: this opens the countdown dialog, which starts
                    // the status polling.
                    case CREATE_PAY_ORDER_SUCCESS:
                        Log.e(TAG, "\u521b\u5efa\u652f\u4ed8\u8ba2\u5355\u6210\u529f");
                        createPayOrderSuccess();
                        break;

                    case CREATE_PAY_ORDER_FAIL:
                        Log.e(TAG, "\u521b\u5efa\u652f\u4ed8\u8ba2\u5355\u5931\u8d25");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    // An orderCompleted reply from the confirm call is shown on the failure screen
                    // with the text phoneCardPay put in errorInfo, rather than being treated as a
                    // new payment.
                    case PAY_ORDER_DONE_SUCCESS:
                        Log.e(TAG, "\u652f\u4ed8\u8ba2\u5355\u5df2\u7ecf\u5b8c\u6210");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    // The status query reported success. In the pay flow this goes straight to
                    // paySuccess. In the recharge flow rechargeSuccess first checks again whether
                    // the new balance covers the amount due, off the main thread, as it is a
                    // network call.
                    case SEARCH_PAY_ORDER_RESULT_SUCCESS:
                        if (isfrompay) {
                            Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u652f\u4ed8\u6210\u529f\u4fe1\u606f");
                            paySuccess();
                        } else {
                            Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u5145\u503c\u6210\u529f\u4fe1\u606f");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    rechargeSuccess();
                                }
                            }).start();
                        }

                        break;
                    case SEARCH_PAY_ORDER_RESULT_FAIL:
                        Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u652f\u4ed8\u5931\u8d25\u4fe1\u606f");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    case SEARCH_PAY_ORDER_RESULT_DISABLED:
                        Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u5df2\u7ecf\u5931\u6548\u4fe1\u606f");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    case SEARCH_PAY_ORDER_FAIL:
                        Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u5931\u8d25");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    // All 12 queries returned a pending status, so control moves to
                    // PayChannelingActivity instead of a failure screen.
                    case SEARCH_PAYORDER_INFOR_TIME_OUT:
                        Log.e(TAG, "\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u8d85\u65f6");
                        initchanneling();
                        break;
                    // The code the confirm button was tagged with in initView; it runs validation
                    // and submission on the main thread.
                    case CUSTOM_BUTTON_NEXT_TEMP:
                        Log.e(TAG, "\u4e0b\u4e00\u6b65\u6309\u94ae\u64cd\u4f5c");
                        nextTempButton();
                        break;
                    case SIGN_FAIL_ERROR:
                        Log.e(TAG, "\u7b7e\u540d\u9519\u8bef");
                        initViewPayFail(INIT_VIEW_FAIL, errorInfo);
                        break;
                    case HUAN_AMOUNT_SMALL:
                        // 充值成功后余额不足--给CP返回充值成功
                        Log.e(TAG, "\u5145\u503c\u6210\u529f\uff0c\u4f46\u4f59\u989d\u4e0d\u8db3");
                        rechargeSuccessSmall();
                        break;
                    case HUAN_PAY_SUCCESS:
                        // 充值成功后余额足够--给CP返回支付成功
                        paySuccess();
                        break;
                    // initHuanPay answered with neither isSuccess nor orderCompleted; the failure
                    // screen gets the errorInfo copied from that reply.
                    case INIT_HUANPAY_FAIL:
                        initViewPayFail(INIT_HUANPAY_FAIL, errorInfo);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
        setContentView(R.layout.phone_recharge_three);
        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u8fdb\u5165\u624b\u673a\u5145\u503c\u5361\u652f\u4ed8\u8f93\u5165\u5361\u53f7\u548c\u5bc6\u7801\u9875\u9762");
        HuanPay2Application.exitPayActivityList.add(this);
        // initDatas must run before initView, because initView displays payAmountStr,
        // cardAmountStr and cardTypeNameStr.
        initDatas();
        initView();
    }

    /**
     * 初始化参数
     */
    private void initDatas() {
        Log.i("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u521d\u59cb\u5316\u53c2\u6570");
        // 接收支付的参数
        payOrderNoStr = getIntent().getStringExtra("payOrderNo");
        // An absent extra leaves the field null in place of its empty-string default;
        // nextTempButton checks payOrderNoStr with TextUtils.isEmpty, which covers null too.
        payAmountStr = getIntent().getStringExtra("payAmount");
        payUserInfoStr = getIntent().getStringExtra("payUserInfo");
        orderNoStr = getIntent().getStringExtra("orderNo");
        // 接收充值的参数
        cardTypeStr = getIntent().getStringExtra("cardType");
        cardAmountStr = getIntent().getStringExtra("cardAmount");
        cardTypeNameStr = getIntent().getStringExtra("cardTypeName");
        isfrompay = getIntent().getBooleanExtra("isfrompay", false);
        Log.i("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed8", "\u7b2c\u4e09\u9875\u9762\u63a5\u6536-->isfrompay\uff1a  " + isfrompay);

    }

    /**
     * 初始化页面
     */
    private void initView() {
        Log.i("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u521d\u59cb\u5316\u9875\u9762");

        app_name_title = (TextView) this
                .findViewById(R.id.textView_app_name_title_card_pay_3);
        app_price_title = (TextView) this
                .findViewById(R.id.textView_app_price_title_card_pay_3);
        app_name = (TextView) this.findViewById(R.id.textView_app_name_phone_card_pay_3);
        app_price = (TextView) this.findViewById(R.id.textView_app_price_card_pay_3);
        ver_code = (TextView) this.findViewById(R.id.ver_code);
        card_amount = (TextView) this
                .findViewById(R.id.textView_card_amount_phone_card_pay);
        card_type = (TextView) this
                .findViewById(R.id.textView_card_style_phone_card_pay);
        numEditText = (DigitsEditText) this.findViewById(R.id.editText1);
        pwdEditText = (DigitsEditText) this.findViewById(R.id.editText2);
        custom_keyboard = (RelativeLayout) this
                .findViewById(R.id.custom_keyboard_phone_card_pay);
        // The pay flow shows the product name and amount due with their labels; the recharge flow
        // blanks the labels and uses formatted strings for the recharge amount and the amount to
        // pay.
        if ("pay".equals(HuanPay2Application.payorRecharge)) {
            app_name_title.setText("\u5546\u54c1\u540d\u79f0\uff1a ");
            app_price_title.setText("\u5e94\u4ed8\u91d1\u989d\uff1a ");
            app_name.setText("" + HuanPay2Application.productName);
            app_price.setText(payAmountStr + "\u5143");
        } else {
            app_name_title.setText("");
            app_price_title.setText("");
            app_name.setText(getResources().getString(R.string.recharge_amount, HuanPay2Application.rechargeAmount));
            app_price.setText(getResources().getString(R.string.pay_amount, payAmountStr));
        }
        ver_code.setText(HuanPay2Application.ver_code);
        card_amount.setText(cardAmountStr + "\u5143");
        card_type.setText(cardTypeNameStr);
        // Focus starts on the card number field, which is where the D-pad navigation in onKeyDown
        // begins.
        numEditText.setFocusable(true);
        numEditText.requestFocus();
        LinearLayout linearLayoutCustomButtonNextTemp = (LinearLayout) this
                .findViewById(R.id.LinearLayout_button_next_step_phone_card_pay);
        // The button is given mHandler and tagged with CUSTOM_BUTTON_NEXT_TEMP, the code that the
        // handler answers by calling nextTempButton.
        customButtonNextTemp = new CustomButton(this, mHandler, "\u786e\u8ba4",
                HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
        customButtonNextTemp.setTag(CUSTOM_BUTTON_NEXT_TEMP);
        linearLayoutCustomButtonNextTemp.addView(customButtonNextTemp);

        numEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad centre binds the shared keypad to this field and shows it; any
                // other key returns false so it gets the normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    KeypadTool.initKeyPad(PhoneRechargeThreeActivity.this,
                            numEditText, custom_keyboard, false);
                    // 弹出自定义数字键盘，并绑定当前点击的edittext
                    custom_keyboard.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.edittext_focus);

                    return true;
                }
                return false;
            }
        });

        // Same binding as the number field, but the keypad is attached to the password field.
        pwdEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    KeypadTool.initKeyPad(PhoneRechargeThreeActivity.this,
                            pwdEditText, custom_keyboard, false); // 弹出自定义数字键盘，并绑定当前点击的edittext
                    custom_keyboard.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.edittext_focus);

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 实现点击下一步的操作
     */
    private void nextTempButton() {
        // The action log is sent with status 1 on every press, before the input is checked, so a
        // rejected press is logged too.
        String productInfo = null;
        String accountInfo = null;
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-03", "1",
                UserAcionManager.getFormatCurrentTime(enterTime), productInfo, accountInfo);

        Log.i("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u652f\u4ed8\u64cd\u4f5c");
        cardNumStr = numEditText.getText().toString();
        cardPwdStr = pwdEditText.getText().toString();
        // The checks run in the order card number, password, order number; only the first missing
        // value is reported, through errorInfo and a TOAST_HINT posted to this same handler.
        if (TextUtils.isEmpty(cardNumStr)) {
            errorInfo = "\u5145\u503c\u5361\u5361\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
            mHandler.sendEmptyMessage(TOAST_HINT);
        } else if (TextUtils.isEmpty(cardPwdStr)) {
            errorInfo = "\u5145\u503c\u5361\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a";
            mHandler.sendEmptyMessage(TOAST_HINT);
        } else if (TextUtils.isEmpty(payOrderNoStr)) {
            errorInfo = "\u83b7\u53d6\u652f\u4ed8\u8ba2\u5355\u4e3a\u7a7a";
            mHandler.sendEmptyMessage(TOAST_HINT);
        } else {
            // 显示等待页面
            showWaitDialog();
            // The network call must not run on the main thread, so the request goes to a new
            // thread; its outcome returns as handler codes, and the first of them closes the wait
            // dialog shown above.
            Thread pay = new Thread(new Runnable() {

                @Override
                public void run() {
                    phoneCardPay();
                }
            });
            pay.start();
        }
    }

    /**
     * @Description: 创建支付订单成功后做的动作
     */
    private void createPayOrderSuccess() {
        // 显示等待页面
        AlipayWait alipayWait = new AlipayWait(PhoneRechargeThreeActivity.this);
        // The dialog window is made transparent and 80% opaque, keeps the screen on and dims what
        // is behind it; assigning flags replaces any flags already set, and FLAG_DIM_BEHIND is
        // then added on top.
        Window win = alipayWait.getWindow();
        win.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        winParams.alpha = 0.8f;
        win.setAttributes(winParams);
        alipayWait.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Showing the dialog runs its onCreate, which starts the countdown and the polling
        // threads; each call here creates a new dialog and therefore a new pair of threads.
        alipayWait.show();
    }

    /**
     * 手机充值卡支付
     */
    private void phoneCardPay() {
        Log.i("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u8c03\u7528\u652f\u4ed8\u65b9\u6cd5");
        // 实例化连接工厂
        ConnectFactory payConnectFactory = ConnectFactory.getInstance();
        // The raw fields are first joined into a query string, e.g.
        // payOrderNo=P1&cardType=T&cardAmount=50&cardNumber=123&cardPwd=456, and parsed back into
        // a PhoneParameterResult so the signer receives them as an object.
        String payParameterString = "payOrderNo=" + payOrderNoStr + "&cardType="
                + cardTypeStr + "&cardAmount=" + cardAmountStr + "&cardNumber="
                + cardNumStr + "&cardPwd=" + cardPwdStr;
        // 解析支付参数
        phoneParameterResult = HuanPayTools.parsePhoneCardPayInfo(payParameterString);
        StringBuffer parameter = null;
        try {
            // 签名
            SignFactory.getInstance().signPhoneCardPay(phoneParameterResult);
            // 需要发送到服务器的参数
            parameter = new StringBuffer();
            // Each value is URL-encoded as UTF-8 through urlEncoder, so a null field is sent as an
            // empty value and characters such as & or = cannot split the parameter list; sign is
            // appended last, after signPhoneCardPay has filled it.
            parameter.append("payOrderNo=" + urlEncoder(phoneParameterResult.payOrderNo));
            parameter.append("&cardType=" + urlEncoder(phoneParameterResult.cardType));
            parameter.append("&cardAmount=" + urlEncoder(phoneParameterResult.cardAmount));
            parameter.append("&cardNumber=" + urlEncoder(phoneParameterResult.cardNumber));
            parameter.append("&cardPwd=" + urlEncoder(phoneParameterResult.cardPwd));
            parameter.append("&sign=" + urlEncoder(phoneParameterResult.sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Blocking call to the pay-confirm service on this worker thread; a null reply is treated
        // as a network failure.
        SurePayYBPhoneResult surePayYBPhoneResult = payConnectFactory
                .YBPhonePayConfirm(parameter.toString());
        // 服务器请求失败
        if (null == surePayYBPhoneResult) {
            errorInfo = getString(R.string.network_error);
            mHandler.sendEmptyMessage(NETWORK_ERROR);
            return;
        } else {
            Log.e("surePayYBPhoneResult", "KLM------->" + surePayYBPhoneResult.respResult);
            // Checked before isSuccess, so a reply whose signature check failed goes to the
            // failure screen whatever its other fields say.
            if (!surePayYBPhoneResult.signSuccess) {
                Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u652f\u4ed8\u53c2\u6570\u7b7e\u540d\u5931\u8d25");
                errorInfo = "\u7b7e\u540d\u5931\u8d25";
                mHandler.sendEmptyMessage(SIGN_FAIL_ERROR);
            } else {
                if (surePayYBPhoneResult.isSuccess) {
                    // SUCCESS is posted ahead of the specific outcome; the handler takes them in
                    // order, so the first only closes the wait dialog and the second decides what
                    // is shown.
                    mHandler.sendEmptyMessage(SUCCESS);
                    // 根据respResult的返回类型执行相应的代码
                    if (surePayYBPhoneResult.respResult.equals("success")) {
                        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u521b\u5efa\u652f\u4ed8\u8ba2\u5355\u6210\u529f5\u79d2\u540e\u5f00\u59cb\u67e5\u8be2\u8ba2\u5355\u72b6\u6001");
                        mHandler.sendEmptyMessage(CREATE_PAY_ORDER_SUCCESS);

                    } else if (surePayYBPhoneResult.respResult.equals("orderCompleted")) {
                        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u8ba2\u5355\u5df2\u5b8c\u6210\u652f\u4ed8");
                        errorInfo = "\u8ba2\u5355\u5df2\u5b8c\u6210\u652f\u4ed8";
                        mHandler.sendEmptyMessage(PAY_ORDER_DONE_SUCCESS);
                    } else {
                        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u521b\u5efa\u652f\u4ed8\u8ba2\u5355\u5931\u8d25(\u4e0a):" + errorInfo);
                        // errorInfo is replaced by the reply's own text before the failure code is
                        // posted, so the failure screen shows the server's message.
                        errorInfo = surePayYBPhoneResult.errorInfo;
                        mHandler.sendEmptyMessage(CREATE_PAY_ORDER_FAIL);
                    }
                } else {
                    Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u521b\u5efa\u652f\u4ed8\u8ba2\u5355\u5931\u8d25(\u4e0b):" + errorInfo);
                    errorInfo = surePayYBPhoneResult.errorInfo;
                    mHandler.sendEmptyMessage(CREATE_PAY_ORDER_FAIL);
                }
            }

        }

    }

    /**
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     * @Description: 判断字符串是否为空，为空返回空串("")，否则返回编码后的字串
     */
    private String urlEncoder(String str) throws UnsupportedEncodingException {
        // Example: null gives an empty value, and "a b&c" becomes a+b%26c.
        return str == null ? "" : URLEncoder.encode(str, "UTF-8");
    }

    /**
     * 查询订单结果 true:查询结束，false查询未结束
     */
    private boolean phoneCardPaySearchPayOrder() {
        // Returns false only for a pending status (04 or 05), which makes the poll thread query
        // again; every other path returns true and ends the poll, and each of them except an
        // unrecognised status also posts a result code to the handler.
        if (payOrderNoStr.equals("")) {
            errorInfo = "\u652f\u4ed8\u8ba2\u5355\u53f7\u4e3a\u7a7a";
            mHandler.sendEmptyMessage(ERROR);
        } else {
            // 实例化连接工厂
            ConnectFactory searchConnectFactory = ConnectFactory.getInstance();
            String payParameterString = "payOrderNo=" + payOrderNoStr;
            // Blocking query on the poll thread; the reply stays in mSearchPayOrderResult for
            // later use by paySuccess.
            mSearchPayOrderResult = searchConnectFactory.searchPayOrder(payParameterString);
            // 服务器请求失败
            if (null == mSearchPayOrderResult) {
                errorInfo = getString(R.string.network_error);
                mHandler.sendEmptyMessage(NETWORK_ERROR);
            } else {
                // Both a false isSuccess and a respResult other than success post
                // SEARCH_PAY_ORDER_FAIL with the reply's errorInfo; payOrderStatus is examined
                // only when both pass.
                if (mSearchPayOrderResult.isSuccess) {
                    if (mSearchPayOrderResult.respResult.equals("success")) {
                        // For statuses 01 and 03 the failure text comes from payOrderErrorInfo
                        // rather than from errorInfo.
                        if (mSearchPayOrderResult.payOrderStatus.equals("02")) { // 查询结果-成功
                            mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_SUCCESS);
                            Log.e("\u67e5\u8be2", "\u67e5\u8be2\u7ed3\u679c\uff1a2  \u8ba2\u5355\u652f\u4ed8\u6210\u529f");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("01")) { // 查询结果-失败
                            errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                            mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_FAIL);
                            Log.e("\u67e5\u8be2", "\u67e5\u8be2\u7ed3\u679c\uff1a1 \u8ba2\u5355\u652f\u4ed8\u5931\u8d25");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("03")) { // 查询结果-已失效
                            errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                            mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_DISABLED);
                            Log.e("\u67e5\u8be2", "\u67e5\u8be2\u7ed3\u679c\uff1a3  \u8ba2\u5355\u5df2\u5931\u6548");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("04")) { // 查询结果-继续查询
                            Log.e("\u67e5\u8be2", "\u67e5\u8be2\u7ed3\u679c\uff1a4  \u7ee7\u7eed\u67e5\u8be2");
                            return false;
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("05")) { // 查询空订单
                            Log.e("\u67e5\u8be2", "\u67e5\u8be2\u7ed3\u679c\uff1a5  \u7ee7\u7eed\u67e5\u8be2");
                            return false;
                        } else {
                            Log.e(TAG, "\u67e5\u8be2\u7ed3\u679cmSearchPayOrderResult.payOrderStatus\uff1a"
                                    + mSearchPayOrderResult.payOrderStatus);
                        }
                    } else { // 解析查询失败
                        errorInfo = mSearchPayOrderResult.errorInfo;
                        mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_FAIL);
                        Log.e("\u89e3\u6790\u67e5\u8be2", "\u5931\u8d25");
                    }
                } else {// 访问查询失败
                    errorInfo = mSearchPayOrderResult.errorInfo;
                    mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_FAIL);
                    Log.e("\u8bbf\u95ee\u67e5\u8be2", "\u5931\u8d25");
                }// 查询结果
                Log.i(TAG, "\u624b\u673a\u5145\u503c  respResult:" + mSearchPayOrderResult.respResult);
                Log.i(TAG, "\u624b\u673a\u5145\u503c  payOrderStatus:" + mSearchPayOrderResult.payOrderStatus);
                Log.i(TAG, "\u624b\u673a\u5145\u503c  payChannelRemark:" + mSearchPayOrderResult.payChannelRemark);
                Log.i(TAG, "\u624b\u673a\u5145\u503c  errorInfo:" + mSearchPayOrderResult.errorInfo);
                Log.i(TAG, "\u624b\u673a\u5145\u503c  sign:" + mSearchPayOrderResult.sign);
            }

        }
        return true;
    }

    /**
     * 支付成功
     */
    private void paySuccess() {
        // 动作日志
        SharedPreferences sp = getSharedPreferences("HuanPay_Shared",
                MODE_PRIVATE);
        // The previous value is read and discarded; the key is then overwritten and committed
        // synchronously, on the main thread.
        sp.getString("Recent_SuccessType_Key", "00");
        sp.edit().putString("Recent_SuccessType_Key", "09").commit();
        // Logs the outcome with 1 in the last argument, where initViewPayFail passes 0.
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-03", null,
                UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
        try {
            // The result goes to the remote callback registered under payTag in the pay or the
            // recharge list, chosen by the same payorRecharge flag as in initView; a
            // RemoteException posts ERROR, which only logs, and the success screen below still
            // opens.
            if ("pay".equals(HuanPay2Application.payorRecharge)) {
                MainService.payRomoteCallbackList.get(HuanPay2Application.payTag)
                        .callback(HuanPay2Application.success, "success");
            } else {
                MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag)
                        .callback(HuanPay2Application.success, "success");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR);
        }
        Intent intentSuccess = new Intent(PhoneRechargeThreeActivity.this,
                PhoneRechargeSuccessActivity.class);
        intentSuccess.putExtra("rechargeSmall", false);
        // Reached both from the direct pay path and through HUAN_PAY_SUCCESS; in each case
        // mSearchPayOrderResult holds the status reply that reported 02.
        intentSuccess.putExtra("payChannelRemark", mSearchPayOrderResult.payChannelRemark);
        startActivity(intentSuccess);
    }

    /**
     * 支付充值成功
     *
     * @Title: rechargeSuccess
     * @Description: 充值成功后重新调用InitHuanpay，询问余额是否足够支付当前需要支付的金额
     */
    private void rechargeSuccess() {
        // Runs on its own thread because initHuanPay is a blocking network call; it refreshes the
        // shared initialisation result and account balance in HuanPay2Application before choosing
        // the next code.
        try {
            // 实例化连接工厂
            ConnectFactory connectFactory = ConnectFactory.getInstance();
            // The order number is taken from the application's mInitPayResult, not from the Intent
            // extras read in initDatas.
            String parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
            InitHuanPayResult mInitHuanPayResult = connectFactory
                    .initHuanPay(parameter);
            // 服务器请求失败
            if (null == mInitHuanPayResult) {
                errorInfo = getString(R.string.network_error);
                mHandler.sendEmptyMessage(NETWORK_ERROR);
                return;
            } else {
                // The refreshed result and balance are stored before the branch, so they are
                // updated even when the call reports a failure.
                HuanPay2Application.mInitHuanPayResult = mInitHuanPayResult;
                HuanPay2Application.accountBalance = mInitHuanPayResult.accountBalance;
                errorInfo = mInitHuanPayResult.errorInfo;
                // isSuccess true posts HUAN_AMOUNT_SMALL and leads to the recharge-only success
                // screen; a false isSuccess with respResult orderCompleted posts HUAN_PAY_SUCCESS
                // and leads to paySuccess; anything else goes to the failure screen.
                if (mInitHuanPayResult.isSuccess) {
                    mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
                } else {
                    if ("orderCompleted".equals(mInitHuanPayResult.respResult)) {
                        mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(INIT_HUANPAY_FAIL);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR);
        }

    }

    /**
     * 充值成功-余额不足支付
     */
    private void rechargeSuccessSmall() {

        // Reports success through the same callback lists as paySuccess, but sends no action log,
        // flags the success screen with rechargeSmall and passes no payChannelRemark; unlike
        // paySuccess, a RemoteException here skips opening that screen.
        try {
            if ("pay".equals(HuanPay2Application.payorRecharge)) {
                MainService.payRomoteCallbackList.get(HuanPay2Application.payTag)
                        .callback(HuanPay2Application.success, "success");
            } else {
                MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag)
                        .callback(HuanPay2Application.success, "success");
            }
            Intent intentSuccess = new Intent(PhoneRechargeThreeActivity.this,
                    PhoneRechargeSuccessActivity.class);
            intentSuccess.putExtra("rechargeSmall", true);
            startActivity(intentSuccess);
        } catch (RemoteException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->Activity\u5f00\u59cb");
        super.onStart();
        // Set before the restart check, so the poll thread started by createPayOrderSuccess finds
        // a live instance at its first check.
        phoneRechargeThreeActivityInstance = this;
        // Restarts a poll that ended because the screen was stopped; the new dialog brings a fresh
        // 60-second countdown and 12 more queries.
        if (isPollStopped) {
            isPollStopped = false;
            createPayOrderSuccess();
        }
        // Logged on every start with enterTime, while onStop logs invisibleTime in the argument
        // after it.
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-03", null,
                UserAcionManager.getFormatCurrentTime(enterTime), null, null);
    }

    @Override
    public void onStop() {
        Log.e("\u4fe1\u7528\u652f\u4ed8", "-------->onStop");
        // Cleared here and not only in onDestroy, so pending handler messages are dropped and the
        // poll thread stops at its next check while the screen is hidden.
        phoneRechargeThreeActivityInstance = null;
        Log.print("isdestry --> " + (phoneRechargeThreeActivityInstance == null));
        super.onStop();
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-03", null,
                null, UserAcionManager.getFormatCurrentTime(invisibleTime), null);
    }

    @Override
    public void onDestroy() {
        Log.e("\u4fe1\u7528\u652f\u4ed8", "-------->onDestroy");
        phoneRechargeThreeActivityInstance = null;
        Log.print("isdestry --> " + (phoneRechargeThreeActivityInstance == null));
        super.onDestroy();
    }

    /**
     * 按back键自定义键盘隐藏/TV按键点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // TV板按键点击事件-************
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the keypad is visible, Back is handed to KeypadTool instead of leaving the
                // screen.
                if (custom_keyboard.isShown()) {
                    return KeypadTool.onKeyBack();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:

                // Up from the button returns focus to the password field and makes the button
                // unfocusable again, so it can be reached only by pressing Down from the password
                // field.
                if (customButtonNextTemp.hasFocus()) {

                    pwdEditText.setFocusable(true);
                    pwdEditText.requestFocus();
                    customButtonNextTemp.setFocusable(false);
                    customButtonNextTemp.setSelected(false);
                    return true;
                }
                // The number field is the top of the form, so Up is consumed without moving focus.
                if (numEditText.hasFocus()) {
                    return true;
                }
                // Moving up from the password field hides the keypad and restores the normal
                // background before focusing the number field.
                if (pwdEditText.hasFocus()) {
                    pwdEditText.setBackgroundResource(R.drawable.edittext_selecter);
                    custom_keyboard.setVisibility(View.GONE);

                    numEditText.setFocusable(true);
                    numEditText.requestFocus();

                    return true;
                }

                // Arrows are forwarded to KeypadTool only when none of the three form views has
                // focus and the keypad is shown.
                if (custom_keyboard.isShown()) {
                    return KeypadTool.onKeyup();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                // Down walks from the number field to the password field to the button, hiding the
                // keypad on each step out of a field; the button is made focusable and selected
                // only here.
                if (numEditText.hasFocus()) {
                    numEditText.setBackgroundResource(R.drawable.edittext_selecter);
                    custom_keyboard.setVisibility(View.GONE);
                    pwdEditText.setFocusable(true);
                    pwdEditText.requestFocus();

                    return true;
                }
                if (pwdEditText.hasFocus()) {
                    pwdEditText.setBackgroundResource(R.drawable.edittext_selecter);
                    custom_keyboard.setVisibility(View.GONE);
                    customButtonNextTemp.setFocusable(true);
                    customButtonNextTemp.requestFocus();
                    customButtonNextTemp.setSelected(true);
                    return true;
                }
                if (customButtonNextTemp.hasFocus()) {
                    return true;
                }
                if (custom_keyboard.isShown()) {
                    return KeypadTool.onKeydown();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left is consumed on the form views, so focus cannot leave the form sideways.
                if (customButtonNextTemp.hasFocus() || numEditText.hasFocus()
                        || pwdEditText.hasFocus()) {
                    return true;
                }
                if (custom_keyboard.isShown()) {
                    return KeypadTool.onKeyleft();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (customButtonNextTemp.hasFocus()) {
                    return true;
                }
                // Right from either field moves focus onto the keypad's R.id.one key when the
                // keypad is shown; otherwise it is consumed without moving.
                if (numEditText.hasFocus()) {
                    if (custom_keyboard.isShown()) {
                        View number = this.findViewById(R.id.one);
                        number.setSelected(true);
                        number.setFocusable(true);
                        number.requestFocus();
                    }
                    return true;
                }
                if (pwdEditText.hasFocus()) {
                    if (custom_keyboard.isShown()) {
                        View number = this.findViewById(R.id.one);
                        number.setSelected(true);
                        number.setFocusable(true);
                        number.requestFocus();
                    }
                    return true;
                }
                if (custom_keyboard.isShown()) {
                    return KeypadTool.onKeyright();
                }
                break;

            default:
                break;


        }
        // Keys not consumed above, including Back while the keypad is hidden, get the default
        // activity handling.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Logs the failed outcome with 0 and opens PayFailActivity with the message and from=pay; each
     * call in this class passes INIT_VIEW_FAIL or INIT_HUANPAY_FAIL, so each of them sends canback
     * false, and the true branch applies only to any other tag.
     */
    private void initViewPayFail(int tag, String info) throws RemoteException {
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-03", null,
                UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
        Intent intent = new Intent(PhoneRechargeThreeActivity.this, PayFailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("from", "pay");
        switch (tag) {
            case INIT_VIEW_FAIL:
            case INIT_HUANPAY_FAIL:
                intent.putExtra("canback", "false");
                break;
            default:
                intent.putExtra("canback", "true");
                break;
        }
        startActivity(intent);
    }

    /**
     * Opened after the poll times out, with no extras in the Intent.
     */
    protected void initchanneling() {
        Intent intent = new Intent(PhoneRechargeThreeActivity.this,
                PayChannelingActivity.class);
        startActivity(intent);
    }

    private void showWaitDialog() {
        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u8c03\u7528\u7b49\u5f85\u9875\u9762");
        // dismissWaitDialog sets the field back to null, so every showWaitDialog after a dismissal
        // builds a new dialog.
        if (waitDialog == null) {
            waitDialog = new MyProgressDialog(PhoneRechargeThreeActivity.this);
            waitDialog.setIndeterminate(true);
        }
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        Log.e("\u624b\u673a\u5145\u503c\u5361\u652f\u4ed83", "-------->\u6d88\u9664\u7b49\u5f85\u9875\u9762");
        if (waitDialog != null)
            waitDialog.dismiss();
        waitDialog = null;
    }

    /**
     * Makes a keypad view send focus back to the given field when D-pad Left is pressed on it;
     * other keys get the view's default handling.
     */
    protected void numOnKey(View view, final DigitsEditText digitsEditText) {
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

                    digitsEditText.setFocusable(true);
                    digitsEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });

    }

    // 数字按键实现
    protected void numOnclick(View view, final DigitsEditText digitsEditText,
                              final int keycode) {
        // A click replays a single ACTION_DOWN of the given key code into the field, so the field
        // handles the click as if that key had been pressed; no ACTION_UP is sent.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
                digitsEditText.onKeyDown(keycode, k);

            }
        });

    }

    /**
     * @Description: 等待支付结果的倒计时对话框，并定时查询订单状态
     */
    private class AlipayWait extends AlertDialog {
        /**
         * Filled in onCreate and redrawn by mAlipayWaitHandler once a second.
         */
        private TextView text;
        @SuppressWarnings("unused")
        private TextView title;

        protected AlipayWait(Context context) {
            super(context);
        }

        /**
         * Runs when the dialog is first shown, on the main thread; both threads are started here,
         * so each new dialog starts its own pair.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.alipay_wait);
            // Not cancelable, so Back cannot close the dialog during polling; only the poll thread
            // dismisses it.
            this.setCancelable(false);
            text = (TextView) findViewById(R.id.alipay_wait_text);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 61 ticks from 60 down to 0, one second apart, where each message's what is
                    // the seconds left; the loop keeps ticking even after the poll thread has
                    // dismissed the dialog.
                    for (int i = 60; i >= 0; i--) {
                        mAlipayWaitHandler.sendEmptyMessage(i);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // 查询
            // 服务器请求支付 60s超时60/5=12
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Up to SEARCH_COUNT rounds, each a 5-second sleep followed by one query, so
                    // the first query comes 5 s after the dialog opens and the last at about 60 s;
                    // an interrupted sleep only prints and the round still queries.
                    for (int i = 0; i < PhoneRechargeThreeActivity.SEARCH_COUNT; i++) {
                        try {
                            Log.e(TAG, "\u7b49\u5f855s\u67e5\u8be2");
                            Thread.sleep(PhoneRechargeThreeActivity.TIME_SLEEP);
                            Log.e(TAG, "\u5f00\u59cb\u67e5\u8be2");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Stops without posting a timeout when the screen has gone to the
                        // background or been destroyed; the dialog closes, and onStart shows a
                        // new one that polls again.
                        if (null == PhoneRechargeThreeActivity.phoneRechargeThreeActivityInstance) {
                            Log.e(TAG, "\u9000\u51fa\u67e5\u8be2");
                            isPollStopped = true;
                            AlipayWait.this.dismiss();
                            return;
                        }
                        // The query runs on this thread and blocks it; a true result means the
                        // handler has already been given the outcome, so the dialog just closes.
                        if (PhoneRechargeThreeActivity.this.phoneCardPaySearchPayOrder()) {
                            AlipayWait.this.dismiss();
                            Log.e(TAG, "\u67e5\u8be2\u5b8c\u6210");
                            return;
                        }

                    }
                    // Reached only when every query returned a pending status.
                    Log.e(TAG, "\u67e5\u8be2\u7ed3\u675f");
                    mHandler.sendEmptyMessage(SEARCH_PAYORDER_INFOR_TIME_OUT);

                    AlipayWait.this.dismiss();
                }
            }).start();

        }

        /**
         * Created on the main thread when the dialog is constructed, so setText below runs on the
         * UI thread although the countdown thread sends the messages.
         */
        private Handler mAlipayWaitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                StringBuffer sb = new StringBuffer();
                sb.append("\u4ea4\u6613\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85... &nbsp;&nbsp;");
                sb.append("\u8fd8\u5269");
                // The seconds left is placed inside an HTML font tag and rendered through
                // Html.fromHtml; for example what 42 shows the number 42 in the given colour
                // between the two fixed texts.
                sb.append("<font color=#fc9908 size=100> " + msg.what + " </font>");
                sb.append("\u79d2");
                text.setText(Html.fromHtml(sb.toString()));
            }
        };
    }

}
