/*
 * Shows a settings screen of toggle icons for notifications and shop display options. One toggle
 * is kept only on the device: a "close" flag in the "login_user" preferences decides the JPush
 * push window. The other five mirror on/off switches that initData loads from the server into
 * temp. A click on one of them flips the value in temp, swaps the icon and sends the new state
 * through changeSt. The night-mode switch also moves the JPush push window, to 8–23 when on and
 * 0–23 when off. Clicks on the five server switches only show a toast until the switch list has
 * arrived.
 */
package cn.zenredex.panocooker.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.DefaultSwt;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private ImageView img_jpush;
    private ImageView img_cs_praise;
    private ImageView img_cs_label;
    private ImageView img_cs_news;
    private ImageView img_cs_notes;
    private ImageView img_cs_night;
    /**
     * Switch list parsed from the server reply, null until it arrives; this screen reads only
     * entries 1 to 5, and a value of 0 means off.
     */
    private List<DefaultSwt> temp;
    /**
     * Weekdays 0 to 6, so every setPushTime call below covers the whole week.
     */
    private Set<Integer> days = new HashSet<>();
    /**
     * Holds the "close" flag of the push toggle; a missing flag counts as false, meaning push is
     * on.
     */
    private SharedPreferences sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);

        // The check only warns; the screen still loads and the requests below are still sent.
        if (!CommonUtil.isNetworkConnected(this)) {
            ToastUtils.toast(this, "网络连接异常，请检查网络");
        }

        // Order matters: initView fills the fields and the preferences that afterView reads, and
        // initData's callback writes to the image views found there.
        initToolBar();
        initView();
        afterView();
        initData();
        registerListener();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        img_jpush = (ImageView) findViewById(R.id.img_jpush);
        img_cs_praise = (ImageView) findViewById(R.id.img_cs_praise);
        img_cs_label = (ImageView) findViewById(R.id.img_cs_label);
        img_cs_news = (ImageView) findViewById(R.id.img_cs_news);
        img_cs_notes = (ImageView) findViewById(R.id.img_cs_notes);
        img_cs_night = (ImageView) findViewById(R.id.img_cs_night);
        days.add(0);
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        sh = getSharedPreferences("login_user", Context.MODE_PRIVATE);
    }

    private void afterView() {
        toolBar_title.setText("通用设置");
        // Only the icon is set here; the JPush push window is not touched when the screen opens.
        if (!sh.getBoolean("close", false)) {
            img_jpush.setImageResource(R.mipmap.icon_on_switch);
        } else {
            img_jpush.setImageResource(R.mipmap.icon_off_switch);
        }

    }

    private void initData() {
        String url = "https://backend.example/app/getInfoSwitch";
        // The reply carries a "switch" array; onSuccess parses it and sets the icons, while
        // onFailed posts the error toast to the UI thread.
        Downloading.doClientGetCookie1(url, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jb = new JSONObject(s);
                    Gson g = new Gson();
                    temp = g.fromJson(jb.getJSONArray("switch").toString(),
                            new TypeToken<ArrayList<DefaultSwt>>() {
                            }.getType());

                    // Indices 1 to 5 are read, so at least six entries are needed; with fewer, the
                    // icons keep their layout images and onClick shows its toast.
                    if (temp != null && temp.size() > 5) {
                        // Any value other than 0 shows the on icon, so 0 is off and every other
                        // value is on.
                        if (temp.get(1).getValue() == 0) {
                            img_cs_praise.setImageResource(R.mipmap.icon_off_switch);
                        } else {
                            img_cs_praise.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(2).getValue() == 0) {
                            img_cs_label.setImageResource(R.mipmap.icon_off_switch);
                        } else {
                            img_cs_label.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(3).getValue() == 0) {
                            img_cs_news.setImageResource(R.mipmap.icon_off_switch);
                        } else {
                            img_cs_news.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(4).getValue() == 0) {
                            img_cs_notes.setImageResource(R.mipmap.icon_off_switch);
                        } else {
                            img_cs_notes.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(5).getValue() == 0) {
                            img_cs_night.setImageResource(R.mipmap.icon_off_switch);
                            // Night mode off gives a push window from hour 0 to 23; night mode on
                            // narrows it to 8–23, so pushes are not delivered before 8.
                            JPushInterface.setPushTime(getApplicationContext(), days, 0, 23);
                        } else {
                            img_cs_night.setImageResource(R.mipmap.icon_on_switch);
                            JPushInterface.setPushTime(getApplicationContext(), days, 8, 23);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(CommonSettingActivity.this, error);
                    }
                });
            }
        });
    }

    private void registerListener() {
        img_cs_praise.setOnClickListener(this);
        img_cs_label.setOnClickListener(this);
        img_cs_news.setOnClickListener(this);
        img_cs_notes.setOnClickListener(this);
        img_cs_night.setOnClickListener(this);
        img_jpush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Experience accounts get only a toast, and neither the flag nor the push window
                // changes.
                if (MyApplication.getShop().isExpe()) {
                    ToastUtils.toast(CommonSettingActivity.this,"您登录的是体验账号，不能修改内容！");
                }else {
                    // Closing sets the window to 0–0 and stores true. Reopening restores 0–23,
                    // which ignores the night-mode 8–23 window. commit writes the flag to storage
                    // before returning.
                    if (!sh.getBoolean("close", false)) {
                        img_jpush.setImageResource(R.mipmap.icon_off_switch);
                        JPushInterface.setPushTime(getApplicationContext(), days, 0, 0);
                        sh.edit().putBoolean("close", true).commit();
                    } else {
                        img_jpush.setImageResource(R.mipmap.icon_on_switch);
                        JPushInterface.setPushTime(getApplicationContext(), days, 0, 23);
                        sh.edit().putBoolean("close", false).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // temp stays null until initData's reply has been parsed, and holds fewer than six
        // entries when the shop has no switches: the cases this message covers.
        if (temp == null || temp.size() < 6) {
            ToastUtils.toast(this, "您暂未开启店铺，请先预约拍摄");
        } else {
            // Each case flips the entry in temp and the icon before the server replies, then sends
            // changeSt with the list index plus one, so the label switch at index 2 is sent as
            // position 3. A failed request only shows a toast and leaves the local value flipped.
            switch (view.getId()) {
                case R.id.img_cs_praise:
                    if (temp.get(1).getValue() == 0) {
                        img_cs_praise.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(1).setValue(1);
                        changeSt(2, 1);
                    } else {
                        img_cs_praise.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(1).setValue(0);
                        changeSt(2, 0);
                    }
                    break;
                case R.id.img_cs_label:
                    if (temp.get(2).getValue() == 0) {
                        img_cs_label.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(2).setValue(1);
                        changeSt(3,1);
                    } else {
                        img_cs_label.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(2).setValue(0);
                        changeSt(3, 0);
                    }
                    break;
                case R.id.img_cs_news:
                    if (temp.get(3).getValue() == 0) {
                        img_cs_news.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(3).setValue(1);
                        changeSt(4, 1);
                    } else {
                        img_cs_news.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(3).setValue(0);
                        changeSt(4, 0);
                    }
                    break;
                case R.id.img_cs_notes:
                    if (temp.get(4).getValue() == 0) {
                        img_cs_notes.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(4).setValue(1);
                        changeSt(5, 1);
                    } else {
                        img_cs_notes.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(4).setValue(0);
                        changeSt(5, 0);
                    }
                    break;
                case R.id.img_cs_night:
                    if (temp.get(5).getValue() == 0) {
                        img_cs_night.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(5).setValue(1);
                        changeSt(6, 1);
                    } else {
                        img_cs_night.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(5).setValue(0);
                        changeSt(6, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Sends the new state of a switch to the server; switch 6 (night mode) also adjusts the push time.
     */
    public void changeSt(final int position, final int state) {
        // The switch is sent as "position_state" in the query, for example "6_1" to turn night
        // mode on. The push window changes only after the server reports success.
        Downloading.doClientGetCookie1("https://backend.example/app/updateInfoSwitch?infoSwitch=" + position + "_" + state, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                if (position == 6 && state == 1) {
                    JPushInterface.setPushTime(getApplicationContext(), days, 8, 23);
                } else if (position == 6 && state == 0) {
                    JPushInterface.setPushTime(getApplicationContext(), days, 0, 23);
                }
            }

            @Override
            public void onFailed(final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.toast(CommonSettingActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it closes this screen.
     */
    public void goBack(View v) {
        finish();
    }
}
