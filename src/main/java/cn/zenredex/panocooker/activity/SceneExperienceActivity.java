package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.Scene_experience_Adapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Experience;
import cn.zenredex.panocooker.util.StringPostRequest;
import cn.zenredex.panocooker.util.ToastUtils;
import cn.zenredex.panocooker.view.LoadingDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneExperienceActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listView;
    private List<Experience> experienceData = new ArrayList<>(); //体验实景店的数据源
    private Scene_experience_Adapter adapter;
    private TextView tv_scene_tool_title, tv_scene_tip;
    private LoadingDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_experience);
        initToolbar();
        initView();
        afterView();
        getExperienceData();
        adapter = new Scene_experience_Adapter(experienceData, SceneExperienceActivity.this);
        listView.setAdapter(adapter);
    }


    private void afterView() {
        tv_scene_tool_title.setText("体验实景店");
    }

    private void initView() {
        tv_scene_tip = (TextView) findViewById(R.id.tv_scene_tip);
        tv_scene_tool_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.scene_experience_listView);
        pd = new LoadingDialog(this, R.layout.view_tips_loading);
        pd.show();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }


    public void getExperienceData() {
        experienceData = new ArrayList<>();
        StringPostRequest stringPostRequest = new StringPostRequest("https://shop.service.example/show/getShopList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("vvvvvvvvvv", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        tv_scene_tip.setVisibility(View.VISIBLE);
                        Gson g = new Gson();
                        List<Experience> temp = g.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Experience>>() {
                        }.getType());
                        experienceData.clear();
                        experienceData.addAll(temp);
                        adapter.notifyDataSetChanged();
                        pd.cancel();
                    } else {
                        ToastUtils.toast(SceneExperienceActivity.this, jsonObject.getString("errMsg"));
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toast(SceneExperienceActivity.this, "数据解析异常");
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.toast(SceneExperienceActivity.this, "网络连接异常，请检查网络");
                pd.cancel();
            }
        });
        MyApplication.getRq().add(stringPostRequest);
    }
    public void goBack(View view) {
        finish();
    }
}
