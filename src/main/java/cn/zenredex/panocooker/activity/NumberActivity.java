/*
 * Account screen that shows the user name passed by the caller, opens the password-change screen,
 * and logs out. onCreate builds the toolbar and views, fills them from the launching Intent, then
 * routes both clickable views to the single onClick. Logout calls the server. Only on a success
 * response does it close every activity tracked by MyApplication, start the login screen and blank
 * the stored cookie; otherwise the loading dialog is cancelled with a toast.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_num;
    private RelativeLayout rel_update_pwd;
    private String username = "";
    private Button btn_exit;
    private LoadingDialog ld;
    private Toolbar toolbar;
    private TextView toolBar_title;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
        // Registered with MyApplication, whose finishAllActivity is called when logout succeeds.
        MyApplication.getInstance().addActivity(this);
        //设置toolBar
        initToolBar();
        initView();
        afterView();
        registerListener();

    }
    private void initToolBar () {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

    }

    private void initView() {
        ld = new LoadingDialog(this,R.layout.view_tips_loading);
        ld.setMessage("正在退出...");
        toolBar_title = (TextView)findViewById(R.id.toolbar).findViewById(R.id.title_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rel_update_pwd = (RelativeLayout) findViewById(R.id.rel_update_pwd);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        rel_update_pwd = (RelativeLayout) findViewById(R.id.rel_update_pwd);

    }

    private void afterView() {
        // The launching Intent must carry a "username" extra, because getStringExtra returns null
        // when the extra is absent and equals is then called on the result. An empty name leaves
        // the layout's default text.
        username = getIntent().getStringExtra("username");
        if (!username.equals("")) {
            tv_num.setText("账号：" + username);
        }
        toolBar_title.setText("账号");

    }

    private void registerListener() {
        rel_update_pwd.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Both registered views share this handler and are told apart by id.
        switch (v.getId()) {
            case R.id.rel_update_pwd:
                Intent intent = new Intent(NumberActivity.this, UpDatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_exit:
                ld.show();
                Downloading.doClientGetCookie("https://login.example/logoutAjax", NumberActivity.this, new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            // Order on success: close the tracked activities, start login, dismiss
                            // the dialog, then overwrite the saved cookie with an empty string;
                            // commit writes it synchronously. A false flag keeps the session and
                            // only dismisses the dialog.
                            if (success) {
                                MyApplication.getInstance().finishAllActivity();
                                Intent intent = new Intent(NumberActivity.this, Login_Activity.class);
                                startActivity(intent);
                                ld.cancel();
                                getSharedPreferences("login_cookie", MODE_PRIVATE)
                                        .edit().putString("cookie", "").commit();
                            } else {
                                ToastUtils.toast(NumberActivity.this, "退出异常");
                                ld.cancel();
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
                                ToastUtils.toast(NumberActivity.this, error);
                                ld.cancel();
                            }
                        });

                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the logout dialog so that it does not outlive the activity's window.
        if (ld != null) {
            ld.cancel();
        }
    }

    public void goBack(View view)
    {
        finish();
    }
}
