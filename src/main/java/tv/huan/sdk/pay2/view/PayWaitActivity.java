/*
 * Shows a waiting step before a Huan payment. It reads the order from the launching intent and may
 * first show a one-time notice dialog. It then asks the server to initialise payment for that
 * order on a background thread. initData runs off the main thread and reports only through
 * handler, whose cases dismiss the progress dialog and start the next screen: pay, recharge, order
 * completed or failure. The worker thread writes initHuanPayResult and errorInfo before sending
 * each message, and the handler reads them afterwards.
 */
package tv.huan.sdk.pay2.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class PayWaitActivity extends UserActionBaseActivity {
    private static final String TAG = "PayWaitActivity";
    private Dialog dialog;
    private CheckBox checkBox;
    private InitHuanPayResult initHuanPayResult;
    private InitPayResult mInitPayResult;
    private String orderNo;
    private String huanID;
    private String parameter;
    /**
     * Message codes sent to handler; each must stay distinct from the others and from
     * CUSTOM_BUTTON_DIALOG_I_SEE, since handleMessage switches on all of them.
     */
    private final int NETWORK_ERROR = 16;
    private final int INIT_HUANPAY_FAIL = 15;
    private final int HUAN_AMOUNT_BIG = 14;
    private final int HUAN_AMOUNT_SMALL = 13;
    /**
     * Shared by the notice button's tag and the handler case that dismisses the notice and starts
     * initData.
     */
    public  final static int CUSTOM_BUTTON_DIALOG_I_SEE = 1006;
    private final int SHOW_WAIT_DIALOG = 12;
    private MyProgressDialog waitDialog;
    private final int ORDERCOMPLETED_SUCCESS = 8;
    /**
     * Text for the fail or completed screens; initData sets it before it sends the matching
     * message.
     */
    protected String errorInfo;
    private CustomButton customButtonISee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huan_pay_wait);
        HuanPay2Application.exitPayActivityList.add(PayWaitActivity.this);
        // The intent must carry an InitPayResult parcel under this key. Its orderNo feeds the
        // server request, and the whole object is forwarded to the next screen.
        mInitPayResult = getIntent().getParcelableExtra("InitPayResult");
        orderNo = mInitPayResult.orderNo;
        huanID = getIntent().getStringExtra("huanID");
        tv.huan.sdk.pay2.Log.e("YYL------------->", "11111111111111111111111111111111");
        showFirstDialog();
    }

    private void showFirstDialog() {
        // With the default false, the notice appears on every visit until the user confirms it
        // once with the checkbox ticked.
        boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownHuan", false);
        if(isShownDialog) {
            // The server call in initData blocks, so it runs on a new thread and reports back
            // through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }).start();
        } else {
            HuanPay2Application.appContext=PayWaitActivity.this;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
            dialog.setContentView(R.layout.show_first_huan_dialog);
            Window win = dialog.getWindow();
            win.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Assigning flags replaces any existing window flags with keep-screen-on alone, so
            // dim-behind is added afterwards with addFlags rather than in this assignment.
            lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.alpha = 0.95f;
            win.setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
            checkBox = (CheckBox) win.findViewById(R.id.checkBox);
            LinearLayout linearLayoutCustomButtonISee= (LinearLayout) win.findViewById(R.id.button);
            // The button is given this activity's handler, and its tag below matches the
            // CUSTOM_BUTTON_DIALOG_I_SEE case there.
            customButtonISee=new CustomButton(PayWaitActivity.this, handler, "我知道了", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
            customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
            linearLayoutCustomButtonISee.addView(customButtonISee);
            // The button starts selected and focused, and the key listener below moves focus
            // between it and the checkbox.
            customButtonISee.setSelected(true);
            customButtonISee.setFocusable(true);
            customButtonISee.requestFocus();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    tv.huan.sdk.pay2.Log.e(TAG, "Dialog onKey");
                    // Back on key-down closes both the dialog and the activity without calling the
                    // server; the matching key-up falls through and returns false.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.cancel();
                        PayWaitActivity.this.finish();
                        tv.huan.sdk.pay2.Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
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
                    // Returning false leaves any other key to the dialog's default handling.
                    return false;
                }

            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Runs on a worker thread. It first posts SHOW_WAIT_DIALOG so the spinner is shown on the main
     * thread, then makes the blocking request with the body orderNo=<order number>; for order A1
     * that is orderNo=A1.
     */
    private void initData() {
        handler.sendEmptyMessage(SHOW_WAIT_DIALOG);
        ConnectFactory connectFactory = ConnectFactory.getInstance();
        this.parameter = "orderNo=" + orderNo;
        initHuanPayResult = connectFactory.initHuanPay(parameter);
        // Stored in the application before the null check, so a failed request also overwrites any
        // earlier result there with null.
        HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
        // A null result is treated as a network failure and shown with the local network_error
        // text.
        if (null == initHuanPayResult) {
            errorInfo = getString(R.string.network_error);
            handler.sendEmptyMessage(NETWORK_ERROR);

        } else {
            // The server's text is kept for the handler; the orderCompleted branch below replaces
            // it with a fixed message.
            errorInfo = initHuanPayResult.errorInfo;
            if (initHuanPayResult.isSuccess) {
                // An empty rechargeHuanAmount leads to the pay screen (HUAN_AMOUNT_BIG). Any other
                // value, including null, leads to the recharge screen.
                if ("".equals(initHuanPayResult.rechargeHuanAmount)) {
                    handler.sendEmptyMessage(HUAN_AMOUNT_BIG);
                } else {
                    handler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
                }
            } else if( "orderCompleted".equals(initHuanPayResult.respResult)) {
                errorInfo = "订单已经支付";
                handler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
            } else {
                handler.sendEmptyMessage(INIT_HUANPAY_FAIL);
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so messages are handled
     * on the main looper. Any exception thrown in a case is caught and printed, so it does not
     * leave handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HUAN_AMOUNT_BIG:
                        Log.e("devtrace", "HUAN_AMOUNT_BIG==============");
                        // Each result case dismisses the spinner first; this activity is not
                        // finished here.
                        dismissWaitDialog();
                        Intent huanPayTimelyActivity = new Intent(PayWaitActivity.this, HuanPayTimelyActivity.class);
                        // The next screen gets both result objects and the huanID that came with
                        // this activity's intent.
                        huanPayTimelyActivity.putExtra("InitPayResult", mInitPayResult);
                        huanPayTimelyActivity.putExtra("InitHuanPayResult", initHuanPayResult);
                        huanPayTimelyActivity.putExtra("huanID", huanID);
                        PayWaitActivity.this.startActivity(huanPayTimelyActivity);
                        break;
                    case HUAN_AMOUNT_SMALL:
                        Log.e("devtrace", "HUAN_AMOUNT_SMALL==============");
                        dismissWaitDialog();
                        Intent huanRechargeTimelyActivity = new Intent(PayWaitActivity.this, HuanRechargeTimelyActivity.class);
                        huanRechargeTimelyActivity.putExtra("InitPayResult", mInitPayResult);
                        huanRechargeTimelyActivity.putExtra("InitHuanPayResult", initHuanPayResult);
                        huanRechargeTimelyActivity.putExtra("huanID",huanID);
                        PayWaitActivity.this.startActivity(huanRechargeTimelyActivity);
                        break;
                    case ORDERCOMPLETED_SUCCESS:
                        dismissWaitDialog();
                        initViewPayOrderCompleted(ORDERCOMPLETED_SUCCESS, errorInfo);
                        break;
                    case INIT_HUANPAY_FAIL:
                        dismissWaitDialog();
                        initViewPayFail(INIT_HUANPAY_FAIL, errorInfo);
                        break;
                    case NETWORK_ERROR:
                        dismissWaitDialog();
                        initViewPayFail(NETWORK_ERROR, errorInfo);
                        break;
                    case SHOW_WAIT_DIALOG:
                        showWaitDialog();
                        break;
                    // Runs on the main thread, so initData gets a new thread here as in
                    // showFirstDialog. The preference is written only when the box is ticked.
                    case CUSTOM_BUTTON_DIALOG_I_SEE://我知道了
                        dialog.dismiss();
                        if (checkBox.isChecked()) {
                            PreferenceUtils.writeLoginInfo("isShownHuan",true);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        }).start();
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
     * Both failure codes sent from this class pass canback=false; any other tag would pass true.
     * The value is sent as a string, not a boolean.
     */
    private void initViewPayFail(int tag, String info) throws RemoteException {
        tv.huan.sdk.pay2.Log.print("initViewPayFail");
        Intent intent = new Intent(this, PayFailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("from", "pay");
            switch (tag) {
            case NETWORK_ERROR:
                intent.putExtra("canback", "false");
                break;
            case INIT_HUANPAY_FAIL:
                intent.putExtra("canback", "false");
                break;
            default:
                intent.putExtra("canback", "true");
                break;
        }
        startActivity(intent);
    }
    private void showWaitDialog() {
        // Created lazily and reused until dismissWaitDialog drops it, after which a later
        // SHOW_WAIT_DIALOG builds a new one.
        if (waitDialog == null) {
            waitDialog = new MyProgressDialog(this);
            waitDialog.setIndeterminate(true);
        }
        waitDialog.show();

    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();

            }
        }
        // Cleared even when no dialog existed or was showing, so a second dismiss has no further
        // effect.
        waitDialog = null;
    }

    /**
     * This class passes only ORDERCOMPLETED_SUCCESS, which sends canback=false; other tags would
     * send true.
     */
    protected void initViewPayOrderCompleted(int tag, String info) {
        tv.huan.sdk.pay2.Log.print("initViewPaysuccess");
        Intent intent = new Intent(this, PaycomdSuccessActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("from", "pay");
            switch (tag) {
            case ORDERCOMPLETED_SUCCESS:
                intent.putExtra("canback", "false");
                break;
            default:
                intent.putExtra("canback", "true");
                break;
        }
        startActivity(intent);
    }
}
