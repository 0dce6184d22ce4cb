/*
 * Shows a two-group expandable help list and opens a detail screen for the tapped entry. A toolbar
 * icon pops up a contact dialog. onCreate sets up the toolbar, looks up views, wires the dialog,
 * then builds the data and attaches the adapter; the child-click listener is attached last, after
 * initData has filled datas and myAdapter, which it reads. Titles and page file names sit in
 * parallel arrays: the title at index i in a group pairs with the file name at the same index in
 * that group's entry of datas.
 */
package cn.zenredex.panocooker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.MyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpCenterActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private ExpandableListView listView;
    private List<String> group;
    private Map<String,List<String>> child;
    /**
     * Per-group lists of page file names, ordered like group: entry 0 for the first group, entry 1
     * for the second. A tap at (groupPosition, childPosition) reads
     * datas.get(groupPosition).get(childPosition).
     */
    private List<List<String>> datas = new ArrayList<>();
    private MyAdapter myAdapter;
    private String[] inditor = {"如何进行全景体验","如何修改个人信息",
            "如何进行门店管理","如何进行商品管理","如何进行活动管理","如何进行标签管理",
            "如何进行数据管理","如何进行留言管理","如何进行自媒体传播管理"};
    private TextView toolBar_title;
    private ImageView img_help;
    private AlertDialog ab;
    private View view;
    private Button btn_dismiss,btn_call;
    private String[] questions = {"什么是360商业全景","如何预约制作360商业全景","制作360商业全景需要多长时间",
    "制作效果不甚满意能否退款","如何分享及推广360全景门店"};
    /**
     * File names for the first group, matched by index to inditor. initData reads help[i] for
     * every index of inditor, so this array needs at least as many entries; both have nine.
     */
    private String [] help = {"tiyan.html",
            "geren.html",
            "mendian.html",
            "shangp.html",
            "huodong.html",
            "biaoqian.html",
            "shuju.html",
            "liulan.html",
            "meiti.html"};
    /**
     * File names for the second group, matched by index to questions; both have five entries.
     */
    private String [] help1 = {"sm.html",
            "yuyue.html",
            "zhizuo.html",
            "xiaoguo.html",
            "quanj.html"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initToolBar();
        initView();
        afterView();
        initData();
        //点击跳转
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(HelpCenterActivity.this,HelpDtActivity.class);
                // The detail address is the fixed prefix plus the file name. For example, group 1,
                // child 0 gives the prefix followed by sm.html.
                intent.putExtra("pic","https://www.helpdocs.example/androidhelp/html/"+datas.get(groupPosition).get(childPosition));
                // The name extra is the adapter's child object for the same position, cast to
                // String.
                intent.putExtra("name",(String)myAdapter.getChild(groupPosition, childPosition));
                startActivity(intent);
                // Returning false leaves the click unconsumed for the ExpandableListView.
                return false;
            }
        });

    }

    private void initData() {
        group = new ArrayList<>();
        group.add("新手引导");
        group.add("常见问题");
        // Keys repeat the exact group strings added above, so each group's titles can be found by
        // its name.
        child = new HashMap<String,List<String>>();
        List<String> list = new ArrayList<>();
        List<String> hp = new ArrayList<>();

        for(int i = 0;i<inditor.length;i++){
            list.add(inditor[i]);
            hp.add(help[i]);
        }
        List<String> list1 = new ArrayList<>();
        List<String> hp1 = new ArrayList<>();
        for(int i = 0;i<questions.length;i++){
            list1.add(questions[i]);
            hp1.add(help1[i]);
        }
        child.put("新手引导",list);
        child.put("常见问题",list1);
        // The lists must be added in the same order as group, or a tap would open the other
        // group's pages.
        datas.add(hp);
        datas.add(hp1);
        myAdapter = new MyAdapter(group,child,this);
        listView.setAdapter(myAdapter);
    }

    private void initView() {
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
        toolBar_title= (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        img_help = (ImageView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_icon);
    }

    private void afterView() {
        toolBar_title.setText("帮助中心");
        img_help.setImageResource(R.mipmap.icon_kefu);
        // The dialog layout is inflated once and reused. Its buttons are looked up here, so their
        // listeners stay attached across repeated shows.
        view = LayoutInflater.from(this).inflate(R.layout.dial_tip,null);
        ab = new AlertDialog.Builder(this).create();
        btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
        btn_call = (Button) view.findViewById(R.id.btn_call);

        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same inflated view is set on every click, just before showing.
                ab.setView(view);
                ab.show();
            }
        });
        //取消
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ab.dismiss();
            }
        });
        //拨打电话
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer. The dialog
                // is closed after the call is launched.
                Intent phoneIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:"
                        + "000-00000000"));
                //启动
                startActivity(phoneIntent);
                ab.dismiss();
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the default title so that only the custom title_name text in the toolbar shows.
        setTitle("");
        setSupportActionBar(toolbar);
    }
    /**
     * The signature fits an android:onClick handler in the layout.
     */
    public void goBack(View view){
        finish();
    }



}
