/*
 * Runs the screen where a user sets a six-digit payment password tied to a mobile number, picks a
 * small-payment limit and confirms with an SMS code. onCreate reads the account data from the
 * Intent, builds the form in initView and may show a one-time tip dialog. Every button press,
 * countdown tick and server outcome then goes as a message through the single handler. Worker
 * threads request the SMS code and submit the signed password request in initDatas; they share
 * errorInfo with the handler and report back only through messages. D-pad keys drive a fixed focus
 * chain across the fields and an on-screen keypad.
 */
package tv.huan.sdk.pay2.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.KeypadTool;
import tv.huan.sdk.pay2.been.MobileVerifyCodeResult;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.SetPassword;
import tv.huan.sdk.pay2.been.SetPayPasswordResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.DeviceInfo;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * @类 名称 ：SetpwdActivity 
 * @描 述 ：  设置密码界面
 */
public class SetpwdActivity extends UserActionBaseActivity implements
		CompoundButton.OnCheckedChangeListener, DialogInterface.OnKeyListener, View.OnFocusChangeListener{
	private static final String TAG = "SetpwdActivity";
	
	/**
	 * Filled from the launching Intent; its giveHuanAmount drives the bonus line, and on success
	 * it is marked isNewAccount "false" and handed on to SetpwdSuccessActivity.
	 */
	private InitPayResult mInitPayResult;// 用于回传信息的实体类
    private CheckBox setting_cb1,setting_cb2,setting_cb3,setting_cb4;
    private TextView setting_cb1_text,setting_cb2_text,setting_cb3_text,setting_cb4_text;
    private TextView setpwd_act;
    /**
     * Small-payment limit sent as smallPay: 5, 10, 20 or 50 for the four checkboxes and 0 after
     * any box is unticked; initView ticks the first box, so it starts at 5.
     */
    private int smallPay;
    private static final int CUSTOM_BUTTON_PAY = 1010;//控件开始支付的回调
    
    private DeviceInfo mDeviceInfo;
    
    /**
     * Input fields in focus order: the two password entries, the phone number and the SMS code;
     * each opens the on-screen keypad on OK or Enter.
     */
    private DigitsEditText pwd1,pwd2,mobileNo,mobileNo_token;
    /**
     * Shared on-screen keypad panel; it is hidden on every up/down move between fields and, while
     * shown, receives the arrow keys the focus chain does not use.
     */
    public static RelativeLayout customkeyboard;
    private TextView alert,ver_code;
    private LinearLayout get_phone_verify,commit;
    private CustomButton customButtonGetPhoneNum,customButtonPay;//获取手机验证码  确定(支付)
    /**
     * Message codes handled by handler; they must stay distinct from each other and from the
     * 1006–1010 button tags, since all share one switch on msg.what.
     */
    private final int GET_VERIFY_NUM_PHONE_NUM_NULL = 20;//输入手机号为空  
    private final int BUTTON_CHANGE = 12; // 按钮上的倒计时改变
    private final int BUTTON_AGAIN = 11; // 按钮字改为重新获取
    private final int ERROR_INFO = 16;// 返回错误信息
    private final int GET_PHONE_MASK_NUM_FAIL = 13;// 返回错误信息
    private final int SETPSW_SUCCESS = 14;//密码设置成功
    /**
     * Placed straight into the request; when it comes out empty or null after parsing, initDatas
     * sends the device huanID as accountID instead.
     */
    private String validateType;
    private String accountID;//登陆成功的唯一标识
    protected String mobileNoString;
    protected String privateKey;
    protected String publicKey;
    private String getVerifyNumParameterString;
 	/**
 	 * Written by worker threads just before they send ERROR_INFO or GET_PHONE_MASK_NUM_FAIL, and
 	 * read by the handler to show the toast.
 	 */
 	private String errorInfo;
 	private String huanID;
    public static final int CUSTOM_BUTTON_DIALOG_I_SEE = 1006;// 控件我知道了的回调
    public static final int CUSTOM_BUTTON_DIALOG_I_SEE_ali = 1007;// 控件的回调
    private static final int CUSTOM_BUTTON_GET_PHONE_NUM = 1009;// 获取手机验证码的回调
	/**
	 * dialog, checkBox and customButtonISee belong to whichever tip dialog was built; the handler
	 * and onKey(DialogInterface, ...) use them, so they only hold values after one of the
	 * show*FirstDialog methods has created that dialog.
	 */
	private Dialog dialog;
	private CheckBox checkBox;
	private CustomButton customButtonISee;
	private CustomButton customButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpwd_update);
		
		HuanPay2Application.activeActivityList.add(this);
		HuanPay2Application.exitPayActivityList.add(this);
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		// The InitPayResult extra is required: it is read just below without a null check.
		mInitPayResult = getIntent().getParcelableExtra("InitPayResult");
		validateType = getIntent().getStringExtra("validateType");
		accountID = getIntent().getStringExtra("accountID");
		huanID = getIntent().getStringExtra("huanID");
		
		setpwd_act = (TextView) findViewById(R.id.setpwd_act);
		
		// Only an empty or negative giveHuanAmount hides the bonus line; text that fails to parse
		// leaves the temp at 0 and the line is still shown. For example "-5" hides it and "20"
		// shows the set_act string filled with "20".
		int giveHuanAmountTemp =0;
		try {
			giveHuanAmountTemp = Integer.valueOf(mInitPayResult.giveHuanAmount);
		} catch (Exception e) {
			
		}
		if (TextUtils.isEmpty(mInitPayResult.giveHuanAmount)||giveHuanAmountTemp < 0) {
			setpwd_act.setVisibility(View.GONE);
		}else
		{ 
			setpwd_act.setText(getResources().getString(R.string.set_act,mInitPayResult.giveHuanAmount));			
		}
		// initView wires the form before any dialog is built; the flag then chooses which tip
		// dialog to offer, and each one appears only while its preference flag is unset.
		initView();
		if(HuanPay2Application.isHuanPaySetPwd){
			showHuanFirstDialog();
		}else{
			showAlipayAKeyFirstDialog();
		}
	}
	
	
	/**
	 * Builds the tip dialog for this path unless the isShownHuan preference is already true; the
	 * flag is saved only when the user ticks checkBox before pressing the button, so otherwise the
	 * dialog returns on every visit.
	 */
	private void showHuanFirstDialog() {

		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownHuan",
				false);
		if (!isShownDialog) {
			HuanPay2Application.appContext = SetpwdActivity.this;
			// 创建自定义样式dialog
			dialog = new Dialog(SetpwdActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

			dialog.setContentView(R.layout.show_first_huan_dialog);

			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();

			// Assigning flags replaces every existing window flag with FLAG_KEEP_SCREEN_ON;
			// dim-behind is added afterwards with addFlags so the assignment does not wipe it.
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.9f; // 这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．//
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();

			// checkBox is read by the handler to decide whether the isShownHuan flag gets saved.
			checkBox = (CheckBox) window.findViewById(R.id.checkBox);

			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window
					.findViewById(R.id.button);
			customButtonISee = new CustomButton(SetpwdActivity.this, handler, "我知道了",
					HuanPay2Application.button_width,
					HuanPay2Application.button_height, 30,
					HuanPay2Application.density);
			// This tag matches the handler case that dismisses this dialog and saves isShownHuan.
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);

			linearLayoutCustomButtonISee.addView(customButtonISee);
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();

			// Routes the dialog's keys to onKey(DialogInterface, ...), where Back closes the whole
			// activity and left/right move between the button and checkBox.
			dialog.setOnKeyListener(this);
		}
	}
	
	
	
	/**
	 * Same construction as showHuanFirstDialog but with its own layout and the isShownAlipay_aKey
	 * flag; the button tag CUSTOM_BUTTON_DIALOG_I_SEE_ali selects the matching handler case.
	 */
	private void showAlipayAKeyFirstDialog() {
		
		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownAlipay_aKey", false);
		if(!isShownDialog){
			HuanPay2Application.appContext = SetpwdActivity.this;
			// 创建自定义样式dialog
			dialog = new Dialog(SetpwdActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

			dialog.setContentView(R.layout.show_first_alipay_akey_dialog);

			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();

			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.9f; // 这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．//
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();

			checkBox = (CheckBox) window.findViewById(R.id.checkBox);
			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window
					.findViewById(R.id.button);
			customButtonISee = new CustomButton(SetpwdActivity.this,
					handler, "我知道了", HuanPay2Application.button_width,
					HuanPay2Application.button_height, 30,
					HuanPay2Application.density);
			customButtonISee
					.setTag(CUSTOM_BUTTON_DIALOG_I_SEE_ali);

			linearLayoutCustomButtonISee.addView(customButtonISee);
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();

			dialog.setOnKeyListener(this);
		}
	}
	
	/**
	 * Finds the form views, creates the two CustomButtons and attaches key and text listeners;
	 * handler cases use these fields without null checks, so this must run before any message
	 * arrives.
	 */
	private void initView() {
		setting_cb1 = (CheckBox) findViewById(R.id.setting_cb1);
		setting_cb1_text = (TextView) findViewById(R.id.setting_cb1_text);
		setting_cb2 = (CheckBox) findViewById(R.id.setting_cb2);
		setting_cb2_text = (TextView) findViewById(R.id.setting_cb2_text);
		setting_cb3 = (CheckBox) findViewById(R.id.setting_cb3);
		setting_cb3_text = (TextView) findViewById(R.id.setting_cb3_text);
		setting_cb4 = (CheckBox) findViewById(R.id.setting_cb4);
		setting_cb4_text = (TextView) findViewById(R.id.setting_cb4_text);
		
		// Listeners are attached before setChecked(true) below, so that call runs onCheckedChanged
		// and sets smallPay to 5 with the first label in red.
		setting_cb1.setOnCheckedChangeListener(this);
		setting_cb2.setOnCheckedChangeListener(this);
		setting_cb3.setOnCheckedChangeListener(this);
		setting_cb4.setOnCheckedChangeListener(this);
		
		setting_cb1.setChecked(true); 
		// onFocusChange ticks whichever box gains or loses focus, so moving the cursor over the
		// boxes is enough to choose a limit.
		setting_cb1.setOnFocusChangeListener(this);
		setting_cb2.setOnFocusChangeListener(this);
		setting_cb3.setOnFocusChangeListener(this);
		setting_cb4.setOnFocusChangeListener(this);
		setting_cb1.setFocusable(true);
		// Focus is requested for setting_cb1 and then for pwd1; the later request wins, so the
		// form opens on the first password field.
		setting_cb1.requestFocus();
		pwd1 = (DigitsEditText) findViewById(R.id.setpwd_pwd1);
		pwd1.setSelected(true);
		pwd1.setFocusable(true);
		pwd1.requestFocus();
		pwd2 = (DigitsEditText) findViewById(R.id.setpwd_pwd2);
		mobileNo = (DigitsEditText) findViewById(R.id.mobileNo);
		mobileNo_token = (DigitsEditText) findViewById(R.id.mobileNo_token);
		
		alert = (TextView) findViewById(R.id.setpwd_aletr);
		customkeyboard = (RelativeLayout) findViewById(R.id.customkeyboard1);
		get_phone_verify = (LinearLayout) findViewById(R.id.button_get_phone_verify_num);
		commit = (LinearLayout) findViewById(R.id.confirm);
		
		// Send-code button at a fixed 135×35 size; its tag routes presses to
		// CUSTOM_BUTTON_GET_PHONE_NUM, and its textView3 later shows the countdown.
		customButtonGetPhoneNum = new CustomButton(SetpwdActivity.this, handler,
				"发送验证码", 135, 35, 20, HuanPay2Application.density);
		customButtonGetPhoneNum.setTag(CUSTOM_BUTTON_GET_PHONE_NUM);
		get_phone_verify.addView(customButtonGetPhoneNum);
		// Confirm button, 3 units shorter than the shared button height; its tag routes presses to
		// CUSTOM_BUTTON_PAY.
		customButtonPay = new CustomButton(SetpwdActivity.this, handler,
				"确定",HuanPay2Application.button_width, HuanPay2Application.button_height - 3,
				30, HuanPay2Application.density);
		customButtonPay.setTag(CUSTOM_BUTTON_PAY);
		commit.addView(customButtonPay);

		
		// The four fields get the same key listener, differing only in the field given to
		// KeypadTool and the true/false flag; other keys return false and are left to the normal
		// key handling.
		pwd1.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false ;
				// Both OK (DPAD_CENTER) and Enter open the on-screen keypad.
				// Password fields pass true to initKeyPad and the phone fields pass false.
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER||event.getKeyCode()== KeyEvent.KEYCODE_DPAD_CENTER){
					KeypadTool.initKeyPad(SetpwdActivity.this,pwd1, customkeyboard, true);
					customkeyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					consumed = true;
				}
				return consumed;
			}
			
			
		});
		
pwd2.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false ;
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER||event.getKeyCode()== KeyEvent.KEYCODE_DPAD_CENTER){
					KeypadTool.initKeyPad(SetpwdActivity.this,pwd2, customkeyboard, true);
					customkeyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					consumed = true;
				}
				return consumed;
			}
			
			
		});
		
     mobileNo.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false ; 
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER||event.getKeyCode()== KeyEvent.KEYCODE_DPAD_CENTER){
					KeypadTool.initKeyPad(SetpwdActivity.this,mobileNo, customkeyboard, false);
					customkeyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					consumed = true;
				}
				return consumed;
			}
			
			
		});     
mobileNo_token.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false ; 
				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER||event.getKeyCode()== KeyEvent.KEYCODE_DPAD_CENTER){  
					KeypadTool.initKeyPad(SetpwdActivity.this,mobileNo_token, customkeyboard, false);
					customkeyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					consumed = true;
				}
				return consumed;
			}
			
			
		});     	
		
		// All four watchers write the one shared alert view, so the message shown is decided by
		// whichever field was edited last.
		pwd1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 检查密码是否为6位
				if(s.toString().equals(pwd2.getText().toString()))
				{
					
					alert.setText("");
				}
				// This length check runs after the match check and always writes alert, so the
				// text shown depends only on whether pwd1 has exactly 6 characters.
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
		
		pwd2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 6) {

					alert.setText(getString(R.string.pwd_length_error_sure));
					
				} else {
					alert.setText("");
					
				}
			
				// This match check runs after the length check and always writes alert, so it
				// alone decides the result: pwd1 "123456" with pwd2 "123" shows the mismatch text,
				// and equal values clear it even when shorter than 6.
				if(s.toString().equals(pwd1.getText().toString()))
				{
					
					alert.setText("");
					
				}else
				{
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
		
		mobileNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// Empty text gets its own message; any length other than 11, such as 10 digits,
				// shows phone_length.
				if("".equals(s.toString())){

					alert.setText("手机号不能为空");
				} else {
					if (s.length() != 11) 
					{
						alert.setText(getString(R.string.phone_length));
						
					}else
					{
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
		mobileNo_token.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// Only emptiness is checked for the code, both here and when the form is
				// submitted.
				if("".equals(s.toString())){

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
	 * Built on the UI thread in CUSTOM_BUTTON_PAY and read by the worker thread started right
	 * after it.
	 */
	protected String payParameter;
	
	/**
	 * Single dispatch point for button presses (cases named after the 1006–1010 tags), countdown
	 * ticks and worker results; it is created with the activity on its thread, so worker threads
	 * reach the UI only by sending messages here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CUSTOM_BUTTON_DIALOG_I_SEE:
				// Dismisses the tip; the flag is saved only if the box is ticked, so leaving it
				// unticked lets the dialog show again next time.
				dialog.dismiss();
				if(checkBox.isChecked()){
					PreferenceUtils.writeLoginInfo("isShownHuan", true);
				}
				break;
				
			case CUSTOM_BUTTON_DIALOG_I_SEE_ali:
				dialog.dismiss();
				//判断 CheckBox 的状态
				if(checkBox.isChecked()){
					PreferenceUtils.writeLoginInfo("isShownAlipay_aKey", true);
				}
				
				break;
			case CUSTOM_BUTTON_GET_PHONE_NUM:

				// Validation follows the mobileNo watcher: empty posts
				// GET_VERIFY_NUM_PHONE_NUM_NULL back to this handler, any length other than 11
				// shows a toast, and only an 11-character number starts the two threads.
				mobileNoString = mobileNo.getText().toString();
				// 如果输入手机号为空则提示"请输入手机号码！"
				if (mobileNoString.equals("")) {
					handler.sendEmptyMessage(GET_VERIFY_NUM_PHONE_NUM_NULL);
				}else if(mobileNoString.length() != 11
						){
					showToast("请输入十一位手机号码！");
				}
				 else {
					 // Focus moves to the code field and the send button is made unfocusable,
					 // which together with the text check in onKeyDown keeps it from being pressed
					 // again during the countdown.
					 mobileNo.setBackgroundResource(R.drawable.edittext_selecter);
						customButtonGetPhoneNum.setSelected(false);
						customButtonGetPhoneNum.setFocusable(false);
						mobileNo_token.setFocusable(true);
						mobileNo_token.requestFocus();
					Log.v("","点击按钮实现获取手机验证码！");
					// 开启线程改变按钮显示
					final Thread buttonDisplayThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends 61 ticks, "60秒" down to "0秒", one second apart, then
							// BUTTON_AGAIN; onKeyDown lets Right reach the button only when its
							// text is "重新获取" or "发送验证码", so the button stays out of reach during
							// the count.
							int sixty_s = 60;
							while (sixty_s >= 0) {
								Message msg = new Message();
								msg.what = BUTTON_CHANGE;
								msg.obj = sixty_s + "秒";
								handler.sendMessage(msg);
								sixty_s--;
								try {
									// 每秒倒计时一次
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message msg = new Message();
							msg.what = BUTTON_AGAIN;
							handler.sendMessage(msg);
						}
					});
					buttonDisplayThread.start();
					//开启线程获取验证码
					final Thread getVerifyNumThread = new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectFactory getVerifyNumConnectFactory = ConnectFactory.getInstance();
							// The number goes into the request as typed, after the 11-character
							// check above.
							getVerifyNumParameterString = "mobileNo=" + mobileNoString;
							//注意 : mobileNoString:用户输入的手机号。
							MobileVerifyCodeResult verifyNumResult = getVerifyNumConnectFactory
									.mobileVerifyCode(getVerifyNumParameterString);
							if (verifyNumResult == null) {
								Log.i(TAG,"获取验证码信息为NULL");
								errorInfo = getString(R.string.network_error);
								handler.sendEmptyMessage(ERROR_INFO);
							} else {
								Log.i(TAG,"验证码  respResult:"+verifyNumResult.respResult);
								Log.i(TAG,"验证码  errorInfo:"+verifyNumResult.errorInfo);
								Log.i(TAG,"验证码  isSuccess:"+verifyNumResult.isSuccess);
								// respResult is compared with the exact text "success"; any other
								// value shows the server's errorInfo.
								if(!(verifyNumResult.respResult.equals("success")) ){
									errorInfo = verifyNumResult.errorInfo;
									handler.sendEmptyMessage(GET_PHONE_MASK_NUM_FAIL);
								}
							}							
						}
					});
					getVerifyNumThread.start();
				}
				break;
						
			case BUTTON_CHANGE:
				// Runs on the UI thread, so the countdown thread changes the button text only
				// through this message.
				customButtonGetPhoneNum.textView3.setText(msg.obj.toString());
				break;

			case BUTTON_AGAIN:
				// Restores a text that onKeyDown recognises, making the button reachable with
				// Right again.
				customButtonGetPhoneNum.textView3.setText("重新获取");
				break;
				
			 case GET_VERIFY_NUM_PHONE_NUM_NULL:
					showToast("请输入手机号码！");
					break; 
			 
			 case GET_PHONE_MASK_NUM_FAIL:
					showToast(errorInfo);
					break;
				
			 case ERROR_INFO:
					showToast(errorInfo);
					break;

			 case SETPSW_SUCCESS:
					// Marks the account as no longer new both in the result passed on and in the
					// application-wide copy, then hands the confirmed password and huanID to
					// SetpwdSuccessActivity.
					Intent intent = new Intent(SetpwdActivity.this, SetpwdSuccessActivity.class);
					mInitPayResult.isNewAccount = "false";
					HuanPay2Application.isNewAccount = "false";
					HuanPay2Application.mInitPayResult = mInitPayResult;
					intent.putExtra("InitPayResult", mInitPayResult);
					intent.putExtra("pwd", pwd2.getText().toString());
					intent.putExtra("huanID", huanID);
					startActivity(intent);
					break;
					
			    case CUSTOM_BUTTON_PAY :
			    	
					   // Checks run in a fixed order and the first failure writes alert and
					   // returns, which also skips super.handleMessage: empty passwords, lengths
					   // other than 6, mismatch, phone length other than 11, then an empty code.
					   if("".equals(pwd1.getText().toString())){
						   alert.setText("密码不能为空");
						   return;
					   }else if("".equals(pwd2.getText().toString()))
					   {
						   alert.setText("密码不能为空");
						   return;

					   }else if( pwd1.getText().toString().length() != 6)
					   {
						   alert.setText(getString(R.string.pwd_length_error)); 
						   return;

					   }else if( pwd2.getText().toString().length() != 6)
					   {
						   alert.setText(getString(R.string.pwd_length_error_sure)); 
						   return;

					   }else if(!pwd1.getText().toString().equals(pwd2.getText().toString()))
					   {
						   alert.setText("两次输入密码不一致"); 
						   return;

					   }else if(mobileNo.getText().toString().length() != 11)
					   {
						   alert.setText(getString(R.string.phone_length)); 
						   return;

					   }else if("".equals(mobileNo_token.getText().toString()))
					   {
						   alert.setText("验证码不能为空"); 
						   return;

					   }
					   
					   
					   // The request string carries the smallPay limit set by the checkboxes (0
					   // when none is ticked). The validation chain above returns
					   // early, so this point is reached only with two equal 6-digit passwords, an
					   // 11-character phone number and a non-empty code.
					   payParameter = "validateType="+validateType
							     +"&accountID="+accountID
							     +"&huanPWD="+pwd2.getText().toString()
							     +"&mobileNo="+mobileNo.getText().toString()
							     +"&mobileMask="+mobileNo_token.getText().toString()
								+"&smallPay="+smallPay
							     ;
					        // The regex stops at the next '&', so only the huanPWD value is masked
					        // before logging and the other fields stay readable.
					        Log.e(TAG, "payParameter:"+payParameter.replaceAll("huanPWD=[^&]*", "huanPWD=******"));
					        
					        // The network request runs off the UI thread; initDatas reports back
					        // through this handler.
					        new Thread(new Runnable() {
								public void run() {
									initDatas(payParameter);
								}
							}).start();
					        
					        
					        break;
			 }
			super.handleMessage(msg);
		}
	};

	/**
	 * Both are written only inside initDatas on the worker thread.
	 */
	private SetPassword setPayPassword;
	private SetPayPasswordResult setPayPasswordResult;

	/**
	 * Runs on a worker thread. The outcome reaches the UI only as SETPSW_SUCCESS or ERROR_INFO,
	 * with errorInfo set before the message is sent.
	 */
	private void initDatas(String payParameter) {

		// The plain key=value string is parsed into a SetPassword; an empty or null validateType
		// makes the device's huanID the accountID.
		setPayPassword = HuanPayTools.parseSetPayPassword(payParameter);
		if ("".equals(setPayPassword.validateType)
				|| setPayPassword.validateType == null) {
			mDeviceInfo = DeviceInfo.getInstance(this);
			setPayPassword.accountID = mDeviceInfo.huanID;
		}
		StringBuffer parameter = null;
		try {
			// Signing fills setPayPassword.sign, which is read when the string is built below, so
			// it must come first; every value, the sign included, is URL-encoded as UTF-8 and
			// joined in a fixed field order.
			SignFactory.getInstance().signSetPassword(setPayPassword);

			parameter = new StringBuffer();

			parameter.append("validateType="
					+ urlEncoder(setPayPassword.validateType));
			parameter
					.append("&accountID=" + urlEncoder(setPayPassword.accountID));
			parameter.append("&huanPWD=" + urlEncoder(setPayPassword.huanPWD));
			parameter.append("&mobileNo=" + urlEncoder(setPayPassword.mobileNo));
			parameter.append("&smallPay=" + urlEncoder(setPayPassword.smallPay));
			parameter.append("&mobileMask=" + urlEncoder(setPayPassword.mobileMask));
			parameter.append("&sign=" + urlEncoder(setPayPassword.sign));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.print("initPay--->" + parameter.toString().replaceAll("huanPWD=[^&]*", "huanPWD=******"));

		setPayPasswordResult =ConnectFactory.getInstance().setPayPassword(parameter.toString());
		
		// Outcomes are checked in order: no response, a failed signature check, an existing
		// password ("pwdExist"), then the server's isSuccess flag; each failure puts its text in
		// errorInfo for the ERROR_INFO toast.
		if (setPayPasswordResult == null) {
			errorInfo = getString(R.string.network_error);
			handler.sendEmptyMessage(ERROR_INFO);
		} else {
			if (!setPayPasswordResult.signSuccess) {
				errorInfo = getString(R.string.confirm_sign_fail);
				handler.sendEmptyMessage(ERROR_INFO);
			}
			else if ("pwdExist".equals(setPayPasswordResult.respResult)) {
				errorInfo = "支付密码已经存在";
				handler.sendEmptyMessage(ERROR_INFO);
			} else {
				// errorInfo is taken from the response before isSuccess is checked, so a failure
				// shows the server's own text.
				errorInfo = setPayPasswordResult.errorInfo;
				if (setPayPasswordResult.isSuccess) {
					handler.sendEmptyMessage(SETPSW_SUCCESS);
				} else {
					handler.sendEmptyMessage(ERROR_INFO);
				}
			}
		}
	}
	
	/**
	 * Null becomes an empty value rather than the text "null", e.g. a missing smallPay gives
	 * "&smallPay="; UTF-8 is a standard Java charset, so the declared exception is not expected.
	 */
	private String urlEncoder(String str) throws UnsupportedEncodingException {
		return str == null ? "" : URLEncoder.encode(str, "UTF-8");
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * CheckBox 回调
	 */
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps at most one box ticked: unticking the others calls back here with isChecked false,
        // which resets smallPay to 0 and blackens that label, so the switch below must come last.
        // E.g. ticking the third box while the first is ticked: the first's callback sets 0, then
        // the switch sets 20 and turns the third label red.
        if (isChecked) {
        	setting_cb1.setChecked(false);
        	setting_cb2.setChecked(false);
        	setting_cb3.setChecked(false);
        	setting_cb4.setChecked(false);
        	buttonView.setChecked(true);
            switch (buttonView.getId()) {
                case R.id.setting_cb1:
                	smallPay = 5;
                    setting_cb1_text.setTextColor(getResources().getColor(R.color.red));
        			setting_cb2_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb3_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb4_text.setTextColor(getResources().getColor(R.color.black));
                    break;

                case R.id.setting_cb2:
                	smallPay = 10;
                	setting_cb2_text.setTextColor(getResources().getColor(R.color.red));
        			setting_cb1_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb3_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb4_text.setTextColor(getResources().getColor(R.color.black));
                    break;

                case R.id.setting_cb3:
                	smallPay = 20;
                	setting_cb3_text.setTextColor(getResources().getColor(R.color.red));
        			setting_cb1_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb2_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb4_text.setTextColor(getResources().getColor(R.color.black));
                    break;
                    
                case R.id.setting_cb4:
                	smallPay = 50;
                	setting_cb4_text.setTextColor(getResources().getColor(R.color.red));
        			setting_cb1_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb2_text.setTextColor(getResources().getColor(R.color.black));
        			setting_cb3_text.setTextColor(getResources().getColor(R.color.black));
                    break;
                    
                    
                    

            }
        } 
        	else {
        	// Any untick, including those made while ticking another box, zeroes smallPay; if the
        	// user unticks the only ticked box, the request is sent with smallPay=0.
        	smallPay = 0;
           switch (buttonView.getId()) {
           
        case R.id.setting_cb1:
        	setting_cb1_text.setTextColor(getResources().getColor(R.color.black));
            break;

        case R.id.setting_cb2:
        	setting_cb2_text.setTextColor(getResources().getColor(R.color.black));
            break;

        case R.id.setting_cb3:
        	setting_cb3_text.setTextColor(getResources().getColor(R.color.black));
            break;
            
        case R.id.setting_cb4:
        	setting_cb4_text.setTextColor(getResources().getColor(R.color.black));
            break;
}
        }

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Arrow keys walk a fixed column: setting_cb1, pwd1, pwd2, mobileNo, mobileNo_token, the
		// confirm button; each move hides the keypad and resets the field it leaves to the normal
		// background. Other arrow presses go to KeypadTool while the keypad is shown, else to the
		// default handling.
		boolean  consumed = true;
		switch(keyCode)
		{
		// With the keypad open, Back goes to KeypadTool and its result is returned; otherwise it
		// falls through to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			if (customkeyboard.isShown()) {
				return KeypadTool.onKeyBack();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if(customButtonPay.hasFocus())
			{
				customButtonPay.setSelected(false);
				mobileNo_token.setFocusable(true);
				mobileNo_token.requestFocus();
				return consumed;
			}else if(mobileNo_token.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				mobileNo_token.setBackgroundResource(R.drawable.edittext_selecter);
				mobileNo.setFocusable(true);
				mobileNo.requestFocus();
				return consumed;
			}
			else if(mobileNo.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				mobileNo.setBackgroundResource(R.drawable.edittext_selecter);
				pwd2.setFocusable(true);
				pwd2.requestFocus();
				return consumed;
			}
			
			else if(pwd2.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				pwd2.setBackgroundResource(R.drawable.edittext_selecter);
				pwd1.setFocusable(true);
				pwd1.requestFocus();
				return consumed;
			}
			else if(pwd1.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				pwd1.setBackgroundResource(R.drawable.edittext_selecter);
				setting_cb1.setFocusable(true);
				setting_cb1.requestFocus();
				return consumed;
			}
			
			
			 else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeyup();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		      if(pwd1.hasFocus()){
					customkeyboard.setVisibility(View.GONE);
					pwd1.setBackgroundResource(R.drawable.edittext_selecter);
					pwd2.setFocusable(true);
					pwd2.requestFocus();
					return consumed;
			}else if(pwd2.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				pwd2.setBackgroundResource(R.drawable.edittext_selecter);
				mobileNo.setFocusable(true);
				mobileNo.requestFocus();
				return consumed;
			}
	      
			else if(mobileNo.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				mobileNo.setBackgroundResource(R.drawable.edittext_selecter);
				mobileNo_token.setFocusable(true);
				mobileNo_token.requestFocus();
				return consumed;
			}
			
			else if(mobileNo_token.hasFocus())
			{
				customkeyboard.setVisibility(View.GONE);
				mobileNo_token.setBackgroundResource(R.drawable.edittext_selecter);
				customButtonPay.setSelected(true);
				customButtonPay.setFocusable(true);
				customButtonPay.requestFocus();
				return consumed;
			}
			 else if (customButtonGetPhoneNum.hasFocus()) {
				 mobileNo.setFocusable(false);
				 customButtonGetPhoneNum.setSelected(false);
				 mobileNo_token.setFocusable(true);
				 mobileNo_token.requestFocus();
				 return consumed;
				}
			 else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeydown();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(customButtonGetPhoneNum.hasFocus())
			{
				customButtonGetPhoneNum.setSelected(false);
				mobileNo.setFocusable(true);
				mobileNo.requestFocus();
				return consumed;
			}
			else if (customButtonPay.hasFocus())
			{
						// Left on the confirm button is consumed, so focus stays put.
						return consumed;				
					} else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeyleft();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right from the phone field enters the keypad at key R.id.one when it is open;
			// otherwise it reaches the send-code button only when the countdown is not running,
			// and is consumed either way.
			if(mobileNo.hasFocus() )
			{
				if(customkeyboard.isShown()){
					findViewById(R.id.one).setSelected(true);
					findViewById(R.id.one).setFocusable(true);
					findViewById(R.id.one).requestFocus();
				}
				else 
			{
				if(customButtonGetPhoneNum.textView3.getText().equals("重新获取")||
				customButtonGetPhoneNum.textView3.getText().equals("发送验证码")){
				Log.e("DEV", "KEYCODE_DPAD_RIGHT--->  customButtonGetPhoneNum.image3");
				
				customButtonGetPhoneNum.setFocusable(true);
				customButtonGetPhoneNum.requestFocus();
				customButtonGetPhoneNum.setSelected(true);
			}
				
			}
				return consumed;
			}
			else if(customButtonGetPhoneNum.hasFocus() || customButtonPay.hasFocus())
			{
				return consumed;				
			}else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeyright();
				}
			}
			break;
		
			
		}
		 consumed = super.onKeyDown(keyCode, event);		
		return consumed;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back on key-down cancels the dialog and finishes the whole activity; right and left swap
		// focus between the button and checkBox, and any other key returns false to the dialog's
		// default handling.
		Log.e(TAG, "Dialog onKey");
		boolean  consumed = true;
	
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
			        event.getAction() == KeyEvent.ACTION_DOWN) { 
			    
			    dialog.cancel();
			    finish();
			    
			      Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
			} else if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_RIGHT){
				if(customButtonISee.hasFocus()){
					customButtonISee.setSelected(false);
					checkBox.setFocusable(true);
					checkBox.requestFocus();
				}else{
					consumed = false;
				}
			}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
				if(checkBox.hasFocus()){
					customButtonISee.setSelected(true);
					customButtonISee.setFocusable(true);
					customButtonISee.requestFocus();
				}else{
					consumed =false;
				}
			}else{
				consumed = false;
			}
		 return consumed;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	        // hasFocus is not read, so both gaining and losing focus tick the box involved and
	        // untick the other three; onCheckedChanged then sets smallPay to match.
	        switch (v.getId()) {
	            case R.id.setting_cb1:
	                    setting_cb1.setChecked(true);
	                	setting_cb2.setChecked(false);
	                	setting_cb3.setChecked(false);
	                	setting_cb4.setChecked(false);
	                break;
	            case R.id.setting_cb2:
	                    setting_cb1.setChecked(false);
	                	setting_cb2.setChecked(true);
	                	setting_cb3.setChecked(false);
	                	setting_cb4.setChecked(false);
	                break;
	                
	            case R.id.setting_cb3:
	                    setting_cb1.setChecked(false);
	                	setting_cb2.setChecked(false);
	                	setting_cb3.setChecked(true);
	                	setting_cb4.setChecked(false);
	                break;
	                
	            case R.id.setting_cb4:
	                    setting_cb1.setChecked(false);
	                	setting_cb2.setChecked(false);
	                	setting_cb3.setChecked(false);
	                	setting_cb4.setChecked(true);
	                break;	                

	        }
		
	}

}
