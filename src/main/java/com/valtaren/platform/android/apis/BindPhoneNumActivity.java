/*
 * Screen for binding a mobile number to the current account: the user requests an SMS code, then
 * submits the number and the code. Each request runs in an AsyncTask whose background step calls
 * the shared ValtarenNetLib. The task posts its result as a Message to mHandler, which closes the
 * progress dialog and then shows a toast or finishes. Requesting a code also starts a 60-second
 * Timer that ticks into a second handler to show the countdown on the button. The timer thread and
 * the UI thread share isChecking and times, and isChecking blocks a new request until the
 * countdown ends.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.net.ValtarenNetLib;
import com.valtaren.net.StringUtils;
import com.valtaren.platform.android.bean.BaseBean;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.ShowProgress;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */
public class BindPhoneNumActivity extends Activity {
    /**
     * Resolved to ids at runtime by name through ResourceUtils, so these strings must match the
     * names in the packaged layout.
     */
    private static final String LAYOUT = "valtaren_activity_bindphonenum";
    private TextView back;
    private Handler handler;

    private EditText phoneNumberEditText;    // 手机号码
    private EditText smsVerCodeEditText;    // 短信验证码
    private Button obtainCodeButton;    // 获取短信验证码
    private Button submitButton;    // 确定

    private int backId;
    private final String BACK = "back";

    private int phoneNumberId;
    private final String PHONE_NUMBER_EDITTEXT = "phone_number_edittext";

    private int smsVerCodeId;
    private final String SMS_VER_CODE_EDITTEXT = "sms_verification_code_edittext";

    private int obtainCodeId;
    private final String OBTAIN_CODE_BUTTON = "obtain_code_button";

    private int sumbitId;
    private final String SUBMIT_BUTTON = "submit_button";

    /**
     * Message codes for mHandler only. The countdown uses a separate Handler whose msg.what is the
     * seconds left (1 to 60), so the two ranges never meet.
     */
    private final int NETWORK_FAILED = -1;    //网络请求失败
    private final int BIND_SUCCESS = -2;    //绑定请求成功
    private final int SEND_SMS_CODE_SUCCESS = -3;    // 发送短信验证码成功

    private int logout;
    /**
     * True while a countdown runs; it is written from the timer thread and read on the UI thread,
     * hence volatile.
     */
    public volatile boolean isChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(ResourceUtils.getLayout(LAYOUT, this), null);
        this.setContentView(view);

        backId = ResourceUtils.getId(BACK, this);
        phoneNumberId = ResourceUtils.getId(PHONE_NUMBER_EDITTEXT, this);
        smsVerCodeId = ResourceUtils.getId(SMS_VER_CODE_EDITTEXT, this);
        obtainCodeId = ResourceUtils.getId(OBTAIN_CODE_BUTTON, this);
        sumbitId = ResourceUtils.getId(SUBMIT_BUTTON, this);

        back = (TextView) view.findViewById(backId);
        phoneNumberEditText = (EditText) view.findViewById(phoneNumberId);
        smsVerCodeEditText = (EditText) view.findViewById(smsVerCodeId);
        obtainCodeButton = (Button) view.findViewById(obtainCodeId);
        submitButton = (Button) view.findViewById(sumbitId);

        // Countdown display, where msg.what is the seconds left: while counting it shows, for
        // example, "42s" above the getCode label. Once isChecking is false it restores the
        // clickable label and the normal background. isChecking is read when the message is
        // handled, not when it was sent.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isChecking) {
                    obtainCodeButton.setText(msg.what + "s\n" + ResourceUtils.getString("getCode", BindPhoneNumActivity.this));
                } else {
                    obtainCodeButton.setText(ResourceUtils.getString("click_getCode", BindPhoneNumActivity.this));
                    obtainCodeButton.setBackgroundResource(ResourceUtils.getDrawable("valtaren_button_bg",BindPhoneNumActivity.this));
                }
            }
        };


        initData();
    }

    public void initData() {
        // 点击返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked before the countdown starts, so a bad number neither locks
                // the button nor sends a request.
                if (!StringUtils.judgeMobileNum(phoneNumberEditText.getText().toString())) {
                    RkUtil.showToast(BindPhoneNumActivity.this, ResourceUtils.getString("inputerrortips", BindPhoneNumActivity.this));
                    return;
                }

                // A click during a running countdown does nothing, which keeps it to one timer and
                // one code request per 60 seconds.
                if (!isChecking) {
                    isChecking = true;
                    times = 60;
                    obtainCodeButton.setBackgroundResource(ResourceUtils.getDrawable("valtaren_yanzheng_gray",BindPhoneNumActivity.this));
                    timer = new Timer();
                    // The first tick comes after one second, then one every second. Tick one sends
                    // 60 and leaves 59; the sixtieth tick sends 1, leaves 0, clears isChecking and
                    // cancels the timer, so 60 messages go out in all.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = times--;
                            handler.sendMessage(message);
                            if (times == 0) {
                                isChecking = false;
                                timer.cancel();
                            }
                        }
                    }, 1000, 1000);
                    // The countdown runs whether or not this request succeeds; a failure is only
                    // reported by toast.
                    new SmsCodeTask().execute();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 验证手机号码格式
                if (!StringUtils.judgeMobileNum(phoneNumberEditText.getText().toString())) {
                    RkUtil.showToast(BindPhoneNumActivity.this, ResourceUtils.getString("inputerrortips", BindPhoneNumActivity.this));
                    return;
                }

                // 判断验证码是否为空
                if (StringUtils.isEmptyString(smsVerCodeEditText.getText().toString())) {
                    RkUtil.showToast(BindPhoneNumActivity.this, ResourceUtils.getString("inputerrortips", BindPhoneNumActivity.this));
                    return;
                }

                new SubmitTask().execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its timer thread no longer posts to the handler after the
        // screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && logout == 1) {
            System.gc();
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Seconds left in the countdown; reset to 60 on each accepted click before the timer is
     * scheduled, then decremented only by the timer thread.
     */
    volatile int times = 200;
    final int allTimes = 60;
    Timer timer;

    class SmsCodeTask extends AsyncTask<Void, Void, String> {
        ValtarenNetLib service = null;

        @Override
        protected void onPreExecute() {
            ShowProgress.ShowProgressOn(BindPhoneNumActivity.this, "", ResourceUtils.getString("requestsmscode", BindPhoneNumActivity.this));
            service = ValtarenNetLib.getService(BindPhoneNumActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String mobile = phoneNumberEditText.getText().toString();
            // getSmsCode never returns null, so the bean is read directly; a non-zero code passes
            // the server or error message on as the result.
            BaseBean bean = service.getSmsCode(mobile);
            return "0".equals(bean.getCode()) ? "0" : bean.getMsg();
        }

        @Override
        protected void onPostExecute(String result) {
            Message message = new Message();
            if ("0".equals(result)) {
                message.what = SEND_SMS_CODE_SUCCESS;
            } else {
                message.what = NETWORK_FAILED;
                message.obj = result;
            }
            // Both tasks report through mHandler, which turns off the progress dialog shown in
            // onPreExecute before acting on the code.
            mHandler.sendMessage(message);
        }
    }

    class SubmitTask extends AsyncTask<Void, Void, String> {
        ValtarenNetLib service = null;

        @Override
        protected void onPreExecute() {
            ShowProgress.ShowProgressOn(BindPhoneNumActivity.this, "", ResourceUtils.getString("bindmobelproceed", BindPhoneNumActivity.this));
            service = ValtarenNetLib.getService(BindPhoneNumActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            String mobile = phoneNumberEditText.getText().toString();
            String code = smsVerCodeEditText.getText().toString();

            // If either field is empty no request is made, and the input-error text becomes the
            // result, which onPostExecute reports as a failure.
            if (!StringUtils.isEmptyString(mobile) && !StringUtils.isEmptyString(code)) {
                BaseBean bean = service.getSubmitBindPhone(mobile, code);
                result = "0".equals(bean.getCode()) ? "0" : bean.getMsg();
            } else {
                result = ResourceUtils.getString("inputerrortips", BindPhoneNumActivity.this);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Message message = new Message();
            if ("0".equals(result)) {
                message.what = BIND_SUCCESS;
            } else {
                message.what = NETWORK_FAILED;
                message.obj = result;
            }

            mHandler.sendMessage(message);
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ShowProgress.ShowProgressOff();
            // The progress dialog is hidden before the switch, so it closes for every code,
            // including any that matches no case.
            switch (msg.what) {
                case SEND_SMS_CODE_SUCCESS:
                    RkUtil.showToast(BindPhoneNumActivity.this, ResourceUtils.getString("getcodesuccessed", BindPhoneNumActivity.this));
                    break;
                case BIND_SUCCESS:
                    RkUtil.showToast(BindPhoneNumActivity.this, ResourceUtils.getString("bind_succed", BindPhoneNumActivity.this));
                    // Only a successful bind closes the screen; after a failure the fields stay
                    // filled for another try.
                    finish();
                    break;
                case NETWORK_FAILED:
                    RkUtil.showToast(BindPhoneNumActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
}
