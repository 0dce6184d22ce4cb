/*
 * Lists all praise entries for the current shop and shows a total passed in by the caller.
 * onCreate binds views, shows the progress bar and writes the "total_num" extra into the header if
 * present. It then attaches a PraiseAdapter to a list owned by the activity and requests the
 * entries. The JSON array response is parsed into Praise objects and copied into that list before
 * the adapter is refreshed.
 */
package cn.zenredex.panocooker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.adapter.PraiseAdapter;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Praise;
import cn.zenredex.panocooker.httpUtil.Downloading;
import cn.zenredex.panocooker.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TotalPraiseActivity extends AppCompatActivity {

    private ListView listView;
    private TextView toolBar_title;
    private Toolbar toolbar;
    private TextView tv_total_praise;
    private ProgressBar progressBar;
    /**
     * The adapter keeps a reference to this list, so updates go into this same object.
     */
    private List<Praise> list = new ArrayList<>();
    private PraiseAdapter praiseAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_praise_activity);
        String total_num = getIntent().getStringExtra("total_num");
        initToolBar();
        initView();
        afterView();
        // A missing extra leaves the header with its layout text.
        if (total_num != null) {
            tv_total_praise.setText("总赞 " + total_num);
        }
        // Created before initData so the request callback always has an adapter to notify.
        initAdapter();
        initData();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
    }

    private void initView() {
        toolBar_title = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listView_total_praise);
        tv_total_praise = (TextView) findViewById(R.id.tv_total_praise);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void afterView() {
        toolBar_title.setText("总赞");
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initAdapter() {
        praiseAdapter = new PraiseAdapter(this, list);
        listView.setAdapter(praiseAdapter);
    }

    private void initData() {
        // Needs MyApplication.getShop() to return a shop. Type 1 separates this request from the
        // today-praise screen, which sends 2.
        Downloading.doClientGetCookie1("https://shop2.example/app/comprehensive/getcomprehensiveByList?shopId=" + MyApplication.getShop().getId() + "&type=" + 1, this, new CallBack() {
            @Override
            public void onSuccess(String s) {
                Gson g = new Gson();
                List<Praise> temp = g.fromJson(s, new TypeToken<ArrayList<Praise>>() {
                }.getType());
                // The list is emptied before the new entries are added, so repeated loads do not
                // stack entries.
                list.clear();
                list.addAll(temp);
                praiseAdapter.notifyDataSetChanged();
                // Hiding the progress bar marks the end of loading; onFailed does the same.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed(final String error) {
                // The toast and progress-bar change run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(TotalPraiseActivity.this, error);
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Closes the screen, with the public View-parameter signature that a layout onClick attribute
     * needs.
     */
    public void goBack(View view) {
        finish();
    }
}
