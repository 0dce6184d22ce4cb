/*
 * Sets a new password during recovery for the account number passed in the "number" extra. The
 * confirm button checks that both fields are filled, each 6–16 characters long and equal. It then
 * posts both passwords with the account and an MD5 token to setForgetPwd. On success it moves to
 * the confirmation screen and closes itself; server errors and failures are toasted.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.MD5Utils;
import cn.zenredex.panocooker.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：找回密码
 */
public class NewPwdActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private Button btn_ck_pwd;
    private EditText edt_newPwd, edt_newPdw_again;
    /**
     * Replaced in onCreate by the "number" extra, which getStringExtra returns as null when the
     * extra is missing.
     */
    private String number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pwd);
        number = getIntent().getStringExtra("number");
        initToolBar();
        initView();
        afterView();

        btn_ck_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then length, then equality. For example, "abc12" in
                // both fields is not empty but is only 5 characters, so the 6–16 message is shown
                // and nothing is sent.
                if (!(TextUtils.isEmpty(edt_newPwd.getText().toString())) && !(TextUtils.isEmpty(edt_newPdw_again.getText().toString()))) {
                    if (edt_newPwd.getText().toString().length() < 6 || edt_newPwd.getText().toString().length() > 16
                            || edt_newPdw_again.getText().toString().length() < 6 || edt_newPdw_again.getText().toString().length() > 16) {
                        ToastUtils.toast(NewPwdActivity.this, "请输入6-16位新密码");
                    } else if (!edt_newPwd.getText().toString().equals(edt_newPdw_again.getText().toString())) {
                        ToastUtils.toast(NewPwdActivity.this, "密码不相同");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("account", number);
                        map.put("newPwd1", edt_newPwd.getText().toString());
                        map.put("newPwd2", edt_newPdw_again.getText().toString());
                        // The token is the MD5 of "account=<number>&token=" followed by a fixed
                        // key, so it depends only on the account.
                        map.put("token", MD5Utils.encode("account=" + number + "&token=PRIVATE_KEY_PLACEHOLDER"));
                        map.put("f", "ios");
                        Downloading.doClientPost("https://login.example/setting/setForgetPwd", map, NewPwdActivity.this, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i("===========", s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.getBoolean("success")) {
                                        // finish removes this screen so that going back from the
                                        // confirmation page does not return to the password form.
                                        Intent intent = new Intent(NewPwdActivity.this, NewPwdCPActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        ToastUtils.toast(NewPwdActivity.this, jsonObject.getString("errMsg"));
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
                                        ToastUtils.toast(NewPwdActivity.this, error);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    ToastUtils.toast(NewPwdActivity.this, "密码不能为空");
                }
            }
        });

        // Must come after setOnClickListener, because that call makes the button clickable again.
        btn_ck_pwd.setClickable(false);


        edt_newPdw_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the confirm field is watched, and the button is only ever enabled here:
                // clearing the text later does not disable it again.
                if (s.length() > 0) {
                    btn_ck_pwd.setBackgroundColor(getResources().getColor(R.color.status_actionBar_color));
                    btn_ck_pwd.setClickable(true);
                }
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        btn_ck_pwd = (Button) findViewById(R.id.btn_ck_pwd);
        edt_newPwd = (EditText) findViewById(R.id.edt_newPwd);
        edt_newPdw_again = (EditText) findViewById(R.id.edt_newPdw_again);
    }

    private void afterView() {
        toolBar_title.setText("密码找回");
    }

    /**
     * Layout click handler that closes the screen.
     */
    public void goBack(View view) {
        finish();
    }
}
