/*
 * Reuses the welcome layout under its own title. Unlike WelcomeActivity, its start button only
 * closes this screen, writing no preference and opening nothing.
 */
package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

/**
 * 关于 -> 欢迎页，与首次进入的欢迎页相同，按钮只关闭本页
 */
public class MeWclActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name)).setText("欢迎页");
        // Does the same as goBack: it finishes with no stored state changed.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
