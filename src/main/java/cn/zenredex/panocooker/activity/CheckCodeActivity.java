/*
 * Handles the SMS code step reached from two flows, chosen by the launching intent's flags: 1 for
 * quick login, 2 for password recovery. onCreate reads the phone number and any code passed in,
 * starts a 60-second countdown on a background thread and wires the buttons. The PhoneYZM runnable
 * posts the remaining seconds to the handler, which relabels the code button and re-enables it at
 * zero; pressing it restarts the countdown and requests a new code. The submit button posts the
 * typed code to the login or verification endpoint and moves on to MainActivity or NewPwdActivity
 * on success.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.ICallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码
 */

public class CheckCodeActivity extends AppCompatActivity {
    private Toolbar toolBar;
    private TextView toolBar_title, tv_number;
    private Button btn_code, btn_quick_login;
    private EditText phoneNumber;
    /**
     * Read from Intent.getFlags() rather than an extra; a value other than 1 or 2 leaves the
     * toolbar title unchanged and makes the submit button do nothing.
     */
    private int flag = -1;//判断是从哪里进入，快速登录还是密码找回
    private String number;
    /**
     * Starts as the intent extra and is replaced by the raw response body of each
     * sendVerificationCode call.
     */
    private String code;
    /**
     * 倒计时
     */
    private Thread thread;
    /**
     * Bound to the main thread's looper, so the countdown text changes made here happen on the UI
     * thread while PhoneYZM only posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String time = msg.getData().getString("time");
                    // The seconds arrive as a string in the Bundle: 60 shows "60s", and 0 restores
                    // the retry label and makes the button clickable again.
                    int timeInt = Integer.parseInt(time);
                    if (timeInt > 0) {
                        btn_code.setText(timeInt + "s");
                    }
                    if (timeInt == 0) {
                        btn_code.setText("重新获取(60s)");
                        btn_code.setClickable(true);
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);
        // afterView and the submit listener both branch on this value.
        flag = getIntent().getFlags();
        initToolBar();
        initView();
        afterView();
        registListener();
        number = getIntent().getStringExtra("number");
        code = getIntent().getStringExtra("code");
        if (number != null) {
            // Masks the middle digits: an 11-digit number keeps its first three and last four
            // digits with four stars between; substring(7) needs at least 7 characters.
            tv_number.setText("已向手机" + number.substring(0, 3) + "****" + number.substring(7, number.length()) + "发送动态密码");
        }
    }

    private void initToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        setTitle("");
    }

    private void initView() {
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_quick_login = (Button) findViewById(R.id.btn_quick_login);
        tv_number = (TextView) findViewById(R.id.tv_number);
        // The countdown starts as soon as the screen opens; sendVerificationCode is called only on
        // a resend press, not here.
        thread = new Thread(new PhoneYZM());
        thread.start();
    }

    private void afterView() {
        if (flag == 1) {
            toolBar_title.setText("手机快速登录");
        } else if (flag == 2) {
            toolBar_title.setText("密码找回");
            btn_quick_login.setText("下一步");
        }
    }

    private void registListener() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toast(CheckCodeActivity.this, "dddd");
                // A resend restarts the 60-second countdown and asks the server for a new code.
                thread = new Thread(new PhoneYZM());
                thread.start();
                sendVerificationCode();
            }
        });
        // Disabled until the handler reaches 0 and re-enables it.
        btn_code.setClickable(false);
        btn_quick_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    // Quick login sends the trimmed code with fixed from and loginType values;
                    // success opens MainActivity with type "login" and closes this screen.
                    Map<String, String> map = new HashMap<>();
                    map.put("from", "6");
                    map.put("username", number);
                    map.put("loginType", "1");
                    map.put("code", phoneNumber.getText().toString().trim());
                    Downloading.login("https://login.service.example", map, CheckCodeActivity.this, new ICallBack() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(CheckCodeActivity.this, MainActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailed(final String error) {
                            // The failure text is shown through runOnUiThread so the toast is
                            // created on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(CheckCodeActivity.this,error);
                                }
                            });
                        }
                    });
                } else if (flag == 2) {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", number);
                    map.put("code", phoneNumber.getText().toString());
                    // Password recovery checks the code with the server; the response's success
                    // flag decides between showing errMsg and opening NewPwdActivity with the
                    // number.
                    Downloading.doClientPost("https://shop2.service.example/app/verificationCode", map, CheckCodeActivity.this, new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.getBoolean("success")) {
                                    ToastUtils.toast(CheckCodeActivity.this, jsonObject.getString("errMsg"));
                                } else {
                                    Intent intent = new Intent(CheckCodeActivity.this, NewPwdActivity.class);
                                    intent.putExtra("number", number);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON or lacks these keys is only
                                // logged, leaving the user on this screen.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(CheckCodeActivity.this, error);
                                }
                            });
                        }
                    });
                }
            }
        });
        // Stays disabled until the code field receives text.
        btn_quick_login.setClickable(false);
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit and switches its background to the status bar
                // color.
                if (s.length() > 0) {
                    btn_quick_login.setBackgroundColor(getResources().getColor(R.color.status_actionBar_color));
                    btn_quick_login.setClickable(true);
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", number);
        map.put("type", "1");
        // A failure is ignored; a success stores the whole response body in code.
        Downloading.doClientPostTest("https://shop2.service.example/app/sendVerificationCode", map, new CallBack() {
            @Override
            public void onSuccess(String result) {
                code = result;
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Countdown runnable that sends 61 ticks, 60 down to 0, one second apart, unless runSTOP has
     * set the stop flag.
     */
    class PhoneYZM implements Runnable {
        private boolean isStopThread = false;
        private HttpURLConnection httpUrlConnection = null;

        public void runSTOP() {
            isStopThread = true;
        }

        //返回线程的标志
        public boolean returnThread() {
            return isStopThread;
        }

        @Override
        public void run() {
            btn_code.setClickable(false);
            int time = 60;
            // The loop ends after posting 0 or once the stop flag is seen at the top of an
            // iteration.
            while (!isStopThread && time >= 0) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("time", time + "");
                // time is decremented after it is stored, so the first message carries 60 and the
                // last carries 0.
                time--;
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    // An interrupt only cuts the current sleep short; the loop keeps counting.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
