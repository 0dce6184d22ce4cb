package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.MD5Utils;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、忘记密码验证码发送页面，此接口通用，注册和忘记密码用传值flag判断
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edt_phone, edt_code, edt_pwd, edt_pwd2; //手机号输入框、验证码输入框、密码输入框、重新确认密码输入框
    private Button btn_code, btn_register; //获取验证码、注册
    private Toolbar toolbar;
    private TextView toolBar_title;
    private int flag = -1;
    private LoadingDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        flag = getIntent().getFlags();//获取flag=1是注册，flag=2是忘记密码
        initToolBar();
        initView();
        afterView();
        register();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_pwd2 = (EditText) findViewById(R.id.edt_pwd2);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.setMessage("正在注册...");
    }

    private void afterView() {
        if (flag == 1) {
            toolBar_title.setText("注册");
        } else if (flag == 2) {
            toolBar_title.setText("忘记密码");
            btn_register.setText("确定");
            edt_pwd.setHint("请输入新密码");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //获取从子线程传递过来的数值
                    String time = msg.getData().getString("time");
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

    public void goBack(View view) {
        finish();
    }

    private void register() {
        btn_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code: //点击获取验证码
                if (edt_phone.getText().toString().equals("")) {
                    ToastUtils.toast(this, "请输入手机号");
                } else if (!CommonUtil.isMobile(edt_phone.getText().toString())) {
                    ToastUtils.toast(this, "请输入合法手机号");
                } else {
                    btn_code.setClickable(false);
                    Thread thread = new Thread(new PhoneYZM());
                    thread.start();
                    if (flag == 1) {
                        Map<String, String> map = new HashMap<>();
                        map.put("mobile", edt_phone.getText().toString().trim());
                        sendVerificationCode("https://shop.service.example/app/reserve/sendVerificationCode", map);
                    } else if (flag == 2) {
                        Map<String, String> map = new HashMap<>();
                        map.put("mobile", edt_phone.getText().toString().trim());
                        map.put("type", "2");
                        sendVerificationCode("https://shop.service.example/app/sendVerificationCode", map);
                    }
                }
                break;
            case R.id.btn_register: //点击注册
                if (TextUtils.isEmpty(edt_phone.getText().toString())) {
                    ToastUtils.toast(this, "请输入手机号进行验证");
                } else {
                    if (TextUtils.isEmpty(edt_code.getText().toString())) {
                        ToastUtils.toast(this, "请输入验证码");
                    } else {
                        if (!TextUtils.isEmpty(edt_pwd.getText().toString()) && !TextUtils.isEmpty(edt_pwd2.getText().toString())) {
                            if (edt_pwd.getText().toString().equals(edt_pwd2.getText().toString())) {
                                if (flag == 1) {
                                    pd.show();
                                    Map<String, String> map = new HashMap<>();
                                    map.put("mobile", edt_phone.getText().toString().trim());
                                    map.put("code", edt_code.getText().toString().trim());
                                    map.put("pwd1", edt_pwd.getText().toString().trim());
                                    map.put("pwd2", edt_pwd2.getText().toString().trim());
                                    Downloading.doClientPost("https://shop.service.example/app/reserve/regist", map, this, new CallBack() {
                                        @Override
                                        public void onSuccess(String s) {
                                            Log.i("ddddddddddddd", s);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                if (!jsonObject.getBoolean("success")) {
                                                    ToastUtils.toast(RegisterActivity.this, jsonObject.getString("errMsg"));
                                                    pd.cancel();
                                                } else {

                                                    ToastUtils.toast(RegisterActivity.this, "注册成功");
                                                    finish();
                                                    pd.cancel();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(final String error) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.toast(RegisterActivity.this, error);
                                                    pd.cancel();
                                                }
                                            });
                                        }
                                    });
                                } else if (flag == 2) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("mobile", edt_phone.getText().toString().trim());
                                    map.put("code", edt_code.getText().toString());
                                    Downloading.doClientPost("https://shop.service.example/app/verificationCode", map, this, new CallBack() {
                                        @Override
                                        public void onSuccess(String s) { //验证成功去修改密码
                                            Log.i("eeeeeeeeee", s);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                if (!jsonObject.getBoolean("success")) {
                                                    ToastUtils.toast(RegisterActivity.this, jsonObject.getString("errMsg"));
                                                } else {
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("account", edt_phone.getText().toString());
                                                    map.put("newPwd1", edt_pwd.getText().toString());
                                                    map.put("newPwd2", edt_pwd2.getText().toString());
                                                    map.put("token", MD5Utils.encode("account=" + edt_phone.getText().toString() + "&token=TOKEN_SALT_PLACEHOLDER"));
                                                    map.put("f", "ios");
                                                    Downloading.doClientPost("https://login.service.example/setting/setForgetPwd", map, RegisterActivity.this, new CallBack() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            Log.i("===========", s);
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(s);
                                                                if (!jsonObject.getBoolean("success")) {
                                                                    ToastUtils.toast(RegisterActivity.this, jsonObject.getString("errMsg"));
                                                                } else {
                                                                    Intent intent = new Intent(RegisterActivity.this, NewPwdCPActivity.class);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed(final String error) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.toast(RegisterActivity.this, error);
                                                                }
                                                            });

                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(final String error) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.toast(RegisterActivity.this, error);
                                                }
                                            });

                                        }
                                    });
                                }
                            } else {
                                ToastUtils.toast(this, "两次输入的密码不相同");
                            }
                        } else {
                            ToastUtils.toast(this, "密码不能为空");
                        }
                    }
                }
                break;
        }
    }

    //发送验证码的网络请求，参数以map形式交给工具类，不用在url后面拼接多个参数
    private void sendVerificationCode(String url, Map map) {
        Downloading.doClientPostTest(url, map, new CallBack() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.toast(RegisterActivity.this, error);
            }
        });
    }

    class PhoneYZM implements Runnable {
        private boolean isStopThread = false; //标志位
        private HttpURLConnection httpUrlConnection = null;

        //停止倒计时线程
        public void runSTOP() {
            isStopThread = true;
        }

        public boolean returnThread() {
            return isStopThread;
        }

        @Override
        public void run() {

            int i = 60;
            while (!isStopThread && i >= 0) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("time", "" + i--);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
