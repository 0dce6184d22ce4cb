/*
 * Shows and toggles four default switches for the shop: music, graphics, hotspot and label. On
 * create it fetches the switch list, and entries 0 to 3, by position, set the four icons: a value
 * of 0 shows off, anything else shows on. A tap flips the local value and the icon at once, then
 * sends changeSt with a 1-based position and the new state. The server's success reply is not
 * read, and a failure only shows a toast, so the icon stays flipped either way. Taps before the
 * fetch fills temp do nothing.
 */
package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.DefaultSwt;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认开关设置类
 */
public class SwitchSceneActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolBar_title;
    private ImageView img_swt_music,img_swt_gra,img_swt_hot,img_swt_label;//音乐,图形,热点,标签
    /**
     * The switch list from the server. Index i matches switch number i+1 in changeSt.
     */
    private List<DefaultSwt> temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_scene);
        // No network only shows a warning; the fetch is still tried.
        if (!CommonUtil.isNetworkConnected(this)){
            ToastUtils.toast(this,"网络连接异常，请检查网络");
        }
        initToolBar();
        initView();
        initData();
        afterView();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //去除默认Title显示
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);//标题
        toolBar_title.setText("默认开关设置");
        img_swt_music= (ImageView) findViewById(R.id.img_swt_music);//音乐
        img_swt_gra= (ImageView) findViewById(R.id.img_swt_gra);//图形
        img_swt_hot= (ImageView) findViewById(R.id.img_swt_hot);//热点
        img_swt_label= (ImageView) findViewById(R.id.img_swt_label);//标签

    }

    private void initData() {
        Downloading.doClientGetCookie1("https://shop2.backend.example/app/getShopSwitch", this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jb = new JSONObject(s);
                    Gson g = new Gson();
                    // Gson reads the "switch" array into a DefaultSwt list. Indices 0 to 3 are
                    // then read in the fixed order music, graphics, hotspot, label.
                    temp = g.fromJson(jb.getJSONArray("switch").toString(), new TypeToken<ArrayList<DefaultSwt>>() {
                    }.getType());
                    if (temp != null&temp.size()>0) {
                        Log.i("iiiiiiiii",temp.get(0).getValue()+"");
                        if (temp.get(0).getValue() == 0) {
                            img_swt_music.setImageResource(R.mipmap.icon_off_switch);
                        }else {
                            img_swt_music.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(1).getValue() == 0) {
                            img_swt_gra.setImageResource(R.mipmap.icon_off_switch);
                        }else {
                            img_swt_gra.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(2).getValue() == 0) {
                            img_swt_hot.setImageResource(R.mipmap.icon_off_switch);
                        }else {
                            img_swt_hot.setImageResource(R.mipmap.icon_on_switch);
                        }
                        if (temp.get(3).getValue() == 0) {
                            img_swt_label.setImageResource(R.mipmap.icon_off_switch);
                        }else {
                            img_swt_label.setImageResource(R.mipmap.icon_on_switch);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(SwitchSceneActivity.this, error);
                    }
                });
            }
        });
    }

    /**
     * All four listeners follow one pattern, each with its own index. For example, with music at
     * value 0, a tap shows the on icon, sets index 0 to 1 and calls changeSt(1,1).
     */
    private void afterView() {
        img_swt_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp != null) {
                    if (temp.get(0).getValue() == 0) {
                        img_swt_music.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(0).setValue(1);
                        changeSt(1,1);
                    } else {
                        img_swt_music.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(0).setValue(0);
                        changeSt(1,0);
                    }
                }
            }
        });
        img_swt_gra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp != null) {
                    if (temp.get(1).getValue() == 0) {
                        img_swt_gra.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(1).setValue(1);
                        changeSt(2,1);
                    } else {
                        img_swt_gra.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(1).setValue(0);
                        changeSt(2,0);
                    }
                }
            }
        });
        img_swt_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp != null) {
                    if (temp.get(2).getValue() == 0) {
                        img_swt_hot.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(2).setValue(1);
                        changeSt(3,1);
                    } else {
                        img_swt_hot.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(2).setValue(0);
                        changeSt(3,0);
                    }
                }
            }
        });
        img_swt_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp != null) {
                    if (temp.get(3).getValue() == 0) {
                        img_swt_label.setImageResource(R.mipmap.icon_on_switch);
                        temp.get(3).setValue(1);
                        changeSt(4,1);
                    } else {
                        img_swt_label.setImageResource(R.mipmap.icon_off_switch);
                        temp.get(3).setValue(0);
                        changeSt(4,0);
                    }
                }
            }
        });
    }

    /**
     * The switch is sent as a single query value made of the position, an underscore and the
     * state. For example, changeSt(3,0) sends "3_0" to turn the hotspot switch off. The success
     * callback does nothing.
     */
    public void changeSt(int position,int state) {
        Downloading.doClientGetCookie1("https://shop2.backend.example/app/updateDefaultSwitch?defaultSwitch=" + position + "_" + state, this, new CallBack() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(SwitchSceneActivity.this, error);
                    }
                });
            }
        });
    }

    public void goBack(View view) {
        // Unlike the shop info screen, it only finishes and sends no broadcast.
        finish();
    }

}
