/*
 * First-run welcome screen. Its start button records a flag in the "login_user" preferences, opens
 * the login screen and closes itself.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

/**
 * 首次进入的欢迎页
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name)).setText("欢迎");
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so "first" is stored as true before the login
                // screen starts.
                getSharedPreferences("login_user", MODE_PRIVATE).edit().putBoolean("first", true).commit();
                startActivity(new Intent(WelcomeActivity.this, Login_Activity.class));
                // Finishing here keeps Back on the login screen from returning to the welcome
                // page.
                finish();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
