/*
 * Shows the second step of a phone recharge-card payment. It reads the order details from the
 * launching Intent and shows either the product name and price or the recharge and pay amounts,
 * depending on HuanPay2Application.payorRecharge. It then offers five card face values (10, 20,
 * 30, 50, 100) in a grid filled by PhoneTwoImageAdapter. Tapping a value that covers the amount
 * due forwards every received extra, plus the chosen cardAmount, to PhoneRechargeThreeActivity; a
 * value below the amount only raises a toast through mHandler. Start and stop of the "09-02" step
 * are reported to UserAcionManager, and onResume places the initial grid focus.
 */
package tv.huan.sdk.pay2.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class PhoneRechargeTwoActivity extends UserActionBaseActivity implements View.OnKeyListener{
    private static final String TAG = "PhoneRechargeTwoActivity";
    private TextView app_name_title,app_price_title,app_name,app_price,ver_code,select_card;
    private GridView gridView;
    /**
     * Grid position of the last accepted face value; onResume keeps it when it lies after the
     * smallest covering card.
     */
    private int selectIndex;
    /**
     * Amount due, parsed from the payAmount extra; every face-value check in the click handler,
     * onKey and the adapter compares against it.
     */
    private float amountFloat;
    /**
     * Extras read in initDatas and passed on unchanged to the next step; cardAmountStr is set only
     * by an accepted grid tap, and myToastStr holds the text the handler shows.
     */
    private String payOrderNoStr,payAmountStr,payUserInfoStr,orderNoStr,cardTypeStr,cardAmountStr,myToastStr,cardTypeNameStr;
    private final static int MY_TOAST = 2;
    private final static int ERROR = 4;
    /**
     * Static, so the value read in initDatas is shared by every instance of this activity, and a
     * newer instance overwrites it.
     */
    private static boolean isfrompay;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity; MY_TOAST
     * reads myToastStr when the message is handled, not when it is sent.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MY_TOAST:
                    showToast(myToastStr);
                    break;
                case ERROR:
                    Log.e(TAG, "出现错误信息");
                    break;
            }
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("手机充值卡支付2","-------->进入手机充值卡支付选择面值页面");
        setContentView(R.layout.phone_recharge_two);
        HuanPay2Application.exitPayActivityList.add(this);
        this.selectIndex=0;//默认选择第一个面值
        // initDatas must run before initView, which uses payAmountStr, cardTypeNameStr and
        // amountFloat for the labels and the adapter.
        initDatas();
        initView();
    }
    private void initDatas() {
        Log.i("手机充值卡支付2", "-------->初始化参数");
        payOrderNoStr=getIntent().getStringExtra("payOrderNo");
        payAmountStr= getIntent().getStringExtra("payAmount");
        payUserInfoStr=getIntent().getStringExtra("payUserInfo");
        orderNoStr=getIntent().getStringExtra("orderNo");
        cardTypeStr=getIntent().getStringExtra("cardType");
        cardTypeNameStr=getIntent().getStringExtra("cardTypeName");
        // A missing payAmount extra makes parseFloat throw NullPointerException, and a non-numeric
        // one throws NumberFormatException, so onCreate does not finish.
        amountFloat=Float.parseFloat(payAmountStr);
        isfrompay=getIntent().getBooleanExtra("isfrompay",false);
        Log.i("手机充值卡支付", "第二页面接收-->isfrompay：  "+isfrompay);
    }
    private void initView() {
        Log.i("手机充值卡支付2", "-------->初始化页面");
        app_name_title= (TextView) findViewById(R.id.textView_app_name_title_phone_card_pay_two);
        app_price_title= (TextView) findViewById(R.id.textView_app_price_title_card_pay_two);
        app_name=(TextView)findViewById(R.id.textView_app_name_phone_card_pay_two);
        app_price=(TextView)findViewById(R.id.textView_app_price_card_pay_two);
        ver_code= (TextView) findViewById(R.id.ver_code);
        select_card= (TextView) findViewById(R.id.select_card_phone_card_pay);
        gridView= (GridView) findViewById(R.id.phone_recharge_two_gridview);

        // The constant is compared first, so a null payorRecharge goes to the recharge branch
        // instead of throwing.
        if("pay".equals(HuanPay2Application.payorRecharge)){
            app_name_title.setText("商品名称： ");
            app_price_title.setText("应付金额： ");
            app_name.setText("" + HuanPay2Application.productName);
            app_price.setText(payAmountStr+"元");
        }else {
            app_name_title.setText("");
            app_price_title.setText("");
            app_name.setText(getResources().getString(R.string.recharge_amount,HuanPay2Application.rechargeAmount));
            app_price.setText(getResources().getString(R.string.pay_amount,payAmountStr));
        }
        ver_code.setText(HuanPay2Application.ver_code);
        select_card.setText(cardTypeNameStr);
        // The adapter gets the same amountFloat, so the cards it greys out are exactly the
        // positions the click handler rejects.
        PhoneTwoImageAdapter phoneTwoImageAdapter=new PhoneTwoImageAdapter(PhoneRechargeTwoActivity.this,amountFloat);
        gridView.setAdapter(phoneTwoImageAdapter);
        phoneTwoImageAdapter.notifyDataSetChanged();
        //为gridview 添加点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("手机充值卡支付2","-------->选择面值");
                // Each position maps to one face value, and a value below the amount due stops
                // here with a toast. For example, with 25.5 due, positions 0 and 1 (10 and 20)
                // toast and position 2 (30) goes on. Position 4 has its own message because 100 is
                // the largest card.
                if(position==0){
                    if(amountFloat>10){
                        myToastStr="请选择大于 "+amountFloat+"元 面值的充值卡";
                        mHandler.sendEmptyMessage(MY_TOAST);
                        return;
                    }
                    cardAmountStr="10";
                    selectIndex=0;
                }else if(position==1){

                    if(amountFloat>20){
                        myToastStr="请选择大于 "+amountFloat+"元 面值的充值卡";
                        mHandler.sendEmptyMessage(MY_TOAST);
                        return;
                    }
                    cardAmountStr="20";
                    selectIndex=1;
                }else if(position==2){
                    if(amountFloat>30){
                        myToastStr="请选择大于 "+amountFloat+"元 面值的充值卡";
                        mHandler.sendEmptyMessage(MY_TOAST);
                        return;
                    }
                    cardAmountStr="30";
                    selectIndex=2;
                }else if(position==3){
                    if(amountFloat>50){
                        myToastStr="请选择大于 "+amountFloat+"元 面值的充值卡";
                        mHandler.sendEmptyMessage(MY_TOAST);
                        return;
                    }
                    cardAmountStr="50";
                    selectIndex=3;
                }else if(position==4){
                    if(amountFloat>100){
                        myToastStr="十分抱歉！ "+amountFloat+"元 超越本渠道支付范围，请选择其他渠道支付。";
                        mHandler.sendEmptyMessage(MY_TOAST);
                        return;
                    }
                    cardAmountStr="100";
                    selectIndex=4;
                }

                // Logs the choice for step "09-02" with flag "1" before the next screen opens;
                // enterTime is inherited from UserActionBaseActivity.
                UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-02", "1", UserAcionManager.getFormatCurrentTime(enterTime), null, null);
                Intent intent=new Intent(PhoneRechargeTwoActivity.this,PhoneRechargeThreeActivity.class);
                intent.putExtra("payOrderNo",payOrderNoStr);
                intent.putExtra("payAmount",payAmountStr);
                intent.putExtra("payUserInfo",payUserInfoStr);
                intent.putExtra("orderNo", orderNoStr);
                intent.putExtra("cardType",cardTypeStr);
                intent.putExtra("cardAmount",cardAmountStr);
                intent.putExtra("cardTypeName",cardTypeNameStr);
                // isfrompay is forwarded so the next step receives the same flag this one was
                // given.
                intent.putExtra("isfrompay",isfrompay);
                Log.i("手机充值卡支付", "第二页面发送-->isfrompay：  "+isfrompay);
                startActivity(intent);
            }
        });
        gridView.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e(TAG, "onKey");
        // A left key on a cell whose left neighbour is too small returns true, which consumes the
        // event so focus cannot move onto a greyed card. With 25 due, at position 2 amountFloat>20
        // is true and the key is eaten; at position 3 amountFloat>30 is false, so focus moves to
        // 2. Position 0 and all other keys return false.
        if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
            Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT");
            if(gridView.getSelectedItemPosition()==0){
                Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT--->0");
            }else if(gridView.getSelectedItemPosition()==1){
                Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT--->1");
                return amountFloat>10;
            }else if(gridView.getSelectedItemPosition()==2){
                Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT--->2");
                return amountFloat>20;
            }else if(gridView.getSelectedItemPosition()==3){
                Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT--->3");
                return amountFloat>30;
            }else if(gridView.getSelectedItemPosition()==4){
                Log.e(TAG, "KeyEvent:KEYCODE_DPAD_LEFT--->4");
                return amountFloat>50;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A transparent selector hides the grid's default highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Focus starts on the smallest card that covers the amount unless a later cell was already
        // chosen. For example, with 25 yuan due, coveringCardIndex gives 2; if selectIndex is 3 after
        // coming back, the selection stays at 3.
        gridView.setSelection((coveringCardIndex(amountFloat)-selectIndex)>0? coveringCardIndex(amountFloat):selectIndex);
        gridView.requestFocus();
        gridView.setFocusable(true);
    }
    /**
     * Returns the position of the smallest card that covers the amount: 50 gives 3 and 50.01 gives
     * 4. Amounts of zero or less, or over 100, match no branch and give 0.
     */
    private int coveringCardIndex(float amount){
        int index=0;
        if(amount>0&&amount<= 10){
            index=0;
        }else if(amount>10 &&amount<=20){
            index=1;}
        else if(amount>20 &&amount<=30){
            index=2;}
        else if(amount>30 &&amount<=50){
            index=3;}
        else if (amount>50&&amount<=100){
            index=4;}
        return index;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart reports entering step "09-02" with enterTime, and onStop reports leaving it with
        // invisibleTime.
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-02", null, UserAcionManager.getFormatCurrentTime(enterTime), null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNoStr, "09-02", null, null, UserAcionManager.getFormatCurrentTime(invisibleTime), null);
    }

    @Override
    protected void onDestroy() {
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }
}
