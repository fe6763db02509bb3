/*
 * Runs a payment screen for a remote-driven UI. It collects an ID card number, a bank card number
 * and a mobile number, or takes them from the launch parameters, and shows them masked for
 * confirmation. It then submits a signed, URL-encoded request on a worker thread and polls the
 * order status until a final answer comes back. Almost every transition goes through mHandler:
 * worker threads post result codes, CustomButtons are built with mHandler and a tag that matches a
 * handler case, and handleMessage swaps panels or starts other activities. Order data, amounts and
 * result callbacks are shared through HuanPay2Application statics and MainService callback lists.
 */
package tv.huan.sdk.pay2.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.KeypadTool;
import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.been.YLPay;
import tv.huan.sdk.pay2.been.YLpayResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * One activity holds five panels: display, input, wait, success and fail. Exactly one of them is
 * made visible at a time. It also listens for keys on the first-run intro dialog through onKey.
 */
public class YiLianPay extends UserActionBaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String TAG = "YiLianPay";
    /**
     * Message codes for mHandler. NETWORK_ERROR and INITVIEWFAIL are also passed as the flag to
     * initViewPayFail, where both mean the fail screen gets canback "false".
     */
    public static final int NETWORK_ERROR = 0x00;
    public static final int YLPAY_CHANNEL_SUCCESS = 0x01;
    public static final int YLPAY_CHANNEL_FAIL = 0x02;

    public static final int ORDER_SUCCESS = 0x03;
    public static final int ORDER_FAIL = 0x04;
    public static final int INITVIEWFAIL = 0x05;
    /**
     * Posted by initData from the recharge path: too small a balance after recharging leads to the
     * countdown, and a completed order leads to the success screen.
     */
    public static final int HUAN_AMOUNT_SMALL = 0x0d;
    public static final int HUAN_PAY_SUCCESS = 0x0e;
    /**
     * Lets a worker thread ask for the wait dialog, because the dialog must be shown from the
     * handler's thread.
     */
    public static final int SHOW_WAIT_DIALOG = 0x0c;
    /**
     * Starts HuanRechargeTimelyActivity with the current init results. It is posted when the
     * countdown in initSuccess(false) ends.
     */
    public static final int HUAN_RECHARGE_ACT = 0x11;
    /**
     * Reaches initViewPayFail through its default branch, so that fail screen gets canback "true".
     */
    public static final int INIT_HUANPAY_FAIL = 0x0f;
    /**
     * Posted when the polling loop in initWait ends without a final order status. The handler then
     * opens the channel chooser again.
     */
    public static final int SEARCH_PAYORDER_INFOR_TIME_OUT = 0x1bc;
    /**
     * Posted when any of the three check*String tests rejects the input after "next" is pressed.
     */
    public static final int CHECK_DISQUALIFICATION_CHAR = 0x115c;
    /**
     * The polling loop runs i from 0 to this value inclusive, which gives 37 queries. Each one
     * waits 5 s first, so the whole run takes about 185 s plus request time.
     */
    public static final int YY_SEARCH_COUNT = 36;
    private CustomButton customButtonISee;
    /**
     * The Chinese notes on the fields name the panel or button each view is.
     */
    private LinearLayout textLayout;// 展示信息的LinearLayout
    private LinearLayout editLayout;// 输入信息的LinearLayout
    private LinearLayout waitLinearLayout;// 等待页面的LinearLayout
    private LinearLayout failLinearLayout;// 失败页面的LinearLayout
    private LinearLayout successLinearLayout;// 成功页面的LinearLayout
    private CustomButton customButtonNextTemp_Text;// 中间页面的确认CustomButton
    private CustomButton customButtonResetWrite;// 中间页面的重新输入CustomButton
    private CustomButton customButtonSuccessBack;// 成功页面的CustomButton
    private CustomButton customButtonNextTemp;// 下一步CustomButton
    private CustomButton customButtonBack;// 等待页面的返回CustomButton
    private String totalPrice;// 总价格
    private String parameter;// 传入的参数
    /**
     * Server reply to the pay request. Its isSuccess only says whether the call-out started.
     */
    private YLpayResult mYLpayResult;// 发送YLpay请求接收到的参数对象
    /**
     * Built from mYLPay by HuanPayTools, then signed and URL-encoded in yilianPay.
     */
    private YLPay ylPay;

    /**
     * Set by the TextWatchers in initPay(true). When the down key leaves the mobile field, focus
     * moves to "next" only if all three flags are true.
     */
    private boolean mobileNoReady = false;
    private boolean bankCardNoReady = false;
    private boolean idCardNoReady = false;
    /**
     * Written by the polling thread and read on the handler thread in payOrRechargeSuccess after
     * ORDER_SUCCESS.
     */
    private SearchPayOrderResult mSearchPayOrderResult;

    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the Looper of the
     * thread that builds the activity. All UI work from the worker threads is sent through it.
     */
    public Handler mHandler;
    /**
     * Holds payOrderNo, orderNo and the three user fields. parseParameter fills it from the launch
     * string, and yilianPay overwrites the user fields from the input boxes in edit mode.
     */
    public YLPay mYLPay;
    private MyProgressDialog waitDialog;
    /**
     * Shared between worker threads and the handler. A thread sets it just before it posts the
     * failure code that reads it.
     */
    private String errorInfo;
    /**
     * Static handle that is non-null only between onStart and onStop or onDestroy. handleMessage
     * and the polling loop both stop acting while it is null.
     */
    public static YiLianPay yiLianPayInstance;
    /**
     * Read once in initView from the "isfrompay" extra. It chooses between the pay path and the
     * recharge path in payOrRechargeSuccess.
     */
    private boolean isfrompay;
    private InitHuanPayResult initHuanPayResult;
    private DigitsEditText mobileNo;
    private DigitsEditText bankCardNo;
    private DigitsEditText idCardNo;
    private RelativeLayout customKeyBoard;
    public static final int CUSTOM_KEYBOARD_ID_CARD_NUM_DEL = 100;
    public static final int CUSTOM_KEYBOARD_ID_CARD_NUM_OK = 101;
    public static final int CUSTOM_KEYBOARD_BANK_NUM_DEL = 102;
    public static final int CUSTOM_KEYBOARD_BANK_NUM_OK = 103;
    public static final int CUSTOM_KEYBOARD_PHONE_NUM_DEL = 104;
    public static final int CUSTOM_KEYBOARD_PHONE_NUM_OK = 105;

    /**
     * Tags given to the CustomButtons, each matched by a case in handleMessage.
     */
    public static final int CUSTOM_BUTTON_NEXT_TEMP = 1001;
    public static final int CUSTOM_BUTTON_NEXT_TEMP_TEXT = 1002;
    public static final int CUSTOM_BUTTON_RESET_WRITE = 1003;
    public static final int CUSTOM_BUTTON_DIALOG_PAY = 1004;
    public static final int CUSTOM_BUTTON_DIALOG_RESET_WRITE = 1005;
    public static final int CUSTOM_BUTTON_DIALOG_I_SEE = 1006;
    public static final int CUSTOM_BUTTON_WAIT_BACK = 1007;
    public static final int CUSTOM_BUTTON_SUCCESS_BACK = 1008;
    private YilianPayConfirm yilianPayConfirm;
    /**
     * Static guard against a second submit. It is set before yilianPay and cleared in that
     * worker's finally block, or at once if yilianPay throws synchronously.
     */
    private static boolean mIsPaying = false;
    private Dialog dialog;
    private CheckBox checkBox;
    private Button fail;
    private TextView pay_success;
    /**
     * True while the display panel, with details from the parameters, is active and false in edit
     * mode. yilianPay copies the input boxes into mYLPay only when it is false.
     */
    private static boolean isNoResetWriteStatus = true;

    /**
     * The handler is built here rather than in onCreate, so it exists before any CustomButton is
     * given it.
     */
    public YiLianPay() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs for every code, including SHOW_WAIT_DIALOG. That case then creates a fresh
                // dialog, because dismissWaitDialog also nulls the field.
                dismissWaitDialog();
                // Messages that arrive after onStop are dropped, including results from threads
                // that outlived the visible screen.
                if (yiLianPayInstance != null) {
                    switch (msg.what) {
                        case NETWORK_ERROR:
                            dismissWaitDialog();
                            //网络异常
                            try {
                                initViewPayFail(NETWORK_ERROR, errorInfo);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case YLPAY_CHANNEL_SUCCESS:
                            //进入等待页面
                            initWait();
                            break;
                        case YLPAY_CHANNEL_FAIL:
                            //进入失败页面
                            initFail(msg.obj.toString());
                            break;
                        case ORDER_FAIL:
                            //支付失败   进入失败页面
                            try {
                                initViewPayFail(INITVIEWFAIL, errorInfo);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case ORDER_SUCCESS:
                            //支付成功   进入成功页面
                            payOrRechargeSuccess();
                            break;
                        case SHOW_WAIT_DIALOG:
                            showWaitDialog();
                            break;
                        case INIT_HUANPAY_FAIL:
                            dismissWaitDialog();
                            try {
                                initViewPayFail(INIT_HUANPAY_FAIL, errorInfo);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case HUAN_AMOUNT_SMALL:
                            Log.e("demouser", "HUAN_AMOUNT_SMALL==============");
                            dismissWaitDialog();
                            // The text reads that recharge succeeded but the balance is still
                            // short. initSuccess(false) then counts down to the recharge screen.
                            pay_success.setText("充值成功，余额不足！");
                            initSuccess(false);
                            break;
                        case HUAN_PAY_SUCCESS:
                            pay_success.setText("支付成功！");
                            initSuccess(true);
                            break;
                        case SEARCH_PAYORDER_INFOR_TIME_OUT:
                            // The toast reports that the order query timed out. The user is then
                            // sent to the channel chooser.
                            showToast("查询支付订单详情超时！");
                            initchanneling();
                            break;
                        case HUAN_RECHARGE_ACT:
                            Intent intent = new Intent(YiLianPay.this, HuanRechargeTimelyActivity.class);
                            intent.putExtra("InitPayResult", HuanPay2Application.mInitPayResult);
                            intent.putExtra("InitHuanPayResult", initHuanPayResult);
                            intent.putExtra("huanID", HuanPay2Application.huanID);
                            startActivity(intent);
                            break;
                        case CUSTOM_BUTTON_NEXT_TEMP:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_NEXT_TEMP");
                            // All three checks must pass before the confirm dialog opens. For
                            // example, "11010519491231002X", "6222000011112222" and "13812345678"
                            // pass, but a bank number with a space fails and posts
                            // CHECK_DISQUALIFICATION_CHAR.
                            if (checkBankCardNoString(bankCardNo.getText().toString())&&checkIdCardNoString(idCardNo.getText().toString())&&checkMobileNoString(mobileNo.getText().toString())) {
                            yilianPayConfirm = new YilianPayConfirm(YiLianPay.this);
                            yilianPayConfirm.show();
                            } else {
                                mHandler.sendEmptyMessage(CHECK_DISQUALIFICATION_CHAR);
                            }
                            break;

                        case CUSTOM_BUTTON_NEXT_TEMP_TEXT:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_NEXT_TEMP_TEXT");
                            // Confirm on the display panel takes the same pay path as confirm in
                            // the dialog.
                            mHandler.sendEmptyMessage(CUSTOM_BUTTON_DIALOG_PAY);
                            break;
                        case CUSTOM_BUTTON_RESET_WRITE:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_RESET_WRITE");
                            initPay(true);
                            break;
                        case CUSTOM_BUTTON_DIALOG_PAY:
                            // Reports action "05-01" with result "1" and the entry time before the
                            // pay attempt starts.
                            UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-01", "1",UserAcionManager.getFormatCurrentTime(enterTime), "", null);
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_DIALOG_PAY");
                            if (!mIsPaying) {
                                mIsPaying = true;
                                try {
                                    sendPageTime();
                                    setPageNo("yl02");
                                    // yilianPay only starts a thread and returns. The catch below
                                    // clears mIsPaying only for exceptions raised before that
                                    // thread starts.
                                    yilianPay();
                                    if (yilianPayConfirm != null && yilianPayConfirm.isShowing()) {
                                        yilianPayConfirm.dismiss();
                                        yilianPayConfirm = null;
                                    }
                                } catch (Exception e) {
                                    mIsPaying = false;
                                }
                            }
                            break;
                        case CUSTOM_BUTTON_DIALOG_RESET_WRITE:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_DIALOG_RESET_WRITE");
                            // Re-shows the input panel with empty fields, then closes the confirm
                            // dialog.
                            initPay(true);
                            yilianPayConfirm.dismiss();
                            yilianPayConfirm = null;
                            break;
                        case CUSTOM_BUTTON_DIALOG_I_SEE:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_DIALOG_I_SEE");
                            // The intro dialog's checkbox is looked up again. When it is ticked,
                            // "isShownYiLian" is stored so showFirstDialog skips the dialog next
                            // time.
                            CheckBox checkBox = (CheckBox) dialog.getWindow().findViewById(R.id.checkBox);
                            if (checkBox.isChecked()) {
                                PreferenceUtils.writeLoginInfo("isShownYiLian", true);
                            }
                            dialog.dismiss();
                            break;
                        case CUSTOM_BUTTON_WAIT_BACK:
                            // Reports "05-02" with result "0" while the user leaves the wait page.
                            // setBack then runs before the activity finishes.
                            UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-02", "0",UserAcionManager.getFormatCurrentTime(enterTime), "", null);
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_WAIT_BACK");
                            setBack();
                            finish();
                            break;
                        case CUSTOM_BUTTON_SUCCESS_BACK:
                            tv.huan.sdk.pay2.Log.e("YYL--------->", "CUSTOM_BUTTON_SUCCESS_BACK");
                            exit();
                            break;
                        case CHECK_DISQUALIFICATION_CHAR:
                            showToast("输入信息有不正确字符，请修改！");
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        mYLPay = new YLPay();
    }

    /**
     * Handles ORDER_SUCCESS by hiding every panel except success. On the pay path it shows
     * success, or opens RechargeGiveSuccessActivity when the order carries rechargeInfo. On the
     * recharge path it runs initData on a new thread because that method makes a network call.
     */
    protected void payOrRechargeSuccess() {
        textLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        waitLinearLayout.setVisibility(View.GONE);
        failLinearLayout.setVisibility(View.GONE);
        if (isfrompay) {
            if (mSearchPayOrderResult.rechargeInfo == null || "".equals(mSearchPayOrderResult.rechargeInfo)) {
                initSuccess(true);
            } else {// rechargeInfo信息不为空
                // Stored in the application statics for RechargeGiveSuccessActivity to read.
                HuanPay2Application.rechargeInfo = mSearchPayOrderResult.rechargeInfo;
                Intent intent = new Intent(this, RechargeGiveSuccessActivity.class);
                startActivity(intent);
            }
        } else {// 是从充值界面过来的
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread. Outcomes: a null reply gives NETWORK_ERROR, isSuccess true gives
     * HUAN_AMOUNT_SMALL, respResult "orderCompleted" gives HUAN_PAY_SUCCESS, and anything else
     * gives INIT_HUANPAY_FAIL. errorInfo is set first, before the message is posted.
     */
    private void initData() {
        // Posted instead of calling showWaitDialog directly, since this method is not on the
        // handler's thread.
        mHandler.sendEmptyMessage(SHOW_WAIT_DIALOG);
        ConnectFactory cf = ConnectFactory.getInstance();
        parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
        initHuanPayResult = cf.initHuanPay(parameter);
        // Published to the application statics even when it is null. HUAN_RECHARGE_ACT also passes
        // it in the intent.
        HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
        if (initHuanPayResult != null) {
            HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
        }
        if (initHuanPayResult == null) { //请求失败
            errorInfo = getString(R.string.network_error);
            mHandler.sendEmptyMessage(NETWORK_ERROR);
        } else {
            errorInfo = initHuanPayResult.errorInfo;
            if (initHuanPayResult.isSuccess) { //通信成功
                // Here isSuccess means "recharge done but the balance is still short".
                // HUAN_AMOUNT_SMALL calls initSuccess(false), which counts down and then opens the
                // recharge screen.
                mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
            } else {//通信失败
                // Although isSuccess is false, an already completed order counts as paid and leads
                // to initSuccess(true).
                if ("orderCompleted".equals(initHuanPayResult.respResult)) {
                    mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(INIT_HUANPAY_FAIL); //初始化失败
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the parameters are parsed first, initView then creates every panel
        // and field, and only then does showFirstDialog call initPay, which needs those views.
        super.onCreate(savedInstanceState);
        tv.huan.sdk.pay2.Log.e("易联语音", "-------->启动易联语音支付渠道");
        String mPayParameter = getIntent().getStringExtra("payParameter");
        // Only the length of the parameter is logged, not its contents. parseParameter below
        // expects a non-null string.
        tv.huan.sdk.pay2.Log.e("易联语音", "-------->接收到的参数长度:  " + (mPayParameter == null ? 0 : mPayParameter.length()));
        parseParameter(mPayParameter);
        initView();
        showFirstDialog();
    }

    /**
     * Replaces all but the last subLength characters with '*'. For example, "13812345678" with 4
     * becomes "*******5678". Null, or a string no longer than subLength such as "1234", returns
     * "".
     */
    public String replaceXing(String pStr, int subLength) {
        String s = "";
        if (pStr != null && pStr.length() > subLength) {
            int len = pStr.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0, size = len - subLength; i < size; i++) {
                sb.append("*");
            }
            sb.append(pStr.substring(len - subLength, len));
            s = sb.toString();
        }
        return s;
    }

    private void showFirstDialog() {
        // The intro dialog is shown until the user ticks its checkbox and confirms. The panel
        // choice below runs whether or not the dialog appears.
        boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownYiLian", false);
        if (!isShownDialog) {
            HuanPay2Application.appContext = this;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
            dialog.setContentView(R.layout.show_first_yinlian_dialog);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams wl = window.getAttributes();
            // Assigning flags replaces all existing window flags with KEEP_SCREEN_ON. DIM_BEHIND
            // is then added separately.
            wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            wl.alpha = 0.95f;
            window.setAttributes(wl);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
            // Routes the dialog's key events to onKey in this class, which handles back and moves
            // focus between the button and the checkbox.
            dialog.setOnKeyListener(this);
            checkBox = (CheckBox) dialog.getWindow().findViewById(R.id.checkBox);
            LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window.findViewById(R.id.LinearLayout_custom_button);
            customButtonISee = new CustomButton(this, mHandler, "我知道了", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
            customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
            linearLayoutCustomButtonISee.addView(customButtonISee);
            customButtonISee.setSelected(true);
            customButtonISee.setFocusable(true);
            customButtonISee.requestFocus();
        }
        // When the launch string supplied all three user fields, the masked display panel is
        // shown. Otherwise the empty input panel is shown.
        if (mYLPay.bankCardNo != null && mYLPay.bankCardNo.length() != 0
                && mYLPay.mobileNo != null && mYLPay.mobileNo.length() != 0
                && mYLPay.idCardNo != null && mYLPay.idCardNo.length() != 0) {
            initPay(false);
        } else {
            initPay(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // For an already running instance, a new launch re-parses the parameters. Keys missing
        // from the new string keep their old values in mYLPay.
        super.onNewIntent(intent);
        // The new intent is stored, so getIntent() below reads its parameters.
        setIntent(intent);
        String mPayParameter = getIntent().getStringExtra("payParameter");
        parseParameter(mPayParameter);
        // Always shows the display panel. A user field that is still empty is shown as "" by
        // replaceXing.
        initPay(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        tv.huan.sdk.pay2.Log.print("yilian-->onStart");
        // Setting the instance here lets handleMessage and the polling loop act again after a
        // return from another activity.
        yiLianPayInstance = this;
        setPageNo("yl01");
        // Reports action "05-01" with the entry time each time the screen becomes visible.
        UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-01", null, UserAcionManager.getFormatCurrentTime(enterTime), null, null);
    }

    @Override
    protected void onStop() {
        tv.huan.sdk.pay2.Log.print("yilian-->onStop");
        // Once cleared, the polling loop stops at its next check. That check comes before the 5 s
        // sleep, so one query that is already sleeping can still run.
        yiLianPayInstance = null;
        boolean isdestry = yiLianPayInstance == null;
        tv.huan.sdk.pay2.Log.print("isdestry --> " + isdestry);
        tv.huan.sdk.pay2.Log.print("YiLianPay.yiLianPayInstance == null --> " + (yiLianPayInstance == null));
        tv.huan.sdk.pay2.Log.print("YiLianPay.yiLianPayInstance --> " + yiLianPayInstance);
        // Reports the same action with the invisible time instead of the entry time.
        UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-01", null, null, UserAcionManager.getFormatCurrentTime(invisibleTime), null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        tv.huan.sdk.pay2.Log.print("yilian-->onDestroy");
        yiLianPayInstance = null;
        boolean isdestry = yiLianPayInstance == null;
        tv.huan.sdk.pay2.Log.print("isdestry --> " + isdestry);
        tv.huan.sdk.pay2.Log.print("YiLianPay.yiLianPayInstance == null --> " + (yiLianPayInstance == null));
        tv.huan.sdk.pay2.Log.print("YiLianPay.yiLianPayInstance --> " + yiLianPayInstance);
        super.onDestroy();
    }

    //初始化页面
    private void initView() {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->初始化页面:  ");
        setContentView(R.layout.yilian_pay);
        setupCustomButton();
        ((TextView) findViewById(R.id.ver_code)).setText(HuanPay2Application.ver_code);
        // 把本页面的activity加到退出列表里
        HuanPay2Application.exitPayActivityList.add(YiLianPay.this);
        isfrompay = getIntent().getBooleanExtra("isfrompay", false);// isfrompay是代表从哪个界面传进来的
        textLayout = (LinearLayout) findViewById(R.id.yilian_pay_display_info);
        editLayout = (LinearLayout) findViewById(R.id.yilian_pay_input_info);
        waitLinearLayout = (LinearLayout) findViewById(R.id.yilian_pay_wait);
        successLinearLayout = (LinearLayout) findViewById(R.id.yilian_pay_success);
        failLinearLayout = (LinearLayout) findViewById(R.id.yilian_pay_fail);
        pay_success = (TextView) findViewById(R.id.TextView05);


        customKeyBoard = (RelativeLayout) findViewById(R.id.custom_keyboard_yilian_pay);
        mobileNo = (DigitsEditText) findViewById(R.id.yilian_pay_mobileNo_DigitsEditText);
        bankCardNo = (DigitsEditText) findViewById(R.id.yilian_pay_bankCardNo_DigitsEditText);
        idCardNo = (DigitsEditText) findViewById(R.id.yilian_pay_idCardNo_DigitsEditText);
    }

    /**
     * Builds the "next" button for the input panel and the confirm and re-enter buttons for the
     * display panel. Each gets mHandler and the tag its handler case expects.
     */
    private void setupCustomButton() {
        LinearLayout linearLayoutCustomButtonNextTemp = (LinearLayout) findViewById(R.id.LinearLayout_yilian_pay_edit_button);
        customButtonNextTemp = new CustomButton(this, mHandler, "下一步", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
        customButtonNextTemp.setTag(CUSTOM_BUTTON_NEXT_TEMP);

        linearLayoutCustomButtonNextTemp.addView(customButtonNextTemp);
        LinearLayout linearLayoutCustomButtonNextTemp_Text = (LinearLayout) findViewById(R.id.LinearLayout_button_yilian_pay_text);
        customButtonNextTemp_Text = new CustomButton(this, mHandler, "确认", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
        customButtonNextTemp_Text.setTag(CUSTOM_BUTTON_NEXT_TEMP_TEXT);
        linearLayoutCustomButtonNextTemp_Text.addView(customButtonNextTemp_Text);
        LinearLayout linearLayoutCustomButtonResetWrite = (LinearLayout) findViewById(R.id.LinearLayout_button_yilian_reset_write);
        customButtonResetWrite = new CustomButton(this, mHandler, "重新输入", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
        customButtonResetWrite.setTag(CUSTOM_BUTTON_RESET_WRITE);
        linearLayoutCustomButtonResetWrite.addView(customButtonResetWrite);
    }

    //初始化界面，boolean值为true展示输入信息，false展示中间信息
    private void initPay(boolean isEdit) {
        if (isEdit) {
            isNoResetWriteStatus = false;
            textLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            waitLinearLayout.setVisibility(View.GONE);
            failLinearLayout.setVisibility(View.GONE);
            successLinearLayout.setVisibility(View.GONE);
            // "next" starts unselected. It only gets focus from the down key once all three ready
            // flags are true.
            customButtonNextTemp.setSelected(false);

            // The top rows show either the recharge amount or the product name, chosen by the
            // application flag.
            if (HuanPay2Application.isRechargeClick) {
                ((TextView) findViewById(R.id.textView_yilian_pay)).setText("充值金额：");
                ((TextView) findViewById(R.id.textView_app_name_yilian_pay)).setText("" + HuanPay2Application.rechargeAmount);
            } else {
                ((TextView) findViewById(R.id.textView_yilian_pay)).setText("商品名称：");
                ((TextView) findViewById(R.id.textView_app_name_yilian_pay)).setText("" + HuanPay2Application.productName);
            }

            ((TextView) findViewById(R.id.textView_app_price_alipay_yilian_pay)).setText(getResources().getString(R.string.pay_amount, "" + totalPrice));
            // Fields are cleared before the listeners below are added, so the ready flags keep
            // their defaults until the user types.
            mobileNo.setText("");
            bankCardNo.setText("");
            idCardNo.setText("");
            idCardNo.requestFocus();
            mobileNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Ready only at exactly 11 characters. For example, "1381234567", with 10
                    // characters, is not ready.
                    if (s.length() == 11) {
                        mobileNoReady = true;
                    } else {
                        mobileNoReady = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String mobileNo = s.toString();
                    if (mobileNo.length() == 11) {
                        // afterTextChanged repeats the length test so the error label is hidden
                        // exactly when the field is ready.
                        findViewById(R.id.textView_phone_error_num).setVisibility(View.INVISIBLE);
                        mobileNoReady = true;
                    } else {
                        findViewById(R.id.textView_phone_error_num).setVisibility(View.VISIBLE);
                        mobileNoReady = false;
                    }
                }
            });
            bankCardNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Ready for 16 to 19 characters inclusive. 15 and 20 characters both show the
                    // error label.
                    if (s.length() >= 16 && s.length() <= 19) {
                        bankCardNoReady = true;
                    } else {
                        bankCardNoReady = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String bankCardNo = s.toString();
                    if (bankCardNo.length() >= 16 && bankCardNo.length() <= 19) {
                        findViewById(R.id.textView_bank_error_num).setVisibility(View.INVISIBLE);
                        bankCardNoReady = true;
                    } else {
                        findViewById(R.id.textView_bank_error_num).setVisibility(View.VISIBLE);
                        bankCardNoReady = false;
                    }
                }
            });
            idCardNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Ready only at 15 or 18 characters. 16 or 17 characters show the error label.
                    if (s.length() != 15 && s.length() != 18) {
                        idCardNoReady = false;
                    } else {
                        idCardNoReady = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String idCardNo = s.toString();
                    if (idCardNo.length() != 15 && idCardNo.length() != 18) {
                        findViewById(R.id.textView_id_card_error_num).setVisibility(View.VISIBLE);
                        idCardNoReady = false;
                    } else {
                        idCardNoReady = true;
                        findViewById(R.id.textView_id_card_error_num).setVisibility(View.INVISIBLE);
                    }
                }
            });
            idCardNo.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter or centre binds the custom keypad to this field and shows it, and the
                    // key is consumed. The action isn't checked, so both the down and the up
                    // events match.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        KeypadTool.initKeyPad(YiLianPay.this, idCardNo, customKeyBoard, false);
                        customKeyBoard.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.drawable.edittext_focus);
                        return true;
                    } else if (v.hasFocus()) {
                        return false;
                    }
                    return false;
                }
            });
            bankCardNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        KeypadTool.initKeyPad(YiLianPay.this, bankCardNo, customKeyBoard, false);
                        customKeyBoard.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.drawable.edittext_focus);
                        return true;
                    } else if (v.hasFocus()) {
                        return false;
                    }
                    return false;
                }
            });
            mobileNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        KeypadTool.initKeyPad(YiLianPay.this, mobileNo, customKeyBoard, false);
                        customKeyBoard.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.drawable.edittext_focus);
                        return true;
                    } else if (v.hasFocus()) {
                        return false;
                    }
                    return false;
                }
            });

        } else {
            // Display mode: the stored details are shown masked, and focus starts on confirm, with
            // re-enter unselected.
            isNoResetWriteStatus = true;
            textLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            waitLinearLayout.setVisibility(View.GONE);
            failLinearLayout.setVisibility(View.GONE);
            successLinearLayout.setVisibility(View.GONE);
            if (HuanPay2Application.isRechargeClick) {
                ((TextView) findViewById(R.id.textView_yilian_pay_text)).setText("充值金额：");
                ((TextView) findViewById(R.id.textView_app_name_yilian_pay_text)).setText(HuanPay2Application.rechargeAmount + "欢币");
            } else {
                ((TextView) findViewById(R.id.textView_yilian_pay_text)).setText("商品名称：");
                ((TextView) findViewById(R.id.textView_app_name_yilian_pay_text)).setText("" + HuanPay2Application.productName);
            }
            ((TextView) findViewById(R.id.textView_app_price_alipay_yilian_pay_text)).setText(getResources().getString(R.string.pay_amount, "" + totalPrice));
            customButtonResetWrite.setSelected(false);
            customButtonResetWrite.setFocusable(false);
            customButtonNextTemp_Text.setSelected(true);
            customButtonNextTemp_Text.setFocusable(true);
            customButtonNextTemp_Text.requestFocus();
            ((TextView) findViewById(R.id.yilian_pay_info_detil_idCardNo)).setText(replaceXing(mYLPay.idCardNo, 4));
            ((TextView) findViewById(R.id.yilian_pay_info_detil_bankCardNo)).setText(replaceXing(mYLPay.bankCardNo, 4));
            ((TextView) findViewById(R.id.yilian_pay_info_detil_mobileNo)).setText(replaceXing(mYLPay.mobileNo, 4));
        }
    }

    //初始化等待页面
    private void initWait() {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->进入等待页面");
        textLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        waitLinearLayout.setVisibility(View.VISIBLE);
        failLinearLayout.setVisibility(View.GONE);
        successLinearLayout.setVisibility(View.GONE);
        TextView waitText = (TextView) findViewById(R.id.yilian_pay_wait_text);
        LinearLayout linearLayoutCustomButtonBack = (LinearLayout) findViewById(R.id.LinearLayout_yilian_pay_wait_back);
        customButtonBack = new CustomButton(this, mHandler, "返回", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
        customButtonBack.setTag(CUSTOM_BUTTON_WAIT_BACK);
        linearLayoutCustomButtonBack.addView(customButtonBack);
        customButtonBack.setSelected(true);
        customButtonBack.setFocusable(true);
        customButtonBack.requestFocus();
        StringBuffer sb = new StringBuffer();
        // The text says the phone will receive a call and the user should follow the voice
        // prompts. substring(7) keeps the last 4 digits of an 11-digit number, so "13812345678"
        // gives "5678". A number shorter than 7 characters would throw.
        sb.append("您尾号").append(mYLPay.mobileNo.substring(7)).append("的手机将收到银联").append("<font color=#1111EE>020-96585</font>").append("的来电，<br><br>请按语音提示完成操作。谢谢！");
        waitText.setText(Html.fromHtml(sb.toString()));
        Thread searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i <= YY_SEARCH_COUNT; i++) {
                        // Leaves quietly once the activity is stopped, so no time-out message is
                        // posted.
                        if (yiLianPayInstance == null) {
                            tv.huan.sdk.pay2.Log.e(TAG, "退出查询");
                            return;
                        }
                        tv.huan.sdk.pay2.Log.e(TAG, "准备查询");
                        Thread.sleep(5000);
                        tv.huan.sdk.pay2.Log.e(TAG, "开始查询");
                        // yiLianSearchPayOrder returns false only for status "04" or "05". Any
                        // other outcome ends the loop, after it has posted its own message where
                        // it does post one.
                        if (yiLianSearchPayOrder()) {
                            return;
                        }
                    }

                } catch (Exception e) {
                }
                // Reached after all 37 queries, or after any exception, including an interrupted
                // sleep, because the catch above is empty.
                mHandler.sendEmptyMessage(SEARCH_PAYORDER_INFOR_TIME_OUT);
                tv.huan.sdk.pay2.Log.e(TAG, "查询结束");

            }
        });
        searchThread.start();
    }

    //初始化失败页面
    private void initFail(String errorInfo) {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->进入失败页面");
        textLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        waitLinearLayout.setVisibility(View.GONE);
        failLinearLayout.setVisibility(View.VISIBLE);
        successLinearLayout.setVisibility(View.GONE);

        PayChannelNotify payChannelNotify = new PayChannelNotify();
        payChannelNotify.payOrderNo = mYLPay.payOrderNo;
        payChannelNotify.errorInfo = errorInfo;

        try {
            if ("pay".equals(HuanPay2Application.payorRecharge)) {
                MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.fail, errorInfo);
            } else {
                MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.fail, errorInfo);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        fail = (Button) findViewById(R.id.yilian_pay_fail_back);
        // The fail panel's back button uses this activity's onClick.
        fail.setOnClickListener(this);
        fail.requestFocus();
    }

    //初始化成功页面
    private void initSuccess(final boolean ismall) {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->进入成功页面");
        SharedPreferences sp = getSharedPreferences("HuanPay_Shared", MODE_PRIVATE);
        sp.getString("Recent_SuccessType_Key", "00");
        sp.edit().putString("Recent_SuccessType_Key", "05").commit();
        successLinearLayout.setVisibility(View.VISIBLE);
        if (ismall) {
            // Reports action "05-02" with flag "1" for a finished payment.
            UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-02", null, UserAcionManager.getFormatCurrentTime(enterTime), "", "1");
            LinearLayout linearLayoutCustomButtonSuccessBack = (LinearLayout) findViewById(R.id.LinearLayout_exit_user_button);
            customButtonSuccessBack = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
            customButtonSuccessBack.setTag(CUSTOM_BUTTON_SUCCESS_BACK);
            linearLayoutCustomButtonSuccessBack.addView(customButtonSuccessBack);
            customButtonSuccessBack.setSelected(true);
            customButtonSuccessBack.setFocusable(true);
            customButtonSuccessBack.requestFocus();
        } else {
            findViewById(R.id.exit_user_button).setVisibility(View.GONE);
        }
        final TextView tv = (TextView) findViewById(R.id.yilian_pay_success_second);
        // 回调通知
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ismall) {
                    // Counts 5 down to 0, which is six updates one second apart, so the jump comes
                    // about 6 s after the panel appears.
                    for (int i = 5; i >= 0; i--) {  //倒计时
                        final int j = i;
                        try {
                            // The TextView is updated through mHandler.post because this loop runs
                            // on a worker thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("系统将在");
                                    sb.append("<font color=#80171b size=100>" + " " + j + " " + "</font>");
                                    // Inside this loop ismall is always false, so the text
                                    // announces the jump to the recharge screen.
                                    if (ismall) {
                                        sb.append("秒后返回请求页面");
                                    } else {
                                        sb.append("秒后跳转到充值界面");
                                    }
                                    tv.setText(Html.fromHtml(sb.toString()));
                                }
                            });
                            Thread.sleep(1000);  //停留1s
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!ismall) {
                    mHandler.sendEmptyMessage(HUAN_RECHARGE_ACT);
                } else {
                    // The success callback is invoked from this worker thread, not from the
                    // handler's thread.
                    try {
                        if ("pay".equals(HuanPay2Application.payorRecharge)) {
                            MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
                        } else {
                            MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
                PayChannelNotify payChannelNotify = new PayChannelNotify();
                payChannelNotify.payOrderNo = mYLPay.payOrderNo;
                payChannelNotify.errorInfo = errorInfo;
            }
        }).start();
    }

    //解析传过来的参数
    private void parseParameter(String parameter) {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->解析接收参数");
        String[] parameters = parameter.split("&");
        for (String p : parameters) {
            String[] value = p.split("=");
            if (value.length >= 2) {
                if (value[0].equals("payOrderNo")) {
                    mYLPay.payOrderNo = value[1];
                } else if (value[0].equals("orderNo")) {
                    mYLPay.orderNo = value[1];
                } else if (value[0].equals("payAmount")) {
                    totalPrice = value[1];
                } else if (value[0].equals("payUserInfo")) {
                    if (!value[1].equals("")) {
                        // The pipe is escaped because split takes a regular expression; the limit
                        // -1 keeps trailing empty parts, and a missing part counts as empty.
                        String[] payUserInfo = value[1].split("\\|", -1);
                        // Order is mobile|bank|ID. For example, "13812345678|6222000011112222"
                        // gives an empty ID, and "138" alone gives an empty bank number and ID.
                        mYLPay.mobileNo = payUserInfo[0];
                        mYLPay.bankCardNo = payUserInfo.length > 1 ? payUserInfo[1] : "";
                        mYLPay.idCardNo = payUserInfo.length > 2 ? payUserInfo[2] : "";
                    }
                }
            }
        }
    }

    //易联语音支付
    private void yilianPay() {
        tv.huan.sdk.pay2.Log.i("易联语音", "-------->支付方法");
        showWaitDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String yiLianPayString;
                StringBuffer sb = null;
                try {
                    // In edit mode the typed values replace the stored ones. In display mode the
                    // parsed values are sent unchanged.
                    if (!isNoResetWriteStatus) {
                    mYLPay.bankCardNo = bankCardNo.getText().toString();
                    mYLPay.idCardNo = idCardNo.getText().toString();
                    mYLPay.mobileNo = mobileNo.getText().toString();
                    }
                    yiLianPayString = "payOrderNo=" + mYLPay.payOrderNo
                            + "&mobileNo=" + mYLPay.mobileNo
                            + "&bankCardNo=" + mYLPay.bankCardNo
                            + "&idCardNo=" + mYLPay.idCardNo;
                    // The plain string is turned into a YLPay object, which SignFactory then signs
                    // in place, filling sign.
                    ylPay = HuanPayTools.parseYiLianPay(yiLianPayString);
                    try {
                        SignFactory.getInstance().signYiLianPay(ylPay);
                        sb = new StringBuffer();
                        // Each field is URL-encoded on its own, so characters such as '&' or '='
                        // in a value can't split the form body.
                        sb.append("payOrderNo=" + urlEncoder(ylPay.payOrderNo));
                        sb.append("&mobileNo=" + urlEncoder(ylPay.mobileNo));
                        sb.append("&bankCardNo=" + urlEncoder(ylPay.bankCardNo));
                        sb.append("&idCardNo=" + urlEncoder(ylPay.idCardNo));
                        sb.append("&sign=" + urlEncoder(ylPay.sign));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mYLpayResult = ConnectFactory.getInstance().YLPay(sb.toString());
                    // No reply means a network error. A failed signature check uses the
                    // confirm_sign_fail text but the same NETWORK_ERROR code, so both open
                    // PayFailActivity with canback "false".
                    if (mYLpayResult == null) {
                        errorInfo = getString(R.string.network_error);
                        mHandler.sendEmptyMessage(NETWORK_ERROR);
                        return;
                    }
                    if (!mYLpayResult.signSuccess) {
                        errorInfo = getString(R.string.confirm_sign_fail);
                        mHandler.sendEmptyMessage(NETWORK_ERROR);
                        return;
                    } else {
                        errorInfo = mYLpayResult.errorInfo;
                        if (mYLpayResult.isSuccess) {
                            // Success here only means the voice call was started. The final result
                            // comes from polling in initWait.
                            mHandler.sendEmptyMessage(YLPAY_CHANNEL_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including early returns, so another submit is possible
                    // once this request ends.
                    mIsPaying = false;
                }
            }
        }).start();
    }

    //查询支付订单信息，返回true时停止查询
    private boolean yiLianSearchPayOrder() {
        boolean flag = true;
        String parameter;
        if (mYLPay.payOrderNo.equals("")) {
            errorInfo = "支付订单号为空";
            mHandler.sendEmptyMessage(ORDER_FAIL);
        } else {
            ConnectFactory cf = ConnectFactory.getInstance();
            parameter = "payOrderNo=" + mYLPay.payOrderNo;
            mSearchPayOrderResult = cf.searchPayOrder(parameter);
            if (mSearchPayOrderResult == null) { //网络失败
                errorInfo = getString(R.string.network_error);
                mHandler.sendEmptyMessage(NETWORK_ERROR);
            } else {
                if (mSearchPayOrderResult.isSuccess) { //通信成功
                    // Communication succeeded and the query was parsed, so payOrderStatus picks
                    // the result: "02" paid, "01" failed, "03" expired, "04" and "05" still
                    // pending.
                    if (mSearchPayOrderResult.respResult.equals("success")) {//查询成功
                        if (mSearchPayOrderResult.payOrderStatus.equals("02")) { //  02 成功
                            mHandler.sendEmptyMessage(ORDER_SUCCESS);
                            tv.huan.sdk.pay2.Log.e("查询", "查询结果：2  订单支付成功");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("01")) { //  01 失败
                            errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                            mHandler.sendEmptyMessage(ORDER_FAIL);
                            tv.huan.sdk.pay2.Log.e("查询", "查询结果：1 订单支付失败");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("03")) { //  03 已失效
                            errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
                            mHandler.sendEmptyMessage(ORDER_FAIL);
                            tv.huan.sdk.pay2.Log.e("查询", "查询结果：3  订单已失效");
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("04")) { //  04 继续查询
                            tv.huan.sdk.pay2.Log.e("查询", "查询结果：4  继续查询");
                            flag = false;
                        } else if (mSearchPayOrderResult.payOrderStatus.equals("05")) { //  05 继续查询
                            tv.huan.sdk.pay2.Log.e("查询", "查询结果：5  继续查询");
                            flag = false;
                        } else {
                            tv.huan.sdk.pay2.Log.e(TAG, "查询结果mSearchPayOrderResult.payOrderStatus：" + mSearchPayOrderResult.payOrderStatus);
                        }
                    } else {
                        errorInfo = mSearchPayOrderResult.errorInfo;
                        // The fixed text, which says the order query failed, is what reaches the
                        // fail screen.
                        errorInfo = "支付订单查询失败";
                        mHandler.sendEmptyMessage(ORDER_FAIL);
                        tv.huan.sdk.pay2.Log.e("解析查询", "失败");
                    }
                } else { //通信失败
                    errorInfo = mSearchPayOrderResult.errorInfo;
                    mHandler.sendEmptyMessage(ORDER_FAIL);
                    tv.huan.sdk.pay2.Log.e("访问查询", "失败");
                }
            }
        }
        return flag;
    }

    /**
     * A null value becomes "", so the form still carries "key=". UTF-8 form encoding turns a space
     * into '+', so "a b" becomes "a+b".
     */
    private String urlEncoder(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return "";
        }
        return URLEncoder.encode(str, "UTF-8");
    }

    //显示等待Dialog
    private void showWaitDialog() {
        // The existing dialog is reused if one is open. Otherwise a new indeterminate one is
        // created.
        if (waitDialog == null) {
            waitDialog = new MyProgressDialog(this);
            waitDialog.setIndeterminate(true);
        }
        waitDialog.show();
    }

    //取消等待Dialog
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // Nulling the field makes the next showWaitDialog create a new dialog.
        waitDialog = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Back: while the custom keypad is shown, KeypadTool handles it. On the wait, success and fail
     * panels it is swallowed. In edit mode with stored details (each longer than 1 character), it
     * returns to the display panel. Otherwise the default back behaviour runs. The arrow keys move
     * focus between the fields, the "next" button and the keypad.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        tv.huan.sdk.pay2.Log.e("YiLianPay", "Activity onKeyDown");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!(customKeyBoard.isShown())) {
                    if (waitLinearLayout.isShown() || successLinearLayout.isShown() || failLinearLayout.isShown()) {
                        return true;
                    }
                    // Only edit mode qualifies, through !isNoResetWriteStatus, and only when
                    // details exist to go back to. For example, after "re-enter" on parsed data,
                    // back restores the masked view.
                    if (mYLPay.mobileNo != null && mYLPay.mobileNo.length() > 1 && mYLPay.bankCardNo != null && mYLPay.bankCardNo.length() > 1 && mYLPay.idCardNo != null && mYLPay.idCardNo.length() > 1 && !isNoResetWriteStatus) {
                        initPay(false);
                        return true;
                    }
                } else {
                    return KeypadTool.onKeyBack();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (editLayout.isShown()) {
                    if (bankCardNo.hasFocus()) {
                        // For the bank or mobile field, the keypad is hidden and the key falls
                        // through to super, so normal focus navigation moves up.
                        bankCardNo.setBackgroundResource(R.drawable.edittext_selecter);
                        customKeyBoard.setVisibility(View.GONE);
                        break;
                    } else if (mobileNo.hasFocus()) {
                        mobileNo.setBackgroundResource(R.drawable.edittext_selecter);
                        customKeyBoard.setVisibility(View.GONE);
                        break;
                    } else if (customButtonNextTemp.hasFocus()) {
                        mobileNo.setFocusable(true);
                        mobileNo.requestFocus();
                        customButtonNextTemp.setSelected(false);
                        return true;
                    } else if (customKeyBoard.isShown()) {
                        return KeypadTool.onKeyup();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (editLayout.isShown()) {
                    if (idCardNo.hasFocus()) {
                        customKeyBoard.setVisibility(View.GONE);
                        idCardNo.setBackgroundResource(R.drawable.edittext_selecter);
                        bankCardNo.setFocusable(true);
                        bankCardNo.requestFocus();
                        return true;
                    } else if (bankCardNo.hasFocus()) {
                        customKeyBoard.setVisibility(View.GONE);
                        bankCardNo.setBackgroundResource(R.drawable.edittext_selecter);
                        mobileNo.setFocusable(true);
                        mobileNo.requestFocus();
                        return true;
                    } else if (mobileNo.hasFocus()) {
                        customKeyBoard.setVisibility(View.GONE);
                        mobileNo.setBackgroundResource(R.drawable.edittext_selecter);
                        // The down key from the mobile field reaches "next" only when all three
                        // ready flags are set. Otherwise focus stays on the mobile field and the
                        // key is consumed.
                        if (mobileNoReady && bankCardNoReady && idCardNoReady) {
                            customButtonNextTemp.setFocusable(true);
                            customButtonNextTemp.requestFocus();
                            customButtonNextTemp.setSelected(true);
                        }
                        return true;
                    } else if (customButtonNextTemp.hasFocus()) {
                        customButtonNextTemp.setFocusable(true);
                        customButtonNextTemp.requestFocus();
                        return true;
                    } else if (customKeyBoard.isShown()) {
                        return KeypadTool.onKeydown();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (editLayout.isShown()) {
                    if (idCardNo.hasFocus()) {
                        if (customKeyBoard.isShown()) {
                            // Right from a field jumps into the keypad at the key with id "one"
                            // when the keypad is open. The key is consumed in either case, so
                            // focus never leaves the field to the right.
                            findViewById(R.id.one).setFocusable(true);
                            findViewById(R.id.one).requestFocus();
                        }
                        return true;
                    } else if (bankCardNo.hasFocus()) {
                        if (customKeyBoard.isShown()) {
                            findViewById(R.id.one).setFocusable(true);
                            findViewById(R.id.one).requestFocus();
                        }
                        return true;
                    } else if (mobileNo.hasFocus()) {
                        if (customKeyBoard.isShown()) {
                            findViewById(R.id.one).setFocusable(true);
                            findViewById(R.id.one).requestFocus();
                        }
                        return true;
                    } else if (customKeyBoard.isShown()) {
                        return KeypadTool.onKeyright();
                    }
                } else if (textLayout.isShown()) {
                    // On the display panel, right moves the selection from confirm to re-enter,
                    // and left below moves it back.
                    if (customButtonNextTemp_Text.hasFocus()) {
                        customButtonNextTemp_Text.setSelected(false);
                        customButtonResetWrite.setSelected(true);
                        customButtonResetWrite.setFocusable(true);
                        customButtonResetWrite.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (textLayout.isShown()) {
                    if (customButtonResetWrite.hasFocus()) {
                        customButtonResetWrite.setSelected(false);
                        customButtonNextTemp_Text.setSelected(true);
                        customButtonNextTemp_Text.setFocusable(true);
                        customButtonNextTemp_Text.requestFocus();
                        return true;
                    }
                } else if (editLayout.isShown()) {
                    if (customKeyBoard.isShown()) {
                        return KeypadTool.onKeyleft();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        tv.huan.sdk.pay2.Log.e("YiLianPay", "Dialog onKey");
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (dialog != null) {
                dialog.cancel();
                finish();
                tv.huan.sdk.pay2.Log.e("YiLianPay", "Dialog KEYCODE_BACK  ACTION_DOWN");
            }
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (customButtonISee.hasFocus()) {
                customButtonISee.setSelected(false);
                checkBox.setFocusable(true);
                checkBox.requestFocus();
                return true;
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (checkBox.hasFocus()) {
                customButtonISee.setSelected(true);
                customButtonISee.setFocusable(true);
                customButtonISee.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Confirm dialog showing the three typed values unmasked. Its buttons use mHandler with the
     * DIALOG_PAY and DIALOG_RESET_WRITE tags, and left and right move the selection between them.
     */
    private class YilianPayConfirm extends AlertDialog {
        private TextView confirmBankCardNo;
        private TextView confirmIdCardNo;
        private TextView confirmMobileNo;
        private CustomButton customButtonNextTemp_Dialog;
        private CustomButton customButtonResetWrite_Dialog;

        public YilianPayConfirm(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.yilian_pay_confirm);
            LinearLayout linearLayoutCustomButtonNextTemp_Dialog = (LinearLayout) findViewById(R.id.LinearLayout_yilian_pay_confirm_pay);
            customButtonNextTemp_Dialog = new CustomButton(YiLianPay.this, mHandler, "确认", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
            customButtonNextTemp_Dialog.setTag(CUSTOM_BUTTON_DIALOG_PAY);

            linearLayoutCustomButtonNextTemp_Dialog.addView(customButtonNextTemp_Dialog);
            LinearLayout linearLayoutCustomButtonResetWrite_Dialog = (LinearLayout) findViewById(R.id.LinearLayout_yilian_pay_confirm_edit);
            customButtonResetWrite_Dialog = new CustomButton(YiLianPay.this, mHandler, "重新输入", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
            customButtonResetWrite_Dialog.setTag(CUSTOM_BUTTON_DIALOG_RESET_WRITE);
            linearLayoutCustomButtonResetWrite_Dialog.addView(customButtonResetWrite_Dialog);
            confirmBankCardNo = (TextView) findViewById(R.id.yilian_pay_confirm_bankCardNo);
            confirmMobileNo = (TextView) findViewById(R.id.yilian_pay_confirm_mobileNo);
            confirmIdCardNo = (TextView) findViewById(R.id.yilian_pay_confirm_idCardNo);
            // The values are read from the input boxes, not from mYLPay, because this dialog only
            // opens from edit mode.
            confirmBankCardNo.setText(bankCardNo.getText().toString());
            confirmMobileNo.setText(mobileNo.getText().toString());
            confirmIdCardNo.setText(idCardNo.getText().toString());

            customButtonNextTemp_Dialog.setSelected(true);
            customButtonNextTemp_Dialog.setFocusable(true);
            customButtonNextTemp_Dialog.requestFocus();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            tv.huan.sdk.pay2.Log.e("YYL---->", "Dialog-----------------onKey");
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (customButtonNextTemp_Dialog.hasFocus()) {
                        customButtonNextTemp_Dialog.setSelected(false);
                        customButtonResetWrite_Dialog.setSelected(true);
                        customButtonResetWrite_Dialog.setFocusable(true);
                        customButtonResetWrite_Dialog.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (customButtonResetWrite_Dialog.hasFocus()) {
                        customButtonResetWrite_Dialog.setSelected(false);
                        customButtonNextTemp_Dialog.setSelected(true);
                        customButtonNextTemp_Dialog.setFocusable(true);
                        customButtonNextTemp_Dialog.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Closed through the outer field. The method then returns false, so the
                    // dialog's default back handling still runs.
                    yilianPayConfirm.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Reports action "05-02" with flag "0" and opens PayFailActivity with the error text.
     * NETWORK_ERROR and INITVIEWFAIL send canback "false", and every other flag, such as
     * INIT_HUANPAY_FAIL, sends "true".
     */
    private void initViewPayFail(int flag, String errorInfo) throws RemoteException {
        UserAcionManager.getInstance().sendPaymentcanalAction(mYLPay.payOrderNo, "05-02", null,UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
        tv.huan.sdk.pay2.Log.print("initViewPayFail");
        Intent intent = new Intent(this, PayFailActivity.class);
        intent.putExtra("info", errorInfo);
        intent.putExtra("from", "pay");
        switch (flag) {
            case NETWORK_ERROR:
                intent.putExtra("canback", "false");
                break;
            case INITVIEWFAIL:
                intent.putExtra("canback", "false");
                break;
            default:
                intent.putExtra("canback", "true");
                break;
        }
        startActivity(intent);
    }

    /**
     * Opens the channel chooser. It is used after the polling loop times out.
     */
    protected void initchanneling() {
        Intent intent = new Intent(YiLianPay.this, PayChannelingActivity.class);
        startActivity(intent);
    }
    /**
     * Accepts 15 or 18 characters made of digits, 'X' or 'x' in any position. For example,
     * "11010519491231002X" passes and "1101051949123100" (16 characters) fails.
     */
    private boolean checkIdCardNoString(String string) {
        if (string == null||(string.length()!=15&&string.length()!=18)) {
            return false;
        }

        char[] ch = string.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if ((ch[i] < '0' || ch[i] > '9')&&ch[i]!='X' && ch[i]!='x') {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts any non-empty string of ASCII digits. The 16 to 19 length rule applies only in the
     * TextWatcher, not here.
     */
    private boolean checkBankCardNoString(String string) {
        if (string == null||string.length()<=0) {
            return false;
        }

        char[] ch = string.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] < '0' || ch[i] > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts exactly 11 ASCII digits. For example, "13812345678" passes and "1381234567a" fails.
     */
    private boolean checkMobileNoString(String string) {
        if (string == null||string.length()!=11) {
            return false;
        }

        char[] ch = string.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] < '0' || ch[i] > '9') {
                return false;
            }
        }
        return true;
    }
}
