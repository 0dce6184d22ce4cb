/*
 * Confirmation screen shown after a password reset, with the same title as the recovery form. Its
 * button opens Login_Activity with FLAG_ACTIVITY_CLEAR_TOP and does not finish this activity
 * itself.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

public class NewPwdCPActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private Button btn_newLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pwd_cp);
        initToolBar();
        initView();
        afterView();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        btn_newLogin = (Button) findViewById(R.id.btn_newLogin);
    }

    private void afterView() {
        toolBar_title.setText("密码找回");
        btn_newLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPwdCPActivity.this, Login_Activity.class);
                // If a Login_Activity is already in the task, CLEAR_TOP removes the activities
                // above it, including this one, rather than stacking a second login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }

    /**
     * Layout click handler that closes the screen.
     */
    public void goBack(View view) {
        finish();
    }
}
