/*
 * Places a phone call for a given number by sending an ACTION_CALL intent with a tel: URI. Before
 * dialling, the number has its parentheses stripped and is validated with
 * PhoneNumberUtils.isGlobalPhoneNumber. Every failure is reported as a message through the
 * controller.
 */
package com.baidu.test.ford.voice2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.baidu.test.ford.LockScreenPage;
import com.baidu.test.ford.ViewController;

public class PhoneCaller {
    private static final String TAG = "kpw";
    private Context context;
    private ViewController controller;
    
    private final boolean isDialing = false;
    
    public PhoneCaller(Context context, ViewController controller) {
        this.context = context;
        this.controller = controller;                
    }
        
    // 拨打电话
    public void dial(String telNumber) {
        // A null number skips everything and shows the "number not found" message.
        if (telNumber != null) {            
            // 检查手机电话卡是否存在
            TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SmsManager smsManager = SmsManager.getDefault();
            // This message does not stop the method, so the number is still cleaned, validated and
            // dialled.
            if (smsManager == null || iPhoneManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                controller.showMessage("电话卡不存在，无法拨打电话");
            }
            if (null != telNumber && telNumber.trim().length() >= 1) {
                // Only parentheses are removed, and the result is then trimmed. For example,
                // "(010)12345678" becomes "01012345678", while dashes and inner spaces stay in
                // place for validation.
                telNumber = telNumber.replace("(", "").replace(")", "").trim();
                if (PhoneNumberUtils.isGlobalPhoneNumber(telNumber)) {
                    // 合法
                    Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telNumber));
                    // When a LockScreenPage instance exists, the call is started from its activity
                    // and needs no extra flag.
                    if (LockScreenPage.getInstance() != null) {
                        LockScreenPage.getInstance().getActivity().startActivity(myIntentDial);
                    } else {
                        // the stored context is the application's: the call needs a task of its own
                        myIntentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntentDial);                                
                    }
                } else {
                    controller.showMessage("电话格式不对");
                }
            } else {
                controller.showMessage("电话格式不对");
            }
        } else {
            controller.showMessage("抱歉，未找到电话号码，系统默认退出");            
        }
    }

}
