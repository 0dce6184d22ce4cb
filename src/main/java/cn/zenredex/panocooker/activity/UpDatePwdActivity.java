/*
 * Lets the user change the password by entering the old one and the new one twice. The button
 * starts unclickable and is enabled by a watcher on the second new-password field. A click checks
 * that all three fields are non-empty and 6 to 16 characters long, then sends them URL-encoded as
 * query parameters through Downloading.doClientGetCookie1. Any success callback shows a toast and
 * closes the screen, and failures show the returned error.
 */
package cn.zenredex.panocooker.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

public class UpDatePwdActivity extends AppCompatActivity {
    private Button btn_update;
    private EditText edt_newPwd, edt_newPwd1, edt_oldPwd;
    private TextView toolBar_title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_date_pwd);
        initToolBar();
        initView();
        afterView();

        // setOnClickListener makes the button clickable, so the setClickable(false) call below
        // must come after it or the button would start enabled.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked first, so a blank field gets the empty-password toast
                // rather than the length one.
                if (!TextUtils.isEmpty(edt_oldPwd.getText().toString()) && !TextUtils.isEmpty(edt_newPwd.getText().toString()) && !TextUtils.isEmpty(edt_newPwd1.getText().toString())) {
                    // Bounds are inclusive: entries of 6 and 16 characters pass, while a
                    // 5-character entry such as "abc12" or a 17-character one gets the length
                    // toast. The two new entries are not compared here; both are sent.
                    if (edt_oldPwd.getText().toString().length() >= 6 && edt_oldPwd.getText().toString().length() <= 16 && edt_newPwd.getText().toString().length() >= 6 && edt_newPwd.getText().toString().length() <= 16 && edt_newPwd1.getText().toString().length() >= 6 && edt_newPwd1.getText().toString().length() <= 16) {
                        // Uri.encode escapes characters such as & and = so a password cannot split
                        // the query string into extra parameters.
                        Downloading.doClientGetCookie1("https://shop2.example/app/modifyPwd?oldPwd=" + Uri.encode(edt_oldPwd.getText().toString()) + "&newPwd1=" + Uri.encode(edt_newPwd.getText().toString()) + "&newPwd2=" + Uri.encode(edt_newPwd1.getText().toString()), UpDatePwdActivity.this, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                // The response body is not read; reaching onSuccess counts as a
                                // completed change.
                                ToastUtils.toast(UpDatePwdActivity.this, "修改成功");
                                finish();
                            }

                            @Override
                            public void onFailed(final String error) {
                                // Errors are shown on the UI thread, and the screen stays open so
                                // the user can retry.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.toast(UpDatePwdActivity.this, error);
                                    }
                                });

                            }
                        });
                    } else {
                        ToastUtils.toast(UpDatePwdActivity.this, "请输入6-16位字符");
                    }
                } else {
                    ToastUtils.toast(UpDatePwdActivity.this, "密码不能为空");
                }

            }
        });
        //默认不可点击
        btn_update.setClickable(false);
        // Only the confirm field is watched. Typing in it recolors and enables the button, and
        // nothing here disables the button again if the field is emptied.
        edt_newPwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_update.setBackgroundColor(getResources().getColor(R.color.status_actionBar_color));
                    btn_update.setClickable(true);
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
        // The title view is found inside the toolbar, like on the other screens that share this
        // toolbar layout.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        edt_oldPwd = (EditText) findViewById(R.id.edt_oldPwd);
        edt_newPwd = (EditText) findViewById(R.id.edt_newPwd);
        edt_newPwd1 = (EditText) findViewById(R.id.edt_newPwd1);
        btn_update = (Button) findViewById(R.id.btn_update);
    }

    private void afterView() {
        toolBar_title.setText("修改密码");
    }

    /**
     * Closes the screen without saving; public with a View parameter so a layout onClick attribute
     * can reach it.
     */
    public void goBack(View view) {
        finish();
    }
}
