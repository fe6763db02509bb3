/*
 * Shows a Huan-balance payment that needs a top-up: the order amount, the available balance and
 * the recharge amount are read from static fields on HuanPay2Application, and a confirm button
 * starts the payment. On first use a hint dialog appears, and its "don't show again" checkbox is
 * saved in preferences. Confirm opens a password dialog, and "forgot password" opens a reset
 * dialog that takes a phone number, an SMS code and a new six-digit password twice. Network calls
 * run on plain threads that write shared fields such as errorInfo and then post a code to
 * mHandler, which makes every UI change on the main thread. Remote-control focus inside both
 * dialogs is driven by onKey, which branches on the isDialog and isResetPwdDialog flags.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.HuanPayConfirm;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.KeypadWindowTool;
import tv.huan.sdk.pay2.been.MobileVerifyCodeResult;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.ResetHuanPwdResult;
import tv.huan.sdk.pay2.been.ResetPwd;
import tv.huan.sdk.pay2.been.SurePayPwdResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * The activity is also the key listener for both dialog_psw and resetPwdDialog, so onKey must tell
 * the two apart using the flags rather than its dialog argument.
 */
public class HuanRechargeTimelyActivity extends UserActionBaseActivity implements DialogInterface.OnKeyListener {
    /**
     * Tag on customButton_waitDialog; the handler case with this value opens the payment password
     * dialog.
     */
    public static final int CUSTOM_BUTTON = 1006;
    private static final String TAG = "HuanRechargeTimelyActivity";
    /**
     * 忘记密码验证
     */
    protected ResetPwd resetPwdInfo;
    /**
     * 信息提示框
     */
    TextView alert;
    /**
     * Dialog退出信息
     */
    private static final int APP_EXIT = 10;
    /**
     * Tags for the buttons built inside the dialogs; each value is also a case in mHandler, so
     * changing one means changing both.
     */
    private static final int CUSTOM_BUTTON_BUTTON_SURE = 1007;
    private static final int CUSTOM_BUTTON_BUTTON_PSW_SURE = 1008;
    private static final int CUSTOM_BUTTON_GET_PHONE_NUM = 1009;
    private static final int CUSTOM_BUTTON_PAY = 1010;
    private TextView user_id;
    /**
     * These four input fields exist only after findPswDialog has inflated the reset layout; until
     * then they are null.
     */
    DigitsEditText digitsEditText_code;
    DigitsEditText digitsEditText_sure_code;
    DigitsEditText digitsEditTvPayPhoneNum;
    DigitsEditText digitsEditTvPayVerifyNum;
    /**
     * The reset dialog; RESET_SUCCESS dismisses it before opening the channel screen.
     */
    AlphaDialog resetPwdDialog;
    /**
     * 手机号码
     */
    String mobileNoString;
    /**
     * 请求返回信息
     */
    protected String errorInfo;
    /**
     * Written by the reset worker thread and read right after on the same thread to pick the
     * message code.
     */
    protected ResetHuanPwdResult resetHuanPwd;
    /**
     * 支付密码输入框
     */
    private DigitsEditText digitsEditTvPayPassword;
    /**
     * 发送验证码按钮
     */
    private LinearLayout button_TvPaySendVerifyNum;
    /**
     * 支付按钮
     */
    private LinearLayout button_TvPaySure;
    /**
     * 支付密码确认按钮
     */
    private LinearLayout button_Sure_TvPayPassword;
    /**
     * 支付忘记密码按钮
     */
    private LinearLayout button_Forgot_Password_TvPayPassword;
    /**
     * Dialog自定义按钮确定
     */
    private CustomButton customButton_sure;
    /**
     * The forgot-password button in the password dialog; DPAD left and right move the selection
     * between it and customButton_sure.
     */
    private CustomButton customButton_psw;
    /**
     * Dialog自定义按钮获取验证码
     */
    private CustomButton customButtonGetPhoneNum;
    /**
     * Dialog自定义按钮支付
     */
    private CustomButton customButtonPay;
    /**
     * Filled on the worker thread by surePayPwd from the order number and the signed password.
     */
    protected HuanPayConfirm mPayInfo;
    /**
     * Read once in onCreate from HuanPay2Application; onCreate dereferences it at once, so it must
     * be set before this activity starts.
     */
    private InitHuanPayResult initHuanPayResult;
    private InitPayResult mInitPayResult;
    /**
     * Copied from the application in onCreate; nothing else in this file reads it.
     */
    private String huanID;
    private TextView digitsEditTextCount;
    private TextView textView_huan_recharge_need;
    private LinearLayout buttonSure;
    /**
     * Holds the raw text from the password field until surePayPwd replaces it with the signed
     * form.
     */
    private String pwd;
    /**
     * Message codes that worker threads and the countdown post to mHandler; they must not clash
     * with the button tags.
     */
    private final int ERROR_INFO = 16;
    private final int SURE_SUCCESS = 15;
    private final int RESET_SUCCESS = 14;
    private final int BUTTON_CHANGE = 12;
    private final int BUTTON_AGAIN = 11;
    private final int GET_PHONE_MASK_NUM_FAIL = 13;
    private TextView textView_huan_recharge_balance;
    private TextView textView_huan_recharge_timely_hint;
    /**
     * Created hidden in onCreate and made visible and focused only once the first-run hint is
     * dismissed or was dismissed before.
     */
    private CustomButton customButton_waitDialog;
    private CustomButton customButtonISee;
    /**
     * Keypad container of the reset dialog; the password dialog's keypad below is looked up by the
     * same resource id in its own layout.
     */
    private RelativeLayout customkeyboard1;
    private RelativeLayout customkeyboard;
    /**
     * Created anew by each codePayPswDialog call; SURE_SUCCESS and the forgot-password case
     * dismiss it.
     */
    private Dialog dialog_psw;
    /**
     * Built in a field initialiser while the activity is created on the main thread, so
     * handleMessage runs there and may touch views posted from worker threads.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any exception in a case, such as a dialog field still null, is printed and dropped,
            // so one bad message does not crash the activity.
            try {
                switch (msg.what) {
                    // Finishes every activity registered in the application's exit list.
                    case APP_EXIT:
                        for (Activity activity : HuanPay2Application.exitPayActivityList) {
                            activity.finish();
                        }
                        break;
                    case CUSTOM_BUTTON:
                        codePayPswDialog();
                        break;
                    case CUSTOM_BUTTON_BUTTON_SURE:
                        // The empty check trims spaces, so a blank password is rejected, but the
                        // untrimmed text is what gets stored and signed.
                        if (digitsEditTvPayPassword.getText().toString().trim().equals("")) {
                            showToast("密码不能为空！");
                        } else {
                            pwd = digitsEditTvPayPassword.getText().toString();
                            surePayPwd();
                        }
                        break;
                    // The password dialog is dismissed first so that the reset dialog takes over
                    // key handling.
                    case CUSTOM_BUTTON_BUTTON_PSW_SURE:
                        dialog_psw.dismiss();
                        findPswDialog();
                        break;
                    case CUSTOM_BUTTON_GET_PHONE_NUM:
                        // Stored in a field because the request thread below reads it after this
                        // case returns.
                        mobileNoString = digitsEditTvPayPhoneNum.getText().toString();

                        if (mobileNoString.equals("")) {
                            showToast("手机号码不能为空！");
                        } else if (mobileNoString.length() != 11) {
                            showToast("请输入十一位手机号码！");
                        } else {
                            // Resets the phone field's look and hands focus to the code field so
                            // the user can type the SMS code while waiting.
                            digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
                            customButtonGetPhoneNum.setSelected(false);
                            customButtonGetPhoneNum.setFocusable(false);
                            digitsEditTvPayVerifyNum.setFocusable(true);
                            digitsEditTvPayVerifyNum.requestFocus();
                            Log.v("", "点击按钮实现获取手机验证码！");
                            // The countdown runs on its own thread so the one-second sleeps do not
                            // block the UI; it only posts label text to the handler.
                            Thread countdownThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Counts from 60 down to 0 inclusive, so 61 labels are posted
                                    // about a second apart: "60秒" first, "0秒" about sixty seconds
                                    // later, then BUTTON_AGAIN.
                                    for (int sixty_s = 60; sixty_s >= 0; sixty_s--) {
                                        Message msg = new Message();
                                        msg.what = BUTTON_CHANGE;
                                        msg.obj = sixty_s + "秒";
                                        mHandler.sendMessage(msg);
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Message msg = new Message();
                                    msg.what = BUTTON_AGAIN;
                                    mHandler.sendMessage(msg);
                                }
                            });

                            countdownThread.start();
                            // The code request runs beside the countdown, so the countdown keeps
                            // running even if the request fails.
                            Thread getVerifyNumThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectFactory getVerifyNumConnectFactory = ConnectFactory
                                        .getInstance();
                                    // The phone number is appended without URL encoding or a
                                    // signature, unlike the reset and pay requests.
                                    String getVerifyNumParameterString = "mobileNo=" + mobileNoString;
                                    MobileVerifyCodeResult verifyNumResult = getVerifyNumConnectFactory
                                        .mobileVerifyCode(getVerifyNumParameterString);
                                    // A null result is taken as a network failure and reported
                                    // with the generic network_error string.
                                    if (verifyNumResult == null) {
                                        Log.i(TAG, "获取验证码信息为NULL");
                                        errorInfo = getString(R.string.network_error);
                                        mHandler.sendEmptyMessage(ERROR_INFO);
                                    } else {
                                        Log.i(TAG, "验证码  respResult:" + verifyNumResult.respResult);
                                        Log.i(TAG, "验证码  errorInfo:" + verifyNumResult.errorInfo);
                                        Log.i(TAG, "验证码  isSuccess:" + verifyNumResult.isSuccess);
                                        // A success reply posts nothing; the user only sees the
                                        // countdown. Any other respResult shows the server's
                                        // errorInfo.
                                        if (!verifyNumResult.respResult.equals("success")) {
                                            errorInfo = verifyNumResult.errorInfo;
                                            mHandler.sendEmptyMessage(GET_PHONE_MASK_NUM_FAIL);
                                        }
                                    }
                                }
                            });

                            getVerifyNumThread.start();
                        }

                        break;
                    case BUTTON_CHANGE:
                        // msg.obj carries the countdown text, such as "42秒", built by the
                        // countdown thread.
                        customButtonGetPhoneNum.textView3.setText(msg.obj.toString());
                        break;
                    case BUTTON_AGAIN:
                        // The retry label also controls the DPAD right rule in onKey that lets
                        // focus reach this button again.
                        customButtonGetPhoneNum.textView3.setText("重新获取");
                        break;
                    // errorInfo is written by the worker thread just before posting, so it holds
                    // the latest failure text.
                    case ERROR_INFO:
                        showToast(errorInfo);
                        break;
                    case GET_PHONE_MASK_NUM_FAIL:
                        showToast(errorInfo);
                        break;
                    // After the password is accepted, the order result is passed on to
                    // HuanChannelMainActivity; this activity is not finished here.
                    case SURE_SUCCESS:
                        dialog_psw.dismiss();
                        Intent intent = new Intent(HuanRechargeTimelyActivity.this,
                            HuanChannelMainActivity.class);
                        intent.putExtra("InitPayResult", mInitPayResult);
                        startActivity(intent);
                        break;
                    // The reset flow ends the same way as a confirmed password: the reset dialog
                    // closes and the channel screen opens with the order result.
                    case RESET_SUCCESS:
                        resetPwdDialog.dismiss();
                        Intent intent1 = new Intent(HuanRechargeTimelyActivity.this,
                            HuanChannelMainActivity.class);
                        intent1.putExtra("InitPayResult", mInitPayResult);
                        startActivity(intent1);
                        break;
                    // The checks run in order and only the first failing one is shown; for
                    // example, "12345" in both password fields fails the first length check before
                    // the match check.
                    case CUSTOM_BUTTON_PAY:

                        if (digitsEditText_code.getText().toString().equals("")) {
                            alert.setText("密码不能为空");
                        } else if (digitsEditText_sure_code.getText().toString().equals("")) {
                            alert.setText("密码不能为空");
                        } else if (digitsEditText_code.getText().toString().length() != 6) {
                            alert.setText(getString(R.string.pwd_length_error));
                        } else if (digitsEditText_sure_code.getText().toString().length() != 6) {
                            alert.setText(getString(R.string.pwd_length_error_sure));
                        } else if (!digitsEditText_code.getText().toString()
                            .equals(digitsEditText_sure_code.getText().toString())) {
                            alert.setText("两次输入密码不一致");
                        } else if (digitsEditTvPayPhoneNum.getText().toString().length() != 11) {
                            alert.setText(getString(R.string.phone_length));
                        } else if (digitsEditTvPayVerifyNum.getText().toString().equals("")) {
                            alert.setText("验证码不能为空");
                        } else {
                            // resetPwd reads these same fields again, so they must not be cleared
                            // before it starts its thread.
                            resetPwd();
                        }

                        break;
                    // The hint dialog's button: ticking the checkbox stores isShownHuan so
                    // showFirstDialog skips the hint on later visits.
                    case CUSTOM_BUTTON_DIALOG_I_SEE:
                        dialog.dismiss();
                        if (checkBox.isChecked()) {
                            PreferenceUtils.writeLoginInfo("isShownHuan", true);
                        }
                        // Shows and focuses the confirm button that onCreate left hidden, just as
                        // showFirstDialog does when the hint is skipped.
                        if (customButton_waitDialog != null) {
                            customButton_waitDialog.setVisibility(View.VISIBLE);
                            customButton_waitDialog.setSelected(true);
                            customButton_waitDialog.setFocusable(true);
                            customButton_waitDialog.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The first-run hint dialog and its checkbox; both stay null when the hint was shown before.
     */
    private Dialog dialog;
    private CheckBox checkBox;
    private TextView ver_code;
    /**
     * 确认支付密码结果
     */
    protected SurePayPwdResult surePayPwdResult;
    /**
     * Unencoded form of the request, written by the worker threads and passed to HuanPayTools for
     * parsing.
     */
    protected String payParameterString;
    /**
     * True while the reset dialog is current; codePayPswDialog sets it back to false.
     */
    private boolean isResetPwdDialog = false;
    /**
     * Set by codePayPswDialog and never cleared, so onKey tests isResetPwdDialog first to let the
     * reset dialog win once it opens.
     */
    private boolean isDialog = false;
    /**
     * Tag of the hint dialog's button, handled by the matching case in mHandler.
     */
    private final int CUSTOM_BUTTON_DIALOG_I_SEE = 2006;

    /**
     * Static, so it can be reached without an instance, but it keeps a view of the last created
     * instance.
     */
    public static LinearLayout custom_keyboard_huan_recharge_timely;

    /**
     * Reads all order data from HuanPay2Application statics, fills the labels, adds the hidden
     * confirm button and then decides whether to show the hint.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huan_recharge_timely);
        // Adds this activity to the application's list of active activities.
        HuanPay2Application.activeActivityList.add(this);
        ver_code = (TextView) findViewById(R.id.ver_code);
        ver_code.setText(HuanPay2Application.ver_code);
        // These statics must be set before launch; initHuanPayResult is used at once below.
        mInitPayResult = HuanPay2Application.mInitPayResult;
        initHuanPayResult = HuanPay2Application.mInitHuanPayResult;
        huanID = HuanPay2Application.huanID;
        textView_huan_recharge_need = (TextView) findViewById(R.id.textView_huan_recharge_timely_need);
        textView_huan_recharge_balance = (TextView) findViewById(R.id.textView_huan_recharge_timely_balance);
        user_id = (TextView) findViewById(R.id.textView_huan_recharge_timely_user_id);
        textView_huan_recharge_timely_hint = (TextView) findViewById(R.id.textView_huan_recharge_timely_hint);
        digitsEditTextCount = (TextView) findViewById(R.id.digitsEditText_huan_recharge_timely_count);

        // Amounts are shown as given by the server, with currency text around them.
        textView_huan_recharge_need.setText("应付金额：" + initHuanPayResult.orderAmount + "元");
        textView_huan_recharge_balance
            .setText("可用余额：" + initHuanPayResult.accountBalance + "欢币");
        user_id.setText("账号:" + HuanPay2Application.userId);
        textView_huan_recharge_timely_hint.setText(getResources().getString(
            R.string.recharge_huan_need, initHuanPayResult.rechargeHuanAmount));
        // The recharge amount is written back to the application so later screens can read it.
        HuanPay2Application.rechargeAmount = initHuanPayResult.rechargeHuanAmount;
        digitsEditTextCount.setText(initHuanPayResult.rechargeHuanAmount);
        buttonSure = (LinearLayout) findViewById(R.id.button_huan_recharge_timely_sure);
        // The handler and the CUSTOM_BUTTON tag are passed in; pressing it leads to
        // codePayPswDialog through mHandler.
        customButton_waitDialog = new CustomButton(this, mHandler, "确认",
            HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
            HuanPay2Application.density);
        customButton_waitDialog.setTag(CUSTOM_BUTTON);
        customButton_waitDialog.setVisibility(View.INVISIBLE);
        buttonSure.addView(customButton_waitDialog);
        custom_keyboard_huan_recharge_timely = (LinearLayout) findViewById(R.id.custom_keyboard_huan_recharge_timely);
        // Must run after customButton_waitDialog exists, because both of its branches may touch
        // that button.
        showFirstDialog();
    }

    /**
     * Either reveals the confirm button at once, if the hint was dismissed with the checkbox
     * before, or builds the hint dialog whose button does so later.
     */
    private void showFirstDialog() {
        // Defaults to false, so a fresh install always shows the hint.
        boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownHuan", false);
        if (isShownDialog) {
            if (customButton_waitDialog != null) {
                customButton_waitDialog.setVisibility(View.VISIBLE);
                customButton_waitDialog.setSelected(true);
                customButton_waitDialog.setFocusable(true);
                customButton_waitDialog.requestFocus();
            }
        } else {
            // Keeps this activity as the application-wide context while the hint is shown.
            HuanPay2Application.appContext = this;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
            dialog.setContentView(R.layout.show_first_huan_dialog);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams wl = window.getAttributes();
            // Assigning flags replaces those already on the window with keep-screen-on alone; the
            // dim flag is added again afterwards.
            wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            wl.alpha = 0.95f; // 改值范围为0.0f－1.0f,决定窗口的透明度,越小越透明,
            window.setAttributes(wl);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dialog is shown before the button is added, so the window's content views can be
            // found and focused.
            dialog.show();
            checkBox = (CheckBox) window.findViewById(R.id.checkBox);
            LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window
                .findViewById(R.id.button);
            customButtonISee = new CustomButton(this, mHandler, "我知道了",
                HuanPay2Application.button_width, HuanPay2Application.button_height, 30,
                HuanPay2Application.density);
            customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
            linearLayoutCustomButtonISee.addView(customButtonISee);

            customButtonISee.setSelected(true);
            customButtonISee.setFocusable(true);
            customButtonISee.requestFocus();
            // Back closes both the hint and the activity; right and left move focus between the
            // button and the checkbox.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    Log.e(TAG, "Dialog onKey");
                    // Only ACTION_DOWN of back is handled, so the matching key-up does not finish
                    // anything a second time.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.cancel();
                        finish();
                        Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (customButtonISee.hasFocus()) {
                            customButtonISee.setSelected(false);
                            checkBox.setFocusable(true);
                            checkBox.requestFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (checkBox.hasFocus()) {
                            customButtonISee.setSelected(true);
                            customButtonISee.setFocusable(true);
                            customButtonISee.requestFocus();
                            return true;
                        }
                    }
                    // Keys not handled above fall through to the dialog's default handling.
                    return false;
                }

            });
        }
    }

    /**
     * Inflates the activity's menu resource; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_huan__recharge__timely, menu);
        return true;
    }

    /**
     * Builds the payment password dialog: a password field, confirm and forgot-password buttons,
     * and an on-screen keypad shown on demand.
     */
    private void codePayPswDialog() {
        dialog_psw = new Dialog(this);
        dialog_psw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_psw.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        dialog_psw.setContentView(R.layout.show_tv_pay_input_pay_password_sure_dialog);
        Window window = dialog_psw.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 1.0f; //改值范围为0.0f－1.0f,决定窗口的透明度,越小越透明,
        window.setAttributes(wl);
        dialog_psw.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog_psw.show();
        // Marks the password dialog as current, so onKey uses its branches until findPswDialog
        // sets isResetPwdDialog.
        isResetPwdDialog = false;
        isDialog = true;

        // Back and the DPAD keys in this dialog go to this activity's onKey.
        dialog_psw.setOnKeyListener(this);
        digitsEditTvPayPassword = (DigitsEditText) window
            .findViewById(R.id.digitsEditText_password_tv_pay_input_pay_password_dialog);
        button_Sure_TvPayPassword = (LinearLayout) window
            .findViewById(R.id.button_sure_tv_pay_input_pay_password_dialog);
        button_Forgot_Password_TvPayPassword = (LinearLayout) window
            .findViewById(R.id.button_forgot_password_tv_pay_input_pay_password_dialog);
        // The keypad is found by the same id as in the reset layout, but in this dialog's window.
        customkeyboard = (RelativeLayout) window.findViewById(R.id.customkeyboard1);
        /**
         * 设置按钮
         */

        customButton_sure = new CustomButton(this, mHandler, "确认",
            HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
            HuanPay2Application.density);
        // The tag makes mHandler run the confirm case, which checks the field and calls
        // surePayPwd.
        customButton_sure.setTag(CUSTOM_BUTTON_BUTTON_SURE);
        button_Sure_TvPayPassword.addView(customButton_sure);
        customButton_psw = new CustomButton(this, mHandler, "忘记密码",
            HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
            HuanPay2Application.density);
        customButton_psw.setTag(CUSTOM_BUTTON_BUTTON_PSW_SURE);
        button_Forgot_Password_TvPayPassword.addView(customButton_psw);
        // Enter or centre shows the keypad for the password field; it returns true so the key is
        // not also handled as a normal press.
        digitsEditTvPayPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Passes true here, as the two new-password fields do, while the phone and
                    // code fields pass false.
                    KeypadWindowTool.initKeyPad(dialog_psw, digitsEditTvPayPassword,
                        customkeyboard, true);
                    customkeyboard.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.edittext_focus);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the reset dialog, wires its keypad and live validation, and hands its keys to onKey
     * through isResetPwdDialog.
     */
    protected void findPswDialog() {
        resetPwdDialog = new AlphaDialog(this);
        resetPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resetPwdDialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        resetPwdDialog.setContentView(R.layout.show_tv_pay_phone_verify_sure_dialog);
        Window window = resetPwdDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 1.0f; //改值范围为0.0f－1.0f,决定窗口的透明度,越小越透明,
        window.setAttributes(wl);
        resetPwdDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resetPwdDialog.show();
        // Set before the listeners are attached, so onKey routes the first key press to the reset
        // branches.
        isResetPwdDialog = true;
        digitsEditTvPayPhoneNum = (DigitsEditText) window
            .findViewById(R.id.digitsEditText_phone_num_tv_pay_phone_verif_dialog);
        digitsEditTvPayVerifyNum = (DigitsEditText) window
            .findViewById(R.id.digitsEditText_verfity_num_tv_pay_phone_verif_dialog);
        digitsEditText_code = (DigitsEditText) window.findViewById(R.id.digitsEditText_code);
        digitsEditText_sure_code = (DigitsEditText) window
            .findViewById(R.id.digitsEditText_sure_code);
        alert = (TextView) window.findViewById(R.id.setpwd_aletr);
        button_TvPaySure = (LinearLayout) window
            .findViewById(R.id.button_sure_tv_pay_phone_verif_dialog);
        button_TvPaySendVerifyNum = (LinearLayout) window
            .findViewById(R.id.button_send_verify_num_tv_pay_phone_verif_dialog);

        // The send-code button uses a fixed 135 by 35 size instead of the application-wide button
        // size.
        customButtonGetPhoneNum = new CustomButton(this, mHandler, "发送验证码", 135, 35, 20,
            HuanPay2Application.density);
        customButtonGetPhoneNum.setTag(CUSTOM_BUTTON_GET_PHONE_NUM);
        button_TvPaySendVerifyNum.addView(customButtonGetPhoneNum);

        customButtonPay = new CustomButton(this, mHandler, "确定",
            HuanPay2Application.button_width, HuanPay2Application.button_height, 30,
            HuanPay2Application.density);
        // Tag for the handler case that validates every field and then calls resetPwd.
        customButtonPay.setTag(CUSTOM_BUTTON_PAY);
        button_TvPaySure.addView(customButtonPay);

        // Must be set before any field listener below can run, since each one shows this keypad.
        customkeyboard1 = (RelativeLayout) window.findViewById(R.id.customkeyboard1);

        // Each of the four fields opens the shared keypad on enter or centre and changes its
        // background to the focused look.
        digitsEditText_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    KeypadWindowTool.initKeyPad(resetPwdDialog, digitsEditText_code,
                        customkeyboard1, true);
                    customkeyboard1.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.edittext_focus);
                    return true;
                }
                return false;
            }
        });
        digitsEditText_sure_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    KeypadWindowTool.initKeyPad(resetPwdDialog, digitsEditText_sure_code,
                        customkeyboard1, true);
                    customkeyboard1.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.edittext_focus);
                    return true;
                }
                return false;
            }
        });
        digitsEditTvPayPhoneNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // The phone and code fields pass false as the last keypad argument, unlike the
                    // password fields.
                    KeypadWindowTool.initKeyPad(resetPwdDialog, digitsEditTvPayPhoneNum,
                        customkeyboard1, false);
                    customkeyboard1.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.edittext_focus);
                    return true;
                }
                return false;
            }
        });

        digitsEditTvPayVerifyNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    KeypadWindowTool.initKeyPad(resetPwdDialog, digitsEditTvPayVerifyNum,
                        customkeyboard1, false);
                    customkeyboard1.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.edittext_focus);
                    return true;
                }
                return false;
            }
        });
        // Registered after the fields are wired; onKey then moves focus between them with the
        // DPAD.
        resetPwdDialog.setOnKeyListener(this);
        // Live feedback on the first password; the length check runs last, so it decides what the
        // alert shows.
        digitsEditText_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().equals(digitsEditText_code.getText().toString())) {
                    alert.setText("");
                }

                // For example, four digits typed show pwd_length_error, and the sixth digit clears
                // it.
                if (s.length() != 6) {
                    alert.setText(getString(R.string.pwd_length_error));
                } else {
                    alert.setText("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Live feedback on the confirmation; the match check runs last, so it overrides the length
        // message.
        digitsEditText_sure_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 6) {
                    alert.setText(getString(R.string.pwd_length_error_sure));
                } else {
                    alert.setText("");
                }
                // For example, first password "123456" and confirmation "12345": the length error
                // is set and then replaced by the mismatch text.
                if (s.toString().equals(digitsEditText_code.getText().toString())) {
                    alert.setText("");
                } else {
                    alert.setText("两次输入密码不一致");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An empty phone field shows its own message; any other length than eleven shows
        // phone_length.
        digitsEditTvPayPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s.toString())) {
                    alert.setText("手机号不能为空");
                } else {
                    if (s.length() != 11) {
                        alert.setText(getString(R.string.phone_length));
                    } else {
                        alert.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only emptiness is checked for the SMS code; its length is not.
        digitsEditTvPayVerifyNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s.toString())) {
                    alert.setText("验证码不能为空");
                } else {
                    alert.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Signs the confirmed new password on the calling thread, then builds, signs and sends the
     * reset request on a worker thread, with the outcome posted to mHandler.
     */
    protected void resetPwd() {
        final String pwdReset = SignFactory.getInstance().signPWD(
            digitsEditText_sure_code.getText().toString());
        new Thread(new Runnable() {

            @Override
            public void run() {
                StringBuffer parameter = null;
                try {
                    // validateType and accountID come from the application-wide pay info, not from
                    // the mPayInfo field of this activity.
                    payParameterString = "validateType=" + HuanPay2Application.mPayInfo.validateType
                        + "&accountID=" + HuanPay2Application.mPayInfo.accountID + "&huanPWD="
                        + pwdReset + "&mobileNo="
                        + digitsEditTvPayPhoneNum.getText().toString() + "&mobileMask="
                        + digitsEditTvPayVerifyNum.getText().toString();
                    resetPwdInfo = HuanPayTools.parseResetPwdInfo(payParameterString);
                    // The sign appended below is read from resetPwdInfo after this call, so this
                    // call must come before the parameter is built.
                    SignFactory.getInstance().signResetPwd(resetPwdInfo);
                    // Every value is URL-encoded with urlEncoder, so a null field becomes an empty
                    // value instead of the text "null".
                    parameter = new StringBuffer();
                    parameter.append("validateType=" + urlEncoder(resetPwdInfo.validateType));
                    parameter.append("&accountID=" + urlEncoder(resetPwdInfo.accountID));
                    // The password is taken from pwdReset, the value signed on the caller's
                    // thread, not from resetPwdInfo.
                    parameter.append("&huanPWD=" + urlEncoder(pwdReset));
                    parameter.append("&mobileNo=" + urlEncoder(resetPwdInfo.mobileNo));
                    parameter.append("&mobileMask=" + urlEncoder(resetPwdInfo.mobileMask));
                    parameter.append("&sign=" + urlEncoder(resetPwdInfo.sign));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The encoded string goes to the server; the reply is kept in resetHuanPwd.
                resetHuanPwd = ConnectFactory.getInstance().ResetHuanPwd(parameter.toString());
                // Outcome order: null means network error, a failed signature check means
                // confirm_sign_fail, and only then does isSuccess pick RESET_SUCCESS or the
                // server's errorInfo.
                if (resetHuanPwd == null) {
                    errorInfo = getString(R.string.network_error);
                    mHandler.sendEmptyMessage(ERROR_INFO);
                } else {
                    if (!resetHuanPwd.signSuccess) {
                        errorInfo = getString(R.string.confirm_sign_fail);
                        mHandler.sendEmptyMessage(ERROR_INFO);
                    } else {
                        errorInfo = resetHuanPwd.errorInfo;
                        if (resetHuanPwd.isSuccess) {
                            mHandler.sendEmptyMessage(RESET_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(ERROR_INFO);
                        }
                    }
                }
            }

        }).start();
    }


    /**
     * Signs pwd on the calling thread and sends the order number with it. The handler reloads pwd
     * from the field before each call, so every attempt signs the typed password once.
     */
    private void surePayPwd() {
        pwd = SignFactory.getInstance().signPWD(pwd);
        new Thread(new Runnable() {

            @Override
            public void run() {
                StringBuffer parameter = null;
                try {
                    // Only the order number and the signed password go into the request; mPayInfo
                    // is parsed from this string.
                    payParameterString = "orderNo=" + mInitPayResult.orderNo + "&huanPWD=" + pwd;
                    mPayInfo = HuanPayTools.parsePayTimelyInfo(payParameterString);
                    SignFactory.getInstance().signPay(mPayInfo);
                    parameter = new StringBuffer();
                    // The sign is appended last and read from mPayInfo after signPay has run.
                    parameter.append("orderNo=" + urlEncoder(mPayInfo.orderNo));
                    parameter.append("&huanPWD=" + urlEncoder(pwd));
                    parameter.append("&sign=" + urlEncoder(mPayInfo.sign));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
                surePayPwdResult = ConnectFactory.getInstance().surePayPwdResult(
                    parameter.toString());
                // Same outcome order as resetPwd: network error, then signature failure, then the
                // server's own success flag.
                if (surePayPwdResult == null) {
                    errorInfo = getString(R.string.network_error);
                    mHandler.sendEmptyMessage(ERROR_INFO);
                } else {
                    if (!surePayPwdResult.signSuccess) {
                        errorInfo = getString(R.string.confirm_sign_fail);
                        mHandler.sendEmptyMessage(ERROR_INFO);
                    } else {
                        errorInfo = surePayPwdResult.errorInfo;
                        if (surePayPwdResult.isSuccess) {
                            mHandler.sendEmptyMessage(SURE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(ERROR_INFO);
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Turns null into an empty string, and otherwise encodes as UTF-8 form data; for example "a
     * b&c" becomes "a+b%26c".
     */
    private String urlEncoder(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return "";
        } else {
            return URLEncoder.encode(str, "UTF-8");
        }
    }

    /**
     * Back on the activity itself closes every registered payment activity and then this one;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键关闭所有支付页面
            for (Activity activity : HuanPay2Application.exitPayActivityList) {
                activity.finish();
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared key handler for both dialogs. Only ACTION_DOWN events are acted on. The reset-dialog
     * branch of each key is tested before the password-dialog branch because isDialog stays true.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // With the keypad open, back is passed to the keypad tool; otherwise the dialog is
        // dismissed and false keeps default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isResetPwdDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customkeyboard1.isShown()) {
                return KeypadWindowTool.onKeyBack();
            } else {
                dialog.dismiss();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customkeyboard.isShown()) {
                return KeypadWindowTool.onKeyBack();
            } else {
                dialog.dismiss();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isResetPwdDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("zhaoyun", "zhaoyun=========" + event.getKeyCode());
            if (digitsEditTvPayPhoneNum.hasFocus()) {
                digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);

                digitsEditTvPayVerifyNum.setFocusable(true);
                digitsEditTvPayVerifyNum.requestFocus();
                return true;
            } else if (digitsEditTvPayVerifyNum.hasFocus()) {
                digitsEditTvPayVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);
                digitsEditText_code.setFocusable(true);
                digitsEditText_code.requestFocus();
                return true;
            } else if (digitsEditText_code.hasFocus()) {
                digitsEditText_code.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);
                digitsEditText_sure_code.setFocusable(true);
                digitsEditText_sure_code.requestFocus();
                return true;
            } else if (digitsEditText_sure_code.hasFocus()) {
                customkeyboard1.setVisibility(View.GONE);
                digitsEditText_sure_code.setBackgroundResource(R.drawable.edittext_selecter);
                customButtonPay.setFocusable(true);
                customButtonPay.requestFocus();
                customButtonPay.setSelected(true);
                return true;
            } else if (customButtonPay.hasFocus()) {
                return true;
            } else if (customButtonGetPhoneNum.hasFocus()) {
                customButtonGetPhoneNum.setSelected(false);
                digitsEditTvPayVerifyNum.setFocusable(true);
                digitsEditTvPayVerifyNum.requestFocus();
                return true;
            } else if (customkeyboard1.isShown()) {
                return KeypadWindowTool.onKeydown();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("zhaoyun", "zhaoyun=========" + event.getKeyCode());
            if (customkeyboard.isShown()) {
                if (digitsEditTvPayPassword.hasFocus()) {
                    customkeyboard.setVisibility(View.GONE);
                    customButton_sure.setSelected(true);
                    customButton_sure.setFocusable(true);
                    customButton_sure.requestFocus();
                } else {
                    return KeypadWindowTool.onKeydown();
                }
            } else if (!customkeyboard.isShown()) {
                if (digitsEditTvPayPassword.hasFocus()) {
                    customkeyboard.setVisibility(View.GONE);
                    customButton_sure.setSelected(true);
                    customButton_sure.setFocusable(true);
                    customButton_sure.requestFocus();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isResetPwdDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("zhaoyun", "zhaoyun=========" + event.getKeyCode());
            if (digitsEditTvPayVerifyNum.hasFocus()) {
                digitsEditTvPayVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);
                digitsEditTvPayPhoneNum.setFocusable(true);
                digitsEditTvPayPhoneNum.requestFocus();
                return true;
            } else if (digitsEditText_code.hasFocus()) {
                digitsEditText_code.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);
                digitsEditTvPayVerifyNum.setFocusable(true);
                digitsEditTvPayVerifyNum.requestFocus();
                return true;
            } else if (digitsEditText_sure_code.hasFocus()) {
                digitsEditText_sure_code.setBackgroundResource(R.drawable.edittext_selecter);
                customkeyboard1.setVisibility(View.GONE);
                digitsEditText_code.setFocusable(true);
                digitsEditText_code.requestFocus();
                return true;
            } else if (customButtonGetPhoneNum.hasFocus()) {
                return true;
            } else if (customButtonPay.hasFocus()) {
                customButtonPay.setSelected(false);
                digitsEditText_sure_code.setFocusable(true);
                digitsEditText_sure_code.requestFocus();
                return true;
            } else if (customkeyboard1.isShown()) {
                return KeypadWindowTool.onKeyup();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customkeyboard.isShown()) {
                return KeypadWindowTool.onKeyup();
            } else {
                if (customButton_sure.hasFocus()) {
                    customButton_sure.setSelected(false);
                    digitsEditTvPayPassword.setFocusable(true);
                    digitsEditTvPayPassword.requestFocus();
                    return true;
                } else if (customButton_psw.hasFocus()) {
                    customButton_psw.setSelected(false);
                    digitsEditTvPayPassword.setFocusable(true);
                    digitsEditTvPayPassword.requestFocus();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isResetPwdDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (digitsEditTvPayPhoneNum.hasFocus()) {
                if (customkeyboard1.isShown()) {
                    // The keypad key with id one gets focus and selection so keypad navigation
                    // starts from it.
                    resetPwdDialog.findViewById(R.id.one).setSelected(true);
                    resetPwdDialog.findViewById(R.id.one).setFocusable(true);
                    resetPwdDialog.findViewById(R.id.one).requestFocus();
                    return true;
                } else if ((digitsEditTvPayPhoneNum.getSelectionEnd() >= digitsEditTvPayPhoneNum
                    .getText().toString().length() && customButtonGetPhoneNum.textView3.getText()
                    .equals("重新获取")) || customButtonGetPhoneNum.textView3.getText().equals("发送验证码")) {
                    Log.e("YYL", "KEYCODE_DPAD_RIGHT--->  customButtonGetPhoneNum.image3");
                    digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
                    digitsEditTvPayPhoneNum.setFocusable(false);
                    digitsEditTvPayPhoneNum.setSelected(false);
                    customButtonGetPhoneNum.setFocusable(true);
                    customButtonGetPhoneNum.requestFocus();
                    customButtonGetPhoneNum.setSelected(true);
                    return true;
                } else {
                    digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
                    digitsEditTvPayPhoneNum.setFocusable(false);
                    digitsEditTvPayPhoneNum.setSelected(false);
                    return true;
                }
            } else if (customButtonGetPhoneNum.hasFocus()) {
                return true;
            } else if (customButtonPay.hasFocus()) {
                return true;
            } else if (digitsEditTvPayVerifyNum.hasFocus()) {
                if (customkeyboard1.isShown()) {
                    resetPwdDialog.findViewById(R.id.one).setSelected(true);
                    resetPwdDialog.findViewById(R.id.one).setFocusable(true);
                    resetPwdDialog.findViewById(R.id.one).requestFocus();
                    return true;
                }
            } else if (digitsEditText_code.hasFocus()) {
                if (customkeyboard1.isShown()) {
                    resetPwdDialog.findViewById(R.id.one).setSelected(true);
                    resetPwdDialog.findViewById(R.id.one).setFocusable(true);
                    resetPwdDialog.findViewById(R.id.one).requestFocus();
                    return true;
                }
            } else if (digitsEditText_sure_code.hasFocus()) {
                if (customkeyboard1.isShown()) {
                    resetPwdDialog.findViewById(R.id.one).setSelected(true);
                    resetPwdDialog.findViewById(R.id.one).setFocusable(true);
                    resetPwdDialog.findViewById(R.id.one).requestFocus();
                    return true;
                }
            } else if (customkeyboard1.isShown()) {
                return KeypadWindowTool.onKeyright();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customkeyboard.isShown()) {
                return KeypadWindowTool.onKeyright();
            } else {
                if (customButton_sure.hasFocus()) {
                    customButton_sure.setSelected(false);
                    customButton_psw.setSelected(true);
                    customButton_psw.setFocusable(true);
                    customButton_psw.requestFocus();
                    return true;
                } else if (digitsEditTvPayPassword.hasFocus()) {
                    if (customkeyboard.isShown()) {
                        dialog_psw.findViewById(R.id.one).setFocusable(true);
                        dialog_psw.findViewById(R.id.one).requestFocus();
                        return true;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isResetPwdDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customButtonGetPhoneNum.hasFocus()) {
                customButtonGetPhoneNum.setSelected(false);
                digitsEditTvPayPhoneNum.setFocusable(true);
                digitsEditTvPayPhoneNum.requestFocus();
                return true;
            } else if (customButtonPay.hasFocus()) {
                return true;
            } else if (customkeyboard1.isShown()) {
                return KeypadWindowTool.onKeyleft();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isDialog
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customkeyboard.isShown()) {
                return KeypadWindowTool.onKeyleft();
            } else {
                if (customButton_psw.hasFocus()) {
                    customButton_psw.setSelected(false);
                    customButton_sure.setSelected(true);
                    customButton_sure.setFocusable(true);
                    customButton_sure.requestFocus();
                    return true;
                }
            }
        }

        // Keys not handled above return false, so the dialog processes them as usual.
        return false;
    }
}
