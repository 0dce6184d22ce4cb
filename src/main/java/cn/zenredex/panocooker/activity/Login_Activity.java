/*
 * Account-and-password login screen, which also leads to registration, quick login, password
 * recovery and a store demo. onCreate binds the two input fields and registers this activity as
 * the one click listener for five views, and onClick dispatches on the view id. login checks both
 * fields and hands a credential map to Downloading.login, then opens MainActivity and closes
 * itself on success. forgetPwd requires the account field to hold a mobile number and asks the
 * server to send a code. It opens CheckCodeActivity only when the JSON reply reports success.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.ICallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录，及注册、快速登录、忘记密码、体验实景店入口
 */
public class Login_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned once in onCreate and read afresh each time login or forgetPwd runs, so they always
     * carry the current input.
     */
    private EditText edt_user, edt_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name)).setText("登录");
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_quick_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // The raw value 1 is stored in the intent's flags field instead of a named Android
                // flag constant; forgetPwd puts 2 there in the same way for CheckCodeActivity.
                intent.setFlags(1);
                startActivity(intent);
                break;
            case R.id.tv_quick_login:
                startActivity(new Intent(this, Dynamic.class));
                break;
            case R.id.tv_forget_pwd:
                forgetPwd();
                break;
            case R.id.tv_experience:
                startActivity(new Intent(this, SceneExperienceActivity.class));
                break;
        }
    }

    private void login() {
        // The account is tested for emptiness untrimmed but sent trimmed. The password is never
        // trimmed, so any spaces in it are sent as typed.
        if (TextUtils.isEmpty(edt_user.getText().toString())) {
            ToastUtils.toast(this, "请输入账号");
        } else if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            ToastUtils.toast(this, "请输入密码");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("username", edt_user.getText().toString().trim());
            map.put("password", edt_pwd.getText().toString());
            // Fixed to "0" for this account-and-password path.
            map.put("loginType", "0");
            Downloading.login("https://login.service.example", map, this, new ICallBack() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(Login_Activity.this, MainActivity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                }

                @Override
                public void onFailed(String error) {
                    ToastUtils.toast(Login_Activity.this, error);
                }
            });
        }
    }

    //忘记密码：先向账号中的手机号发送验证码，再进入验证码页面
    private void forgetPwd() {
        // Declared final so the anonymous callback below can carry the number into the intent
        // extra.
        final String number = edt_user.getText().toString().trim();
        // The account field doubles as the phone number here; input that CommonUtil.isMobile
        // rejects stops before any request is sent.
        if (!CommonUtil.isMobile(number)) {
            ToastUtils.toast(this, "请输入正确的手机号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", number);
        map.put("type", "2");
        // The reply body is parsed as JSON. success false shows errMsg as a toast, and success
        // true opens the code-entry screen with the number attached. A body that is not valid
        // JSON, or that lacks a field, only prints a stack trace and shows the user nothing.
        Downloading.doClientPostTest("https://shop.service.example/app/sendVerificationCode", map, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.toast(Login_Activity.this, jsonObject.getString("errMsg"));
                    } else {
                        Intent intent = new Intent(Login_Activity.this, CheckCodeActivity.class);
                        intent.setFlags(2);
                        intent.putExtra("number", number);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.toast(Login_Activity.this, error);
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
