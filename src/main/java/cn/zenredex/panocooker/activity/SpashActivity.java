/*
 * Routes the app at launch. If the "first" flag in the login_user preferences is not set, it opens
 * WelcomeActivity at once. Otherwise a background thread waits two seconds and then, through the
 * handler, opens the login screen or the main screen, depending on whether a saved cookie exists.
 * The chosen route is passed to the thread in the What field.
 */
package cn.zenredex.panocooker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.zenredex.panocooker.R;

/**
 * 开场动画类. 动画结束后进入下个界面.
 */
public class SpashActivity extends AppCompatActivity {
    /**
     * 1 means no saved cookie and leads to the login screen; 2 means a cookie exists and leads to
     * the main screen. It is set before the thread starts, which then reads it.
     */
    private int What;//标示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spash);
        getSupportActionBar().hide();

        SharedPreferences share = getSharedPreferences("login_user", Context.MODE_PRIVATE);
        // A missing key reads as false, so the first launch goes to the welcome screen and starts
        // no thread.
        boolean isFirst = share.getBoolean("first",false);    //是第一次进入么
        if(!isFirst){
           //利用Intent跳转逻辑跳转
           Intent intent=new Intent(this,WelcomeActivity.class);
           startActivity(intent);
           finish();
        }else {
            SharedPreferences sharedPreferences = getSharedPreferences("login_cookie", MODE_PRIVATE);
            String cookie = sharedPreferences.getString("cookie", "");
            if (!cookie.equals("")) {//已登录过
                What = 2;
                new MyThread().start();
            } else {//没有登陆过
                What = 1;
                new MyThread().start();
            }
        }
    }


    /**
     * 动画播放完成后, 根据标示跳转到登录页或主页
     *
     */
    private Handler handler = new Handler() {
        // Created when the activity is built, on the main thread, so handleMessage runs there and
        // may start activities. Any value other than 1 or 2 is ignored.
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {//未登陆过,开启登录页
                Intent intent = new Intent(SpashActivity.this, Login_Activity.class);
                startActivity(intent);
                finish();
            } else if (msg.what == 2) {//已登陆过,自动登录了并开启主页
                Intent intent = new Intent(SpashActivity.this, MainActivity.class);
                intent.putExtra("type", "auto_login");
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 动画播放类. 发送时间就是动画时间
     *
     */
    public class MyThread extends Thread {

        @Override
        public void run() {
            // The two-second sleep is how long the splash screen stays up.
            SystemClock.sleep(2000);
            //使用Handler发送消息
            Message msg = Message.obtain();
            msg.what = What;
            handler.sendMessage(msg);
        }
    }


}
