/*
 * Phone-number login screen that signs in with an SMS code. Tapping the code button checks the
 * number, locks the button, requests a code and starts a background countdown. The countdown sends
 * one message per second to the main-thread handler, which relabels the button and unlocks it at
 * zero. Tapping login checks both fields, shows the loading dialog and posts a hashed token, the
 * number and the code to the login service. On success it opens the main screen and closes itself;
 * on failure it shows the error.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.ICallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.MD5Utils;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class Dynamic extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private EditText edt_user;
    private EditText edt_pwd;
    private Button btn_login;
    private Button btn_code;

    /**
     * Shared by the login request and onDestroy; whichever callback ends the request cancels it.
     */
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        initToolBar();
        initView();
        afterView();
        registerListener();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        ld = new LoadingDialog(this, R.layout.view_tips_loading);
        ld.setMessage("正在登录...");
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_code = (Button) findViewById(R.id.btn_code);
    }

    private void afterView() {
        toolBar_title.setText("快速登录");
    }

    private void registerListener() {
        btn_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                if (edt_user.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入手机号");
                } else if (!CommonUtil.isMobile(edt_user.getText().toString())) {
                    ToastUtils.toast(this, "请输入合法手机号");
                } else {
                    // Setting the button unclickable stops repeat requests while the countdown
                    // runs; only the handler re-enables it, when it receives a count of 0.
                    btn_code.setClickable(false);
                    Thread thread = new Thread(new PhoneYZM());
                    thread.start();
                    // The countdown starts before the request is sent and is not stopped if the
                    // request fails, so the button stays locked for the full minute either way.
                    sendVerificationCode();
                }
                break;
            case R.id.btn_login:
                if (TextUtils.isEmpty(edt_user.getText().toString())) {
                    ToastUtils.toast(this, "请输入手机号进行验证");
                } else if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
                    ToastUtils.toast(this, "请输入验证码");
                } else {
                    ld.show();
                    //验证码登录
                    final String url = "https://login.service.example";
                    Map<String, String> map = new HashMap<>();
                    map.put("from", "12");
                    // The token is the MD5 of the trimmed number joined to a fixed suffix, so it
                    // is tied to the number being logged in.
                    map.put("token", MD5Utils.encode(edt_user.getText().toString().trim() + "-YOUR_TOKEN_SALT"));
                    map.put("username", edt_user.getText().toString());
                    map.put("loginType", "1");
                    map.put("code", edt_pwd.getText().toString().trim());
                    Downloading.login(url, map, this, new ICallBack() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(Dynamic.this, MainActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            // Finishing here removes this screen from the back stack, so back from
                            // the main screen does not return to the login form.
                            Dynamic.this.finish();
                            ld.cancel();
                        }

                        @Override
                        public void onFailed(final String error) {
                            // Toast and dialog work is posted through runOnUiThread so it runs on
                            // the main thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(Dynamic.this, error);
                                    ld.cancel();
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    private void sendVerificationCode(){
        //请求获取验证码接口
        final String url = "https://shop.service.example/app/sendVerificationCode";
        Map<String, String> map = new HashMap<>();
        map.put("mobile",edt_user.getText().toString().trim());
        map.put("type","1");
        // A successful send needs no action, since the countdown is already running; only failures
        // are reported to the user.
        Downloading.doClientPostTest(url, map, new CallBack() {
            @Override
            public void onSuccess(String s) {
            }
            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(Dynamic.this, error);
                    }
                });
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Created as a field initializer, so it is built on the thread that constructs the activity
     * and handles the countdown thread's messages there, where touching the button is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String time = msg.getData().getString("time");
                    // Counts from 1 up show as "Ns"; 0 restores the label and unlocks the button;
                    // the count is never negative because the runner stops after sending 0.
                    int timeInt = Integer.parseInt(time);
                    if (timeInt > 0) {
                        btn_code.setText(timeInt + "s");
                    }
                    if (timeInt == 0) {
                        btn_code.setText("获取验证码");
                        btn_code.setClickable(true);
                    }
                    break;
            }
        }
    };

    class PhoneYZM implements Runnable {
        private boolean isStopThread = false;
        private HttpURLConnection httpUrlConnection = null;

        public void runSTOP() {
            isStopThread = true;
        }

        public boolean returnThread() {
            return isStopThread;
        }

        @Override
        public void run() {
            // Trace: 60 is sent and i becomes 59, and so on down to 0, after which i is -1, the
            // stop flag is set, and the loop ends after one more sleep, giving 61 messages, 60
            // through 0.
            int i = 60;
            while (!isStopThread) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("time", i-- + "");
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                // countdown has reached zero
                if (i < 0) {
                    runSTOP();
                }
                try {
                    // The one-second sleep sets the countdown's pace; an interrupt only logs and
                    // the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ld!=null)
        ld.cancel();
    }
}
