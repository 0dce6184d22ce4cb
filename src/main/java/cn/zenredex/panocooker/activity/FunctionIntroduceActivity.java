/*
 * Shows a fixed list of five help topics; tapping one opens HelpDtActivity with that topic's name
 * and a page URL made from a fixed base address and the topic's file name. name and urls are
 * parallel arrays, and initData turns each pair into a Help in temp and a one-key map in list, so
 * a row's position indexes both. onCreate sets up the toolbar, looks up the views and sets the
 * title before building the data and the adapter.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍页面
 */
public class FunctionIntroduceActivity extends AppCompatActivity {
    private ListView func_listView;
    private Toolbar toolbar;
    private TextView toolBar_title;
    private List<Map<String, String>> list = new ArrayList<>();
    private SimpleAdapter sa;
    private List<Help> temp = new ArrayList<>();
    /**
     * Each name[i] pairs with urls[i]; initData loops over name's length and indexes urls with it,
     * so both arrays must stay the same length.
     */
    private String[] name = {"门店管理功能", "商品管理功能", "自媒体管理功能", "预览", "其他"};
    private String[] urls = {"mendian.html", "shangp.html", "meiti.html", "yulan.html", "qita.html"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduce);
        // The empty title leaves only title_name visible in the toolbar.
        initToolBar();
        initView();
        afterView();
        initData();
        initAdapter();
        func_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the topic title as "name" and the full page address
                // as "pic".
                Intent intent=new Intent(FunctionIntroduceActivity.this, HelpDtActivity.class);
                intent.putExtra("name", temp.get(position).getName());
                intent.putExtra("pic", "https://www.help.example/androidgongneng/html/" + temp.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Binds each map's "name" value to R.id.child in a function_layout row.
        sa = new SimpleAdapter(this, list, R.layout.function_layout, new String[]{"name"}, new int[]{R.id.child});
        func_listView.setAdapter(sa);
    }

    /**
     * 初始化toolbar之后的设置处理
     */
    private void afterView() {
        toolBar_title.setText("功能介绍");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The title view is looked up inside the toolbar, so it is found only after setContentView
        // has added the toolbar.
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        func_listView = (ListView) findViewById(R.id.func_listView);
    }

    /**
     * 初始化toolbar
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Builds temp and list in the same order, which keeps a clicked row's position valid in
        // temp.
        for (int i = 0; i < name.length; i++) {
            Help help=new Help(name[i], urls[i]);
            temp.add(help);
            Map<String, String> map = new HashMap<>();
            map.put("name", name[i]);
            list.add(map);
        }
    }

    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void goBack(View view) {
        finish();
    }
}
